package com.allerio.android.db.config.features;

/**
 * Describes data used to display markers and rows for
 * exhibitor/product/speaker lists/maps.
 */
public interface IGmListModifier {
    /** @return Default thumb URL. */
    String getDefaultThumbnailUrl();

    /** @return Placeholder drawable resource id. */
    int getPlaceholderAssetId();

    /** @return Version, 0 if no features part of config. */
    int getVersion();

    /** @return TRUE if can display thumb. */
    boolean showThumbnail();
}
