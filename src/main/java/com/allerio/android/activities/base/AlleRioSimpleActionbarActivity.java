package com.allerio.android.activities.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.analytics.IAnalytics;
import com.allerio.android.ui.actionbar.MitaTiaActionbar;
import com.allerio.android.ui.actionbar.IMitaTiaActionbarControls;
import com.allerio.android.utils.intents.IntentFactory;

/**
 * Lightest base. It has an action bar, config access and contact clicks, but no secure check,
 * advert, locale update or analytics session.
 */
public class AlleRioSimpleActionbarActivity extends Activity implements IMitaTiaActionbarControls, IAnalytics, IActivityFields {
    private MitaTiaActionbar mActionBar;

    /**
     * Left empty, so this screen never shows the data-update notification.
     */
    @Override
    public void checkForNotifications() {
    }

    /**
     * Get the app's action action bar
     *
     * @return the action action bar
     */
    @Override
    public MitaTiaActionbar getActionbar() {
        // Created once and reused for the life of the activity.
        if (mActionBar == null) {
            mActionBar = new MitaTiaActionbar(this);
        }

        return mActionBar;
    }

    /**
     * Get the application config
     *
     * @return the current config
     */
    public AppConfig getConfig() {
        return getDataStore(this).getConfig(this, false);
    }

    @Override
	public String getCurrentWidget() {
		// Null: no widget is associated with this screen.
		return null;
	}

    /**
     * Get the last non-configuration instance from the parent
     *
     * @return the retained object
     */
    @Override
    public Object getLastNonConfigurationInstance() {
        return super.getLastNonConfigurationInstance();
    }
   
    /**
     * If we have a contact link, fire the 'Contact' intent
     */
    public void onContactItemClick(View v) {
    	Intent intent = IntentFactory.getContactDetailsIntent(this, v);
    	startActivityCarefully(this, intent);	
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Start activity, set up the action bar
     */
    @Override
    public void onStart() {
        super.onStart();
        // Called only to build the action bar before the screen is shown.
        getActionbar();
    }
    
    // ================= HELPERS =================
    
    /**
     * Get the app Db
     *
     * @param c context
     * @return the database
     */
    public static Datastore getDataStore(Context c) {
    	return AlleRioActivity.getDataStore(c);
    }
    
    /**
     * Attempts to start a remote activity - handles the case where there is no handler.
     *
     * @param context the context from which to carefully launch in
     * @param intent intent to attempt to send
     */
    public static void startActivityCarefully(Context context, Intent intent) {
    	AlleRioActivity.startActivityCarefully(context, intent);
    }
}
