/*
 * Stand-in for the camera library's CropImage activity: reads the image at the intent's data Uri,
 * scales it to the "outputX" width (keeping its proportions), writes it as a JPEG to the "output"
 * Uri (the data Uri when none is given) and returns RESULT_OK, or RESULT_CANCELED when the image
 * cannot be read or written. The whole image is kept; there is no crop frame to choose.
 */
package com.android_eg.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getData();
		Uri output = getIntent().getParcelableExtra("output");
		int outputX = getIntent().getIntExtra("outputX", 0);
		setResult(source != null && write(source, output != null ? output : source, outputX)
				? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean write(Uri source, Uri output, int outputX) {
		try {
			// Read the size first, so a large photo is decoded at less than twice the width needed.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(source, options);
			if (options.outWidth <= 0) {
				return false;
			}
			int width = outputX > 0 ? outputX : options.outWidth;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= width) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(source, options);
			if (bitmap == null) {
				return false;
			}
			int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
