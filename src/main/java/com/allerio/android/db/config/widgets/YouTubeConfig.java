/*
 * Holds the YouTube widget's settings: the constructor hands the JSON to the base config, then
 * fromJSON reads a user and a tag string from it.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

public class YouTubeConfig extends BaseConfig{
	
	private String user;
	private String tag;

	public YouTubeConfig(JSONObject object) {
		super("youtube", object);
		// Runs after the base constructor, so user and tag are set before any getter can be
		// called.
		fromJSON(object);
	}

	public void fromJSON(JSONObject object) {
		user = BaseConfig.optString(object, "user");
		tag = BaseConfig.optString(object, "tag");
	}
	
	public String getUser(){
		return user;
	}
	
	public String getTag(){
		return tag;
	}

}
