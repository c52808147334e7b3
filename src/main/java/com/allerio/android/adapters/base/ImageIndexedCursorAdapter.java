/*
 * Extends the A-to-Z indexed cursor adapter so that the R.id.photo image view of each row shows
 * the given placeholder resource. When showImage is set and the value is non-empty, it then shows
 * the image its own ImageLoader fetches for that value.
 */
package com.allerio.android.adapters.base;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;

public class ImageIndexedCursorAdapter extends AtoZIndexedCursorAdapter {
	private int imgPlaceholder;
	private ImageLoader imageLoader;
	private boolean showImage;

	public ImageIndexedCursorAdapter(Context context, int resource,
			Cursor data, String[] from, int[] to, String alphaIndexColumn, boolean showImage,
			int imgPlaceholder, long namespace) {
		super(context, resource, data, from, to, alphaIndexColumn);
		
		imageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);
		this.showImage = showImage;
		this.imgPlaceholder = imgPlaceholder;
	}

    @Override
    protected void finalize() throws Throwable {
		// Stops this adapter's loader thread when the adapter is garbage collected.
		imageLoader.stopThread();
		super.finalize();
	}

	@Override
    public void setViewImage(ImageView v, String value) {
        if (v.getId() == R.id.photo) {
		    v.setImageResource(imgPlaceholder);
        	
            if (value != null && value.length() > 0 && showImage) {
               v.setTag(value);
               imageLoader.displayImage(value, v);
            } else {
                // Otherwise the tag is cleared and the loader is still called, with a null URL.
                v.setTag(null);
                imageLoader.displayImage(null, v);
            }
        }
    }
}
