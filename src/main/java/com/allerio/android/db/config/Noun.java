/*
 * Holds the singular, plural and articled display forms of a noun. The JSON constructor reads each
 * form through BaseConfig.optString and title-cases every form that came back non-null. The
 * three-string constructor stores its arguments exactly as given. No setters exist, so the forms
 * are fixed once the object is built.
 */
package com.allerio.android.db.config;

import com.allerio.android.utils.string.StringUtils;

import org.json.JSONObject;

/**
 * Representation of renamed terms and related details
 * 
 */
public class Noun {
	
	/* === Constants === */
	
	/**
	 * Indexes of the noun forms
	 */
	public static final int TYPE_SINGULAR = 0;
	/**
	 * These indexes name the three forms; the getters below return each form directly rather than
	 * by index.
	 */
	public static final int TYPE_PLURAL = 1;
	public static final int TYPE_ARTICLED = 2;
	
	/**
	 * Known keys that have a noun meaning
	 */
	public static final String KEY_SESSIONS = "sessions";
	public static final String KEY_SUBSESSIONS = "subsessions";
	public static final String KEY_TRACKS = "tracks";
	public static final String KEY_VENUE = "venue";
	public static final String KEY_POIS = "poi";
	public static final String KEY_SPEAKERS = "speakers";
	public static final String KEY_KEYSPEAKERS = "keyspeakers";
	public static final String KEY_CHAIRS = "chairs";
	public static final String KEY_COCHAIRS = "cochairs";
	public static final String KEY_EXHIBITORS = "exhibitors";
	public static final String KEY_STANDS = "stands";
	public static final String KEY_PRODUCTS = "products";
	public static final String KEY_VISITORS = "visitors";
	public static final String KEY_STATICMAPS = "staticmaps";
	public static final String KEY_DOWNLOADABLES = "downloadables";
	public static final String KEY_FLOORPLANS = "floorplans";
	public static final String KEY_MULTIEVENT = "multievent";
	
	/* === Fields === */
	
	/**
	 * Plural form
	 */
	private String plural;
	
	/**
	 * Singular form
	 */
	private String singular;
	
	/**
	 * Articled form
	 */
	private String articled;

	/* === Constructors === */
	
	public Noun(JSONObject data) {
		this.articled = BaseConfig.optString(data, "articled");
		// Title-casing runs only when a value was read, so a missing key leaves that form null
		// instead of failing inside StringUtils.
		if (articled != null) {articled = StringUtils.titleCase(articled);}
		
		this.plural = BaseConfig.optString(data, "plural");
		if (plural != null) {plural = StringUtils.titleCase(plural);}
		
		this.singular = BaseConfig.optString(data, "singular");
		if (singular != null) {singular = StringUtils.titleCase(singular);}
	}
	
	/**
	 * Unlike the JSON constructor this one applies no title-casing, and its argument order is
	 * articled, plural, singular, which is neither alphabetical nor the field order.
	 */
	public Noun(String articled, String plural, String singular) {
		this.articled = articled;
		this.plural = plural;
		this.singular = singular;
	}
	
	/**
	 * @return the articled
	 */
	public String getArticled() {
		return articled;
	}

	/**
	 * @return the plural
	 */
	public String getPlural() {
		return plural;
	}
	
	/**
	 * @return the singular
	 */
	public String getSingular() {
		return singular;
	}
	
}
