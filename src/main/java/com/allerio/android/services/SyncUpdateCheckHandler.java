/*
 * Handles result messages from `DataSyncService` that arrive via a `Messenger`, keyed on `arg1`.
 * Update-check answers post a notification and update the last-checked preferences. Sync results
 * finish or error out a `DataUpdateWaitActivity`. What the handler does on screen depends on the
 * runtime type of the context it was built with: the wait activity, the preferences screen, or an
 * activity with the custom action bar. `notifyUpdateAvailable` is static, so other code can post
 * the same notification.
 */
package com.allerio.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.ui.actionbar.IMitaTiaActionbarControls;
import com.allerio.android.utils.SharedPreferencesCompat;
import com.allerio.android.utils.UserNotifications;

import java.util.Date;

public class SyncUpdateCheckHandler extends Handler {

    /**
     * The context also serves as the UI target, so it is cast to activity types in `handleMessage`
     * and `updateLastCheckedPreference`.
     */
    private Context context;
    NotificationManager mgr;
    SharedPreferences defaultPrefs;
    Datastore mDataStore;

    /**
     * A fixed id, so each new update notice replaces the previous one instead of stacking.
     */
    public final static int NOTIFY_ID = 1337;

    public SyncUpdateCheckHandler(Context context) {
        this.context = context;
        mgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mDataStore = DataStoreSingleton.getInstance(context);
    }

    @Override
    public void handleMessage(Message msg) {
        String message;
        // `arg1` carries the `DataSyncService` response code; unknown codes are ignored.
        switch (msg.arg1) {
            case DataSyncService.RESPONSE_UPDATE_AVAILABLE:
                message = getConfig().getEventName() + " "
                        + context.getString(R.string.notify_updates_title);
                // Read from the message's data bundle; it is null if the sender did not put
                // `EXTRA_VERSION`.
                final String newVersion = msg.getData().getString(
                        DataSyncService.EXTRA_VERSION);
                notifyUpdateAvailable(context, mgr, message, newVersion);
                // `false` means not up to date, so the update-available flag is stored as true
                // along with the new version.
                updateLastCheckedPreference(false, newVersion);
                break;
            case DataSyncService.RESPONSE_UP_TO_DATE:
                updateLastCheckedPreference(true, null);
                break;
            case DataSyncService.SYNC_RESULT_SUCCESSFUL:
            case DataSyncService.SYNC_RESULT_ABORTED:
                /**
                 * Finish the home screen and this activity; if this activity
                 * is in the foreground, launch the home screen again.
                 */
                if (context instanceof DataUpdateWaitActivity) {
                    DataUpdateWaitActivity curr_activity = (DataUpdateWaitActivity) context;
                    Intent intent = new Intent();
                    intent.setAction("com.allerio.android.FINISH_HOME");
                    curr_activity.sendBroadcast(intent);

                    // `goHome` is only called when the activity is visible, so a background finish
                    // does not bring the app to the front.
                    if (curr_activity.isInForeground()) {
                        curr_activity.finish();
                        AlleRioActivity.goHome(curr_activity);
                    } else {
                        curr_activity.finish();
                    }
                }
                break;
            case DataSyncService.SYNC_RESULT_ERROR_SERVER:
            case DataSyncService.SYNC_RESULT_ERROR_NETWORK:
                // Both errors leave the wait activity open and show the error dialog there.
                if (context instanceof DataUpdateWaitActivity) {
                    DataUpdateWaitActivity curr_activity = (DataUpdateWaitActivity) context;

                    // finish the home screen activity
                    Intent intent = new Intent();
                    intent.setAction("com.allerio.android.FINISH_HOME");
                    curr_activity.sendBroadcast(intent);

                    // show the error to the user
                    curr_activity.displaySimpleErrorDialog();
                }
            default:
                break;
        }
    }

    /**
     * Builds a notification whose tap opens `DataUpdateWaitActivity` to start the sync. Sound and
     * vibration are added only if their preferences are true; both default to false.
     * `FLAG_AUTO_CANCEL` removes the notification once it is tapped.
     */
    public static void notifyUpdateAvailable(Context context,
                                             NotificationManager mgr, String message,
                                             String newVersion) {
        Notification note = new Notification(R.drawable.ic_launcher,
                message,
                System.currentTimeMillis());

        PendingIntent intent = prepareUpdateIntent(context, newVersion);

        note.setLatestEventInfo(context, message, context
                .getString(R.string.notify_updates_msg), intent);
        SharedPreferences appPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (appPrefs.getBoolean("enable_sounds", false)) {
            note.defaults |= Notification.DEFAULT_SOUND;
        }
        if (appPrefs.getBoolean("enable_vibration", false)) {
            note.defaults |= Notification.DEFAULT_VIBRATE;
        }
        note.flags |= Notification.FLAG_AUTO_CANCEL;

        mgr.notify(NOTIFY_ID, note);
    }

    private void updateLastCheckedPreference(boolean atMostRecent, String newVersion) {
        // Stored as a locale-formatted display string, and the same string is shown as the
        // preference summary below.
        String now = (new Date()).toLocaleString();
        SharedPreferences.Editor prefsEditor = defaultPrefs.edit();
        prefsEditor.putString("last_checked", now);
        // Stored as the inverse of `atMostRecent`. An up-to-date reply stores false here and a
        // null version.
        prefsEditor.putBoolean("data_update_available", !atMostRecent);
        prefsEditor.putString("data_update_version", newVersion);
        SharedPreferencesCompat.apply(prefsEditor);

        // On the preferences screen the summary updates at once, and a toast is shown only for the
        // up-to-date case. Elsewhere, an activity with the custom action bar shows its
        // notification indicator only when an update is available.
        if (context instanceof PreferencesActivity) {
            PreferenceScreen preferenceScreen = ((PreferenceActivity) context).getPreferenceScreen();
            Preference lastCheckedPreference = preferenceScreen.findPreference("last_checked");
            lastCheckedPreference.setSummary(now);
            if (atMostRecent) {
                UserNotifications.showLongToast(context, getConfig().getEventName()
                        + " " + context.getString(R.string.update_msg_up_to_date), false);
            }
        } else {
            if (context instanceof IMitaTiaActionbarControls) {
                if (!atMostRecent) {
                    ((IMitaTiaActionbarControls) context).getActionbar().displayNotification(
                            true);
                }
            }
        }
    }

    /**
     * Request code 0 with `FLAG_UPDATE_CURRENT` reuses any pending intent already created for this
     * activity and replaces its extras. That way the notification always carries the latest
     * version. The `Messenger` wraps a `Handler` bound to the calling thread's `Looper`.
     */
    private static PendingIntent prepareUpdateIntent(Context context, String newVersion) {
        Intent i = new Intent(context, DataUpdateWaitActivity.class);
        Bundle b = new Bundle();
        b.putParcelable(DataSyncService.EXTRA_MESSENGER, new Messenger(new Handler()));
        b.putInt(DataSyncService.EXTRA_ACTION, DataSyncService.ACTION_SYNC);
        b.putString(DataSyncService.EXTRA_VERSION, newVersion);
        i.putExtras(b);
        return PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Looks up the config on each call through the datastore, rather than caching it in the
     * handler.
     */
    public AppConfig getConfig() {
        return mDataStore.getConfig(context, false);
    }

}
