/*
 * Stand-in for the droid-fu library's BetterHttpResponse: the status, headers and body of an
 * answer, read through the ignition stand-in's IgnitedHttpResponse (body readable more than once).
 */
package com.github.droidfu.http;

import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.IOException;
import java.io.InputStream;

public class BetterHttpResponse {

	private final IgnitedHttpResponse mResponse;

	BetterHttpResponse(IgnitedHttpResponse response) {
		mResponse = response;
	}

	public int getStatusCode() {
		return mResponse.getStatusCode();
	}

	public String getHeader(String name) {
		return mResponse.getHeader(name);
	}

	public InputStream getResponseBody() throws IOException {
		return mResponse.getResponseBody();
	}

	public String getResponseBodyAsString() throws IOException {
		return mResponse.getResponseBodyAsString();
	}
}
