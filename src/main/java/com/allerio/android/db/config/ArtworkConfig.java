package com.allerio.android.db.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.allerio.android.R;
import com.allerio.android.utils.string.StringUtils;

import org.json.JSONObject;

/**
 * Holds artwork URLs per screen density and the design colours read from the config JSON.
 */
public class ArtworkConfig extends BaseConfig {

    /**
     * Arrays have RES_TOTAL (5) slots, but populateAssetArray fills only 1 to 4. Slot 0 always
     * stays null.
     */
    private static final int RES_TOTAL = 5; // setting to total number of qualifiers
    private static final int RES_MDPI = 1;
    private static final int RES_HDPI = 2;
    private static final int RES_LHDPI = 3;
    private static final int RES_XHDPI = 4;

    /**
     * A smallest dimension of 720 or more selects the XHDPI asset even at low density.
     */
    private static final int DIMENSION_OVER_WHICH_FORCE_XHDPI = 720;

    public static final String KEY_ANDROID_ASSET_MDPI = "androidMDPI";
    public static final String KEY_ANDROID_ASSET_MDPI_URL = "androidMDPIUrl";
    public static final String KEY_ANDROID_ASSET_HDPI = "androidHDPI";
    public static final String KEY_ANDROID_ASSET_HDPI_URL = "androidHDPIUrl";
    public static final String KEY_ANDROID_ASSET_LHDPI = "androidLHDPI";
    public static final String KEY_ANDROID_ASSET_LHDPI_URL = "androidLHDPIUrl";
    public static final String KEY_ANDROID_ASSET_XHDPI = "androidXHDPI";
    public static final String KEY_ANDROID_ASSET_XHDPI_URL = "androidXHDPIUrl";

    private String primaryIconSet;


    private ColourConfig backgroundColour;
    private ColourConfig navBarColour;

    // Used by API to indicate if artwork has been supplied.
    private boolean hasNavBarLogoArtwork = false;
    private boolean hasAppIconArtwork = false;
    private boolean hasDashboardBackgroundArtwork = false;
    private boolean hasDashboardBackgroundUpperArtwork = false;
    private boolean hasDashboardBackgroundLowerArtwork = false;


    private String[] loadingScreenUrl = new String[RES_TOTAL];
    private String[] defaultNewsThumbnailUrl = new String[RES_TOTAL];
    private String[] dashboardBackgroundUrl = new String[RES_TOTAL];
    private String[] appIconUrl = new String[RES_TOTAL];
    private String[] navBarLogoUrl = new String[RES_TOTAL];
    private String[] dashboardBackgroundUpperUrl = new String[RES_TOTAL];
    private String[] dashboardBackgroundLowerUrl = new String[RES_TOTAL];

    public ArtworkConfig(JSONObject json) {
        super("artwork", json);
        fromJSON(json);
    }

    public void fromJSON(JSONObject json) {
        JSONObject artworkObject = json.optJSONObject("artwork");
        if (artworkObject != null) {
            JSONObject imageObject = artworkObject.optJSONObject("loadingScreen");
            if (imageObject != null) {
                populateAssetArray(loadingScreenUrl, imageObject);
            }

            imageObject = artworkObject.optJSONObject("dashboardBackground");
            if (imageObject != null) {
                // The has-flag turns true when any of the four density keys holds an object. URLs
                // are read separately from the "...Url" keys, so the flag and the URL slots are
                // set independently. Without "dashboardBackground" the flag stays false and every
                // slot null.
                JSONObject dpiObject = imageObject.optJSONObject("androidMDPI");
                JSONObject hdDpiObject = imageObject.optJSONObject("androidHDPI");
                JSONObject lhdDpiObject = imageObject.optJSONObject("androidLHDPI");
                JSONObject xhdDpiObject = imageObject.optJSONObject("androidXHDPI");
                if (dpiObject == null && hdDpiObject == null && lhdDpiObject == null && xhdDpiObject == null) {
                    hasDashboardBackgroundArtwork = false;
                }
                else {
                    hasDashboardBackgroundArtwork = true;
                }
                populateAssetArray(dashboardBackgroundUrl, imageObject);
            }

            imageObject = artworkObject.optJSONObject("dashboardBackgroundUpper");
            if (imageObject != null) {
                JSONObject dpiObject = imageObject.optJSONObject("androidMDPI");
                JSONObject hdDpiObject = imageObject.optJSONObject("androidHDPI");
                JSONObject lhdDpiObject = imageObject.optJSONObject("androidLHDPI");
                JSONObject xhdDpiObject = imageObject.optJSONObject("androidXHDPI");
                if (dpiObject == null && hdDpiObject == null && lhdDpiObject == null && xhdDpiObject == null) {
                    hasDashboardBackgroundUpperArtwork = false;
                }
                else {
                    hasDashboardBackgroundUpperArtwork = true;
                }
                populateAssetArray(dashboardBackgroundUpperUrl, imageObject);
            }

            imageObject = artworkObject.optJSONObject("dashboardBackgroundLower");
            if (imageObject != null) {
                JSONObject dpiObject = imageObject.optJSONObject("androidMDPI");
                JSONObject hdDpiObject = imageObject.optJSONObject("androidHDPI");
                JSONObject lhdDpiObject = imageObject.optJSONObject("androidLHDPI");
                JSONObject xhdDpiObject = imageObject.optJSONObject("androidXHDPI");
                if (dpiObject == null && hdDpiObject == null && lhdDpiObject == null && xhdDpiObject == null) {
                    hasDashboardBackgroundLowerArtwork = false;
                }
                else {
                    hasDashboardBackgroundLowerArtwork = true;
                }
                populateAssetArray(dashboardBackgroundLowerUrl, imageObject);
            }

            imageObject = artworkObject.optJSONObject("appIcon");
            if (imageObject != null) {
                JSONObject dpiObject = imageObject.optJSONObject("androidMDPI");
                JSONObject hdDpiObject = imageObject.optJSONObject("androidHDPI");
                JSONObject lhdDpiObject = imageObject.optJSONObject("androidLHDPI");
                JSONObject xhdDpiObject = imageObject.optJSONObject("androidXHDPI");
                if (dpiObject == null && hdDpiObject == null && lhdDpiObject == null && xhdDpiObject == null) {
                    hasAppIconArtwork = false;
                }
                else {
                    hasAppIconArtwork = true;
                }
                populateAssetArray(appIconUrl, imageObject);
            }

            imageObject = artworkObject.optJSONObject("navBarLogo");
            if (imageObject != null) {
                JSONObject dpiObject = imageObject.optJSONObject("androidMDPI");
                JSONObject hdDpiObject = imageObject.optJSONObject("androidHDPI");
                JSONObject lhdDpiObject = imageObject.optJSONObject("androidLHDPI");
                JSONObject xhdDpiObject = imageObject.optJSONObject("androidXHDPI");

                if (dpiObject == null && hdDpiObject == null && lhdDpiObject == null && xhdDpiObject == null) {
                    hasNavBarLogoArtwork = false;
                }
                else {
                    hasNavBarLogoArtwork = true;
                }

                populateAssetArray(navBarLogoUrl, imageObject);
            }

            imageObject = artworkObject.optJSONObject("defaultNewsThumbnail");
            if (imageObject != null) {
                populateAssetArray(defaultNewsThumbnailUrl, imageObject);
            }
        }

        // Without "design" both colours stay null. getDashboardWidgetFontColour reads
        // backgroundColour, so it needs this block.
        JSONObject designObject = json.optJSONObject("design");
        if (designObject != null) {
            navBarColour = new ColourConfig(designObject.optJSONObject("navBarColour"));
            backgroundColour = new ColourConfig(designObject.optJSONObject("backgroundColour"));
            primaryIconSet = optString(designObject, "primaryIconSet");
        }
    }

    public String getAppIcon(float density, boolean lng) {
        // Returns null when no appIcon density object was found, even if URL slots are filled.
        // Otherwise returns the highest-density URL present.
        if (!hasAppIconArtwork)
            return null;

        return getFirstValueFromAssetArray( appIconUrl );
    }


    public ColourConfig getBackgroundColour() {
        return backgroundColour;
    }


    /**
     * This method returns the URL for the high resolution Dashboard Background when it is supplied
     * or the 'legacy' (backwards compatible) url when it is not.
     * @param density
     * @param lng
     * @return
     */
    public String getDashboardBackground(float density, boolean lng, long smallestDimension) {

        // Screens above HDPI, or with a smallest dimension of at least 720, use the XHDPI asset
        if (density > 1.5 || smallestDimension >= DIMENSION_OVER_WHICH_FORCE_XHDPI ) {
            // If XHDPI high res url is supplied then return that
            if (dashboardBackgroundUrl[RES_XHDPI] !=null && dashboardBackgroundUrl[RES_XHDPI].length()>0 ) {
                return dashboardBackgroundUrl[RES_XHDPI];
            }
            else { // Return The legacy backward-compatible url
                // XHDPI missing or empty: lng true picks the LHDPI slot, otherwise HDPI. Either
                // may still be null.
                return lng ? dashboardBackgroundUrl[RES_LHDPI] : dashboardBackgroundUrl[RES_HDPI];
            }
        }

        // Backwards compatible density/orientation returns
        if (density > 1) {
            return lng ? dashboardBackgroundUrl[RES_LHDPI] : dashboardBackgroundUrl[RES_HDPI];
        } else {
            return dashboardBackgroundUrl[RES_MDPI];
        }
    }


    public String getDashboardLowerBackground(float density, boolean lng, long smallestDimension) {

        // Screens above HDPI, or with a smallest dimension of at least 720, use the XHDPI asset
        if (density > 1.5 || smallestDimension >= DIMENSION_OVER_WHICH_FORCE_XHDPI) {
            // Return the XHDPI asset
            return dashboardBackgroundLowerUrl[RES_XHDPI];
        }

        // Backwards compatible density/orientation returns
        if (density > 1) {
            return dashboardBackgroundLowerUrl[RES_HDPI];
        }
        else {
            return dashboardBackgroundLowerUrl[RES_MDPI];
        }
    }

    public String getDashboardUpperBackground(float density, boolean lng, long smallestDimension) {

        // Screens above HDPI, or with a smallest dimension of at least 720, use the XHDPI asset
        if (density > 1.5 ||  smallestDimension >= DIMENSION_OVER_WHICH_FORCE_XHDPI) {
            // Return the XHDPI asset
            return dashboardBackgroundUpperUrl[RES_XHDPI];
        }

        // Backwards compatible density/orientation returns
        if (density > 1) {
            return dashboardBackgroundUpperUrl[RES_HDPI];
        }
        else {
            return dashboardBackgroundUpperUrl[RES_MDPI];
        }
    }



    public int getDashboardWidgetFontColour(Context context, String primaryIconSet) {
        int colour;
        colour = this.getPrimaryIconSetColour(context, primaryIconSet);
        return colour;
    }

    public String getDefaultNewsThumbnailUrl(boolean hiDensity) {
        return getFirstValueFromAssetArray( defaultNewsThumbnailUrl);
    }

    /**
     * This method is used for retrieving a single URL for a multiple-resolution asset.  It starts
     * at the highest resolution and will fall back to the lower ones if it cannot find a larger asset
     * Ultimately it will return null if no assets are found
     * @return A non-null url if any asset at any resolution is found
     */
    private String getFirstValueFromAssetArray( String assetArray[] ) {
        // Try to find highest res first.  If cannot find that it will fall back to lower
        // if there are no assets available it returns null
        for ( int i = (RES_TOTAL - 1) ; i>=0; i--  ) {
            if ( assetArray[i]!=null && assetArray[i].length()>0 ) {
                return assetArray[i];
            }
        }
        return null; // null is returned if there are no assets
    }

    /**
     * Method below is used by the application, so returns null if there is no loading screen asset supplied
     * @param density
     * @param lng
     * @return
     */
    public String getLoadingScreen(float density, boolean lng) {

        // Only density decides here. Screen size is not considered, unlike the dashboard
        // backgrounds.
        if (density > 1.5 ) {
            if ( loadingScreenUrl[RES_XHDPI] !=null && loadingScreenUrl[RES_XHDPI].length()>0 ) {
                return loadingScreenUrl[RES_XHDPI];
            }
            else {
                return lng ? loadingScreenUrl[RES_LHDPI] : loadingScreenUrl[RES_HDPI];
            }
        }

        // Backwards compatible density/orientation returns
        if (density > 1) {
            return lng ? loadingScreenUrl[RES_LHDPI] : loadingScreenUrl[RES_HDPI];
        } else {
            return loadingScreenUrl[RES_MDPI];
        }
    }

    public ColourConfig getNavBarColour() {
        return navBarColour;
    }

    public String getNavBarLogo(float density) {
        return getFirstValueFromAssetArray( navBarLogoUrl );
    }

    /**
     * This method is used by the app
     * @return - the primary icon set string
     */
    public String getPrimaryIconSet() {
        return primaryIconSet;
    }

    /**
     * Get icon set colour for resource in colors.xml (internal use)
     * @param context The application context required for the defaults file
     * @param primaryIconSet - the id of the icon set to be resolved
     * @return - resolved colour
     */
    private int getPrimaryIconSetColour(Context context, String primaryIconSet) {
        int colour;
        // White text on the background forces the white icon colour. Otherwise the icon set's
        // colour is looked up, defaulting to icon_set_white. The parameter shadows the field.
        if ( backgroundColour.isWhiteText() ) {
            colour = context.getResources().getColor(R.color.icon_set_white);
        } else {
            Integer colourId = ResourceMaps.getFontColourColourId(primaryIconSet, R.color.icon_set_white);
            colour = context.getResources().getColor(colourId);
        }

        return colour;
    }

    public boolean hasAppIconArtwork() {
        return hasAppIconArtwork;
    }

    public boolean hasDashboardBackgroundArtwork() {
        return hasDashboardBackgroundArtwork;
    }

    public boolean hasDashboardBackgroundLowerArtwork() {
        return hasDashboardBackgroundLowerArtwork;
    }

    public boolean hasDashboardBackgroundUpperArtwork() {
        return hasDashboardBackgroundUpperArtwork;
    }

    public boolean hasNavBarLogoArtwork() {
        return hasNavBarLogoArtwork;
    }

    /**
     * Utility method for populating an array of URL values for a specific resource
     * @param dest
     * @param src
     */
    private void populateAssetArray(String dest[], JSONObject src) {
        // Slot layout: 1 MDPI, 2 HDPI, 3 LHDPI, 4 XHDPI, matching the RES_ constants.
        dest[RES_XHDPI] = optString(src, KEY_ANDROID_ASSET_XHDPI_URL);
        dest[RES_HDPI] = optString(src, KEY_ANDROID_ASSET_HDPI_URL);
        dest[RES_LHDPI] = optString(src, KEY_ANDROID_ASSET_LHDPI_URL);
        dest[RES_MDPI] = optString(src, KEY_ANDROID_ASSET_MDPI_URL);
    }

    // Serves as a container object for storing different colour representations of artwork
    public class ColourConfig {
        private int colour;
        private String colourHEX;
        private boolean whiteText = true; // default;
        private int altColour; // Lighter representation of colour as int;

        public ColourConfig(JSONObject json) {
            // A missing colour object or colour, or colour text that Color.parseColor can't read,
            // leaves the colour transparent, as the schedule's track colours do, so the config
            // still loads.
            colourHEX = json == null ? null : optString(json, "colour");
            try {
                colour = StringUtils.has(colourHEX) ? Color.parseColor(colourHEX) : Color.TRANSPARENT;
            } catch (IllegalArgumentException e) {
                colour = Color.TRANSPARENT;
            }
            altColour = lighten(colour);

            // When "whiteText" is missing the default of true is kept.
            whiteText = json == null || json.optBoolean("whiteText", true);
        }

        public Drawable getAdBarColour() {
            return new ColorDrawable(colour);
        }

        public int getAltColour() {
            return altColour;
        }

        public int getColour() {
            return colour;
        }

        public String getColourHEX() {
            return colourHEX;
        }

        public Drawable getTitleBarColour() {
            return new ColorDrawable(colour);
        }

        public boolean isWhiteText() {
            return whiteText;
        }

        /**
         * Create a lighter shade of the colour to be used as part of displays in lists.
         * P: Colour to be lightened
         * Returns the converted colour representation
         */
        private int lighten(int col) {
            float hsv[] = new float[3];
            Color.colorToHSV(col, hsv);
            // Scales brightness (HSV value) by 1.2 and leaves hue and saturation, e.g. 0.5 becomes
            // 0.6. HSVToColor here returns an opaque colour, so the input alpha is dropped.
            hsv[2] *= 1.2;
            return Color.HSVToColor(hsv);
        }

    }
}
