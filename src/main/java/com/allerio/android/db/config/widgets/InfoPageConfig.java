/*
 * Parses one info page node: id, name, type, icon, URL, secure flag, a declared child count, the
 * ids of its child nodes and its parent id. The source object is also kept as text for getJSON.
 * The type constants name the link, embedded page and list kinds that getType is compared against.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPageConfig {
    
    public static final String TYPE_EXTERNAL_LINK = "link";
    public static final String TYPE_EMBEDDED_HTML = "page";
    public static final String TYPE_LIST = "list";

	/**
	 * Parent value set when the node's JSON has no parent object.
	 */
	public static final long NONE = -1;

    private long id;
    private String name;
    private String type;
    private String icon;
    private long[] children;
    /**
     * Read separately from the children array and never checked against its length, so the two can
     * differ.
     */
    private int noChildren;
    private String url;
	private long parent;
	private String json;
	private boolean isSecure;
    
    public InfoPageConfig(JSONObject json) {
        fromJSON(json);
    }

    public void fromJSON(JSONObject json) {
    	// json must not be null; the text captures the object as it stands at parse time.
    	this.json = json.toString();
        id = json.optLong("id");
        name = BaseConfig.optString(json, "name");
        type = BaseConfig.optString(json, "type");
        icon = BaseConfig.optString(json, "icon");
        noChildren = json.optInt("noChildren");
        url = BaseConfig.optString(json, "url");
        isSecure = json.optBoolean("isSecure", false);

        // build list of child IDs
        ArrayList<Long> arr = new ArrayList<Long>();
        JSONArray nodes = json.optJSONArray("children");
        if (nodes != null) {
            for(int idx = 0; idx < nodes.length(); idx++) {
                JSONObject obj = nodes.optJSONObject(idx);
                // Non-object entries are skipped, so children can be shorter than the JSON array;
                // an object without an id adds 0.
                if(obj != null) {
                    arr.add(obj.optLong("id"));
                }
            }
        }
        // An absent children array gives an empty array, never null.
        children = convertList(arr);

        // parent
        JSONObject obj = json.optJSONObject("parent");
        if (obj != null) {
            // A parent object without an id gives 0, not NONE.
            parent = obj.optLong("id");
        }
        else
        {
            parent = NONE;
        }
    }

    public long[] getChildren() {
        return children;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getJSON() {
        return json;
    }

    public String getName() {
        return name;
    }

    public int getNoChildren() {
        return noChildren;
    }

    public long getParent() {
        return parent;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSecure()
    {
        return isSecure;
    }

    public static long[] convertList(List<Long> l)
    {
        // Copies the values in iteration order; the list must hold no null elements, as unboxing
        // one would throw.
        long[] ret = new long[l.size()];
        Iterator<Long> iter = l.iterator();
        for (int i=0; i < ret.length; i++)
        {
            ret[i] = iter.next().longValue();
        }
        return ret;
    }

}
