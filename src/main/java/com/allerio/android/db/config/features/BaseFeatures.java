package com.allerio.android.db.config.features;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * Features shared by the different list/maps displays.
 */
public abstract class BaseFeatures implements IGmListModifier {
    /**
     * Config keys naming each module's features part. Every subclass passes one of these as its
     * type.
     */
    public static final String CONFIG_FEATURES_DOWNLOADRS = "features_downloads";
    public static final String CONFIG_FEATURES_EXHIBITORS = "features_exhibitors";
    public static final String CONFIG_FEATURES_NETWORKING = "features_networking";
    public static final String CONFIG_FEATURES_POI = "features_poi";
    public static final String CONFIG_FEATURES_PRODUCTS = "features_products";
    public static final String CONFIG_FEATURES_SPEAKER = "features_speakers";

    /** Version used when the config has no features part. */
    public static final int VERSION_COMPATIBILITY = 0;

    /** Version used when the config has a features part. */
    public static final int VERSION_1 = 1;

    /** @return Default thumb URL. */
    @Override
    public String getDefaultThumbnailUrl() {
        return mDefaultThumbnailUrl;
    }

    /** @return Type of feature config. */
    public String getType() {
        return mType;
    }

    /** @return Version, 0 if no features part of config. */
    @Override
    public int getVersion() {
        return mVersion;
    }

    /** @return TRUE if can display thumb. */
    @Override
    public boolean showThumbnail() {
        return mShowThumbnail;
    }

    private final String mType;
    private final String mDefaultThumbnailUrl;
    private final boolean mShowThumbnail;
    private final int mVersion;

    /**
     * A null json means the config has no features part. That gives no default thumb URL, thumbs
     * shown and VERSION_COMPATIBILITY. Any non-null json, even an empty one, gives VERSION_1.
     */
    public BaseFeatures(String type, JSONObject json) {
        mType = type;

        if (json == null) {
            mDefaultThumbnailUrl = null;
            mShowThumbnail = true;
            mVersion = VERSION_COMPATIBILITY;
        }
        else {
            mDefaultThumbnailUrl = BaseConfig.optString(json, "defaultThumbnailUrl");
            // Thumbs stay on unless the features part sets showThumbnail to false.
            mShowThumbnail = json.optBoolean("showThumbnail", true);
            mVersion = VERSION_1;
        }
    }
}
