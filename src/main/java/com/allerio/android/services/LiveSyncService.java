/*
 * Runs one background sync pass per start request, writing into the shared datastore's writable
 * SQLite database. It first checks that there is connectivity, that the current server answers and
 * that the stored server set matches the reachability manager's selection. It then syncs messages,
 * articles, app refs and local user data, in that order. Each of the first three stages runs in
 * its own transaction and is followed by a progress message to an optional caller `Messenger`. A
 * volatile cancel flag, set by a broadcast receiver registered in `onStartCommand`, is checked
 * before each stage. The static running flag is read by `ServiceHelper`, and a local
 * `LIVE_SYNC_COMPLETED` broadcast is always sent at the end.
 */
package com.allerio.android.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.db.model.AppRef;
import com.allerio.android.db.model.AppRefCategory;
import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.LocalUserDataSyncHelper;
import com.allerio.android.utils.help.ScheduleUtils;

public class LiveSyncService extends IntentService {

    /**
     * Created anew in `onHandleIntent` only after the connectivity checks pass; the `do*Sync`
     * methods use it without a null check, so they must only be called from that branch.
     */
    private NetworkDownloader netDownloader;

    public static final String EXTRA_MESSENGER = "com.allerio.android.EXTRA_MESSENGER";

    /**
     * Sent as `Message.arg1` to the caller's messenger after the matching stage, whether or not
     * that stage wrote anything.
     */
    public static final int MESSAGES_UPDATED = 1;
    public static final int ARTICLES_UPDATED = 2;
    public static final int APPREFS_UPDATED = 3;

    /**
     * Volatile because the receiver writes it on the main thread while `onHandleIntent` reads it
     * on the worker thread.
     */
    private volatile boolean mUserCancelled = false;
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("MitaTia", "^ LSS: Received cancelation request");
            mUserCancelled = true;
        }
    };

    /**
     * Set true on start and false at the end of `onHandleIntent` and in `onDestroy`;
     * `ServiceHelper.areAnyDataServicesRunning` checks it before querying the `ActivityManager`.
     */
    private static boolean isRunning = false;

    public LiveSyncService() {
        // Names the worker thread on which `IntentService` runs `onHandleIntent`.
        super("AlleRio-LiveSync");
    }

    /**
     * Replaces the app refs and their categories in a single transaction: it deletes both tables
     * and then downloads both. If either download reports failure, the transaction is not marked
     * successful, so `endTransaction` rolls back the deletes too and the old data stays.
     */
    private void doAppRefsSync() {
        Log.i("MitaTia", "^ LSS: starting UpdateAppRefsTask...");
        Datastore manager = DataStoreSingleton.getInstance(LiveSyncService.this);
        SQLiteDatabase db = manager.getDB().getWritableDatabase();

        // If another thread holds the lock, the stage is skipped and only a warning is logged; the
        // caller still sends `APPREFS_UPDATED`.
        if (!db.isDbLockedByOtherThreads()) {
            db.beginTransaction();
            try {
                boolean result1, result2;

                // delete all current refs first
                AppRef apps = new AppRef();
                apps.doSQLiteDeleteAll(db);
                AppRefCategory cats = new AppRefCategory();
                cats.doSQLiteDeleteAll(db);

                // download new appref data
                result1 = (netDownloader.downloadLiveData("apprefs",
                        null, null, false, null, db, false)).isSuccesfull();
                result2 = (netDownloader.downloadLiveData("apprefcategories",
                        null, null, false, null, db)).isSuccesfull();

                // commit only if both downloads succeeded
                if (result1 && result2) {
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } else {
            Log.w("MitaTia", "^ LSS: UpdateAppRefsTask: database locked!");
        }
    }

    /**
     * Downloads articles newer than `latestArticleUpdate`, which is null when no update has been
     * recorded. The download result is ignored, so whatever the downloader wrote inside the
     * transaction is always committed.
     */
    private void doArticleSync(String latestArticleUpdate) {
        Log.i("MitaTia", "^ LSS: starting UpdateArticlesTask...");
        Datastore manager = DataStoreSingleton.getInstance(LiveSyncService.this);
        SQLiteDatabase db = manager.getDB().getWritableDatabase();

        if (!db.isDbLockedByOtherThreads()) {
            db.beginTransaction();
            try {
                netDownloader.downloadLiveData("articles",
                        null, null, false, latestArticleUpdate, db, false);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            Log.w("MitaTia", "^ LSS: UpdateArticlesTask: database locked!");
        }
    }

    /**
     * Applies server-side deletions first and then downloads new messages, both against the same
     * timestamp and in one transaction, so both take effect together or not at all. A lock held by
     * another thread skips the stage.
     */
    private void doMessageSync(String latestMessageTime) {
        Log.i("MitaTia", "^ LSS: starting GetMessagesTask...");
        Datastore manager = DataStoreSingleton.getInstance(LiveSyncService.this);
        SQLiteDatabase db = manager.getDB().getWritableDatabase();

        if (!db.isDbLockedByOtherThreads()) {
            db.beginTransaction();
            try {
                netDownloader.getLiveDeletes("messages", latestMessageTime, db);
                netDownloader.downloadLiveData("messages", null, null, false,
                        latestMessageTime, db, false);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            Log.w("MitaTia", "^ LSS: GetMessagesTask: database locked!");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An IntentService runs this on a background worker thread and
        // handles one intent at a time.
        isRunning = true;

        Log.i("MitaTia", "^ LSS: LiveSyncService started");

        // check validity of the connection again, since it may now be lost.....
        boolean sanity_check = false;
        // The preference defaults to 0 when it has never been written; a mismatch with the live
        // selection aborts the whole run.
        int currentAppServerSet = (PreferenceManager
                .getDefaultSharedPreferences(LiveSyncService.this)).getInt(
                        "current_app_serverset", 0);
        int currentlySelectedServerSet = (MyReachabilityManager.getInstance())
                .getSelectedServerSet();
        boolean tryCurrentServer = MyReachabilityManager.getInstance()
                .tryCurrentServer();
        sanity_check = (currentAppServerSet == currentlySelectedServerSet);
        // All three conditions must hold. Otherwise no stage runs, but the running flag is still
        // cleared and the completion broadcast is still sent below.
        if (NetworkDownloader.isConnected(this) && tryCurrentServer && sanity_check) {
            netDownloader = new NetworkDownloader(this);
            Bundle extras = intent.getExtras();
            // get the handler required to update the activity that called this service
            Messenger messenger = null;
            // Starting the service without extras is allowed; the messenger then stays null and
            // `notifyActivity` does nothing.
            if (extras != null) {
                messenger = (Messenger) extras.get(EXTRA_MESSENGER);
            }

            // Cancellation is only checked between stages; a stage that has started runs to
            // completion.
            if (!hasUserCancelled()) {
                Datastore manager = DataStoreSingleton.getInstance(this);
                // The newest stored message time is read before the transaction opens and is used
                // both for deletions and for the download.
                String latestMessageTime = manager.getDB().getLatestMessageTimestamp();
                doMessageSync(latestMessageTime);
                notifyActivity(messenger, MESSAGES_UPDATED);
            } else {
                Log.w("MitaTia", "^ LSS: Service run has been canceled - skipping MESSAGES");
            }

            if (!hasUserCancelled()) {
                Datastore manager = DataStoreSingleton.getInstance(this);
                String lastUpdate = manager.getDB().getLastUpdateValue(
                        "articles");

                String latestArticleUpdate = null;
                // With no stored update value, null is passed on unformatted.
                if (lastUpdate != null) {
                    // reformat the stored timestamp for the request
                    latestArticleUpdate = ScheduleUtils.doFormat(ScheduleUtils.jsonFormat,
                            lastUpdate);
                }
                doArticleSync(latestArticleUpdate);
                notifyActivity(messenger, ARTICLES_UPDATED);
            } else {
                Log.w("MitaTia", "^ LSS: Service run has been canceled - skipping ARTICLES");
            }

            if (!hasUserCancelled()) {
                doAppRefsSync();
                notifyActivity(messenger, APPREFS_UPDATED);
            } else {
                Log.w("MitaTia", "^ LSS: Service run has been canceled - skipping APPREFS");
            }

            // The user-data sync sends no progress message to the messenger.
            if (!hasUserCancelled()) {
                LocalUserDataSyncHelper mSyncHelper = new LocalUserDataSyncHelper(LiveSyncService.this);
                mSyncHelper.sync();
            } else {
                Log.w("MitaTia", "^ LSS: Service run has been canceled - skipping FAVOURITES");
            }
        } else {
            Log.w("MitaTia", "^ LSS: Aborting as there is no valid connectivity - "
                    + tryCurrentServer + " - " + currentAppServerSet + " / "
                    + currentlySelectedServerSet);
        }

        // Runs on every path, aborted or not, so listeners of the local broadcast always learn
        // that the pass ended.
        isRunning = false;
        Intent updateIntent = new Intent("com.allerio.android.LIVE_SYNC_COMPLETED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);

        Log.i("MitaTia", "^ LSS: LiveSyncService done");
    }

    private boolean hasUserCancelled() {
        return mUserCancelled;
    }

    /**
     * A null messenger is a no-op. A `RemoteException` is only logged, so a vanished caller does
     * not stop the remaining stages.
     */
    private void notifyActivity(Messenger messenger, int task) {
        if (messenger != null) {
            Message msg = Message.obtain();
            msg.arg1 = task;
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.w("MitaTia", "^ LSS: Exception sending message", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Unregisters the receiver that `onStartCommand` registered.
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // called for every startService request, also when the service instance
        // is already running
        isRunning = true;

        // Listens for the global broadcast that `ServiceHelper.cancelLiveSyncService` sends.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allerio.android.BROADCAST_LSS_CANCEL");
        registerReceiver(cancelReceiver, filter);

        return super.onStartCommand(intent, flags, startId);
    }

    public static boolean isRunning() {
        return isRunning;
    }

}
