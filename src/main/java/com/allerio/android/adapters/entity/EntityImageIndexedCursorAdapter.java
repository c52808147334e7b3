/*
 * Base adapter for entity lists. Column binding and A-to-Z indexing come from the superclass,
 * while this class loads the photo view's image from a URL. After each row is built, it hides the
 * middle row when both location and type are empty. Thumbnail display, placeholder, fallback URL
 * and version all come from the feature config, read once at construction.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.AtoZIndexedCursorAdapter;
import com.allerio.android.db.config.features.IGmListModifier;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.string.StringUtils;

/**
 * Extends a simple cursor adapter to add indexing 
 * and image loading capabilities 
 *
 */
class EntityImageIndexedCursorAdapter extends AtoZIndexedCursorAdapter {
	
	private final ImageLoader imageLoader;
	private final boolean showImage;
	private final int mPlaceholderImage;
	private final String mDefaultThumbnailUrl;
	private final int mVersion;
	
	
	public EntityImageIndexedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String alphaIndex, IGmListModifier featureConfig, long namespace) {
		super(context, layout, c, from, to, alphaIndex);
		imageLoader = new ImageLoader(context.getApplicationContext(), namespace+""); 
		this.showImage = featureConfig.showThumbnail();
		this.mPlaceholderImage = featureConfig.getPlaceholderAssetId();
		this.mDefaultThumbnailUrl = featureConfig.getDefaultThumbnailUrl();
		this.mVersion = featureConfig.getVersion();
	}

	@Override
	protected void finalize() throws Throwable {
		imageLoader.stopThread();
		super.finalize();
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		toggleMiddleRow(v);
		return v;
	}
	
	@Override
	public void setViewImage(ImageView v, String value) {
		// Only the photo view is handled; any other ImageView in the row is left as the layout
		// made it.
		if (v.getId() == R.id.photo) {
			if (showImage) {
				
				// Version 0 uses the feature's own placeholder asset; later versions use the
				// generic one.
				if(mVersion == 0){
					v.setImageResource(mPlaceholderImage);
				}else{
					v.setImageResource(R.drawable.image_placeholder);
				}
				
				// Fallback order: the row's URL, then the feature's default thumbnail URL, then
				// null to the loader.
				if(StringUtils.has(value)){
					v.setTag(value);
					imageLoader.displayImage(value, v);
				}else if(StringUtils.has(mDefaultThumbnailUrl)){
					v.setTag(mDefaultThumbnailUrl);
					imageLoader.displayImage( mDefaultThumbnailUrl, v);
				}else {
					v.setTag(null);
					imageLoader.displayImage(null, v);
				}
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}
	
	protected void toggleMiddleRow(View v){
		
		TextView location = (TextView) v.findViewById(R.id.location);
		TextView type = (TextView) v.findViewById(R.id.type);

		// Both checks must be false for row2 to be hidden; one non-empty view is enough to show it
		// again, which also resets recycled rows.
		boolean hasLocation = StringUtils.has(location);
		boolean hasType = StringUtils.has(type);
		if(!hasLocation && !hasType){
			v.findViewById(R.id.row2).setVisibility(TextView.GONE);
		}else{
			v.findViewById(R.id.row2).setVisibility(TextView.VISIBLE);
		}	
	}
}
