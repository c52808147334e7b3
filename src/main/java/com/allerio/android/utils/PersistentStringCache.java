package com.allerio.android.utils;

import android.content.Context;

import com.allerio.android.utils.string.StringUtils;

import java.io.File;

/**
 * Implements an extremely simplistic storage for strings that must persist on the filesystem
 * 
 */
public class PersistentStringCache {
    /** Singleton instance */
    private static volatile PersistentStringCache mInstance = null;

    /** Synchronisation object */
    private static final Object mLockObject = new Object();

    /** The base directory for the cache */
    private final File mCacheBaseDir;

    /** 
     * Protected constructor for this singleton
     */
    protected PersistentStringCache(Context context) {
        // Find the environment
        mCacheBaseDir = context.getCacheDir();
        
        if (!mCacheBaseDir.exists()) {
            mCacheBaseDir.mkdirs();
        }
    }

    /**
     * Remove all files from the cache
     */
    public void clear() {
        // Deletes every file in the application cache directory, not only the ones this class
        // wrote. Subdirectories that are not empty survive, because File.delete() fails on them.
        for(File f : mCacheBaseDir.listFiles()) {
            f.delete();
        }
    }

    /**
     * Construct a filename for the cache file
     * 
     * @param group Given group (or null if N/A)
     * @param key Given key
     * 
     * @return Filename as needed
     */
    private String constructFileName(String group, String key) {
        // Stays null when the key is empty.
        String filename = null;
        if(StringUtils.has(key)) {
            filename = "psc_";
                    
            if(StringUtils.has(group)) {
                // URL-encoding stops characters such as "/" in the group from creating
                // subdirectories. Group "news" gives "psc_news_96354_3".
                filename += StringUtils.urlEncode(group) + "_";
            }
            // The name holds the key's hash and length rather than its text, so any key gives a
            // valid file name. For example "abc" gives "psc_96354_3". Keys with the same hash and
            // length share one file.
            filename += key.hashCode() + "_" + key.length();
        }
        return filename;
    }

    /**
     * Get the cached string for a given key (or null if nothing is cached)
     * 
     * @param group Given group (or null if N/A)
     * @param key Given key
     * 
     * @return Cached string or null
     */
    public String get(String group, String key) {
        String result = null;
        File file = new File(mCacheBaseDir, constructFileName(group, key));
        if(file.exists()) {
            result = FileIoUtil.readFileAsString(file.getAbsolutePath());
        }
        
        return result;
    }

    /**
     * Get a file instance for a given key (or null if key is vacuous)
     * 
     * @param group Given group (or null if N/A)
     * @param key Given key
     * 
     * @return File instance or null
     */
    public File getFile(String group, String key) {
        File file = null;
        if(StringUtils.has(key)) {
            file = new File(mCacheBaseDir, constructFileName(group, key));
        }
        return file;
    }

    /**
     * Put a string into the cache file
     * 
     * @param group Given group (or null if N/A)
     * @param key Given key
     * @param content Given text content
     * 
     * @return True on success
     */
    public boolean put(String group, String key, String content) {
        File file = new File(mCacheBaseDir, constructFileName(group, key));
        return FileIoUtil.writeToFile(file.getAbsolutePath(), content, false, false);
    }

    /**
     * Get the shared instance for this helper
     * 
     * @param context Caller's context (used for file I/O and other context-specific uses)
     * @return Singleton instance
     */
    public static PersistentStringCache getInstance(Context context) {
        // The first context passed decides the cache directory. Contexts passed later are ignored.
        if(mInstance == null) {
            synchronized(mLockObject) {
                if(mInstance == null) {
                    mInstance = new PersistentStringCache(context);
                }
            }
        }
        return mInstance;
    }
}
