/*
 * Parses the mapping module config: venue details (name, image, contact and postal address), two
 * density-specific background image URLs, the navigation file id and MD5 hash, and flags for
 * interactive floorplans and static maps. fromJSON walks the nested venue, contact, address and
 * country objects and fills a group of fields only when its object is present, so a missing group
 * leaves those fields null. getFormattedAddress joins whichever address parts are set into one
 * multi-line string.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

public class MappingConfig extends BaseConfig {
    
    private String backgroundImageUrl_high;
    private String backgroundImageUrl_medium;
    private String androidMappingNavFileMd5;
    private String androidMappingNavFileId;
    /**
     * Both map flags start false, and fromJSON also defaults them to false when their keys are
     * missing.
     */
    private boolean interactiveMapsAvailable = false;
    private boolean staticMapsAvailable = false;
    private String venueName;
    private String venueTelephone;
    private String venueTelephone2;
    private String venueFax;
    private String venueEmail;
    private String venueWeb;
    private String venueAddress1;
    private String venueAddress2;
    private String venueAddress3;
    private String venueTown;
    private String venueCounty;
    private String venueCountry;
    private String venuePostCode;
    private String venueThumbUrl;
    
    public MappingConfig(JSONObject config) {
        super("mapping", config);
        fromJSON(config);
    }

    public void fromJSON(JSONObject config) {
        // venue info
        JSONObject venue = config.optJSONObject("venue");
        if (venue != null) {
            venueName = BaseConfig.optString(venue, "name");
            venueThumbUrl = BaseConfig.optString(venue, "imageUrl");

            JSONObject subNode = venue.optJSONObject("contact");
            if (subNode != null) {
                venueTelephone = BaseConfig.optString(subNode, "telephone");
                venueTelephone2 = BaseConfig.optString(subNode, "telephone2");
                venueFax = BaseConfig.optString(subNode, "fax");
                venueEmail = BaseConfig.optString(subNode, "email");
                venueWeb = BaseConfig.optString(subNode, "www");
            }

            // subNode is reused, switching from the contact object to the address object.
            subNode = venue.optJSONObject("address");
            if (subNode != null) {
                venueAddress1 = BaseConfig.optString(subNode, "address1");
                venueAddress2 = BaseConfig.optString(subNode, "address2");
                venueAddress3 = BaseConfig.optString(subNode, "address3");
                venueTown = BaseConfig.optString(subNode, "town");
                venueCounty = BaseConfig.optString(subNode, "county");
                venuePostCode = BaseConfig.optString(subNode, "postCode");

                // Country sits one level deeper than the other address parts, and only its name is
                // kept.
                JSONObject innersub = subNode.optJSONObject("country");
                if (innersub != null) {
                    venueCountry = BaseConfig.optString(innersub, "name");
                }
            }
        }

        // background image
        JSONObject image = config.optJSONObject("mainBackground");
        // Without a mainBackground object both URLs stay null, so getBackgroundImageUrl returns
        // null for either density.
        if(image != null) {
            backgroundImageUrl_high = BaseConfig.optString(image, "androidHDPIUrl");
            backgroundImageUrl_medium = BaseConfig.optString(image, "androidMDPIUrl");
        }

        // nav file info
        JSONObject mappingNavFileField = config.optJSONObject("navFile");
        // The id and hash are read together from navFile; if it is absent both stay null.
        if (mappingNavFileField != null) {
            androidMappingNavFileId = BaseConfig.optString(mappingNavFileField, "id");
            androidMappingNavFileMd5 = BaseConfig.optString(mappingNavFileField, "md5Hash");
        }

        // The config key for interactive maps is enableInteractiveFloorplans, not the field name.
        interactiveMapsAvailable = config.optBoolean("enableInteractiveFloorplans", false);

        staticMapsAvailable = config.optBoolean("enableStaticMaps", false);
    }

    public String getVenueName() {
        return venueName;
    }

    public String getVenueTelephone() {
        return venueTelephone;
    }

    public String getVenueTelephone2() {
        return venueTelephone2;
    }

    public String getVenueFax() {
        return venueFax;
    }

    public String getVenueEmail() {
        return venueEmail;
    }

    public String getVenueWeb() {
        return venueWeb;
    }

    public String getVenueAddress1() {
        return venueAddress1;
    }

    public String getVenueAddress2() {
        return venueAddress2;
    }

    public String getVenueAddress3() {
        return venueAddress3;
    }

    public String getVenueTown() {
        return venueTown;
    }

    public String getVenueCounty() {
        return venueCounty;
    }

    public String getVenueCountry() {
        return venueCountry;
    }

    public String getVenuePostCode() {
        return venuePostCode;
    }

    public String getVenueThumbUrl() {
        return venueThumbUrl;
    }

    public String getAndroidMappingNavFileMd5() {
        return androidMappingNavFileMd5;
    }
    
    public String getAndroidMappingNavFileId() {
        return androidMappingNavFileId;
    }

    public boolean isInteractiveMapsAvailable() {
        return interactiveMapsAvailable;
    }
    
    public boolean isStaticMapsAvailable() {
        return staticMapsAvailable;
    }

    public String getBackgroundImageUrl(boolean isHighDensity) {
        // Only true selects the HDPI URL; false falls back to the MDPI one.
        return isHighDensity ? backgroundImageUrl_high : backgroundImageUrl_medium;
    }

    public String getFormattedAddress() {
        // Only null parts are skipped, so an empty string still adds a newline. Each set part but
        // country ends with a newline: address1 "1 Main St" and town "Springfield" alone give "1
        // Main St\nSpringfield\n", and an address with every part null gives an empty string.
        String address = "";
        address += (venueAddress1 != null) ? venueAddress1 + "\n" : "";
        address += (venueAddress2 != null) ? venueAddress2 + "\n" : "";
        address += (venueAddress3 != null) ? venueAddress3 + "\n" : "";
        address += (venueTown != null) ? venueTown + "\n" : "";
        address += (venueCounty != null) ? venueCounty + "\n" : "";
        address += (venuePostCode != null) ? venuePostCode + "\n" : "";
        address += (venueCountry != null) ? venueCountry : "";
        return address;
    }
    
}
