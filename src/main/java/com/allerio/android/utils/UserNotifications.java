package com.allerio.android.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.allerio.android.R;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.utils.help.UIUtils;

/**
 * Provides all the forms of notification for use by the app these come in many
 * different typed such as dialogue boxes, notifications, toast etc.
 */
public class UserNotifications {

	/**
	 * All custom toasts are centred; the offsets go through dipToPixels, so any non-zero offset is
	 * in dip.
	 */
	private static final int TOAST_GRAVITY = Gravity.CENTER;
	private static final int TOAST_X_OFFSET = 0;
	private static final int TOAST_Y_OFFSET = 0;

	/**
	 * Returns the dialog without showing it, so the caller must call show(). OK has no listener
	 * and only dismisses, and back also cancels because the dialog is cancelable.
	 */
	public static AlertDialog createOKDialogue(Context context, String message) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setMessage(message);
		dlgAlert.setPositiveButton(android.R.string.ok, null);
		dlgAlert.setCancelable(true);
		return dlgAlert.create();
	}

	/**
	 * Same as the message-only version, with a title added.
	 */
	public static AlertDialog createOKDialogue(Context context, String title, String message) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setMessage(message);
		dlgAlert.setTitle(title);
		dlgAlert.setPositiveButton(android.R.string.ok, null);
		dlgAlert.setCancelable(true);
		return dlgAlert.create();
	}

	/**
	 * Makes a notification with a progress bar
	 * 
	 * @param context
	 * @param alert
	 *            the text displayed in a transient message on the status bar
	 * @param title
	 *            the text for heading or title of the notification.
	 * @param message
	 *            the text for subheading of the notification.
	 * @param progressMax
	 *            the value indicating the total progression for the progress
	 *            bar.
	 * @return a notification with a progress bar;
	 */
	public static Notification createProgressBarNotification(Context context, String alert, String title,
			String message, int progressMax) {
		Notification note = new Notification(R.drawable.ic_launcher, alert, System.currentTimeMillis());
		// Action on click
		Intent intent = new Intent(context, DataUpdateWaitActivity.class);
		// SINGLE_TOP makes a tap reuse DataUpdateWaitActivity when it is already on top instead of
		// stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Sets the tap action with request code 0 and no flags. The content view built here is
		// replaced below by the custom layout.
		note.setLatestEventInfo(context, title, message, PendingIntent.getActivity(context, 0, intent, 0));
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_syncing);
		contentView.setTextViewText(R.id.title, title);
		// Load the icon
		contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
		note.contentView = contentView;
		// Ongoing and no-clear keep the notification until it is cancelled from code. Alert-once
		// stops later reposts, such as progress updates, from alerting again.
		note.flags |= Notification.FLAG_ONGOING_EVENT;
		note.flags |= Notification.FLAG_NO_CLEAR;
		note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		note.defaults |= 8;
		// Progress starts at 0 of progressMax and is determinate, because indeterminate is false.
		note.contentView.setProgressBar(R.id.progress, progressMax, 0, false);
		return note;
	}

	/*
	 * This method also displays a message and tries to give the user a way to
	 * switch to the device Wireless connection settings activity.
	 */
	public static void showAlertWithWirelessSettings(final Context context, String title, String message,
			String button1Text) {
		// An empty label falls back to the platform OK text. A null label throws here, outside the
		// try.
		if (button1Text.equals("")) {
			button1Text = context.getString(android.R.string.ok);
		}
		// Failures while building or showing the dialog, such as a context that cannot host a
		// window, are only logged.
		try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setTitle(title);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(button1Text, null);
			alertbox.setNegativeButton("Settings", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						// If no wireless settings screen can be opened, the failure is logged and
						// an OK dialog is shown instead.
						context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					} catch (Exception e) {
						Log.e("MitaTia", "^ Error starting wireless settings activity : " + e.getMessage());
						UserNotifications.createOKDialogue(context, "Eror", "Could not open Wireless Settings").show();
					}
				}
			});
			alertbox.show();
		} catch (Exception e) {
			Log.e("MitaTia", "^ ShowAlertWithWirelessSettings()", e);
		}
	}

	/*
	 * Show a Message stating that an application is missing and allow the user
	 * to go to a specific market page to install it.
	 */
	public static void showApplicationMissingAlert(final Context context, String title, String message,
			String button1Text, final String marketUri) {
		// Same label rule as showAlertWithWirelessSettings: empty means OK, and null throws.
		if (button1Text.equals("")) {
			button1Text = context.getString(android.R.string.ok);
		}
		try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setTitle(title);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(button1Text, null);
			alertbox.setNegativeButton("Market", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// marketUri is parsed only when the button is tapped. If nothing can open
						// it, the error dialog below is shown.
						intent.setData(Uri.parse(marketUri));
						context.startActivity(intent);
					} catch (Exception e) {
						Log.e("MitaTia", "^ Error opening Market Page : " + e.getMessage());
						UserNotifications.createOKDialogue(context, "Error", "Could not open the Android Market").show();
					}
				}
			});

			alertbox.show();
		} catch (Exception e) {
			Log.e("MitaTia", "^ showApplicationMissingAlert(): " + e.getMessage());
		}
	}

	/**
	 * Long toast using the critical toast layout
	 */
	public static void showCriticalToast(Context context, String text) {
		// Inflated with no parent, so the root layout parameters of the layout are not applied.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_critical_layout, null);

		TextView txt = (TextView) layout.findViewById(R.id.text);

		txt.setText(text);

		Toast toast = new Toast(context);
		/** Fix the margin and the gravity accordingly */
		toast.setGravity(TOAST_GRAVITY, UIUtils.dipToPixels(TOAST_X_OFFSET, context), UIUtils.dipToPixels(TOAST_Y_OFFSET,
				context));
		// Critical toasts are always long.
		toast.setDuration(Toast.LENGTH_LONG);

		toast.setView(layout);

		toast.show();
	}

	/**
	 * Shows a short toast. error picks the warning icon; otherwise the notification icon is used.
	 */
	public static void showDefaultToast(Context context, CharSequence text, boolean error) {
		if (error) {
			showErrorToast(context, text, Toast.LENGTH_SHORT);
		} else {
			showToast(context, text, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * stringId must be a valid string resource, or getString throws.
	 */
	public static void showDefaultToast(Context context, int stringId, boolean error) {
		showDefaultToast(context, context.getString(stringId), error);
	}

	/**
	 * Shares toast_custom_layout with showToast and differs only in the icon. The layout must
	 * contain R.id.text and R.id.image.
	 */
	private static void showErrorToast(Context context, CharSequence text, int duration) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_custom_layout, null);

		TextView txt = (TextView) layout.findViewById(R.id.text);

		txt.setText(text);

		/** For error messages use the appropriate icon */
		ImageView img = (ImageView) layout.findViewById(R.id.image);
		img.setImageResource(R.drawable.ic_action_dark_warning);

		Toast toast = new Toast(context);
		/** Fix the margin and the gravity accordingly */
		toast.setGravity(TOAST_GRAVITY, UIUtils.dipToPixels(TOAST_X_OFFSET, context), UIUtils.dipToPixels(TOAST_Y_OFFSET,
				context));
		toast.setDuration(duration);

		toast.setView(layout);

		toast.show();
	}

	/**
	 * Long-duration counterpart of showDefaultToast.
	 */
	public static void showLongToast(Context context, CharSequence text, boolean error) {
		if (error) {
			showErrorToast(context, text, Toast.LENGTH_LONG);
		} else {
			showToast(context, text, Toast.LENGTH_LONG);
		}
	}

	public static void showLongToast(Context context, int stringId, boolean error) {
		showLongToast(context, context.getString(stringId), error);
	}

	public static void showNoNetworkToast(Context context) {
		// Network errors are shown as a short error toast.
		showErrorToast(context, context.getString(R.string.msg_no_network), Toast.LENGTH_SHORT);
	}

	private static void showToast(Context context, CharSequence text, int duration) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_custom_layout, null);

		TextView txt = (TextView) layout.findViewById(R.id.text);

		txt.setText(text);

		/** For successful messages use the appropriate icon */
		ImageView img = (ImageView) layout.findViewById(R.id.image);
		img.setImageResource(R.drawable.ic_action_dark_notification);

		Toast toast = new Toast(context);
		/** Fix the margin and the gravity accordingly */
		toast.setGravity(TOAST_GRAVITY, UIUtils.dipToPixels(TOAST_X_OFFSET, context), UIUtils.dipToPixels(TOAST_Y_OFFSET,
				context));
		toast.setDuration(duration);

		toast.setView(layout);

		toast.show();
	}
}
