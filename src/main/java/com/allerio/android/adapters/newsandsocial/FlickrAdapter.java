/*
 * Supplies ImageViews for a Flickr photo list, either as fixed-size grid thumbnails or as
 * full-screen gallery pages, as chosen by AdapterType. Each view first shows a shared placeholder
 * bitmap, built once at the display or thumbnail size with the gallery icon centred on it. The
 * injected ImageLoader then fetches the photo at a size picked from the adapter type and the
 * larger screen dimension. Photo metadata is attached to each view as keyed tags. The context must
 * be an Activity, because the display is read through its window manager.
 */
package com.allerio.android.adapters.newsandsocial;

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

public class FlickrAdapter extends BaseAdapter{
	
	/**
	 * Built on the first getView and then reused for every row; its size follows the adapter type
	 * at that moment.
	 */
	private Bitmap bmPlaceholder = null;
	private Flickr.PhotoList mPhotos;
	private Context context;
	private ImageLoader imageloader;
	
	public enum AdapterType {
		PICTURES_GRIDVIEW_THUMBS, // Grid with thumbnails
		PICTURES_GALLERY_FULL // Gallery with full size images
	};

	private AdapterType type;
	
	public FlickrAdapter(Flickr.PhotoList photos, Context context, AdapterType type, ImageLoader imageloader) {
		this.mPhotos = photos;
		this.context = context;
		this.type = type;
		this.imageloader = imageloader;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i;
		// Layout params are set only when a view is created; recycled views keep the ones they
		// already have.
		if (convertView == null) {
			i = new ImageView(context);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			switch (this.type) {
				case PICTURES_GALLERY_FULL:
					i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
					break;
				case PICTURES_GRIDVIEW_THUMBS:					
					// The grid cell is a square of 75 dip, converted to pixels.
					int scale = UIUtils.dipToPixels(75, context);
					i.setLayoutParams(new AbsListView.LayoutParams(scale, scale));
					break;
				default:
					break;
			}
        } else {
            i = (ImageView) convertView;
        }
		// The placeholder is set before the load so that a recycled view stops showing its
		// previous photo.
		i.setImageBitmap(getPlaceholder());
		String url = mPhotos.get(position).getUrl(getAppropriatePhotosize(this.type));
		i.setTag(url);
		// The caption, date, position and the mobile and desktop photo-page URLs are kept on the
		// view as keyed tags, so anything holding the view can read them.
		i.setTag(R.string.tag_image_caption, mPhotos.get(position).getTitle());
		i.setTag(R.string.tag_image_date, mPhotos.get(position).getDate());
		i.setTag(R.string.tag_image_position, Integer.valueOf(position));
		i.setTag(R.string.tag_image_flicker_url_mobile, mPhotos.get(position).getPhotpageUrl(true));
		i.setTag(R.string.tag_image_flicker_url_desktop, mPhotos.get(position).getPhotpageUrl(false));
		imageloader.displayImage(url, i);

        return i;
	}
	
	private Bitmap getPlaceholder(){
		if (bmPlaceholder == null){
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			
			// The default 1x1 size covers any other type.
			int x = 1, y = 1;
			switch (this.type) {
				case PICTURES_GALLERY_FULL:
					x = display.getWidth();
					y = display.getHeight();
					break;
				
				case PICTURES_GRIDVIEW_THUMBS:
					// The thumbnail placeholder is 75 by 75 raw pixels.
					x = 75;
					y = 75;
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
	
	// Draws bmp2 centred on top of bmp1.
	private Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
		int x = bmp1.getWidth();
		int y = bmp1.getHeight();
		Bitmap bmOverlay = Bitmap.createBitmap(x, y, bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		// Example: a 75x75 base with a 48x48 icon gives an offset of 37 - 24 = 13 on each axis.
		// Integer division can move the icon by one pixel for odd sizes.
		canvas.drawBitmap(bmp2,  x / 2 + 0 - bmp2.getWidth()/2, y / 2 + 0 - bmp2.getHeight()/2, null);
		return bmOverlay;
	}
    
	@Override
	public final int getCount() {
		return mPhotos.getCount();
	}

	@Override
	public final Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// The loader is passed in from outside, so stopping its thread here also affects any other
		// holder of the same loader.
		imageloader.stopThread();
		super.finalize();
	}
	
	private Flickr.PhotoSize getAppropriatePhotosize(AdapterType type) {
		Flickr.PhotoSize pSize;
		int largest = getLargestDimension();
		switch (type) {
			case PICTURES_GALLERY_FULL: {
				// The gallery size follows the larger screen side. For example, 800 gives MEDIUM,
				// 1280 gives LARGE and 320 gives SMALL. A value below 1 falls back to MEDIUM and
				// logs a warning.
				if (largest >= 1 && largest < 500) {
					pSize = Flickr.PhotoSize.SMALL;
				} else if (largest >= 500 && largest < 1024) {
					pSize = Flickr.PhotoSize.MEDIUM;
				} else if (largest >= 1024) {
					pSize = Flickr.PhotoSize.LARGE;
				} else {
					Log.w("MitaTia", "^ getAppropriatePhotosize(" + type + ")- We shouldn't be here! : " + largest);
					pSize = Flickr.PhotoSize.MEDIUM; 
				}
				break;
			}
			case PICTURES_GRIDVIEW_THUMBS: {
				pSize = Flickr.PhotoSize.SMALL_SQUARE;
				break;
			}
			default:
				pSize = Flickr.PhotoSize.MEDIUM; 
		}
		if (pSize == null) {
			Log.w("MitaTia", "^ getAppropriatePhotosize("+type+") - pSize is null!");
			pSize = Flickr.PhotoSize.MEDIUM;
		}
		return pSize;
	}
	
	private int getLargestDimension() {
		Display dis = ((Activity)context).getWindowManager().getDefaultDisplay();
		int x = dis.getWidth();
		int y = dis.getHeight();
		int largest;
		// Taking the larger side makes the choice the same in portrait and landscape.
		if (x > y) largest = x;
		else largest = y;
    	return largest;
	}
}
