/*
 * Features config for the products module, tagged with its features key and using the generic
 * image placeholder drawable.
 */
package com.allerio.android.db.config.features;

import com.allerio.android.R;

import org.json.JSONObject;

/**
 * Products module features.
 */
public class ProductFeatures extends BaseFeatures {
    public ProductFeatures(JSONObject json) {
        super(CONFIG_FEATURES_PRODUCTS, json);
    }

    @Override
    public int getPlaceholderAssetId() {
        return (R.drawable.image_placeholder);
    }
}
