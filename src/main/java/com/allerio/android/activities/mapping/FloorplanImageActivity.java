/*
 * Shows one floor-plan image in a zoomable view. The image URL comes from the IMAGE_URL_EXTRA
 * extra. onCreate turns on the loading indicator and starts GetBitmapTask, which fetches the
 * bitmap through an ImageLoader off the main thread; onPostExecute then hides the indicator and
 * shows the image. The loader's thread is stopped in onDestroy.
 */
package com.allerio.android.activities.mapping;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.ui.ZoomableImageView;
import com.allerio.android.utils.ImageLoader;

public class FloorplanImageActivity extends AlleRioActivity
{
    public static final String IMAGE_URL_EXTRA = "image_url";

    private ImageLoader imageLoader;
    private ZoomableImageView imgView;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedBundle)
    {
        super.onCreate(savedBundle);

        // Extract the intent bundle
        setContentView(R.layout.map_floorplan_static);
        // The activity requires extras; a launch without them throws here.
        imageUrl = getIntent().getExtras().getString(IMAGE_URL_EXTRA);
        // The loader is keyed by the configured namespace in string form.
        imageLoader = new ImageLoader(this, "" + getConfig().getNamespace());

        // Set up our image zoomer
        imgView = (ZoomableImageView) findViewById(R.id.map_touch_image_view);

        showIndicator(true, false);
        new GetBitmapTask().execute(imageUrl);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        imageLoader.stopThread();
    }
    
    @Override
    public String getCurrentWidget() {
        return "mapping";
    }

    // ///////////////////////////////////////////////////////////
    //
    // INNER CLASSES
    //
    // ///////////////////////////////////////////////////////////

    class GetBitmapTask extends AsyncTask<String, Integer, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... params)
        {
            String url;
            Bitmap map = null;
            // Only spaces are encoded; for example "maps/hall A.png" becomes "maps/hall%20A.png".
            url = (params[0]).replace(" ", "%20");
            if (url != null)
            {
                map = imageLoader.getImageBitmap(url);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Bitmap map)
        {
            showIndicator(false, false);
            // If loading fails, the indicator is still hidden and the view stays empty.
            if (map != null)
            {
                imgView.setDefaultScale(0);
                imgView.setBitmap(map);
            }
        }
    }
}
