/*
 * Stand-in for the ignition library's IgnitedHttp: makes GET and POST requests, sent over
 * HttpURLConnection by IgnitedHttpRequest.send(). The response cache is not rebuilt: every request
 * goes to the network, whether or not a cache was enabled or a cached result asked for.
 */
package com.github.ignition.support.http;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import java.net.MalformedURLException;

public class IgnitedHttp {

	private int mConnectionTimeout = 10000;
	private int mSocketTimeout = 30000;

	public void setConnectionTimeout(int millis) {
		mConnectionTimeout = millis;
	}

	public void setSocketTimeout(int millis) {
		mSocketTimeout = millis;
	}

	public void enableResponseCache(Context context, int initialCapacity, long expirationInMinutes,
			int maxConcurrentThreads, int diskCacheStorageDevice) {
	}

	/**
	 * @throws IllegalArgumentException when the URL is malformed
	 */
	public IgnitedHttpRequest get(String url) {
		return get(url, false);
	}

	/**
	 * @throws IllegalArgumentException when the URL is malformed
	 */
	public IgnitedHttpRequest get(String url, boolean cached) {
		return new IgnitedHttpRequest(checked(new HttpGet(url)), null, mConnectionTimeout, mSocketTimeout);
	}

	/**
	 * @throws IllegalArgumentException when the URL is malformed
	 */
	public IgnitedHttpRequest post(String url, HttpEntity entity) {
		return new IgnitedHttpRequest(checked(new HttpPost(url)), entity, mConnectionTimeout, mSocketTimeout);
	}

	private static HttpRequestBase checked(HttpRequestBase request) {
		try {
			request.getURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return request;
	}
}
