package com.allerio.android.db.config;

import org.json.JSONObject;

/**
 * Immutable, since all fields are final and set once in the constructor.
 */
public class FilterConfig {
	// Local variables: Private
	private final String name;
	private final String icon;
	private final String category;
	private final boolean isEnabled;

	/**
	 * Creates a new filter config with the data provided in the given JSON object
	 * representing a filter item.
	 */
	public FilterConfig(JSONObject object) {
		// A null object gives an empty name and icon. A parsed object can instead yield null for
		// these when the value is JSON null or the text "null".
		if (object == null) {
			// Nothing, default values:
			name = "";
			icon = "";
			category = null;
			isEnabled = false;
		}
		else {
			// Load from json data:
			name = BaseConfig.optString(object, "name");
			icon = BaseConfig.optString(object, "icon");
			JSONObject cat = object.optJSONObject("category");
			if (cat != null) {
				category = BaseConfig.optString(cat, "name");
			} else {
				category = null;
			}

			// A missing isEnabled reads as false.
			isEnabled = object.optBoolean("isEnabled");
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getCategory() {
		return category;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
}
