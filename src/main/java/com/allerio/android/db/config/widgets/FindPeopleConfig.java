/*
 * Reads the find-people module settings: an email display value, two description texts, switches
 * for meetings, messages, recommendations and the user's profile, a read-only meeting location
 * flag and five search-mode flags. The raw JSON is kept too, so callers can reach keys that have
 * no getter. isSecure is fixed to true whatever the config holds.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.utils.help.UIUtils;

import org.json.JSONObject;

public class FindPeopleConfig extends BaseConfig {

    private int showEmail;
    /**
     * These initial values match the defaults fromJSON passes to optBoolean, so after parsing a
     * missing key leaves each flag as set here.
     */
    private boolean enableRecommendations = true;
    private boolean enableMyProfileEditting = true;
    private boolean enableMyProfile = true;
    private boolean enableMessages = true;
    private boolean enableMeetings = true;
    private String myProfileDescPlaceholder;
    private String findPeopleDesc;
    private boolean readOnlyMeetingLocation = false;
    private boolean searchByKeyword = true;
    private boolean searchByCompany = false;
    private boolean searchByLastName = false;
    private boolean searchByInterest = false;
    private boolean searchByVisitorGroup = false;
    private JSONObject findPeopleConfigJSON;
    
    public FindPeopleConfig(JSONObject config) {
        super("findpeople", config);
        // Stored by reference, not copied, so later changes to that object show through
        // getJSONConfig.
        findPeopleConfigJSON = config;
        fromJSON(config);
    }

    
    public JSONObject getJSONConfig () {
        return findPeopleConfigJSON;
    }

    public void fromJSON(JSONObject config) {
        // config must not be null or this line throws; a missing showEmail reads as 0.
        showEmail = config.optInt("showEmail", 0);
        
        myProfileDescPlaceholder = UIUtils.optString(config, "myProfileDescPlaceholder");
        findPeopleDesc = UIUtils.optString(config, "findPeopleDesc");
        enableMeetings = config.optBoolean("enableMeetings", true);
        enableMessages = config.optBoolean("enableMessages", true);
        enableRecommendations = config.optBoolean("enableRecommendations", true);
        enableMyProfileEditting = config.optBoolean("enableMyProfileEditting", true);
        enableMyProfile = config.optBoolean("enableMyProfile", true);
        readOnlyMeetingLocation = config.optBoolean("readOnlyMeetingLocation", false);
        // Keyword search is the only search mode on by default; company, last name, interest and
        // visitor group searches must be enabled explicitly.
        searchByKeyword = config.optBoolean("searchByKeyword", true);
        searchByCompany = config.optBoolean("searchByCompany", false);
        searchByLastName = config.optBoolean("searchByLastName", false);
        searchByInterest = config.optBoolean("searchByInterest", false);
        searchByVisitorGroup = config.optBoolean("searchByVisitorGroup", false);
    }

    public boolean isReadOnlyMeetingLocation() {
        return readOnlyMeetingLocation;
    }
    
    public int getShowEmail() {
        return showEmail;
    }
    
    public String getMyProfileDescPlaceholder() {
        return myProfileDescPlaceholder;
    }
    
    public String getFindPeopleDesc() {
        return findPeopleDesc;
    }

    public boolean enableMeetings() {
        return enableMeetings;
    }
    
    public boolean enableMessages() {
        return enableMessages;
    }
    
    public boolean enableMyProfileEditting() {
        return enableMyProfileEditting;
    }
    
    public boolean enableMyProfile() {
        return enableMyProfile;
    }

    public boolean enableRecommendations() {
        return enableRecommendations;
    }
    
    public boolean searchByKeyword() {
        return searchByKeyword;
    }
    
    public boolean searchByCompany() {
        return searchByCompany;
    }
    
    public boolean searchByLastName() {
        return searchByLastName;
    }
    
    public boolean searchByInterest() {
        return searchByInterest;
    }
    
    public boolean searchByVisitorGroup() {
        return searchByVisitorGroup;
    }

    @Override
    public boolean isSecure() {
        // Returns true regardless of the config, so this module always counts as secure.
        return true;
    }

}
