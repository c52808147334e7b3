/*
 * Stand-in for the Urban Airship push library's UAirship. Push is not rebuilt: takeOff only keeps
 * the application context and the options and marks the instance as flying. shared() is never null;
 * before takeOff the instance is not flying and has no context.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

	private static final UAirship sInstance = new UAirship();

	private Context mApplicationContext;
	private AirshipConfigOptions mOptions;
	private boolean mFlying;

	private UAirship() {
	}

	public static UAirship shared() {
		return sInstance;
	}

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		sInstance.mApplicationContext = application.getApplicationContext();
		sInstance.mOptions = options;
		sInstance.mFlying = true;
	}

	public boolean isFlying() {
		return mFlying;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}
}
