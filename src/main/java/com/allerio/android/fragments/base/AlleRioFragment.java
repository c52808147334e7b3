/*
 * Gives fragments shared access to the app's datastore singleton and its config, and starts
 * activities by delegating to AlleRioActivity. getConfig passes getActivity() both to the
 * singleton lookup and to the config call, so it needs the fragment to be attached to an activity.
 */
package com.allerio.android.fragments.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;

/**
 * @brief Base class for Event Genie fragments
 */
public class AlleRioFragment extends Fragment {

	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Datastore Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	/**
	 * @return the AppConfig object for this app.
	 */
	public AppConfig getConfig() {
		return getDataStore(getActivity()).getConfig(getActivity(), false);
	}
	
	/**
	 * Static, so any caller holding a Context can fetch the same datastore singleton without a
	 * fragment instance.
	 */
	public static Datastore getDataStore(Context context) {
		return DataStoreSingleton.getInstance(context);
	}
	
	/**
	 * Static pass-through, so subclasses and their inner listeners can launch intents the same way
	 * activities do.
	 */
	public static void startActivityCarefully(final Context context, final Intent intent) {
		AlleRioActivity.startActivityCarefully(context, intent);
	}

}
