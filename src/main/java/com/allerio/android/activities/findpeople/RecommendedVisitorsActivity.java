/*
 * Shows a list of visitors recommended to the user and opens a visitor's details when one is
 * tapped. On first creation a background task downloads the recommendations. After a configuration
 * change the JSON array handed over by the previous instance is reused instead. `populateUI`
 * unwraps each result, fills the list adapter, or shows the empty message when nothing usable
 * arrived.
 */
package com.allerio.android.activities.findpeople;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.adapters.entity.VisitorAdapter;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.intents.IntentFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedVisitorsActivity extends AlleRioListActivity implements OnItemClickListener {
    
    /**
     * The empty-state text is set to the no-recommendations message but stays hidden until the
     * result is empty or the download fails.
     */
    private TextView empty;
    /**
     * Holds the raw downloaded array, still wrapped, so it can be handed to the next instance
     * across a configuration change.
     */
    private JSONArray data;
    private ListAdapter adapter;
    
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.generic_list);
        empty = (TextView) findViewById(android.R.id.empty);
        empty.setText(R.string.find_people_no_recommended);
        empty.setVisibility(View.GONE);
        
        getVisitors();
        
    }
    
    
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // This is null while the download has not finished, in which case the next instance starts
        // a fresh download in `getVisitors`.
        return data;
    }



    private void getVisitors() {
        final Object resoredData = getLastNonConfigurationInstance();
        if(resoredData == null) {
            new GetRecommendedVisitorsTask().execute();
        }
        else {
            data = (JSONArray) resoredData;
            populateUI(data);
        }
    }
    
    
    
    private void populateUI(final JSONArray data) {
        // The array is stored here because `populateUI` is also reached from the task, and
        // `onRetainNonConfigurationInstance` must see it.
        this.data = data;
        // An empty array shows the empty text and leaves the list without an adapter.
        if(data.length() == 0) {
            empty.setVisibility(View.VISIBLE);
        }
        else {
            // each result wraps the visitor in a "recommendedVisitor" object,
            // so only the visitor is taken out of it
            final JSONArray visitors = new JSONArray();
            for(int i=0 ; i< data.length(); i++) {
                final JSONObject o = data.optJSONObject(i);
                if(o != null) {
                    JSONObject visitor = o.optJSONObject("recommendedVisitor");
                    if(visitor != null) {
                        visitors.put(visitor);
                    }
                }
            }
            
            // The key list maps in order onto name, type and photo views, so `companyName` fills
            // the `R.id.type` view.
            adapter = new VisitorAdapter(this, visitors, 
                            R.layout.list_item_entity_visitor, 
                            new String[] {"firstNames+lastNames", "companyName", "mugShotUrl"}, 
                            new int[] {R.id.name, R.id.type, R.id.photo},
                            "id",
                            "firstNames",
                            getConfig());
    
            getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            getListView().setAdapter(adapter);
            getListView().setOnItemClickListener(this);
        }
    }

    
    class GetRecommendedVisitorsTask extends AsyncTask<Void, Integer, NetworkResultJsonContent> {

        @Override
        protected void onPreExecute() {
            showIndicator(true, false);
        }

        @Override
        protected NetworkResultJsonContent doInBackground(final Void... params) {
            final NetworkDownloader net = new NetworkDownloader(RecommendedVisitorsActivity.this);
            return net.getRecommendedVisitors();
        }
        
        
        @Override
        protected void onPostExecute(final NetworkResultJsonContent result) {
            showIndicator(false, false);
            // On failure only the empty text is shown, with no error message.
            if(result.isSuccesfull()) {
                populateUI(result.getJsonArray());
            }
            else {
                empty.setVisibility(View.VISIBLE);
            }
        }
    }
    
    
    

    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // Because the adapter holds unwrapped visitors, the item at `position` is the visitor
        // JSON, passed on as a one-element string array.
        final Intent intent = IntentFactory.getEntityDetailsIntent(this, "visitors", id, new String[] {((JSONObject) adapter.getItem(position)).toString()});
        startActivityCarefully(this, intent);
    }

    @Override
    public String getCurrentWidget() {
        return "findpeople";
    }
    

}
