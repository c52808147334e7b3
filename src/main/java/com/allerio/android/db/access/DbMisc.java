package com.allerio.android.db.access;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.db.datastore.DataStoreSingleton;

/**
 * A set of general Db access methods.
 *
 */
class DbMisc {

	/**
	 * Return the SQL fragment for querying favourites. Favourites match when
	 * they belong to the current namespace or are not namespaced at all.
	 *  
	 * @param context
	 * @param tableName alias of the favourites table
	 * @return the SQL fragment, starting with " AND "
	 */
	protected static String getEventFavCriteriaSQL(Context context,
			String tableName) {
		// The namespace is turned into text and compared as a quoted string literal, so it must
		// match how _namespace was stored.
		String currentNamespace = String.valueOf(DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
		// The leading " AND " lets this be added straight onto a join ON condition. For alias "f"
		// and namespace 12 the result is " AND (f._namespace = '12' OR f._namespace IS NULL)".
		return " AND ("+tableName+"._namespace = '"+currentNamespace+"' OR "+tableName+"._namespace IS NULL)";
		
	}

	/**
	 * Get the number of favourites for a given type. This will be limited to the
	 * given namespace and entries without a namespace.
	 * 
	 * @param db
	 * @param entityType
	 * @param namespace
	 * @return the count, or -1 for an unknown or null type
	 */
	protected static Integer getNumberOfFav(SQLiteDatabase db, String entityType, long namespace) {
		String fav = null;
		String sqlQuery = null;
		// Checked first so the equals calls below never run on null.
		if (entityType == null) {
			return -1;
		}
		// The list name and its "my" name count the same table. Sessions and subsessions both
		// count agendaitems.
		if (entityType.equals("exhibitors") || entityType.equals("myfavouriteexhibitors"))
			fav = "favouriteexhibitors";
		else if (entityType.equals("products") || entityType.equals("myfavouriteproducts"))
			fav = "favouriteproducts";
		else if (entityType.equals("speakers") || entityType.equals("myfavouritespeakers"))
			fav = "favouritespeakers";
		else if (entityType.equals("sessions") || entityType.equals("myagenda"))
			fav = "agendaitems";
		else if (entityType.equals("subsessions"))
			fav = "agendaitems";
		else if (entityType.equals("downloadables") || entityType.equals("mydownloads"))
			fav = "favouritedownloadables";
		else if (entityType.equals("poi") || entityType.equals("myfavouritepoi"))
			fav = "favouritepoi";
		else if (entityType.equals("messages"))
			fav = "messages";
		else if(entityType.equals("QRCodes"))
			fav = "qr_codes";
		else
			return -1;

		sqlQuery = "SELECT COUNT(*) from "+fav+" WHERE _namespace = '"+namespace+"' OR _namespace IS NULL";

		// longForQuery reads the first column of the first row; the count is narrowed to int.
		int favCount = (int) DatabaseUtils.longForQuery(db, sqlQuery, null);
		return favCount;
	}

}
