/*
 * Wraps one widget link read from a JSON object: its name, type, icon, optional info page id and
 * the full JSON text. The constructor delegates to fromJSON, which can also be called again later
 * to replace every field from new data. The string fields come from BaseConfig.optString, and the
 * info page id is read from a nested object when one is present.
 */
package com.allerio.android.db.config;

import org.json.JSONObject;

/**
 * Representation of a widget link and associated details
 * 
 */
public class WidgetLink {
	
	/* === Constants === */
	
	public static final long NONE = -1;
	
	public static final String TYPE_APPLAUNCH = "applaunch";
	public static final String TYPE_DASHBOARD = "dashboard";
	public static final String TYPE_EXHIBITORS = "exhibitors";
	public static final String TYPE_FAVOURITE_POI = "myfavouritepoi";
	public static final String TYPE_FAV_PRODUCTS = "myfavouriteproducts";
	public static final String TYPE_FAV_EXHIBITORS = "myfavouriteexhibitors";
	public static final String TYPE_FAV_SPEAKERS = "myfavouritespeakers";
	public static final String TYPE_FIND_PEOPLE = "findpeople";
	public static final String TYPE_FLICKR = "flickr";
	public static final String TYPE_INFO = "info";
	public static final String TYPE_MAPPING = "mapping";
	public static final String TYPE_MULTIEVENTGOBACK = "multieventgoback";
	public static final String TYPE_MULTIEVENTSELECTOR = "multieventselector";
	public static final String TYPE_MYAGENDA = "myagenda";
	public static final String TYPE_MYDOWNLOADS = "mydownloads";
	public static final String TYPE_MYEVENT = "myevent";
	public static final String TYPE_MYINBOX = "myinbox";
	public static final String TYPE_MYQRCODES = "myqrcodes";
	public static final String TYPE_MYSETTINGS = "mysettings";
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_NEWSSOCIAL = "newssocial";
	public static final String TYPE_POI = "poi";
	public static final String TYPE_PRODUCTS = "products";
	public static final String TYPE_QRREADER = "qrreader";
	public static final String TYPE_RSSFEED = "rssfeed";
	public static final String TYPE_SCHEDULE = "schedule";
	public static final String TYPE_SPEAKERS = "speakers";
	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_YOUTUBE = "youtube";
	
	/* === Fields === */
	
	/**
	 * Value of name field
	 */
	private String name;
	
	/**
	 * Type for determining action
	 */
	private String type;
	
	/**
	 * Icon for presenting the link
	 */
	private String icon;
	
	/**
	 * Optional ID of the info page, NONE if not defined
	 */
	private long infoPage;
	
	/**
	 * Full JSON details
	 */
	private String json;

	/* === Constructors === */
	
	public WidgetLink(JSONObject data) {
		// All parsing happens in fromJSON, so both construction and any later reload share the
		// same rules.
		this.fromJSON(data);
	}
	
	/**
	 * Set the object content from a JSONObject
	 * @param data
	 */
	public void fromJSON(JSONObject data) {
		// The whole object is kept as text, so getJSON still exposes keys that are not copied into
		// fields.
		this.json = data.toString();
		this.name = BaseConfig.optString(data, "name");
		this.type = BaseConfig.optString(data, "type");
		this.icon = BaseConfig.optString(data, "icon");
		
		// Set to NONE by default if not defined
		JSONObject info = data.optJSONObject("infoPage");
		// With no infoPage object the id is NONE (-1); if the object exists but lacks "id",
		// optLong returns 0, so 0 and NONE mean different things.
		this.infoPage = (info != null) ? info.optLong("id") : NONE;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public long getInfoPage() {
		return infoPage;
	}
	
	public String getJSON() {
		return json;
	}
	
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
	
}
