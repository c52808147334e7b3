/*
 * Lists either all speakers or only favourites, chosen by the is_favorite extra. That flag also
 * selects the title, the MixPanel widget name and the value of getCurrentWidget. The cursor is
 * requeried on every resume, so favourites changed on the details screen show up on return.
 * Tapping a row opens that speaker's details through IntentFactory, using the row's id column.
 */
package com.allerio.android.activities.speakers;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.SpeakerConfig;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;

public class SpeakerListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

    private AlleRioDatabase db;
    private Cursor speakers;

    private String mixPanelWidget = SpeakerDetailsActivity.ENTITY_WIDGET;
    /**
     * Stays false when the extras are missing or the key is absent.
     */
    private boolean isFavorite = false;

    public static final String FILTER_FEATURED_EXTRA = "is_featured";
    //flag specifying that db data should be filtered to return only fav speakers 
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";

    @Override
    public String getCurrentWidget() {
        return isFavorite ? SpeakerDetailsActivity.ENTITY_WIDGET_FAV : SpeakerDetailsActivity.ENTITY_WIDGET;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.speakers_list);

        getActionbar().setTitle(getWidgetConfig().getSpeakers().getTitle());
        getActionbar().displaySearch(true);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        if (b != null) {
            isFavorite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);
        }

        if (isFavorite) {
            mixPanelWidget = SpeakerDetailsActivity.ENTITY_WIDGET_FAV;
            getActionbar().setTitle(getWidgetConfig().getMyFavouriteSpeakers().getTitle());
        }

        speakers = getDataStore(this).getDB().getSpeaker(-1, null, isFavorite);

        // An empty favourites list shows a toast and closes the screen, unless secure mode is on
        // and the user is not authenticated. finish() does not end onCreate, so the adapter below
        // is still set up.
        if (isFavorite && speakers.getCount() == 0 && (!isSecure() || isAuthenticated())) {
            UserNotifications.showDefaultToast(this,
                    getString(R.string.msg_no_favorites_format, getConfig().getNoun("speakers", 1)),
                    false);
            finish();
        }

        SpeakerConfig cfg = getWidgetConfig().getSpeakers();

        showAdvert(cfg);

        ListAdapter adapter = AdapterManager.getSpeakerListAdapter(
                this, getConfig(), speakers);
        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(this);
    }
    
    @Override
    protected void onResume() {
        // Requeried before the base class resumes, so the list reflects favourites changed
        // elsewhere.
        requery(speakers);
        super.onResume();
        MixPanel.breadCrumbUpdate(mixPanelWidget, "list");
    }

    @Override
    protected void onDestroy() {
    	close(speakers);
    	super.onDestroy();
    }
    
    /**
     * Limits search to speakers by passing TARGET_SPEAKERS in the app data. Returning true marks
     * the request as handled.
     */
    @Override
    public boolean onSearchRequested() {
       Bundle appDataBundle = new Bundle();
       appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_SPEAKERS);
       startSearch(null, false, appDataBundle, false);

       return true;
   }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The list position is used directly as the cursor row, so the adapter must show rows in
        // cursor order with no views before them.
        speakers.moveToPosition(position);
        Intent i = IntentFactory.getEntityDetailsIntent(this, SpeakerDetailsActivity.ENTITY_KIND,
                speakers.getLong(speakers.getColumnIndexOrThrow("id")),null);
        startActivityCarefully(this, i);
    }
}
