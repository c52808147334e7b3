package com.allerio.android.activities.base;

/**
 * An interface which defines all the commonly used variable strings between activities extended from
 * {@link AlleRioActivity}.
 *
 */
public interface IActivityFields {
	String ENTITY_ID_EXTRA = "entity_id";
	String IS_HOME_ACTIVITY_EXTRA = "is_home";
	String IS_SECURE_EXTRA = "is_secure";
	String HIDE_HOME_EXTRA = "hide_home";
	String HIDE_ADVERT_EXTRA = "hide_advert"; 
	String CALLING_ACTIVITY = "com.mitatia.android.calling_activity";
	String DEFAULT_TAB_TAG_EXTRA = "default_tab_tag";
	String WINDOW_TITLE_EXTRA = "window_title";
	/**
	 * A tab whose label text equals this value is set to GONE by hideUnusedTabs.
	 */
	String HIDDEN_TAB_INDICATOR = "hideme";
}
