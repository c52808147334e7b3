package com.allerio.android.utils.help;

import com.allerio.android.utils.string.StringUtils;

public class ImageUrlResizeUtils {

    /**
     * Replaces an s1224 or s612 size suffix of the image URL
     * with the given size.
     *
     * @param url
     * @param mMinimumScreenSize
     */
    public static String alterArticleUrl(String url, int mMinimumScreenSize) {
        // At most one pass rewrites the URL: if the first turns s1224 into s612, the second is
        // skipped because s equals newS.
        url = ImageUrlResizeUtils.alterGoogleUrl(url, 1224, mMinimumScreenSize);
        url = ImageUrlResizeUtils.alterGoogleUrl(url, 612, mMinimumScreenSize);
        return url;
    }
    
    /**
     * Rewrites only a URL ending in "=s" plus s, e.g. "...=s1224" with newS 800 becomes
     * "...=s800"; null, empty or other URLs come back unchanged.
     */
    public static String alterGoogleUrl(String url, int s, int newS) {
    	if (s != newS) {
	    	if (StringUtils.has(url)) {
	    		String sParam = "=s"+s;
	    		if (url.endsWith(sParam)) {
	    			url = url.replace(sParam, "=s"+newS);
	    		}
	        }
    	}
    	return url;
    }
}
