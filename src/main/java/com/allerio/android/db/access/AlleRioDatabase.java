/*
 * Opens a SQLite database shipped as an app asset (the primary file by default, or any named file
 * such as the secondary one) and serves as the app's single entry point for reading and writing
 * it. Most methods open a readable or writable handle and pass it, sometimes with the stored
 * Context, to a static helper class. They return that helper's Cursor or value unchanged, and any
 * Cursor is left open for the caller to close. Favourites are the exception and are handled here.
 * favorite() reports to analytics and favouriteApply() toggles a row in the table and id column
 * that LocalUserDataSyncHelper maps to the entity type. It then broadcasts a badge refresh and,
 * for an authenticated visitor, sends the change from a background task. favouritesGet,
 * favouritesDeleteAll and favouritesUpload use the same table lookup for reads and bulk sync.
 */
package com.allerio.android.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.LocalUserDataSyncHelper;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelperGenieMobile;

import java.util.ArrayList;

public class AlleRioDatabase extends SQLiteAssetHelperGenieMobile {
	
	/**
	 * File name opened by the one-argument constructor; the secondary name can be passed to the
	 * two-argument constructor to open a separate file with the same version settings.
	 */
	public static final String DATABASE_NAME_PRIMARY = "allerio.db";
	public static final String DATABASE_NAME_SECONDARY = "allerio_secondary.db";
	
	/**
	 * Schema version passed to the superclass for every file this class opens, whichever name is
	 * used.
	 */
	private static final int DATABASE_VERSION = 39;

	/**
	 * The database version passed to {@link SQLiteAssetHelperGenieMobile#setForcedUpgradeVersion}.
	 */
	private static final int DATABASE_FORCE_UPGRADE_VERSION = 24;
    public static final String TYPE_SESSIONS = "sessions";
    public static final String TYPE_SUBSESSIONS = "subsessions";

	/* This is the speaker type column data. */
    public static final String SPEAKER_TYPE_KEY_SPEAKER            = "keySpeakers";
    public static final String SPEAKER_TYPE_SPEAKER                = "speakers";
    public static final String SPEAKER_TYPE_CO_CHAIR               = "coChairs";
    public static final String SPEAKER_TYPE_LEAD_CHAIR             = "coChairs";

    public static final String SPEAKER_TYPE_KEY_SPEAKER_SS         = "keySpeakers";
    public static final String SPEAKER_TYPE_SPEAKER_SS             = "speakers";
    public static final String SPEAKER_TYPE_CO_CHAIR_SS            = "coChairs";
    public static final String SPEAKER_TYPE_LEAD_CHAIR_SS          = "";

    /**
     * Held for the object's lifetime and used for the helpers that need a Context, the badge
     * broadcast, the login check and the network sends.
     */
    private final Context mContext;

	public AlleRioDatabase(Context context) {
		this(context, DATABASE_NAME_PRIMARY);
	}

	public AlleRioDatabase(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		// Set on every instance right after the superclass is built, so the primary and secondary
		// files share the same forced-upgrade setting.
		setForcedUpgradeVersion(DATABASE_FORCE_UPGRADE_VERSION);
		mContext = context;
	}

	/**
	 * Get all rows in the given column as String ArrayList
	 */
	public static ArrayList<String> CursorToList(Cursor c, String column) {
		// The loop starts with moveToFirst, so the cursor's earlier position does not matter. An
		// empty cursor yields an empty list and SQL NULL values are added as null entries. The
		// cursor is not closed here; the caller still owns it.
		ArrayList<String> list = new ArrayList<String>();
		
		for(boolean hasData = c.moveToFirst(); hasData; hasData = c.moveToNext()) {
			String colValue = c.getString(c.getColumnIndex(column));
			list.add(colValue);
		}
		
		return list;
	}

	/**
	 * Recursively walks the category tree, starting from the supplied category.
	 * Builds up the tree in the output parameter.
	 * 
	 * @param rootCategory
	 *            category to start at
	 * @param tree
	 *            list of categoryNames to continue to build up
	 */
	public void buildCategoryTree(String rootCategory, ArrayList<String> tree) {
		// Recursion stops when the category is null, has no row in categories, or its parent
		// column is null. For example, if "Shoes" has parent "Apparel" and "Apparel" has a null
		// parent, the list grows by "Shoes" then "Apparel".
		if (rootCategory != null) {
			// Each category is added before its parent is looked up, so the list runs from the
			// starting category up to the root.
			tree.add(rootCategory);
			SQLiteDatabase db = getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			String[] sqlSelect = { "parent" };
			String sqlTables = "categories";
			String sqlWhere = "name=?";
			String[] sqlWhereArgs = { rootCategory };
			String orderBy = null;

			// DISTINCT collapses duplicate rows for the same name, though only the first row's
			// parent is read either way.
			qb.setDistinct(true);
			qb.setTables(sqlTables);

			Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, orderBy);

			c.moveToFirst();
			if (!c.isAfterLast()) {
				String parent = c.getString(c.getColumnIndexOrThrow("parent"));
				// The cursor is closed before recursing, so no cursor stays open across the deeper
				// calls.
				c.close();
				if (parent != null) {
					buildCategoryTree(parent, tree);
				}
			} else {
				c.close();
			}
		}
	}

	public boolean deleteMyQRCode(long qrCodeId) {
		// Deletion needs a writable handle; the helper's boolean result is returned unchanged.
		return DbQrCodes.deleteMyQRCode(getWritableDatabase(), qrCodeId);
	}

	/**
	 * Adds/removes item for the entity type, with id
	 * 
	 * @param namespace
	 *        the id of event that may be favourited
	 * 
	 * @return true for success
	 */
	public boolean favorite(Context context, String table, long id, long namespace, boolean action) {
		
		// Analytics is notified before the local write, so the change is reported even when
		// favouriteApply finds no table for the entity type and returns false.
		SQLiteDatabase db = getWritableDatabase();
		// Report the change to analytics
		Analytics.notifyEntityFavouriteChanged(context, table, action, id);
		return favouriteApply(table, id, namespace, action, db);
	}

	/**
	 * Adds/removes item for the entity type, with id in local database (apply to sync actions)
	 * 
	 * @param namespace
	 *        the id of event that may be favourited
	 * 
	 * @return true for success
	 */
	private boolean favouriteApply(String entityType, long id, long namespace, boolean favorite, SQLiteDatabase db) {
		// Stays false only when the entity type has no favourite table info or either part of it
		// is null.
		boolean result = false;

		// The pair holds the favourite table name first and the column that stores the entity id
		// second.
		Pair<String, String> favouriteInfo = LocalUserDataSyncHelper.getFavouriteTableInfo(entityType);
		if (favouriteInfo != null) {
			String favouriteTable = favouriteInfo.first;
			String idColumn = favouriteInfo.second;
			if (favouriteTable != null && idColumn != null) {

				String[] cols = { "id" };
				String[] arg = { id + "" };
				// Checks whether the entity id already has a row. The id is bound as a string
				// argument, and only the row count is used.
				Cursor c = db.query(favouriteTable, cols, idColumn + "=?", arg, null, null, null);

				// A row that exists is deleted only when unfavouriting, and a missing row is
				// inserted only when favouriting. The other two cases leave the table unchanged
				// but still broadcast, upload and return true.
				if (c.getCount() > 0) {
					if (!favorite) {
						db.delete(favouriteTable, idColumn + "=?", arg);
						Log.i("MitaTia", "^ FAV: " + entityType + " - fav deleted: " + id);
					}
				} else {
					if (favorite) {
						ContentValues cv = new ContentValues();
						cv.put(idColumn, id);
						// The namespace is stored as text, which matches the quoted string
						// comparison in favouritesGet.
						cv.put("_namespace", String.valueOf(namespace));
						db.insert(favouriteTable, null, cv);
						Log.i("MitaTia", "^ FAV: " + entityType + " - fav inserted: " + id);
					}
				}
				c.close();
				// update badges
				Intent broadcast = new Intent("com.allerio.android.REFRESH_BADGES");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);

				// Only upload the fav if the user is logged in
				if (LoginManager.isVisitorAuthenticated(mContext)) {
					// Runs the network call off the calling thread, carrying the same action and
					// entity type used for the local change.
					FavouriteTask favouriteTask = new FavouriteTask(mContext, favorite, entityType);
					favouriteTask.execute(id);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * An inner class, so each task keeps a reference to the enclosing database object as well as
	 * the context it is given.
	 */
	public class FavouriteTask extends AsyncTask<Long, Void, Boolean> {
		private Context context;
		private String entity;
		private boolean action;

		public FavouriteTask(Context context, boolean action, String entity) {
			this.context = context;
			this.action = action;
			this.entity = entity;
		}

		@Override
		protected Boolean doInBackground(Long... entityID) {
			NetworkSender network = new NetworkSender(context);
			// Sends one call for each id passed to execute; favouriteApply passes exactly one.
			for (int i = 0; i < entityID.length; i++) {
				network.favourite(entity, entityID[i], action, false);
			}
			// Returns true whatever the network calls did, so the result carries no success
			// information.
			return true;
		}
	}

	/**
	 * Gets list of favourite id's for entity type
	 */
	public Cursor favouritesGet(String entityType, Long namespace) {
		SQLiteDatabase db = getReadableDatabase();
		// Stays null when the entity type has no table info, so callers must null-check before
		// use.
		Cursor c = null;

		Log.d("MitaTia", "^ FAV: Getting Favourites for " + entityType);

		Pair<String, String> favTableInfo = LocalUserDataSyncHelper.getFavouriteTableInfo(entityType);
		if (favTableInfo != null) {
			String table = favTableInfo.first;
			String idColumn = favTableInfo.second;
			if (table != null && idColumn != null) {
				// The namespace is concatenated into a quoted literal. Namespace 42 gives
				// "_namespace = '42' OR _namespace IS NULL", and a null Long gives the text
				// 'null'. Rows with no namespace match every request.
				String SQLWhere = "_namespace = '" + namespace + "' OR _namespace IS NULL";
				String[] cols = { idColumn };
				// Only the id column is selected; the open cursor passes to the caller.
				c = db.query(table, cols, SQLWhere, null, null, null, null);
				Log.d("MitaTia", "^ FAV: " + " \t\t\t\t\t   #"
						+ " " + c.getCount());
			}
		}
		return c;
	}

	/**
	 * Delete local records for the given entity type.
	 * 
	 * @param entityType
	 *        key for the data type
	 * 
	 * @return true for success
	 */
	public boolean favouritesDeleteAll(String entityType) {
		boolean result = false;

		Log.d("MitaTia", "^ FAV: Deleting Favourites for " + entityType);

		Pair<String, String> favouriteInfo = LocalUserDataSyncHelper.getFavouriteTableInfo(entityType);
		if (favouriteInfo != null) {
			String favouriteTable = favouriteInfo.first;
			if (favouriteTable != null) {
				// A where clause of "1" matches every row, so all favourites of this type are
				// removed whatever their namespace. Only the table name is needed here, not the id
				// column.
				int res = getWritableDatabase().delete(favouriteTable, "1", null);
				Log.d("MitaTia", "^ FAV: "
						+ " \t\t\t\t\t   #" + " " + res);
				// True whenever the table was found, even if no rows were deleted.
				result = true;
			}
		}
		return result;
	}

	/**
	 * Upload local records for the given entity type.
	 * 
	 * @param entityType
	 *        key for the data type
	 * 
	 * @return true for success
	 */
	public boolean favouritesUpload(String entityType) {
		boolean result = false;
		Cursor c;
		// Created before the table lookup, so it exists even when nothing is uploaded.
		NetworkSender network = new NetworkSender(mContext);

		Pair<String, String> favouriteInfo = LocalUserDataSyncHelper.getFavouriteTableInfo(entityType);
		if (favouriteInfo != null) {
			String favouriteTable = favouriteInfo.first;
			String idColumn = favouriteInfo.second;
			if (favouriteTable != null && idColumn != null) {

				Log.d("MitaTia", "^ FAV: Uploading Favourites for " + entityType);

				SQLiteDatabase db = getReadableDatabase();
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

				String[] sqlSelect = { idColumn };
				String sqlTables = favouriteTable;
				qb.setTables(sqlTables);

				// Combines three parts: the id column must be non-null, then whatever
				// getEventFavCriteriaSQL returns for this table, then "AND _id IS NULL". Because
				// the middle part is appended with no separator, it must either be empty or begin
				// with its own leading space and connector. When it is empty the clause reads
				// "<idColumn> not null AND _id IS NULL".
				String sqlWhere = idColumn + " not null" + getEventFavCriteriaSQL(favouriteTable) + " AND " + "_id"
						+ " IS NULL";

				c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);

				Log.d("MitaTia", "^ FAV:  \t\t\t\t\t    #" + " "
						+ c.getCount());

				// Each row is sent by a separate call on the calling thread, with action true and
				// a final argument of true, unlike the false used by FavouriteTask.
				for (boolean hasData = c.moveToFirst(); hasData; hasData = c.moveToNext()) {
					long id = c.getLong(c.getColumnIndexOrThrow(idColumn));
					network.favourite(entityType, id, true, true);
				}
				c.close();

				// Reports that the query ran, not that any upload succeeded.
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes any open database handle when the object is garbage-collected, then lets the
		// superclass finish its own cleanup.
		close();
		super.finalize();
	}

	public Cursor getAppRef(Long appIdFilter) {
		SQLiteDatabase db = getReadableDatabase();
		return DbMultiEvent.getAppRef(db, appIdFilter);
	}

	public Cursor getAppRefs(Long appIdFilter, String categoryFilter, String searchFilter, boolean upcoming,
			boolean featured, boolean nonFeatured) {
		SQLiteDatabase db = getReadableDatabase();
		return DbMultiEvent.getAppRefs(db, appIdFilter, categoryFilter, searchFilter, upcoming, featured,
				nonFeatured);
	}

	public Cursor getAppRefs(String categoryFilter, String searchFilter, boolean upcoming) {
		// Convenience overload with no app id filter and both featured and nonFeatured set to
		// false.
		return getAppRefs(null, categoryFilter, searchFilter, upcoming, false, false);
	}

	public Cursor getArticles(Long id, String articleGroup, boolean featured) {
		SQLiteDatabase db = getReadableDatabase();
		return DbNewsAndSocial.getArticles(db, id, articleGroup, featured);
	}

	public Cursor getArticlesForHome() {
		SQLiteDatabase db = getReadableDatabase();
		return DbNewsAndSocial.getArticlesForHome(db);
	}

	public Cursor getArticlesGroup(String name) {
		SQLiteDatabase db = getReadableDatabase();
		return DbNewsAndSocial.getArticlesGroup(db, name);
	}

	public Cursor getChildCategories(int type, String parent) {
		SQLiteDatabase db = getReadableDatabase();
		return DbExhibitors.getChildCategories(db, type, parent);
	}

	/**
	 * Gets all countries for the given entity.
	 */
	public Cursor getCountries(String entity, boolean returnEmpty) {
		SQLiteDatabase db = getReadableDatabase();
		return DbExhibitors.getCountries(db, entity, returnEmpty);
	}

	public Cursor getDataVersion(String name) {
		SQLiteDatabase db = getReadableDatabase();
		return DbData.getDataVersion(db, name);
	}

	public Cursor getDays(boolean favourite) {
		SQLiteDatabase db = getReadableDatabase();
		// Unlike most getters, this one also passes the stored Context to the helper.
		return DbSessions.getDays(mContext, db, favourite);
	}

	public Cursor getDownloadable(String id) {
		SQLiteDatabase db = getReadableDatabase();
		return DbDownloadables.getDownloadable(db, id);
	}

	public Cursor getDownloadableForEntity(long entityId, String entityName) {
		SQLiteDatabase db = getReadableDatabase();
		return DbDownloadables.getDownloadableForEntity(db, entityId, entityName);
	}

	public Cursor getDownloadables() {
		SQLiteDatabase db = getReadableDatabase();
		return DbDownloadables.getDownloadables(db);
	}

	public Cursor getDownloadablesForExhibitorProducts(long exhibitorId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbDownloadables.getDownloadablesForExhibitorProducts(db, exhibitorId);
	}

	/**
	 * Returns SQL line to add to the where statement, to filter using the favourites setting
	 * 
	 * @param alias
	 *        Name of the table to filter on
	 * @return SQL criteria to append
	 */
	public String getEventFavCriteriaSQL(String alias) {
		// Used by favouritesUpload and passed the favourite table name as the alias. The returned
		// text is appended straight into a where clause.
		return DbMisc.getEventFavCriteriaSQL(mContext, alias);
	}

	/**
	 * Get details of the exhibitor
	 */
	public Cursor getExhibitor(Long id) {
		SQLiteDatabase db = getReadableDatabase();
		return DbExhibitors.getExhibitorDetails(db, id, mContext);
	}

	public Cursor getExhibitorCategories() {
		SQLiteDatabase db = getReadableDatabase();
		return DbExhibitors.getExhibitorCategories(db);
	}

	/** Get exhibitor list */
	public Cursor getExhibitors(Long idFilter, String categoryFilter, boolean nullCategory,
			String countryFilter, boolean nullCountry, String searchFilter,
			String locationFilter, boolean featured, boolean favorite) {
		// Same query with no session filter, since sessionId is passed as null.
		return getExhibitors(idFilter, categoryFilter, nullCategory, countryFilter,
				nullCountry, searchFilter, locationFilter, null, featured,
				favorite);
	}

	/**
	 * Get exhibitor list, optionally for exhibitors presenting at a session
	 */
	public Cursor getExhibitors(Long idFilter, String categoryFilter, boolean nullCategory,
			String countryFilter, boolean nullCountry, String searchFilter,
			String locationFilter, Long sessionId, boolean featured, boolean favorite) {
		SQLiteDatabase db = getReadableDatabase();
		return DbExhibitors.getExhibitors(mContext, db, idFilter, categoryFilter, nullCategory,
				countryFilter, nullCountry, searchFilter, locationFilter, sessionId,
				featured, favorite);
	}

	/** Get exhibitor list as a plain list */
	public Cursor getExhibitorsPlainList(Long idFilter, String categoryFilter, boolean nullCategory,
			String countryFilter, boolean nullCountry, String searchFilter,
			String locationFilter, Long sessionId, boolean featured, boolean favorite) {
		SQLiteDatabase db = getReadableDatabase();
		return DbExhibitors.getExhibitorsPlainList(mContext, db, idFilter, categoryFilter, nullCategory,
				countryFilter, nullCountry, searchFilter, locationFilter, sessionId,
				featured, favorite);
	}

	public Cursor getExhibitorVisitors(Long id) {
		SQLiteDatabase db = getReadableDatabase();
		return DbExhibitors.getExhibitorVisitors(db, id);
	}

	public Cursor getInboxMessages(Long userId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbNetworking.getInboxMessages(db, userId);
	}

	public Cursor getInfoPage(long id) {
		SQLiteDatabase db = getReadableDatabase();
		return DbInfopages.getInfoPage(db, id);
	}

	public String getLastUpdateValue(String table) {
		SQLiteDatabase db = getReadableDatabase();
		return DbData.getLastUpdateValue(db, table);
	}

	public String getLatestMessageTimestamp() {
		SQLiteDatabase db = getReadableDatabase();
		return DbNetworking.getLatestMessageTimestamp(db);
	}

	public Cursor getMapLocations(long mapId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbMapping.getMapLocations(db, mapId);
	}

	public String getMapName(long mapId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbMapping.getMapName(db, mapId);
	}

	public Cursor getMaps(int mapType) {
		SQLiteDatabase db = getReadableDatabase();
		return DbMapping.getMaps(db, mapType);
	}

	public Cursor getMeetings(Long id) {
		SQLiteDatabase db = getReadableDatabase();
		return DbNetworking.getMeetings(db, id);
	}

	public Cursor getMessages(Long id, Integer type) {
		// Defaults the sort to the "timestamp" column.
		return getMessages(id, type, "timestamp");
	}

	public Cursor getMessages(Long id, Integer type, String sort) {
		SQLiteDatabase db = getReadableDatabase();
		return DbNetworking.getMessages(db, id, type, sort);
	}

	public Cursor getMessagesForDashboard() {
		// Dashboard shortcut that passes no id and message type 1.
		return getMessages(null, 1);
	}

	public Cursor getMyQRCodes() {
		return DbQrCodes.getMyQRCodes(getReadableDatabase());
	}

	public Integer getNumberOfFav(String entity, long namespace) {
		SQLiteDatabase db = getReadableDatabase();
		return DbMisc.getNumberOfFav(db, entity, namespace);
	}

	/**
	 * Returns permission group ID for the given entity
	 * 
	 * @param entityType
	 *        type of entity
	 * @param entityId
	 *        id of entity
	 * @return id of the permission group
	 */
	public Long getPermissionGroupFor(String entityType, long entityId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbPermissionGroups.getPermissionGroupFor(db, entityType, entityId);
	}

	public Cursor getPermissionGroups() {
		SQLiteDatabase db = getReadableDatabase();
		return DbPermissionGroups.getPermissionGroups(db);
	}

	/**
	 * Gets the permission sets.
	 */
	public Cursor getPermissionSets() {
		SQLiteDatabase db = getReadableDatabase();
		return DbPermissionGroups.getPermissionSets(db);
	}

	public Cursor getPoi(long entityId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbPoi.getPoiDetails(db, entityId, mContext);
	}

	public Cursor getPois(Long idFilter, String categoryFilter, boolean nullCategory,
			String countryFilter, boolean nullCountry, String searchFilter,
			boolean favorite) {
		SQLiteDatabase db = getReadableDatabase();
		return DbPoi.getPois(mContext, db, idFilter, categoryFilter, nullCategory, countryFilter,
				nullCountry, searchFilter, favorite);
	}

	/**
	 * Get the app_images for this product
	 */
	public Cursor getProductImagesUrl(Long products_Id) {
		SQLiteDatabase db = getReadableDatabase();
		return DbProducts.getProductImagesUrl(db, products_Id);
	}

	/** Get products list for idFilter */
	public Cursor getProducts(Long idFilter, String categoryFilter, String searchFilter, boolean favorite) {
		// Same query with no exhibitor filter.
		return getProducts(idFilter, categoryFilter, searchFilter, null, favorite);
	}

	/** Get products list, optionally for an exhibitor */
	public Cursor getProducts(Long idFilter, String categoryFilter, String searchFilter, Long exhibitorFilter,
			boolean favorite) {
		SQLiteDatabase db = getReadableDatabase();
		return DbProducts.getProducts(mContext, db, idFilter, categoryFilter, searchFilter, exhibitorFilter,
				favorite);
	}

	public Cursor getSchedule(String day, String track, String searchFilter, boolean favourite,
			ArrayList<String> categoryFilter) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getSchedule(mContext, db, day, track, searchFilter, favourite,
				categoryFilter);
	}

	public Cursor getSentMessages(Long userId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbNetworking.getSentMessages(db, userId);
	}

	public Cursor getSession(long id) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getSession(db, id);
	}

	public String[] getSessionCalendarLimits(boolean withMeetings) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getSessionCalendarLimits(db, withMeetings);
	}

	public Cursor getSessionCategoryChildren(String parentName) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getSessionCategoryChildren(db, parentName);
	}

	public Cursor getSessionCategoryParents() {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getSessionCategoryParents(db);
	}

	public Cursor getSessionsForExhibitor(long exhibitorId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getSessionsForExhibitor(db, exhibitorId);
	}

	public Cursor getSessionsForKeySpeaker(long speakerId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getSessionsForKeySpeaker(db, speakerId);
	}

	public Cursor getSpeaker(long id, String searchFilter, boolean favorite) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSpeakers.getSpeaker(mContext, db, id, searchFilter, favorite);
	}

	/**
	 * The speaker type argument takes the SPEAKER_TYPE_* strings defined above, which are the
	 * values stored in the speaker type column.
	 */
	public Cursor getSpeakers(long id, String sessionType, String speakerType) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSpeakers.getSpeakers(db, id, sessionType, speakerType);
	}

	public Cursor getSponsorCampaignBanners(Long sponsorCampaignId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSponsorCampaign.getSponsorCampaignBanners(db, sponsorCampaignId);
	}

	public Cursor getSubSessions(Long sessionId, Long subSessionId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSubSessions.getSubSessions(db, sessionId, subSessionId);
	}

	public Cursor getSubSessionsForKeySpeaker(long speakerId) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSubSessions.getSubSessionsForKeySpeaker(db, speakerId);
	}

    public Cursor getTagChildren(String parent) {
        SQLiteDatabase db = getReadableDatabase();
        return DbTags.getTagChildren(db, parent);
    }

    public String getTagParent(String child) {
        SQLiteDatabase db = getReadableDatabase();
        return DbTags.getTagParent(db, child);
    }

    public Cursor getTagParents() {
        SQLiteDatabase db = getReadableDatabase();
        return DbTags.getTagParents(db);
    }

    public Cursor getTags() {
        SQLiteDatabase db = getReadableDatabase();
        return DbTags.getTags(db);
    }

	public Cursor getTracks(String day, boolean favourite) {
		SQLiteDatabase db = getReadableDatabase();
		return DbSessions.getTracks(db, day, favourite);
	}

	public int getUnreadMessageCount(Context context) {
		SQLiteDatabase db = getReadableDatabase();
		// Uses the Context passed in rather than the stored one.
		return DbNetworking.getUnreadMessageCount(db, context);
	}

	public Boolean setMessageRead(long id, boolean isRead) {
		SQLiteDatabase db = getReadableDatabase();
		return DbNetworking.setMessageRead(db, id, isRead);
	}

	
	public boolean setMyQRCode(String qrCode, String type, String displayLabel) {
		SQLiteDatabase db = getWritableDatabase();
		boolean result;
		// Writes through a writable handle and returns the helper's result unchanged.
		result = DbQrCodes.setMyQRCode(db, qrCode, type, displayLabel);
		return result;
	}

	@Override
	public String[] tablesForValidation() {
		// Overrides the superclass hook with three table names.
		return new String[] { "exhibitors", "speakers", "locations" };
	}
}
