/*
 * Stand-in for the londatiga QuickAction library's ActionItem: one entry of a QuickAction popup,
 * with its action id, title and icon.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

	private final int mActionId;
	private final String mTitle;
	private final Drawable mIcon;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	int getActionId() {
		return mActionId;
	}

	String getTitle() {
		return mTitle;
	}

	Drawable getIcon() {
		return mIcon;
	}
}
