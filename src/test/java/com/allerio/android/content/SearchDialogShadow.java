package com.allerio.android.content;

import android.app.SearchManager;
import android.content.ComponentName;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Robolectric has no search dialog: this keeps what a screen hands to it (the app data of
 * startSearch), so that a test can send the search the dialog would send once the user has typed.
 */
@Implements(SearchManager.class)
public class SearchDialogShadow extends ShadowSearchManager {

	static Bundle appData;

	@Implementation
	protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
			Bundle appSearchData, boolean globalSearch) {
		appData = appSearchData == null ? new Bundle() : appSearchData;
	}
}
