/*
 * Stand-in for the ignition library's IgnitedHttpRequest: one GET or POST. Headers are added to
 * the request returned by unwrap(); send() makes the request over HttpURLConnection (redirects
 * followed, a POST sending the entity's bytes with its content type) and reads the whole answer,
 * whatever its status. Any failure to connect or read is reported as a ConnectException.
 */
package com.github.ignition.support.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class IgnitedHttpRequest {

	private final HttpRequestBase mRequest;
	private final HttpEntity mEntity;
	private final int mConnectionTimeout;
	private final int mSocketTimeout;

	IgnitedHttpRequest(HttpRequestBase request, HttpEntity entity, int connectionTimeout, int socketTimeout) {
		mRequest = request;
		mEntity = entity;
		mConnectionTimeout = connectionTimeout;
		mSocketTimeout = socketTimeout;
	}

	/**
	 * The request whose headers are sent.
	 */
	public HttpUriRequest unwrap() {
		return mRequest;
	}

	public IgnitedHttpResponse send() throws ConnectException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) mRequest.getURI().toURL().openConnection();
			connection.setConnectTimeout(mConnectionTimeout);
			connection.setReadTimeout(mSocketTimeout);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod(mRequest.getMethod());
			for (Header header : mRequest.getAllHeaders()) {
				connection.addRequestProperty(header.getName(), header.getValue());
			}
			if (mEntity != null) {
				connection.setDoOutput(true);
				if (mEntity.getContentType() != null && !mRequest.containsHeader("Content-Type")) {
					connection.setRequestProperty("Content-Type", mEntity.getContentType().getValue());
				}
				OutputStream out = connection.getOutputStream();
				mEntity.writeTo(out);
				out.close();
			}

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				// Asking for gzip by header turns off HttpURLConnection's own decompression.
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				body = bytes.toByteArray();
			}
			return new IgnitedHttpResponse(status, connection.getHeaderFields(), body, connection.getContentType());
		} catch (IOException e) {
			ConnectException failure = new ConnectException(mRequest.getURI() + ": " + e);
			failure.initCause(e);
			throw failure;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
