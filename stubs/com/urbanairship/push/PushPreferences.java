/*
 * Stand-in for the Urban Airship push library's PushPreferences. No push arrives in this build, so
 * the settings are only held.
 */
package com.urbanairship.push;

public class PushPreferences {

	private boolean mPushEnabled;
	private boolean mSoundEnabled;
	private boolean mVibrateEnabled;

	void setPushEnabled(boolean enabled) {
		mPushEnabled = enabled;
	}

	public void setSoundEnabled(boolean enabled) {
		mSoundEnabled = enabled;
	}

	public void setVibrateEnabled(boolean enabled) {
		mVibrateEnabled = enabled;
	}
}
