/*
 * Stand-in for the droid-fu library's BetterHttpRequest: one GET or POST, sent over
 * HttpURLConnection by the ignition stand-in's IgnitedHttpRequest.
 */
package com.github.droidfu.http;

import com.github.ignition.support.http.IgnitedHttpRequest;

import org.apache.http.client.methods.HttpUriRequest;

import java.net.ConnectException;

public class BetterHttpRequest {

	private final IgnitedHttpRequest mRequest;

	BetterHttpRequest(IgnitedHttpRequest request) {
		mRequest = request;
	}

	/**
	 * The request whose headers are sent.
	 */
	public HttpUriRequest unwrap() {
		return mRequest.unwrap();
	}

	public BetterHttpResponse send() throws ConnectException {
		return new BetterHttpResponse(mRequest.send());
	}
}
