/*
 * Syncs a logged-in visitor's favourites and meetings with the server. sync() walks the
 * favouritable kinds and runs doFavouriteSync once per local table, then runs doMeetingsSync. Each
 * favourite sync first posts that kind's queued requests. Only when the queue ends up empty does
 * it delete the local rows for the current namespace and download the server's copy, within one
 * transaction. That transaction commits only when the download succeeds, so a failure keeps the
 * old rows. The static map and getFavouriteTableInfo map entity kinds to their favourites tables.
 */
package com.allerio.android.utils.help;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.entityfactory.EGEntity;
import com.allerio.android.db.entityfactory.EGEntityFactory;
import com.allerio.android.db.model.Meeting;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.RequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocalUserDataSyncHelper {

    /**
     * Keys are entity kinds and values are local favourites tables; "sessions" and "subsessions"
     * both map to "agendaitems". The map is unmodifiable.
     */
    private static final Map<String, String> FAVOURITABLE_ENTITIES = populateFavEntitiesMap();
    private final Context mContext;
    private final NetworkDownloader netDownloader;
    private final NetworkSender netSender;

    public LocalUserDataSyncHelper(Context c) {
        mContext = c;
        netDownloader = new NetworkDownloader(c);
        netSender = new NetworkSender(c);
    }

    public static String[] getFavouritableEntities() {
        // The keys come from a HashMap, so their order is not fixed; sync() relies on doneThat
        // rather than order to avoid repeating a table.
        return FAVOURITABLE_ENTITIES.keySet().toArray(new String[]{});
    }

    public static String getFavouriteEntityName(String entityName) {
        return FAVOURITABLE_ENTITIES.get(entityName);
    }

    /**
     * Returns the pair (table, column), e.g. "sessions" gives ("agendaitems", "relatedSession"). A
     * null or unknown kind gives null.
     */
    public static Pair<String, String> getFavouriteTableInfo(String kind) {
        Pair<String, String> r = null;

        if (kind == null) {
            // no-op
        } else if (kind.equals("exhibitors")) {
            r = new Pair<String, String>("favouriteexhibitors", "exhibitor");
        } else if (kind.equals("products")) {
            r = new Pair<String, String>("favouriteproducts", "product");
        } else if (kind.equals("speakers")) {
            r = new Pair<String, String>("favouritespeakers", "speaker");

        } else if (kind.equals("sessions")) {
            r = new Pair<String, String>("agendaitems", "relatedSession");
        } else if (kind.equals("subsessions")) {
            r = new Pair<String, String>("agendaitems", "relatedSubSession");

        } else if (kind.equals("downloadables")) {
            r = new Pair<String, String>("favouritedownloadables", "downloadable");

        } else if (kind.equals("poi")) {
            r = new Pair<String, String>("favouritepoi", "poi");

        }
        return r;
    }

    private static Map<String, String> populateFavEntitiesMap() {
        Map<String, String> result = new HashMap<String, String>();

        result.put("exhibitors", "favouriteexhibitors");
        result.put("speakers",  "favouritespeakers");
        result.put("products",  "favouriteproducts");
        result.put("downloadables",  "favouritedownloadables");
        result.put("sessions",  "agendaitems");
        result.put("subsessions",  "agendaitems");
        result.put("poi",  "favouritepoi");

        return Collections.unmodifiableMap(result);
    }

    private void doFavouriteSync(String liveEntityName) {
        Log.i("MitaTia", "^ LSS: doFavouriteSync() Syncing : " + liveEntityName);

        boolean queueClear = false;

        // Each kind has its own pending-request queue, e.g. "fav_sessions"; subsessions share
        // "fav_sessions" with sessions.
        RequestQueue q = new RequestQueue(mContext, "fav_" + (liveEntityName.equals("subsessions") ? "sessions" : liveEntityName));
        if (!q.isEmpty()) {
            Log.i("MitaTia", "^ LSS: doFavouriteSync() Posting  " + q.getCount() + " " + liveEntityName);

            // The returned list is saved as the new queue, and an empty list counts as everything
            // sent. For example, with 3 queued and 1 returned, the queue keeps 1 and the local
            // table is not refreshed on this run.
            ArrayList<String> result = netSender.sendPostRequests(q.getUrls());

            if (result.isEmpty()) {
                queueClear = true;
            } else {
                q.setUrls(result);
                q.save();
                // NOT SUCCESSFUL
            }
        } else {
            queueClear = true;
        }

        // The refresh runs only with nothing pending, so a server download cannot wipe favourites
        // that were not yet posted.
        if (queueClear) {
            final String favEntityName = getFavouriteEntityName(liveEntityName);

            final AlleRioDatabase database = DataStoreSingleton.getInstance(mContext).getDB();

            final SQLiteDatabase db = database.getWritableDatabase();
            // While another thread holds the database, this kind is skipped until the next sync.
            if (!db.isDbLockedByOtherThreads()) {
                db.beginTransaction();

                final EGEntityFactory f = new EGEntityFactory();
                final EGEntity entity = f.createInstance(favEntityName);
                final String namespace = String.valueOf(DataStoreSingleton.getInstance(mContext).getConfig(mContext, false).getNamespace());

                // For namespace 42 this gives "_namespace = '42' OR _namespace IS NULL".
                final String whereClause = "_namespace = '" + namespace + "' OR _namespace IS NULL";

                try {
                    // A failed delete is only logged; the download is still tried in the same
                    // transaction.
                    entity.doSQLiteDelete(db, whereClause, null);
                } catch (Exception e) {
                    Log.e("MitaTia", "^ LSS: doFavouriteSync() Error while cleaning local " + liveEntityName + " favs: " + e.getMessage());
                    e.printStackTrace();
                }

                try {
                    // Without setTransactionSuccessful, the endTransaction in finally rolls back
                    // the delete as well, so the previous favourites remain.
                    if (netDownloader.downloadLiveData(favEntityName, null, null, false, null, db).isSuccesfull()) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    Log.e("MitaTia", "^ LSS: doFavouriteSync() Error while getting Server " + liveEntityName + " favs: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else {
                Log.w("MitaTia", "^ LSS: doFavouriteSync() " + favEntityName + " database locked!");
            }
        }

        Log.i("MitaTia", "^ LSS: doFavouriteSync() finished syncing : " + liveEntityName);

    }

    /**
     * Deletes every meeting row regardless of namespace, then downloads them again, committing
     * only on success. Exceptions propagate to the caller after the rollback.
     */
    private void doMeetingsSync() {
        final SQLiteDatabase db = DataStoreSingleton.getInstance(mContext).getDB().getWritableDatabase();
        if (!db.isDbLockedByOtherThreads()) {
            db.beginTransaction();

            try {
                Meeting entity = new Meeting();
                entity.doSQLiteDeleteAll(db);

                final boolean ok = netDownloader.downloadLiveData("meetings", null, null, false, null, db, false).isSuccesfull();

                if (ok) {
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } else {
            Log.w("MitaTia", "^ LSS: Meetings: database locked!");
        }
    }

    public void sync() {
        // Without an authenticated visitor, no queue is posted and no table is touched.
        final boolean visitorAuthenticated = LoginManager.isVisitorAuthenticated(mContext);

        if (visitorAuthenticated) {
            // Sync each favourites table once, then the meetings
            final String[] array = getFavouritableEntities();

            final Set<String> doneThat = new HashSet<String>();

            for (String entity : array) {

                final String targetEntity = getFavouriteEntityName(entity);

                // doneThat holds table names, so "agendaitems" is synced only for whichever of
                // sessions or subsessions comes first. Both use the "fav_sessions" queue, so the
                // result is the same either way.
                if (!doneThat.contains(targetEntity)) {
                    doFavouriteSync(entity);
                    doneThat.add(targetEntity);
                }
            }

            doMeetingsSync();
        } else {
            Log.w("MitaTia", "^ LSS: No logged in user - Skipping Fav Syncing");
        }
    }

}
