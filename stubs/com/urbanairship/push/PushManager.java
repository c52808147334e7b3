/*
 * Stand-in for the Urban Airship push library's PushManager. No push service runs in this build:
 * the manager only keeps the receiver class and alias it is given and the push preferences.
 * shared() is never null.
 */
package com.urbanairship.push;

public class PushManager {

	/** The action of the intent sent to the receiver when a push notification is tapped. */
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final PushManager sInstance = new PushManager();

	private final PushPreferences mPreferences = new PushPreferences();
	private Class<?> mIntentReceiver;
	private String mAlias;

	private PushManager() {
	}

	public static PushManager shared() {
		return sInstance;
	}

	public static void enablePush() {
		sInstance.mPreferences.setPushEnabled(true);
	}

	public static void disablePush() {
		sInstance.mPreferences.setPushEnabled(false);
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public String getAlias() {
		return mAlias;
	}

	public void setIntentReceiver(Class<?> receiver) {
		mIntentReceiver = receiver;
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}
}
