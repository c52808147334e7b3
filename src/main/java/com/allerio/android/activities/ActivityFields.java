package com.allerio.android.activities;

/**
 * This class contains common information that may be re-used
 * by activities.
 * 
 *
 */
public interface ActivityFields {


	/*
	 * The name of the view or app
	 */
	static final String WINDOW_TITLE_EXTRA = "window_title";

	/*
	 * Whether or not this activity is the home activity
	 */
	static final String IS_HOME_ACTIVITY_EXTRA = "is_home";
	
	/*
	 * Whether or not to ignore the display of an advert
	 */
	static final String HIDE_ADVERT_EXTRA = "hide_advert";
	
	/*
	 * Sometimes we want to hide the home tab
	 */
	static final String HIDE_HOME_EXTRA = "hide_home";
	
	
	/*
	 * Entity to open on launch
	 */
	static final String ENTITY_ID_EXTRA = "entity_id";
	
	
	/*
	 * DefaultTab
	 */
	static final String DEFAULT_TAB_TAG_EXTRA = "default_tab_tag";
	
	
	
	/*
	 * The secure view extra
	 */
	static final String IS_SECURE_EXTRA = "is_secure";
	
	
	/*
	 * Identifies the calling activity. Set by the caller 
	 */
	
	static final String CALLING_ACTIVITY = "com.mitatia.android.calling_activity";
	
	
	/**
	 * This is used in the custom tab array. Means hidden.
	 */
	static final String HIDDEN_TAB_INDICATOR = "hideme";
	
	
}
