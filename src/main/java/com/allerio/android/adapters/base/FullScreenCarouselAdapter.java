/*
 * Supplies full-size ImageViews for a Gallery from a list of photo URLs. Each view first gets a
 * placeholder, a display-sized bitmap with the gallery icon centred on it. It is then handed to
 * the caller's ImageLoader with its URL as the plain tag and its position under
 * tag_image_position. The placeholder is built on the first getView and reused after that, and the
 * context must be an Activity because the placeholder reads the window's display size.
 */
package com.allerio.android.adapters.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;

import java.util.ArrayList;

public class FullScreenCarouselAdapter extends BaseAdapter {

    private Bitmap bmPlaceholder = null;
    private Context context;
    private ImageView.ScaleType scaleType;
    private ArrayList<String> mPhotos;

    private ImageLoader imageloader;

    public FullScreenCarouselAdapter(ArrayList<String> photoUrl, ImageView.ScaleType scaleType, Context context, ImageLoader imageloader) {
        this.mPhotos = photoUrl;
        this.context = context;
        this.imageloader = imageloader;
        this.scaleType = scaleType;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String url = mPhotos.get(position);

        ImageView i;

        if (convertView == null) {
            i = new ImageView(context);
            i.setScaleType(scaleType);
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else {
            // A recycled view is cast straight to ImageView, as only views created in this method
            // are expected back.
            i = (ImageView) convertView;
        }
        // Resetting to the placeholder keeps a recycled view from showing the previous photo until
        // the new one is displayed.
        i.setImageBitmap(getPlaceholder());

        i.setTag(url);
        i.setTag(R.string.tag_image_position, position);

        imageloader.displayImage(url, i);

        return i;
    }

    /**
     * Lazily creates a placeholder image the size of the display with an
     * embedded 'placeholder' icon centred on it.
     */
    private Bitmap getPlaceholder() {
        if (bmPlaceholder == null) {
            // Casting the context throws ClassCastException unless it is an Activity.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
            int x = display.getWidth();
            @SuppressWarnings("deprecation")
            int y = display.getHeight();
            Bitmap bm1 = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            Bitmap bm2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_gallery);
            bmPlaceholder = overlayBitmaps(bm1, bm2);
        }

        return bmPlaceholder;
    }

    private Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
        int x = bmp1.getWidth();
        int y = bmp1.getHeight();
        Bitmap bmOverlay = Bitmap.createBitmap(x, y, bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // Centres the icon: on a 1080x1920 display with a 96x96 icon it is drawn at left 492, top
        // 912.
        canvas.drawBitmap(bmp2, ((x/2 + 0) - bmp2.getWidth()/2), ((y/2 + 0) - (bmp2.getHeight())/2), null);
        return bmOverlay;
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
        // Stops the thread of the loader passed in by the caller when this adapter is garbage
        // collected.
        imageloader.stopThread();
        super.finalize();
    };
}
