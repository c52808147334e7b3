/*
 * Shows a list of image URLs, with each item inflated from a layout id given by the caller. That
 * layout must contain an ImageView with id image. The image gets the caller's scale type, a
 * gallery-icon placeholder and its position and URL tags before the loader is asked to fill it.
 * The whole inflated container is returned as the item view, not only the image.
 */
package com.allerio.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private ArrayList<String> mPhotos;
    private int imageContainerLayoutId;
    private Context context;
    private ImageLoader imageloader;
    private Bitmap bmPlaceholder = null;
    private ImageView.ScaleType scaleType;

    public ImageAdapter(ArrayList<String> photoUrl, ImageView.ScaleType scaleType, int imageContainerLayoutId, Context context, ImageLoader imageloader) {
        this.mPhotos = photoUrl;
        this.context = context;
        this.imageloader = imageloader;
        this.scaleType = scaleType;
        this.imageContainerLayoutId = imageContainerLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String url = mPhotos.get(position);

        ImageView i;
        View v;

        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied.
            v = ((Activity) context).getLayoutInflater().inflate(imageContainerLayoutId, null);
            i = (ImageView) v.findViewById(R.id.image);
            // The scale type is set only on new views; recycled ones keep what they were created
            // with.
            i.setScaleType(scaleType);
        } else {
        	v = convertView;
            i = (ImageView) v.findViewById(R.id.image);
        }

        i.setImageBitmap(getPlaceholder()); // Placeholder

        i.setTag(R.string.tag_image_position, position);
        // The URL is stored as the plain tag, and the position under its own key.
        i.setTag(url);

        imageloader.displayImage(url, i, 5);
        
        return v;
    }

    /**
     * Decodes the icon again on every call and overwrites the field each time, so nothing is
     * cached.
     */
    private Bitmap getPlaceholder() {
        bmPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_gallery);

        return bmPlaceholder;
    }

    public final int getCount() {
        return mPhotos.size();
    }

    public final Object getItem(int position) {
        return mPhotos.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	// Stops the thread of the caller-supplied loader once this adapter is garbage-collected.
    	imageloader.stopThread();
    	super.finalize();
    }
}
