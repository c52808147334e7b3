/*
 * Supplies gallery items from a list of photo URLs, inflating imageContainerLayoutId for each new
 * item and binding the ImageView with id image inside it. Each bind shows the gallery icon as a
 * placeholder, tags the image view with its position and URL, and asks the caller's ImageLoader to
 * display the URL. The context must be an Activity because inflation goes through its layout
 * inflater.
 */
package com.allerio.android.adapters.base;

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

    private Bitmap bmPlaceholder = null;
    private Context context;
    private ImageView.ScaleType scaleType;
    private ArrayList<String> mPhotos;
    private int imageContainerLayoutId;

    private ImageLoader imageloader;

    public ImageAdapter(ArrayList<String> photoUrl, ImageView.ScaleType scaleType, int imageContainerLayoutId, Context context, ImageLoader imageloader) {
        this.mPhotos = photoUrl;
        this.context = context;
        this.imageloader = imageloader;
        this.scaleType = scaleType;
        this.imageContainerLayoutId = imageContainerLayoutId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String url = mPhotos.get(position);

        View v;
        ImageView i;

        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the container layout
            // are not applied here.
            v = ((Activity) context).getLayoutInflater().inflate(imageContainerLayoutId, null);
            i = (ImageView) v.findViewById(R.id.image);
            i.setScaleType(scaleType);
        }
        else {
            v = convertView;
            // A recycled container is searched again for its image view, since the view is not
            // cached on the item.
            i = (ImageView) v.findViewById(R.id.image);
        }

        i.setImageBitmap(getPlaceholder());

        i.setTag(R.string.tag_image_position, position);
        i.setTag(url);

        imageloader.displayImage(url, i, 5);

        return v;
    }

    /**
     * Returns the 'placeholder' icon shown while the real image loads.
     */
    private Bitmap getPlaceholder() {
        // The icon is decoded again on every call; the field is overwritten each time and never
        // read back.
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

    protected void finalize() throws Throwable{
        imageloader.stopThread();
        super.finalize();
    };
}
