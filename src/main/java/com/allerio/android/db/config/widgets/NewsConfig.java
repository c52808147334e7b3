/*
 * Parses the "news" widget settings into a list of feeds, one NewsFeed per object in the JSON
 * "feeds" array. Each NewsFeed holds a name, an icon, an optional article group name, whether it
 * is RSS with its URL, and whether it is shown only as a dashboard feature.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsConfig extends BaseConfig{

    private ArrayList<NewsFeed> feeds;

    public NewsConfig(JSONObject jobj) {
        super("news", jobj);
        fromJSON(jobj);
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        // A fresh list on every call, so parsing again replaces the feeds rather than appending to
        // them.
        feeds = new ArrayList<NewsFeed>();
        JSONArray feedlist = jobj.optJSONArray("feeds");
        // A missing or non-array "feeds" value leaves the list empty rather than null.
        if(feedlist != null){
            for(int i=0; i<feedlist.length(); i++){
                JSONObject o = feedlist.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if(o!=null){
                    NewsFeed f = new NewsFeed(o);
                    feeds.add(f);
                }
            }
        }
    }

    public ArrayList<NewsFeed> getFeeds() {
        return feeds;
    }

    /**
     * Non-static inner class so it can call the outer config's optString helper; creating one
     * needs a NewsConfig instance.
     */
    public class NewsFeed{
        private final String icon;
        private final String articleGroupName;
        private final String name;
        private final boolean isRss;
        private final String rssUrl;
        private boolean isDashboardFeatureOnly;
        public NewsFeed(JSONObject o){
            name = optString(o, "name");
            icon = optString(o, "icon");
            JSONObject group = o.optJSONObject("articleGroup");
            // Without an articleGroup object the group name is null.
            if(group != null){
                articleGroupName = optString(group, "name");
            }else{
                articleGroupName = null;
            }
            isRss = o.optBoolean("isRss");
            rssUrl = optString(o, "rssUrl");
            // The JSON key is isDashboardFeaturedOnly; a missing value means false.
            isDashboardFeatureOnly = o.optBoolean("isDashboardFeaturedOnly");
        }
        public String getName() {
            return name;
        }
        public String getIcon() {
            return icon;
        }
        public String getArticleGroupName() {
            return articleGroupName;
        }
        public boolean isRss() {
            return isRss;
        }
        public String getRssUrl() {
            return rssUrl;
        }
        public boolean isDashboardFeaturedOnly(){
            return isDashboardFeatureOnly;
        }

    }

}
