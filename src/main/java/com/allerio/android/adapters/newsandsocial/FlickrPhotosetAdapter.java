/*
 * Binds list data through SimpleAdapter and loads photo URLs for the view with id photo through
 * its own ImageLoader, created with the namespace. ImageViews with any other id are left
 * untouched, because the base setViewImage is never called.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;

import java.util.List;
import java.util.Map;

public class FlickrPhotosetAdapter extends SimpleAdapter {
	
	public ImageLoader imageLoader;

	public FlickrPhotosetAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String from[], int to[], long namespace) {
		super(context, data, resource, from, to);
		imageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);
	}
	
	@Override
	protected void finalize() throws Throwable {
		imageLoader.stopThread();
		super.finalize();
	}
	
	@Override
    public void setViewImage(ImageView v, String value) {
		if (v.getId() == R.id.photo) {
			// The placeholder is set first. An empty or null URL still reaches the loader, passed
			// as null.
			v.setImageResource(R.drawable.image_placeholder);
			if (value != null && value.length() > 0) {
				v.setTag(value);
				imageLoader.displayImage(value, v);
			} else {
				imageLoader.displayImage(null, v);
			}
		}
    }
}
