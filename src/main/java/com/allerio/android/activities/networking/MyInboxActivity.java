/*
 * Builds a tab host in which every tab runs MessageListActivity with a different filter extra. It
 * shows one unfiltered tab, with the tab strip hidden, when the visitor is not signed in or in-app
 * messaging is off; otherwise it shows Alerts, Inbox and Sent. The refresh button is forwarded to
 * the current child activity, which calls showIndicator back to toggle the action bar indicator
 * during its download. Each tab change is reported to analytics.
 */
package com.allerio.android.activities.networking;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.MyInboxConfig;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.UserNotifications;

public class MyInboxActivity extends AlleRioTabActivity {

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_tabs_top);
        
        getActionbar().displayRefresh(true);
        

        Intent intent;
        TabHost tabs = getTabHost();

        MyInboxConfig config = getWidgetConfig().getMyInbox();
     // set header text
        getActionbar().setTitle(config.getTitle());
        
		if (!LoginManager.isVisitorAuthenticated(this) || !config.enableInAppMessaging()) {
			// no support for individual inbox or inbox disabled. Just show simple inbox
			
	        // Inbox Tab
	        intent = new Intent(this, MessageListActivity.class);
	        // No extras are added, so the child falls back to filter 0 and lists all messages.
	        tabs.addTab(tabs.newTabSpec("tab_inbox")
	                .setIndicator(buildTopNarrowIndicator(getString(R.string.messages_tab_inbox)))
	                .setContent(intent));
	        // The strip is hidden because this branch adds only one tab.
	        findViewById(android.R.id.tabs).setVisibility(View.GONE);

		} else {

	        
			// Alerts Tab
	        intent = new Intent(this , MessageListActivity.class);
	        Bundle b = new Bundle(); 
	        b.putInt(MessageListActivity.FILTER_TYPE_EXTRA, MessageListActivity.FILTER_TYPE_ALERTS);
	        intent.putExtras(b);
	        // The order of these addTab calls fixes the tab indexes: alerts 0, inbox 1, sent 2.
	        // setCurrentTab(1) below depends on that order.
	        tabs.addTab(tabs.newTabSpec("tab_alerts")
	                .setIndicator(buildTopNarrowIndicator(getString(R.string.messages_tab_alerts)))
	                .setContent(intent));
	        
			// Inbox Tab
	        intent = new Intent(this, MessageListActivity.class);
	        b = new Bundle(); 
	        b.putInt(MessageListActivity.FILTER_TYPE_EXTRA, MessageListActivity.FILTER_TYPE_INBOX);
	        intent.putExtras(b);
	        tabs.addTab(tabs.newTabSpec("tab_inbox")
	                .setIndicator(buildTopNarrowIndicator(getString(R.string.messages_tab_inbox)))
	                .setContent(intent));
	        
	        // Sent tab
	        intent = new Intent(this , MessageListActivity.class);
	        b = new Bundle(); 
	        b.putInt(MessageListActivity.FILTER_TYPE_EXTRA, MessageListActivity.FILTER_TYPE_SENT);
	        intent.putExtras(b);
	        tabs.addTab(tabs.newTabSpec("tab_sent")
	                .setIndicator(buildTopNarrowIndicator(getString(R.string.messages_tab_sent)))
	                .setContent(intent));
		        
	        
	        AlleRioDatabase dgb = getDataStore(this).getDB();
	        // If there are inbox messages, start our tabs on the inbox.
	        Cursor myMessages = dgb.getInboxMessages(LoginManager.getVisitorCredentials(this).getUserId());
			if (myMessages.getCount() > 0) {
		        // Index 1 is the inbox tab. Without inbox messages the host stays on tab 0, the
		        // alerts tab.
		        tabs.setCurrentTab(1);
			}
			
	        myMessages.close();
		}
        
        
        // Analytics
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				// tabId is the tag given to newTabSpec, for example "tab_inbox".
				MixPanel.action("filter", new Param("name", tabId));
			}
        });

    }
    
    // reference to the child activity so we can call methods on it
	public void onRefreshClick(View v) {
		if(NetworkDownloader.isConnected(this)){
			// The cast holds because every tab added in onCreate runs MessageListActivity.
			// refreshMessages checks connectivity again before starting its task.
			MessageListActivity messageListActivity = (MessageListActivity)this.getCurrentActivity();
			messageListActivity.refreshMessages();
		} else {
			UserNotifications.showNoNetworkToast(this);
		}   	
	}


	/**
	 * Called by the child MessageListActivity with true before a download and false after it.
	 */
	public void showIndicator(boolean show) {
		getActionbar().displayRightIndicator(show);
	}

	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("myinbox", "list");
		super.onResume();
	}

	@Override
	public String getCurrentWidget() {
		return "myinbox";
	}
}
