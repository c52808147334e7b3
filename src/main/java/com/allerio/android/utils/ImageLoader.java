package com.allerio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs on one background thread and shows them in ImageViews. Images are kept in
 * memory and in a file cache per event namespace (cache/images/&lt;namespace&gt;), so they show
 * offline once fetched. An ImageView shows only the image last asked for it, so recycled list rows
 * do not get stale images.
 */
public class ImageLoader {

    /** Images are decoded down towards this size (in pixels) unless scaling is switched off. */
    private static final int REQUIRED_SIZE = 320;

    private final HashMap<String, SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
    private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
    private final LinkedList<PhotoToLoad> mQueue = new LinkedList<PhotoToLoad>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final File mCacheDir;
    private final int mPlaceholderResId;
    private final boolean mScale;
    private PhotosLoader mLoaderThread;

    public ImageLoader(Context context, String namespace) {
        this(context, 0, true, namespace);
    }

    /**
     * @param scale false to decode images at full size
     */
    public ImageLoader(Context context, boolean scale, String namespace) {
        this(context, 0, scale, namespace);
    }

    /**
     * @param placeholderResId drawable shown while an image loads (0 leaves the view as it is)
     * @param scale false to decode images at full size
     */
    public ImageLoader(Context context, int placeholderResId, boolean scale, String namespace) {
        mPlaceholderResId = placeholderResId;
        mScale = scale;
        mCacheDir = new File(new File(context.getCacheDir(), "images"), namespace == null ? "" : namespace);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, 0);
    }

    /**
     * @param sampleSize decode the image at 1/sampleSize of its size (0 for the loader's default)
     */
    public void displayImage(String url, ImageView imageView, int sampleSize) {
        if (imageView == null) {
            return;
        }
        mViewUrls.put(imageView, url);
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap bitmap = getCached(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (mPlaceholderResId != 0) {
            imageView.setImageResource(mPlaceholderResId);
        }
        synchronized (mQueue) {
            // Drop older requests for the same view: only the latest one counts.
            for (int i = mQueue.size() - 1; i >= 0; i--) {
                if (mQueue.get(i).imageView == imageView) {
                    mQueue.remove(i);
                }
            }
            mQueue.add(new PhotoToLoad(url, imageView, sampleSize));
            if (mLoaderThread == null || !mLoaderThread.isAlive()) {
                mLoaderThread = new PhotosLoader();
                mLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
                mLoaderThread.start();
            }
        }
    }

    /**
     * Fetches the image (from memory, the file cache or the network) on the calling thread.
     *
     * @return the bitmap, or null if it could not be had
     */
    public Bitmap getImageBitmap(String url) {
        return getImageBitmap(url, 0);
    }

    /**
     * Stops the loader thread; requests not yet served are dropped.
     */
    public void stopThread() {
        synchronized (mQueue) {
            mQueue.clear();
        }
        if (mLoaderThread != null) {
            mLoaderThread.interrupt();
            mLoaderThread = null;
        }
    }

    private Bitmap getCached(String url) {
        synchronized (mMemoryCache) {
            SoftReference<Bitmap> ref = mMemoryCache.get(url);
            return ref == null ? null : ref.get();
        }
    }

    private Bitmap getImageBitmap(String url, int sampleSize) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bitmap = getCached(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = new File(mCacheDir, String.valueOf(url.hashCode()) + "_" + url.length());
        bitmap = decodeFile(file, sampleSize);
        if (bitmap == null) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                OutputStream os;
                try {
                    os = new FileOutputStream(file);
                } catch (Exception e) {
                    is.close();
                    conn.disconnect();
                    throw e;
                }
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    os.close();
                    is.close();
                    conn.disconnect();
                }
                bitmap = decodeFile(file, sampleSize);
            } catch (Exception e) {
                Log.w("MitaTia", "^ IMAGELOADER: could not fetch " + url + ": " + e);
                file.delete();
                return null;
            }
        }
        if (bitmap != null) {
            synchronized (mMemoryCache) {
                mMemoryCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    private Bitmap decodeFile(File file, int sampleSize) {
        if (!file.exists()) {
            return null;
        }
        try {
            int scale = sampleSize;
            if (scale <= 0) {
                scale = 1;
                if (mScale) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                    int width = bounds.outWidth;
                    int height = bounds.outHeight;
                    while (width / 2 >= REQUIRED_SIZE && height / 2 >= REQUIRED_SIZE) {
                        width /= 2;
                        height /= 2;
                        scale *= 2;
                    }
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            Log.w("MitaTia", "^ IMAGELOADER: out of memory decoding " + file);
            return null;
        }
    }

    private static class PhotoToLoad {
        final String url;
        final ImageView imageView;
        final int sampleSize;

        PhotoToLoad(String url, ImageView imageView, int sampleSize) {
            this.url = url;
            this.imageView = imageView;
            this.sampleSize = sampleSize;
        }
    }

    private class PhotosLoader extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                PhotoToLoad photo;
                synchronized (mQueue) {
                    // The thread ends once the queue is empty; the next request starts another.
                    if (mQueue.isEmpty()) {
                        if (mLoaderThread == this) {
                            mLoaderThread = null;
                        }
                        return;
                    }
                    photo = mQueue.removeFirst();
                }
                final PhotoToLoad p = photo;
                final Bitmap bitmap = getImageBitmap(p.url, p.sampleSize);
                if (bitmap != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (p.url.equals(mViewUrls.get(p.imageView))) {
                                p.imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }
    }
}
