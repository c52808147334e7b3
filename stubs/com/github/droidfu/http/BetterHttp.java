/*
 * Stand-in for the droid-fu library's BetterHttp: a static front to one shared HTTP client, the
 * same as the ignition stand-in (com.github.ignition.support.http), whose requests it wraps. The
 * user agent set here is sent with every request. The response cache is not rebuilt.
 */
package com.github.droidfu.http;

import android.content.Context;

import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpRequest;

import org.apache.http.HttpEntity;

public final class BetterHttp {

	private static IgnitedHttp sHttp = new IgnitedHttp();
	private static String sUserAgent;

	private BetterHttp() {
	}

	public static void setupHttpClient() {
		sHttp = new IgnitedHttp();
	}

	public static void setSocketTimeout(int millis) {
		sHttp.setSocketTimeout(millis);
	}

	public static void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}

	public static void enableResponseCache(Context context, int initialCapacity, long expirationInMinutes,
			int maxConcurrentThreads, int diskCacheStorageDevice) {
		sHttp.enableResponseCache(context, initialCapacity, expirationInMinutes, maxConcurrentThreads,
				diskCacheStorageDevice);
	}

	public static BetterHttpRequest get(String url) {
		return wrap(sHttp.get(url));
	}

	public static BetterHttpRequest get(String url, boolean cached) {
		return wrap(sHttp.get(url, cached));
	}

	public static BetterHttpRequest post(String url, HttpEntity entity) {
		return wrap(sHttp.post(url, entity));
	}

	private static BetterHttpRequest wrap(IgnitedHttpRequest request) {
		if (sUserAgent != null) {
			request.unwrap().setHeader("User-Agent", sUserAgent);
		}
		return new BetterHttpRequest(request);
	}
}
