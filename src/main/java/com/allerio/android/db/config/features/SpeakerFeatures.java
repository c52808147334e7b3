/*
 * Features config for the speakers module; like networking, its placeholder is the profile
 * drawable, not the image one.
 */
package com.allerio.android.db.config.features;

import com.allerio.android.R;

import org.json.JSONObject;

/**
 * Speakers module features.
 */
public class SpeakerFeatures extends BaseFeatures {
    public SpeakerFeatures(JSONObject json) {
        super(CONFIG_FEATURES_SPEAKER, json);
    }

    @Override
    public int getPlaceholderAssetId() {
        return (R.drawable.profile_placeholder);
    }
}
