package com.allerio.android.utils.help;

import com.allerio.android.utils.Log;

import org.json.JSONObject;

public class NetworkingUtils {

	/**
	 * Utility method to get the String representation of the visitor fullname components used through out the app Title First, Last.
	 * Returns an empty string if the visitor is null.
	 * @param protoVisitor
	 * @return
	 */
	public static String getVisitorFullName(JSONObject protoVisitor) {
		// A null visitor yields an empty string rather than throwing.
		if (protoVisitor == null) return "";

		String fullName = optString(protoVisitor, "title");
		// Trimming after each join keeps missing parts from leaving spaces: title "", first "Ann",
		// last "Lee" gives "Ann Lee".
		fullName = (fullName + " " + optString(protoVisitor, "firstNames")).trim();
		fullName = (fullName + " " + optString(protoVisitor, "lastNames")).trim();
		return fullName;
	}

	/**
	 * This is necessary because json can return the string "null"  for null values.  this method
	 * takes care of that
	 * @param jo JSONObject
	 * @param key String
	 * @return String
	 */
	public static String optString(JSONObject jo, String key) {
		String s = jo.optString(key, "");
		// The check ignores case, so "NULL" is blanked too, as is a genuine value spelled "null".
		if ("null".equalsIgnoreCase(s)) {
			s = "";
		}
		return s;
	}

	/**
	 * Convenience wrapper for JSONObject.optBoolean
	 * @param jo JSONObject
	 * @param key String
	 * @return boolean
	 */
	public static Boolean optBoolean(JSONObject jo, String key) {
		// A missing or non-boolean value gives false, returned boxed.
		return jo.optBoolean(key, false);
	}


	/**
	 * This method retrieve the value associated to a nested key
	 * @param parent JSONObject reference to the JSONObject containing the nested Object
	 * @param group String name of the nested object
	 * @param key String name of the key associated to the value needed
	 * @return value associated to key or empty String "" if not found
	 */
	public static String optNestedString(JSONObject parent, String group, String key){
		try{
			// Throws if the group is missing or not an object; that is caught and "" returned.
			JSONObject obj = parent.getJSONObject(group);
			return NetworkingUtils.optString(obj, key);
		}catch (Exception e) {
			Log.i("[NetworkResultAuth]"," Json object not found");
		}
		return "";
	}
}
