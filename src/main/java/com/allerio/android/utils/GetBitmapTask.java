/*
 * Loads a bitmap in the background from the URL given as the first execute argument, through an
 * ImageLoader built for the namespace; with no network or a null or empty URL, the result is null.
 */
package com.allerio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.allerio.android.net.NetworkDownloader;

/**
 * Task to get bitmap from url at background.
 */
public class GetBitmapTask extends AsyncTask<String, Integer, Bitmap> {

	private final Context mContext;
	private final long mNamespace;

	/**
	 * Constructs new bitmap task.
	 */
	public GetBitmapTask(Context context, long namespace) {
		mContext = context;
		mNamespace = namespace;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		Bitmap imageBitmap = null;
		
		if (NetworkDownloader.isConnected(mContext) && (url != null && url.length() > 0)) {
			Log.d("MitaTia", "^ BITMAP: fetching " + url);
            // The long namespace is passed as its decimal string, so 42 becomes "42".
            ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext(), "" + mNamespace);
            imageBitmap = imageLoader.getImageBitmap(url);
		}
		return imageBitmap;
	}

}
