/*
 * Features config for the networking module; its rows fall back to the profile placeholder
 * drawable rather than the image one.
 */
package com.allerio.android.db.config.features;

import com.allerio.android.R;

import org.json.JSONObject;

/**
 * Networking module features.
 */
public class NetworkingFeatures extends BaseFeatures {
    public NetworkingFeatures(JSONObject json) {
        super(CONFIG_FEATURES_NETWORKING, json);
    }

    @Override
    public int getPlaceholderAssetId() {
        return (R.drawable.profile_placeholder);
    }
}
