package com.allerio.android.social;

/**
 * The outcome of a background fetch, handed from BaseNetworkActivity's task to updateDisplay: success
 * or not, and an optional message to show on failure.
 */
public class NetworkResult {

	private boolean mSuccess;
	private String mMessage;

	public NetworkResult(boolean success) {
		this(success, null);
	}

	public NetworkResult(boolean success, String message) {
		this.mSuccess = success;
		this.mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public String getMessage() {
		return mMessage;
	}
}
