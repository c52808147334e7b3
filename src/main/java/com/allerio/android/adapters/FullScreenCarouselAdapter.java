/*
 * Shows a list of image URLs as full-screen gallery pages with a caller-chosen scale type. Each
 * view gets a placeholder first: a transparent bitmap the size of the display with the gallery
 * icon centred on it, built once and reused. The view is then tagged with its URL and position and
 * handed to the image loader. The context must be an Activity so the display size can be read.
 */
package com.allerio.android.adapters;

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

        private ArrayList<String> mPhotos;
        private Context context;
        private ImageLoader imageloader;
        /**
         * Built once on first use and reused by every page.
         */
        private Bitmap bmPlaceholder = null;
        private ImageView.ScaleType scaleType;

        public FullScreenCarouselAdapter(ArrayList<String> photoUrl, ImageView.ScaleType scaleType, Context context, ImageLoader imageloader) {
            this.mPhotos = photoUrl;
            this.context = context;
            this.imageloader = imageloader;
            this.scaleType = scaleType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String url = mPhotos.get(position);
            ImageView i;

            if (convertView == null) {
                i = new ImageView(context);
                i.setScaleType(scaleType);
                // Every page fills the gallery in both directions; recycled views already carry
                // these params and the scale type.
                i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            } else {
                i = (ImageView) convertView;
            }

            i.setImageBitmap(getPlaceholder()); // Placeholder

            i.setTag(url);
            // The position is stored under its own key beside the URL tag, so code that reads the
            // view can locate the page.
            i.setTag(R.string.tag_image_position, position);

            imageloader.displayImage(url, i);
            return i;
        }

        @SuppressWarnings("deprecation")
        private Bitmap getPlaceholder() {
            if (bmPlaceholder == null) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                int x = display.getWidth();
                int y = display.getHeight();

                // At 4 bytes per pixel, a 1080 by 1920 display needs 8,294,400 bytes here, and
                // overlayBitmaps allocates a second bitmap of the same size.
                Bitmap bm1 = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                Bitmap bm2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_gallery);

                bmPlaceholder = overlayBitmaps(bm1, bm2);
            }

            return bmPlaceholder;
        }

        /**
         * Copies bmp1 into a new bitmap of the same size and config and draws bmp2 centred on it;
         * an icon larger than the base is clipped equally on both sides.
         */
        private Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
            int x = bmp1.getWidth();
            int y = bmp1.getHeight();

            Bitmap bmOverlay = Bitmap.createBitmap(x, y, bmp1.getConfig());

            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, new Matrix(), null);
            canvas.drawBitmap(bmp2, (x / 2 + 0) - (bmp2.getWidth() / 2), (y / 2 + 0) - (bmp2.getHeight() / 2), null);

            return bmOverlay;
        }

        public final int getCount() {
            return mPhotos.size();
        }

        public final Object getItem(int position) {
            return mPhotos.get(position);
        }

        public final long getItemId(int position) {
            // Ids are positions, so they are not stable across list changes.
            return position;
        }
        
        @Override
        protected void finalize() throws Throwable {
        	// Stops the thread of the caller-supplied loader once this adapter is
        	// garbage-collected.
        	imageloader.stopThread();
        	super.finalize();
        }
    }
