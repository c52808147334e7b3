/*
 * Shows the module list passed in the "config" extra through MyEventAdapter and opens the tapped
 * module with openWidget. Optional header text, a share button for the "myevent" widget type and
 * an advert that can be hidden are set up from the other extras. A local broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. While registered, it redraws the rows on
 * each badge refresh broadcast without rebuilding the adapter.
 */
package com.allerio.android.activities.infopages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.adapters.other.MyEventAdapter;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;

import java.util.ArrayList;

public class NavigationListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener
{
    public static final String CONFIG_EXTRA = "config";
    public static final String HEADER_TEXT_EXTRA = "header_text";
    public static final String WIDGET_TYPE = "widget_type";
    private String headerText;
    private BaseAdapter mAdapter;
    private String mWidgetType;
    private String mInfoPageName;
    private ArrayList<MitaTiaModule> mModules;
    private boolean hideAdvert = false;

    /**
     * Reports "myevent" only for that widget type; every other type, "info" included, gives null.
     */
    @Override
    public String getCurrentWidget()
    {
        String tracker = null;

        if ("myevent".equals(mWidgetType))
        {
            tracker = "myevent";
        }
        else if ("info".equals(mWidgetType))
        {
        }
        return tracker;
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.generic_list);
        // The activity expects extras; a launch without them fails at the next line.
        Bundle data = getIntent().getExtras();
        mModules = data.getParcelableArrayList(CONFIG_EXTRA);
        headerText = data.getString(HEADER_TEXT_EXTRA);
        mWidgetType = data.getString(WIDGET_TYPE);
        mInfoPageName = data.getString("window_title");

        getActionbar().setTitle(mInfoPageName);

        // The adapter and the click handler share mModules, so a list position indexes the same
        // module in both.
        mAdapter = new MyEventAdapter(this, mModules);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

        if (headerText != null)
        {
            TextView headerView = (TextView) findViewById(R.id.list_header);
            headerView.setText(headerText);
            headerView.setVisibility(View.VISIBLE);
        }
        if (mWidgetType != null && "myevent".equals(mWidgetType))
        {
            // Share leads to onShareClick, which starts EmailMyEventActivity with all of this
            // activity's extras, the module list included.
            getActionbar().displayShare(true);
        }

       hideAdvert = data.getBoolean("hide_advert", false);
       if (!hideAdvert)
           showAdvert();

        // Register broadcast receiver for badges
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allerio.android.REFRESH_BADGES");
        // Must be paired with the unregister in onDestroy, or LocalBroadcastManager keeps a
        // reference to this activity after it is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver,
            intentFilter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        openWidget(this, mModules.get(position));
    }

    @Override
    protected void onResume()
    {
        MixPanel.breadCrumbUpdate("myevent", "list");

        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        super.onDestroy();
    }

    public void onShareClick(View v)
    {
        Intent i = new Intent(this, EmailMyEventActivity.class);
        i.putExtras(getIntent().getExtras());
        startActivity(i);
    }

    private BroadcastReceiver badgeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.allerio.android.REFRESH_BADGES"))
            {
                // Makes the adapter bind its rows again, so badge values are read afresh.
                mAdapter.notifyDataSetChanged();
                Log.d("MitaTia", "Badges updated");
            }
        }
    };
}
