/*
 * Supplies the image views for a list of Flickr photos, either as 75 dp thumbnails in a grid or as
 * full-size pages in a gallery, chosen once by the adapter type. getView reuses or creates an
 * ImageView and sizes it for the type. It then shows a placeholder bitmap that is built on first
 * use and kept for the adapter's life. It tags the view with the photo's URL and metadata and
 * passes both to the image loader. The photo size requested from Flickr depends on the type and on
 * the display's larger side. The context must be an Activity, because the placeholder and the size
 * lookup read its window's display.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.allerio.android.R;
import com.allerio.android.social.Flickr;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.UIUtils;

public class FlickrAdapter extends BaseAdapter {

    public enum AdapterType {
        PICTURES_GRIDVIEW_THUMBS, PICTURES_GALLERY_FULL;
    }

    private Flickr.PhotoList mPhotos;
    private Context context;
    private AdapterType type;
    private ImageLoader imageloader;
    /**
     * Built lazily by getPlaceholder and then shared by every view this adapter returns.
     */
    private Bitmap bmPlaceholder = null;

    public FlickrAdapter(Flickr.PhotoList photos, Context context, AdapterType type, ImageLoader imageloader) {
        this.mPhotos = photos;
        this.context = context;
        this.type = type;
        this.imageloader = imageloader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView i;

        // Layout params and scale type are set only on new views; a recycled view keeps the ones
        // it was created with, which match because the type never changes.
        if (convertView == null) {
            i = new ImageView(context);
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);

            switch (type) {
                case PICTURES_GRIDVIEW_THUMBS:
                    int scale = UIUtils.dipToPixels(75, context);
                    i.setLayoutParams(new AbsListView.LayoutParams(scale, scale));
                    break;
                case PICTURES_GALLERY_FULL:
                    i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
                    break;
                default:
                    break;
            }
        } else {
            i = (ImageView) convertView;
        }

        // Reset before loading so a recycled view does not keep showing the previous position's
        // photo while the new URL loads.
        i.setImageBitmap(getPlaceholder()); // Placeholder
        
        String url = mPhotos.get(position).getUrl(getAppropriatePhotosize(type));
        
        // The plain tag holds the requested URL; the keyed tags carry caption, date, position and
        // the mobile and desktop photo page URLs for code that later reads them from the view.
        i.setTag(url);
        i.setTag(R.string.tag_image_caption, mPhotos.get(position).getTitle());
        i.setTag(R.string.tag_image_date, mPhotos.get(position).getDate());
        i.setTag(R.string.tag_image_position, position);
        i.setTag(R.string.tag_image_flicker_url_mobile, mPhotos.get(position).getPhotpageUrl(true));
        i.setTag(R.string.tag_image_flicker_url_desktop, mPhotos.get(position).getPhotpageUrl(false));
        
        imageloader.displayImage(url, i);

        return i;
    }

    @SuppressWarnings("deprecation")
    private Bitmap getPlaceholder() {
        if (bmPlaceholder == null) {
            // Starting at 1 by 1 means createBitmap never receives a zero size, even if a type
            // falls into the default branch.
            int x = 1, y = 1;

            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            switch (type) {
                case PICTURES_GRIDVIEW_THUMBS:
                    // These are raw pixels, not dp, unlike the 75 dp size of the thumbnail view.
                    x = 75;
                    y = 75;
                    break;
                case PICTURES_GALLERY_FULL:
                    x = display.getWidth();
                    y = display.getHeight();

                    break;
                default:
                    break;
            }

            Bitmap bm1 = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            Bitmap bm2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_gallery);

            bmPlaceholder = overlayBitmaps(bm1, bm2);
        }

        return bmPlaceholder;
    }

    /**
     * Copies bmp1 into a new bitmap of the same size and config, then draws bmp2 centred on it.
     * For a 480 by 800 base and a 48 by 48 icon, the icon's top-left corner is (240 - 24, 400 -
     * 24) = (216, 376).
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
        return mPhotos.getCount();
    }

    public final Object getItem(int position) {
        return mPhotos.get(position);
    }

    /**
     * Ids are just positions, so they are not stable if the photo list changes order.
     */
    public final long getItemId(int position) {
        return position;
    }

    @Override
    protected void finalize() throws Throwable {
    	imageloader.stopThread();
    	super.finalize();
    }

    /*
     * This method returns the appropriate photo size to retrieve from the flickr api based on the adapters-type. It will also request the best
     * available match for the current display-size.
     */
    private Flickr.PhotoSize getAppropriatePhotosize(AdapterType type) {
        Flickr.PhotoSize pSize;
        // Read on every call, even for thumbnails, which ignore it.
        int largest = getLargestDimension();

        switch (type) {
            case PICTURES_GRIDVIEW_THUMBS:
                pSize = Flickr.PhotoSize.SMALL_SQUARE;
                
                break;
            case PICTURES_GALLERY_FULL:
                // Example: a 480 by 800 screen gives 800, so MEDIUM. 1080 by 1920 gives LARGE, and
                // 320 by 480 gives SMALL. The else branch is reached only when the largest side is
                // below 1.
                if (largest >= 1 && largest < 500) pSize = Flickr.PhotoSize.SMALL; 
                else if (largest >= 500 && largest < 1024) pSize = Flickr.PhotoSize.MEDIUM;
                else if (largest >= 1024 ) pSize = Flickr.PhotoSize.LARGE;
                else {
                    Log.w("MitaTia", "^ getAppropriatePhotosize(" + type + ")- We shouldn't be here! : " + largest);
                    pSize = Flickr.PhotoSize.MEDIUM;
                }
                
                break;
            default:
                pSize = Flickr.PhotoSize.MEDIUM;
        }

        if (pSize == null) {
            Log.w("MitaTia", "^ getAppropriatePhotosize(" + type + ") - pSize is null!");
            pSize = Flickr.PhotoSize.MEDIUM;
        }

        return pSize;
    }

    @SuppressWarnings("deprecation")
    private int getLargestDimension() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int x = 0, y = 0, largest = 0;

        x = display.getWidth();
        y = display.getHeight();

        // Returns the larger of width and height; when they are equal, the height is used.
        if (x > y) largest = x;
        else       largest = y;
        
        return largest;
    }
}
