/*
 * String names of app widgets (screens) that analytics events carry as the widget tag.
 * BreadCrumbGm starts its current widget at WIDGET_APPLICATION_GM. Each constant is a fixed
 * literal, so tagging depends only on these values.
 */
package com.allerio.android.net.analytics;

public interface AnalyticsWidgets {
	
	/**
	 * The GM default is the shorter WIDGET_APPLICATION_GM, not this value.
	 */
	static final String WIDGET_APPLICATION = "application";
	
	static final String WIDGET_EXHIBITOR = "exhibitors";
	static final String WIDGET_FAVEXHIBITOR = "myfavouriteexhibitors";
	static final String WIDGET_FLICKR = "flickr";
	
	static final String WIDGET_INFOPAGE = "infopage";
	
	static final String WIDGET_TWITTER = "twitter";
	static final String WIDGET_MYEVENT = "myevent";
	
	static final String WIDGET_DASHBOARD = "dashboard";
	static final String WIDGET_YOUTUBE = "youtube";
	static final String WIDGET_SETTINGS = "settings";
	static final String WIDGET_SCHEDULE = "schedule";
	static final String WIDGET_SPEAKERS = "speakers";
	static final String WIDGET_MYAGENDA = "myagenda";
	static final String WIDGET_RSSFEED = "rssfeed";
	static final String WIDGET_PRODUCTS = "products";
	static final String WIDGET_MAPPING = "mapping";
	static final String WIDGET_POI = "poi";
	static final String WIDGET_NEWS = "news";
	static final String WIDGET_NEWSANDSOCIAL = "newssocial";
	static final String WIDGET_MYPROFILE = "myprofile";
	static final String WIDGET_MULTIEVENTSELECTOR = "multieventselector";
	static final String WIDGET_MYDOWNLOADS = "mydownloads";
	static final String WIDGET_FINDPEOPLE = "findpeople";
	static final String WIDGET_MYINBOX = "myinbox";
	static final String WIDGET_MYFAVPRODUCTS = "myfavouriteproducts";
	static final String WIDGET_MYFAVSPEAKERS = "myfavouritespeakers";
	static final String WIDGET_MYFAVPOI = "myfavouritepoi";
	static final String WIDGET_MYQRCODES = "myqrcodes";
	static final String WIDGET_QRREADER = "qrreader";

	//for GM
    static final String WIDGET_APPLICATION_GM = "app";
    /**
     * Plural form of WIDGET_INFOPAGE's value, kept with the other GM names.
     */
    static final String WIDGET_INFOPAGE_GM = "infopages";
    /**
     * Same value as WIDGET_MYDOWNLOADS, so the two compare equal as strings and events tagged with
     * either look the same.
     */
    static final String WIDGET_DOWNLOADS = "mydownloads";
    
}
