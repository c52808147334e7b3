package com.allerio.android.db.config;

import com.allerio.android.db.config.features.DownloadFeatures;
import com.allerio.android.db.config.features.ExhibitorFeatures;
import com.allerio.android.db.config.features.NetworkingFeatures;
import com.allerio.android.db.config.features.PoiFeatures;
import com.allerio.android.db.config.features.ProductFeatures;
import com.allerio.android.db.config.features.SpeakerFeatures;

import org.json.JSONObject;

/**
 * The feature config parses the features key information from the config file.
 */
public class FeatureConfig {
	// Local variables:
	private DownloadFeatures mDownloadFeatures;
	/**
	 * The constructor assigns all six feature fields, so none is null afterwards, even when the
	 * config has no "features" node.
	 */
	private ExhibitorFeatures mExhibitorsFeatures;
	private NetworkingFeatures mNetworkingFeatures;
	private PoiFeatures mPoiFeatures;
	private ProductFeatures mProductFeatures;
	private SpeakerFeatures mSpeakerFeatures;

	/**
	 * Creates a new features config object with the given config JSON item.
	 *
	 * @param config The JSON config data to parse.
	 */
	public FeatureConfig(JSONObject config) {
		// config must not be null. A missing "features" node is allowed, and every feature object
		// is then built from null.
		JSONObject features = config.optJSONObject("features");
		mDownloadFeatures = new DownloadFeatures(getChild(features, "downloads"));
		mExhibitorsFeatures = new ExhibitorFeatures(getChild(features, "exhibitors"));
		mNetworkingFeatures = new NetworkingFeatures(getChild(features, "networking"));
		mPoiFeatures = new PoiFeatures(getChild(features, "poi"));
		mProductFeatures = new ProductFeatures(getChild(features, "products"));
		mSpeakerFeatures = new SpeakerFeatures(getChild(features, "speakers"));
	}

	/**
	 * Extracts a child node from the given JSON config object containing the key name as child
	 * of the feature and returns the JSON object wrapping the child.
	 *
	 * @param object The Feature JSON item to search.
	 * @param name The name of the child property key to extract.
	 */
	private JSONObject getChild(JSONObject object, String name) {
		// Null-safe, so one missing parent node gives every feature object a null child instead of
		// throwing.
		return (object == null ? null : object.optJSONObject(name));
	}
	
	public DownloadFeatures getDownloadFeatures() {
		return mDownloadFeatures;
	}
	
	public ExhibitorFeatures getExhibitorsFeatures() {
		return mExhibitorsFeatures;
	}
	
	public NetworkingFeatures getNetworkingFeatures() {
		return mNetworkingFeatures;
	}
	
	public PoiFeatures getPoiFeatures() {
		return mPoiFeatures;
	}
	
	public ProductFeatures getProductFeatures() {
		return mProductFeatures;
	}
	
	public SpeakerFeatures getSpeakerFeatures() {
		return mSpeakerFeatures;
	}
}
