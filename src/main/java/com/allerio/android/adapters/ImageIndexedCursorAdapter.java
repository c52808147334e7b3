package com.allerio.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;

/**
 * A specialized implementation of an {@link AtoZIndexedCursorAdapter} to compensate
 * for the fact that there's image data in the adapter that needs to be handled. For
 * this reason, this should only be used if the cursor has image data in it and a 
 * listview is going to show it. If the
 * data does not contain images, use the {@link AtoZIndexedCursorAdapter} instead.
 */
public class ImageIndexedCursorAdapter extends AtoZIndexedCursorAdapter {

    private ImageLoader imageLoader;
    private boolean showImage;
    private int imgPlaceholder;
    
    public ImageIndexedCursorAdapter(Context context, int resource, Cursor data, String[] from, int[] to, String alphaIndexColumn, boolean showImage,
            int imgPlaceholder, long namespace) {
        super(context, resource, data, from, to, alphaIndexColumn);

        // Owns its own loader on the application context, with the namespace passed as a string.
        // Its thread is stopped in finalize.
        imageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);

        this.showImage = showImage;
        this.imgPlaceholder = imgPlaceholder;

    }

    @SuppressWarnings("deprecation")
	@Override
    protected void finalize() throws Throwable {
    	imageLoader.stopThread();
    	super.finalize();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void setViewImage(ImageView v, String value) {
        if (v.getId() == R.id.photo) {
            // The placeholder always goes in first, so a recycled row never shows the previous
            // image.
            v.setImageResource(imgPlaceholder); // Set placeholder first.

            // When images are off or there is no URL, the tag is cleared so the view no longer
            // carries an earlier row's URL.
            if (value != null && value.length() > 0 && showImage) {
                v.setTag(value);
                imageLoader.displayImage(value, v);
            } else v.setTag(null); 
        }
    }
}
