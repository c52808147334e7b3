/*
 * Binds row data through SimpleAdapter's from/to mapping and overrides image binding so that the
 * view with id photo shows a placeholder. The URL is then loaded through an ImageLoader created
 * per adapter and keyed by the namespace, given as a string.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;

import java.util.List;
import java.util.Map;

public class FlickrPhotosetAdapter extends SimpleAdapter {
    
    @SuppressWarnings("rawtypes")
    public ImageLoader imageLoader;

    @SuppressWarnings("rawtypes")
    public FlickrPhotosetAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, long namespace) {
        super(context, data, resource, from, to);
        
        // The namespace number becomes the loader's string key, so 42 becomes "42".
        imageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    protected void finalize() throws Throwable {
    	imageLoader.stopThread();
    	super.finalize();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setViewImage(ImageView v, String value) {
        // Image views with any other id are left untouched, since super is not called.
        if (v.getId() == R.id.photo) {
            v.setImageResource(R.drawable.image_placeholder); // Set placeholder first.

            if (value != null && value.length() > 0) {
                v.setTag(value);
                imageLoader.displayImage(value, v);
            } else {
                // For null or empty values, the tag is cleared and a null URL is passed to the
                // loader.
                v.setTag(null);
                imageLoader.displayImage(null, v);
            }
        }
    }
}
