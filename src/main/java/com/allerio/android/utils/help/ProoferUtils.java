/*
 * Loads the dashboard background and navigation-bar logo artwork described by AppConfig and
 * applies it to the given Activity. Each image URL is chosen from the screen density and the
 * long-screen flag, then fetched by its own GetBitmapTask. In onPostExecute the bitmap gets a
 * matching density through setBitmapDensity and is set on a view looked up by id. A split
 * background loads separate upper and lower images; otherwise a single background is loaded, and
 * the logo is considered only in that case.
 */
package com.allerio.android.utils.help;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allerio.android.R;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.ui.actionbar.IMitaTiaActionbarControls;
import com.allerio.android.utils.GetBitmapTask;
import com.allerio.android.utils.Log;

public class ProoferUtils {

	/**
	 * The three flags choose which images are requested: doBackground gates all background
	 * fetches, splitBackground picks upper and lower versus a single image, and doNavbar gates the
	 * logo. Nothing is fetched for a kind of artwork the config reports as absent.
	 */
	public static void getProoferPreviewArtwork(final Activity activity, final AppConfig config,
    		boolean doNavbar, boolean doBackground, boolean splitBackground) {

		// density is the display scale factor, such as 2.0 on an XHDPI screen, and is used both to
		// pick artwork and later to set the bitmap density. isLong is true when the screen layout
		// is flagged as long.
		final float scale = activity.getResources().getDisplayMetrics().density;
        final boolean isLong = (activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES;

        String imgUrl = null;
		String imgUrlUpper = null;
		String imgUrlLower = null;

			Log.d("MitaTia", "^ ART: doNavBar        " + doNavbar);
			Log.d("MitaTia", "^ ART: doBackground    " + doBackground);
			Log.d("MitaTia", "^ ART: splitBackground " + splitBackground);
			Log.d("MitaTia", "^ ART: hasBg           " + config.getArtwork().hasDashboardBackgroundArtwork());
			Log.d("MitaTia", "^ ART: hasUpper        " + config.getArtwork().hasDashboardBackgroundUpperArtwork());
			Log.d("MitaTia", "^ ART: hasLower        " + config.getArtwork().hasDashboardBackgroundLowerArtwork());

			if (splitBackground) {
				if (config.getArtwork().hasDashboardBackgroundUpperArtwork() && doBackground) {
	                // The upper image goes to dashboard_upperBackground. A null bitmap or a
	                // missing view leaves the screen unchanged, and the lower image below follows
	                // the same pattern.
	                imgUrlUpper = config.getArtwork().getDashboardUpperBackground(scale, isLong, UIUtils.calculateSmallestWidth(activity));
	                new GetBitmapTask(activity, config.getNamespace()) {
	                    @Override
	                    protected void onPostExecute(final Bitmap result) {
	                        if (result != null) {
	                            ProoferUtils.setBitmapDensity(result, scale);
	                            final ImageView bg = (ImageView)activity.findViewById(R.id.dashboard_upperBackground);
	                            if (bg != null) {
	                                bg.setImageBitmap(result);
	                            }
	                        }
	                    }
	                }.execute(imgUrlUpper);
				}

				if (config.getArtwork().hasDashboardBackgroundLowerArtwork() && doBackground) {
	                imgUrlLower = config.getArtwork().getDashboardLowerBackground(scale, isLong, UIUtils.calculateSmallestWidth(activity));
	                new GetBitmapTask(activity, config.getNamespace()) {
	                    @Override
	                    protected void onPostExecute(final Bitmap result) {
	                        if (result != null) {
	                            ProoferUtils.setBitmapDensity(result, scale);
	                            final ImageView bg = (ImageView)activity.findViewById(R.id.dashboard_lowerBackground);
	                            if (bg != null) {
	                                bg.setImageBitmap(result);
	                            }
	                        }
	                    }
	                }.execute(imgUrlLower);
				}

			} else {

				if (config.getArtwork().hasDashboardBackgroundArtwork() && doBackground) {
	                imgUrl = config.getArtwork().getDashboardBackground(scale, isLong, UIUtils.calculateSmallestWidth(activity));
	                new GetBitmapTask(activity, config.getNamespace()) {
	                    @Override
	                    protected void onPostExecute(final Bitmap result) {
	                        if (result != null) {
	                            ProoferUtils.setBitmapDensity(result, scale);
	                            final ImageView bg = (ImageView)activity.findViewById(R.id.bg_image);
	                            // Both views must be found. Only then is the dashboard window's
	                            // background colour made transparent and the image set; otherwise
	                            // nothing changes.
	                            final LinearLayout win = (LinearLayout)activity.findViewById(R.id.dashboard_window);
	                            if (win != null && bg != null) {
	                            	win.setBackgroundColor(Color.TRANSPARENT);
	                                bg.setImageBitmap(result);
	                            }
	                        }
	                    }
	                }.execute(imgUrl);
	            }
			}

			// The logo is fetched only when the background is not split. It is applied only when
			// the activity implements IMitaTiaActionbarControls.
			if (doNavbar && config.getArtwork().hasNavBarLogoArtwork() && !splitBackground) {
	            // Unlike the background URLs, the logo URL depends only on scale.
	            imgUrl = config.getArtwork().getNavBarLogo(scale);
	            new GetBitmapTask(activity, config.getNamespace()) {
	                @Override
	                protected void onPostExecute(final Bitmap result) {
	                    if (result != null) {
	                        ProoferUtils.setBitmapDensity(result, scale);
	                        if (activity instanceof IMitaTiaActionbarControls) {
	                            ((IMitaTiaActionbarControls)activity).getActionbar().setLogo(result);
	                        }
	                    }
	                }
	            }.execute(imgUrl);
	        }
	}

	/**
	 * Tags the bitmap with a dpi bucket derived from the display scale, which sets the size it is
	 * drawn at. For example, 2.0 maps to 320 dpi on releases after Gingerbread and to 240 dpi on
	 * older ones. 1.5 maps to 240 dpi because the first test is strictly greater, and 1.0 or below
	 * maps to 160 dpi.
	 */
	public static void setBitmapDensity(Bitmap bitmap, float density) {
        Log.d("MitaTia", "^ PROOFER: Density: " + density);
        if (density > 1.5) {
            // extra high density (XHDPI), set density to 320dpi where supported, otherwise 240dpi.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
            } else {
                bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            }
        } else if (density > 1.0) {
            // high density (HDPI), set density to 240dpi.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
        } else {
            // medium density (MDPI) or lower, set density to 160dpi.
            bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
        }
    }

}
