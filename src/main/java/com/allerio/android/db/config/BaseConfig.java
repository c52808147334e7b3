package com.allerio.android.db.config;

import com.allerio.android.db.config.widgets.InfoPageConfig;
import com.allerio.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all configuration module items.
 * <p/>
 * <p>
 * Provides basic info about an item (type and title) and basic functionality
 * about the given JSON object representing the module item from the
 * configuration tree.
 * </p>
 */
public class BaseConfig {
    // Constants - Public:
    public static final String CONFIG_ARTWORK = "artwork";
    public static final String CONFIG_WIDGET = "widget";

    public static final int SPONSOR_LINK_TYPE_EXHIBITOR = 2;
    public static final int SPONSOR_LINK_TYPE_INFO = 1;
    public static final int SPONSOR_LINK_TYPE_NONE = 0;
    
    // Constants - Protected:
    protected static final int TAB_LIMIT = 4;
    
    // Local variables - Private:
    private boolean isSecure;
    private ArrayList<WidgetLink> mChildWidgets;
    
    private long sponsorCampaignId;
    private long sponsorExhibitor;
    private long sponsorInfoPage;
    private int sponsorLinkType;
    private String sponsorBannerUrl;
    
    private String title;
    private String type;
    private boolean showSponsor;

    // Local variables - Protected:
    protected int mTabLimit;

    /**
     * Creates a BaseConfig item with the given data.
     */
    public BaseConfig(String type, JSONObject baseObject) {
        this.type = type;
        // The type is set first because fromJSONBase uses it in its null-object log message.
        fromJSONBase(baseObject);
        // The tab limit is set after parsing, and subclasses can change mTabLimit afterwards.
        mTabLimit = TAB_LIMIT;
    }
    
    /**
     * Adds a JSON info page (and any children) to an info page map.
     * When this method returns, infoPageMap will be populated
     * 
     * @param infoPage The base info page
     */
    private void addInfoPages(JSONObject infoPage, HashMap<Long, InfoPageConfig> infoPageMap) {
        if (infoPage != null) {
            InfoPageConfig basePage = new InfoPageConfig(infoPage);
            // Pages are keyed by id. A later page with the same id replaces the earlier one, and a
            // parent is stored before its children.
            infoPageMap.put(basePage.getId(), basePage);
            
            // Recursively apply this to sub children too...
            JSONArray children = infoPage.optJSONArray("children");
            if (children != null) {
                for (int i = 0; i < children.length(); i++) {
                    // Go through each child and recursively add it...
                    JSONObject child = children.optJSONObject(i);
                    addInfoPages(child, infoPageMap);
                }
            }
        }
    }

    /**
     * Fills the fields of a config item type from its json object. The basic fields are filled
     * by fromJSONBase; item types with fields of their own override this.
     */
    public void fromJSON(JSONObject o) {
    }

    /**
     * Fills data in basic config class from a json object containing item data.
     */
    public void fromJSONBase(JSONObject o) {
    	// On null input no field is set. mChildWidgets then stays null, and the tab and info-page
    	// methods that use it would throw.
    	if (o == null) {
    		Log.e("MitaTia","^ fromJSONBase: Object is NULL! - type: " + type);
    		return;
    	}
    	
        // Check and load existing widgets.
        ArrayList<WidgetLink> widgets = new ArrayList<WidgetLink>();
        JSONArray widgetListJson = o.optJSONArray("widgets");
        
        if (widgetListJson != null) {
            // Go through these, creating a Widget Link object only for valid items...
            for (int i = 0; i < widgetListJson.length(); i++) {
                // optJSONObject returns null for entries that are not objects. Those entries are
                // dropped, so list positions can differ from the JSON array indices.
                JSONObject widget = widgetListJson.optJSONObject(i);
                
                if (widget != null) {
                    WidgetLink w = new WidgetLink(widget);
                    widgets.add(w);
                }
            }
        }

        // Replaces any earlier list, so calling this again rebuilds the widgets instead of
        // appending to them.
        mChildWidgets = widgets;
        
        // Check for sponsor:
        JSONObject sponsor = o.optJSONObject("sponsor");
        
        // Without a sponsor block, the sponsor fields keep their current values (0, false or null
        // on first parse).
        if (sponsor != null) {
            // We have a sponsor, check any links for this item...
            sponsorLinkType = sponsor.optInt("linkType");
            showSponsor = sponsor.optBoolean("showBanner");
            sponsorBannerUrl = optString(sponsor, "bannerUrl");
            
            // Is the link valid for infopage?
            JSONObject infoLink = sponsor.optJSONObject("infoPage");
            if (infoLink != null) {
                sponsorInfoPage = infoLink.optLong("id");
            }
            
            // Is the link valid for exhibitor?
            JSONObject exhibitorLink = sponsor.optJSONObject("exhibitor");
            if (exhibitorLink != null) {
                sponsorExhibitor = exhibitorLink.optLong("id");
            }
        }

        // Check and load any sponsor campaign id too...
        JSONObject sponsorCampaign = o.optJSONObject("sponsorCampaign");
        if (sponsorCampaign != null) {
            sponsorCampaignId = sponsorCampaign.optLong("id");
        }

        isSecure = o.optBoolean("isSecure", false);
        title = optString(o, "title");
    }
    
    public String getSponsorBannerUrl() {
        return sponsorBannerUrl;
    }
    
    public long getSponsorCampaignId() {
        return sponsorCampaignId;
    }
    
    public long getSponsorExhibitor() {
        return sponsorExhibitor;
    }
    
    public long getSponsorInfoPage() {
        return sponsorInfoPage;
    }
    
    public int getSponsorLinkType() {
        return sponsorLinkType;
    }
    
    /**
     * Returns the list of Widgets that shouldn't be displayed as tabs, or null
     * if requiresTabOverflow() returns false.
     */
    public List<WidgetLink> getTabOverflowWidgets() {
        // Example: with a limit of 4 and 6 widgets, tabs get indices 0-2 and overflow gets 3-5,
        // which frees one tab slot for the overflow entry. subList returns a view backed by
        // mChildWidgets.
        return (requiresTabOverflow() ? mChildWidgets.subList(mTabLimit - 1, mChildWidgets.size()) : null);
    }
    
    /**
     * Returns the list of Widgets that should be displayed as tabs. If overflow
     * is required, then only one fewer than mTabLimit widgets are returned...
     */
    public List<WidgetLink> getTabWidgets() {
        // With no overflow, the field's own list is returned, not a copy.
        return (requiresTabOverflow() ? mChildWidgets.subList(0, mTabLimit - 1) : mChildWidgets);
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * Returns a map of all info pages that this config item has.
     */
    public HashMap<Long, InfoPageConfig> getWidgetInfoPages() {
        // Go through all child widgets and list all the info pages...
        HashMap<Long, InfoPageConfig> infoPageMap = new HashMap<Long, InfoPageConfig>();
        
        // Loop through and find info pages:
        for (WidgetLink w : mChildWidgets) {
            // Only "info" widgets are read. Their JSON is parsed again, and a widget whose JSON
            // fails to parse is skipped.
            if ("info".equals(w.getType())) {
                // Check for the info page...
                try {
                    JSONObject js = new JSONObject(w.getJSON());
                    addInfoPages(js.optJSONObject("infoPage"), infoPageMap);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return infoPageMap;
    }
    
    /**
     * Returns all the platform widgets that this BaseConfig item has
     * 
     * @return An array list of widget data
     */
    public ArrayList<WidgetLink> getWidgets() {
        return mChildWidgets;
    }
    
    /**
     * Determines if this BaseConfig item has a specific widget type available
     * anywhere within it.
     */
    public boolean hasWidget(String widgetType) {
    	boolean res = false;
        // A null widget list simply reports false.
        if (mChildWidgets != null) {
            for (WidgetLink widget : mChildWidgets) {
                if (widget.getType().equals(widgetType)) {
                    res = true;
                    break;
                }
            }
        }
        
        Log.d("MitaTia","^ WIDGET " + getType() + " Contains  " + widgetType + " ? " + res);
        
        return res;
    }
    
    public boolean isSecure() {
        return isSecure;
    }
        
    public boolean isSponsorDisplayed() {
        // Any campaign id above 0 decides the result on its own, and showBanner is then ignored.
        return sponsorCampaignId > 0 ? true : showSponsor;
    }
    
    /**
     * Determines if whether the current BaseConfig item that this represents
     * has more widget items in it than can be shown in the tab display and 
     * will hence require some form of overflow treatment.
     */
    public boolean requiresTabOverflow() {
        // The test is strictly greater, so exactly mTabLimit widgets still fit as tabs without
        // overflow.
        return mChildWidgets.size() > mTabLimit;
    }


    /**
     * A JSON null comes back from optString as the text "null", and this maps it to null. A real
     * string value "null" is mapped to null as well.
     */
    public static String optString(JSONObject jObj, String key) {
        String curString =  jObj.optString(key);
        if (curString != null && curString.equals("null")) {
            curString = null;
        }
        return curString;
    }

    /**
     * The fallback applies only when optString(jObj, key) gives null, not when it gives an empty
     * string.
     */
    public static String optString(JSONObject jObj, String key, String fallback) {
        String curString =  optString(jObj, key);
        return curString != null ? curString : fallback;
    }

}
