/*
 * Stand-in for the Urban Airship push library's PushManager. No push service runs in this build:
 * the manager only keeps the receiver class it is given and the push preferences. shared() is
 * never null.
 */
package com.urbanairship.push;

public class PushManager {

	private static final PushManager sInstance = new PushManager();

	private final PushPreferences mPreferences = new PushPreferences();
	private Class<?> mIntentReceiver;

	private PushManager() {
	}

	public static PushManager shared() {
		return sInstance;
	}

	public static void enablePush() {
		sInstance.mPreferences.setPushEnabled(true);
	}

	public void setIntentReceiver(Class<?> receiver) {
		mIntentReceiver = receiver;
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}
}
