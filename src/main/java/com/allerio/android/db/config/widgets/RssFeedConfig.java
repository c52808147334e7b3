/*
 * Parses the "rssfeed" widget settings into a list of RssFeed entries. A "feeds" array gives one
 * feed per object in it; without the array, the widget's own top-level keys describe a single
 * feed. Each feed holds a name, URL, thumbnail and a display type limited to list or grid.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssFeedConfig extends BaseConfig {

    private ArrayList<RssFeed> feeds;

    public RssFeedConfig(JSONObject jobj) {
        super("rssfeed", jobj);
        fromJSON(jobj);
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        // With a null jobj the list is never created and getFeeds returns null.
        if (jobj != null) {
            feeds = new ArrayList<RssFeed>();
            JSONArray feedlist = jobj.optJSONArray("feeds");

            if (feedlist != null) {
                for (int i = 0; i < feedlist.length(); i++) {
                    JSONObject o = feedlist.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped.
                    if (o != null) {
                        RssFeed f = new RssFeed(o);
                        feeds.add(f);
                    }
                }
            } else {
                // The single-feed form reads title, feedUrl, defaultThumbnailUrl and type, with
                // empty strings and TYPE_LIST as defaults; arguments follow the constructor order
                // name, url, thumbnail, type.
                RssFeed f = new RssFeed(jobj.optString("title", ""),
                                        jobj.optString("feedUrl", ""),
                                        jobj.optString("defaultThumbnailUrl", ""),
                                        jobj.optInt("type", RssFeed.TYPE_LIST));
                feeds.add(f);
            }
        }
    }

    public ArrayList<RssFeed> getFeeds() {
        return feeds;
    }

    /**
     * One feed; the constructors hold its type to TYPE_LIST or TYPE_GRID.
     */
    public class RssFeed {

        public static final int TYPE_LIST = 0;
        public static final int TYPE_GRID = 1;

        private final String mName;
        private final String mThumbnail;
        private final String mUrl;
        private final int mType;

        public RssFeed(String name, String url, String thumbnail, int type) {
            mName = name;
            mThumbnail = thumbnail;
            mUrl = url;
            int tmp = type;
            // Out-of-range types fall back to TYPE_LIST: 2 or -1 becomes 0, while 1 stays
            // TYPE_GRID.
            if(tmp > TYPE_GRID || tmp < TYPE_LIST){
                tmp = TYPE_LIST; //default
            }

            mType = tmp;
        }

        /**
         * The array form reads the keys name, thumbnail and url, not the top-level title,
         * defaultThumbnailUrl and feedUrl.
         */
        public RssFeed(JSONObject o) {
            mName = optString(o, "name");
            mThumbnail = optString(o, "thumbnail");
            mUrl = optString(o, "url");
            int tmp = o.optInt("type", TYPE_LIST);
            if(tmp > TYPE_GRID || tmp < TYPE_LIST){
                tmp = TYPE_LIST; //default
            }

            mType = tmp;
        }

        public String getName() {
            return mName;
        }

        public String getThumbnail() {
            return mThumbnail;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getType() {
            return mType;
        }

    }

}
