package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.utils.Log;

import org.json.JSONObject;

/**
 * Dashboard settings.
 */
public class DashboardConfig extends BaseConfig {
    /**
     * Ids read from the layout key. LAYOUT_ID_INVALID marks the key as absent, and then the older
     * layoutType and showLatestMessage keys decide.
     */
    public static final int LAYOUT_ID_GRID = 1;
    public static final int LAYOUT_ID_GRID_SPLIT_BG = 5;
    public static final int LAYOUT_ID_GRID_W_MESSAGES = 3;
    public static final int LAYOUT_ID_INVALID = -1;
    public static final int LAYOUT_ID_TABS = 2;

    public static final int LAYOUT_ID_TABS_W_MESSAGES = 4;

    public static final int LAYOUT_ID_TILE_LAYOUT = 1007;

    private int layout;

    private String layoutType;

    private boolean mShowFeatured;
    private boolean showLatestMessage;

    public DashboardConfig(JSONObject config) {
        super("dashboard", config);
        fromJSON(config);
    }

    public void fromJSON(JSONObject config) {
        // config is read without a null check, so it must not be null. Missing showLatestMessage
        // is false.
        showLatestMessage = config.optBoolean("showLatestMessage");

        layoutType = BaseConfig.optString(config, "layoutType");
        layout = config.optInt("layout", LAYOUT_ID_INVALID);

        // Featured is shown unless disabled
        mShowFeatured = config.optBoolean("showFeatured", true);
        if (!mShowFeatured) {
            // Limit tab count only if hiding Featured
            mTabLimit = 5;
        }
    }

    /** @return Layout based on new property OR old. */
    public int getLayout() {
        int id;

        // Any layoutType other than "grid" (case ignored) maps to tabs, and so does a missing one.
        if (layout == LAYOUT_ID_INVALID) {
            Log.w("MitaTia", "^ DASH: Invalid layout ID!");

            // Use old description only
            id = ("grid".equalsIgnoreCase(layoutType)) ? DashboardConfig.LAYOUT_ID_GRID
                    : DashboardConfig.LAYOUT_ID_TABS;
        }
        else {
            id = layout;
        }

        Log.i("MitaTia", "^ DASH: Layout ID = " + id);

        return (id);
    }


    /**
     * @deprecated See {@link #getLayout()}.
     * @return Layout name.
     */
    @Deprecated
    public String getLayoutType() {
        return layoutType;
    }

    /** @return TRUE if latest message is enabled. */
    public boolean isLatestMessageDisplayed() {
        boolean ret;

        if (layout == LAYOUT_ID_INVALID) {
            Log.w("MitaTia", "^ DASH: Invalid layout!");

            // Use old property
            ret = showLatestMessage;
        }
        else {
            // Only the two message layouts show the latest message. Once layout is set,
            // showLatestMessage is ignored.
            switch (layout) {
                case LAYOUT_ID_GRID_W_MESSAGES:
                case LAYOUT_ID_TABS_W_MESSAGES:
                    ret = true;
                    break;

                default:
                    // Other layouts have no latest message
                    ret = false;
                    break;
            }
        }

        return (ret);
    }

    /**
     * @return TRUE if Featured module is enabled.
     */
    public boolean isShowFeatured() {
        return mShowFeatured;
    }
}
