/*
 * A parcelable menu entry holding a key, an intent, a label (resource id or text), an icon with
 * optional colour filter and underlay, a namespace and a widget type. The main constructor
 * resolves the icon from iconType: grid icons try a custom icon first, list and tab icons use
 * AppConfig lookups, and anything else gets a default. A badge counter is chosen from the widget
 * type at construction, but counting happens only in performBadgeCount. Parcelling writes the
 * descriptive fields into a Bundle and rebuilds the counter on read; the badge count and emailer
 * are not carried across.
 */
package com.allerio.android.db.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.R;

import java.util.List;

import org.apache.http.NameValuePair;

public class MitaTiaModule implements Parcelable {
	public static final Parcelable.Creator<MitaTiaModule> CREATOR = new Parcelable.Creator<MitaTiaModule>() {
		public MitaTiaModule createFromParcel(Parcel in) {
			return new MitaTiaModule(in);
		}

		public MitaTiaModule[] newArray(int size) {
			return new MitaTiaModule[size];
		}
	};

	/**
	 * Both sentinels are 0, so a 0 in mUnderlayId or mColourFilter means "none".
	 */
	public static int NO_UNDERLAY = 0;
	public static int NO_COLOUR_FILTER = 0;

	private final String mKey;

	private final int mIconDrawable;
	/**
	 * Constructors that take label text set this to R.string.app_name and keep the real text in
	 * mLabelString.
	 */
	private final int mLabel;
	private final String mLabelString;

	private final int mColourFilter;
	private final int mUnderlayId;
	private final Intent mIntent;
	private final long mNamespace;

	private final String mWidgetType;
	private final BadgeCounter.BadgeCount mBadgeCounter;
	/**
	 * Holds the last value set or computed. It is not parcelled, so it reads 0 after unparcelling
	 * until recomputed.
	 */
	private int mBadgeCount;
	/**
	 * Replaced on every toEmail call.
	 */
	private EmailMyEvent.Emailer mEmailer;

	public MitaTiaModule(Context context, String key, Intent intent, int labelId, String iconName, String iconSet, String iconType, long namespace, String widgetType) {
		this(context, key, intent, labelId, null, iconName, iconSet, iconType, namespace, widgetType);
	}

	public MitaTiaModule(Context context, String key, Intent intent, int labelId, String labelStr, String iconName, String iconSet, String iconType, long namespace, String widgetType) {
		mIntent = intent;
		mKey = key;
		mLabel = labelId;
		mLabelString = labelStr;
		mWidgetType = widgetType;
		mNamespace = namespace;
		// Only grid icons may have a custom, namespace-specific drawable, and only non-custom grid
		// icons get a colour filter and underlay.
		if ("grid".equals(iconType)) {
			// Extract any custom icons
			Integer ci = ResourceMaps.getGridCustomIcon(context, iconSet, iconName, namespace);
			if (ci != null) {
				// A custom icon is shown as is, so both the underlay and the colour filter are
				// cleared.
				mIconDrawable = ci;
				mUnderlayId = NO_UNDERLAY;
				mColourFilter = NO_COLOUR_FILTER;
			}
			else {
				mIconDrawable = ResourceMaps.getGridIcon(context, iconSet, iconName);
				mColourFilter = getIconDrawableColourFilter(context, iconType, iconSet);
				mUnderlayId = getIconUnderlay(context, iconType, iconSet);
			}           
		} else if ("list".equals(iconType)) {
			mIconDrawable = AppConfig.getIconDrawableIdList(context, iconName);
			mColourFilter = NO_COLOUR_FILTER;
			mUnderlayId = NO_UNDERLAY;
		} else if ("tabs".equals(iconType)) {
			mIconDrawable = AppConfig.getIconDrawableIdTab(context, iconName);
			mColourFilter = NO_COLOUR_FILTER;
			mUnderlayId = NO_UNDERLAY;
		} else {
			// Any iconType other than grid, list or tabs, including null, gets the generic info
			// icon.
			mIconDrawable = R.drawable.list_info;
			mColourFilter = NO_COLOUR_FILTER;
			mUnderlayId = NO_UNDERLAY;
		}

		// The widget type chooses the counter. An unrecognised or null type gives a counter that
		// returns -1.
		mBadgeCounter = new BadgeCounter().getBadgeForWidget(context, mWidgetType, mNamespace);
	}
	/**
	 * Passes R.string.app_name as the resource label, so the text label is what callers should
	 * display.
	 */
	public MitaTiaModule(Context context, String key, Intent intent, String label, String iconName, String iconSet, String iconType, long namespace, String widgetType) {
		this(context, key, intent, R.string.app_name, label, iconName, iconSet, iconType, namespace, widgetType);
	}

	/**
	 * Used to create objects from Parcel. DO NOT USE THIS IF YOU WANT TO CREATE
	 * A NORMAL OBJECT
	 */
	public MitaTiaModule(Parcel in) {
		// Reads the keys that writeToParcel puts in its Bundle. Because values are looked up by
		// key, their order in the Bundle does not matter.
		Bundle b = in.readBundle();
		mKey = b.getString("key");
		mIconDrawable = b.getInt("iconDrawable");
		mLabel = b.getInt("label");
		mIntent = b.getParcelable("intent");
		mColourFilter = b.getInt("colourFilter");
		mLabelString = b.getString("labelString");
		mUnderlayId = b.getInt("underlayId");
		mWidgetType = b.getString("widgetType");
		mNamespace = b.getLong("namespace");
		// No Context survives parcelling, so the rebuilt counter gets null; the inbox and event
		// counters pass that null on to the database call.
		mBadgeCounter = new BadgeCounter().getBadgeForWidget(null, mWidgetType, mNamespace);

	}

	/**
	 * Constructor used to create a module with a fixed icon and no widget type.
	 */
	public MitaTiaModule(String key, int iconDrawableId, Intent intent, String label, long namespace) {
		// Builds a module with a fixed icon id and no widget type, so no badge counter is created.
		// performBadgeCount needs a counter and should only be called on modules built with a
		// widget type.
		mIntent = intent;
		mKey = key;
		mLabel = R.string.app_name;
		mLabelString = label;
		mIconDrawable = iconDrawableId;
		mUnderlayId = NO_UNDERLAY;
		mColourFilter = NO_COLOUR_FILTER;
		mWidgetType = null;
		mBadgeCounter = null;
		mNamespace = namespace;
	}

	public int describeContents() {
		return 0;
	}

	public int getColourFilter() {
		return mColourFilter;
	}

	public int getIconDrawable() {
		return mIconDrawable;
	}

	public void setBadgeCount(int bc){
		mBadgeCount = bc;
	}

	public int getBadgeCount(){
		return mBadgeCount;
	}

	/**
	 * Runs the database query on the caller's thread, caches the result in mBadgeCount and returns
	 * it.
	 */
	public int performBadgeCount(){
		mBadgeCount = mBadgeCounter.perform();
		return mBadgeCount;
	}

	private int getIconDrawableColourFilter(Context context,
			String iconDrawableType, String iconSet) {
		// Only grid icons look up a filter colour. getColor turns the colour resource id into an
		// ARGB int, and a missing mapping gives NO_COLOUR_FILTER.
		if ("grid".equals(iconDrawableType)) {
			// Get the colour filter from resource map:
			Integer col = ResourceMaps.getColourFilterColourId(iconSet, null);

			// Does it exist?
			if (col != null) {
				// It does, fetch an ARBG (int) value for the colour and return it:
				return context.getResources().getColor(col);
			}
		}

		return NO_COLOUR_FILTER;
	}

	private int getIconUnderlay(Context context, String iconDrawableType,
			String iconSet) {
		int res = NO_UNDERLAY;
		if ("grid".equals(iconDrawableType)) {
			// Get the underlay from resource map:
			res = ResourceMaps.getGridUnderlay(context, iconSet);
		}
		return res;
	}

	public Intent getIntent() {
		return mIntent;
	}

	public String getKey() {
		return mKey;
	}

	public int getLabel() {
		return mLabel;
	}

	public String getLabelString() {
		return mLabelString;
	}

	public int getUnderlayId() {
		return mUnderlayId;
	}

	public String getWidgetType() {
		return mWidgetType;
	}

	/**
	 * Everything goes into a single Bundle, so the Parcel constructor reads it back with one
	 * readBundle. The counter is rebuilt there, and the badge count is dropped.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		Bundle b = new Bundle();
		b.putString("key", mKey);
		b.putInt("iconDrawable", mIconDrawable);
		b.putInt("label", mLabel);
		b.putParcelable("intent", mIntent);
		b.putString("labelString", mLabelString);
		b.putInt("colourFilter", mColourFilter);
		b.putInt("underlayId", mUnderlayId);
		b.putString("widgetType", mWidgetType);
		b.putLong("namespace", mNamespace);

		dest.writeBundle(b);
	}

	@Override
	public String toString() {
		return "Module: [" + mKey + ", " + mLabelString + ", " + mWidgetType + ", " + mIntent + "]";
	}

	/**
	 * Always adds the pair for this module's widget type. A "myagenda" module for a user who is
	 * not logged in also adds a second, "subsessions" pair, so the list gets "sessions" and then
	 * "subsessions", each a comma-joined ID list.
	 */
	public void toEmail(Boolean isLogged, List<NameValuePair> list) {
		mEmailer = new EmailMyEvent().getToEmailWidget(null, mWidgetType, mNamespace,isLogged);
		list.add(mEmailer.perform());
		if ("myagenda".equals(mWidgetType) && !isLogged) {
			mEmailer = new EmailMyEvent().getToEmailWidget(null, "SubSessions", mNamespace,isLogged);
			list.add(mEmailer.perform());

		}
	}

}
