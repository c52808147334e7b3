/*
 * Features config for the downloads module, tagged with its features key, whose rows use the
 * generic image placeholder drawable.
 */
package com.allerio.android.db.config.features;

import com.allerio.android.R;

import org.json.JSONObject;

/**
 * Downloads module features.
 */
public class DownloadFeatures extends BaseFeatures {
    public DownloadFeatures(JSONObject json) {
        super(CONFIG_FEATURES_DOWNLOADRS, json);
    }

    @Override
    public int getPlaceholderAssetId() {
        return (R.drawable.image_placeholder);
    }
}
