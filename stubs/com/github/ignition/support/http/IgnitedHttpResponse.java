/*
 * Stand-in for the ignition library's IgnitedHttpResponse: the status, headers and body of an
 * answer. The body is held in memory, so it can be read more than once.
 */
package com.github.ignition.support.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IgnitedHttpResponse {

	private final int mStatusCode;
	private final Map<String, String> mHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final byte[] mBody;
	private final String mContentType;

	IgnitedHttpResponse(int statusCode, Map<String, List<String>> headers, byte[] body, String contentType) {
		mStatusCode = statusCode;
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey() != null && !header.getValue().isEmpty()) {
				mHeaders.put(header.getKey(), header.getValue().get(header.getValue().size() - 1));
			}
		}
		mBody = body;
		mContentType = contentType;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * The value of the named header, or null when the answer has none.
	 */
	public String getHeader(String name) {
		return mHeaders.get(name);
	}

	public InputStream getResponseBody() throws IOException {
		return new ByteArrayInputStream(mBody);
	}

	/**
	 * The body decoded with the charset of its Content-Type, UTF-8 if none is given.
	 */
	public String getResponseBodyAsString() throws IOException {
		Charset charset = Charset.forName("UTF-8");
		if (mContentType != null) {
			for (String part : mContentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						charset = Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (IllegalArgumentException e) {
						// Unknown charset: keep UTF-8.
					}
				}
			}
		}
		return new String(mBody, charset);
	}
}
