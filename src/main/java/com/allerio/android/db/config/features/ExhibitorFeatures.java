package com.allerio.android.db.config.features;

import com.allerio.android.R;

import org.json.JSONObject;

/**
 * Exhibitor module features.
 */
public class ExhibitorFeatures extends BaseFeatures {
    public ExhibitorFeatures(JSONObject json) {
        super(CONFIG_FEATURES_EXHIBITORS, json);
    }

    @Override
    public int getPlaceholderAssetId() {
        // Always return a placeholder, whether or not thumbs are shown
        return (R.drawable.image_placeholder);
    }

    /**
     * A config without a features part is version 0, so thumbs stay hidden here even though
     * BaseFeatures defaults them to shown.
     */
    @Override
    public boolean showThumbnail() {
        // Old versions never display thumb
        return ((getVersion() == BaseFeatures.VERSION_COMPATIBILITY) ? false : super.showThumbnail());
    }
}
