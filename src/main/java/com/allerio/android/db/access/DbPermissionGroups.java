/*
 * Reads permission groups and their visitor-group permission sets from SQLite, and looks up the
 * permission group of a single session or downloadable. The two list queries return every row in
 * id order, with the cursor moved to the first row and left open for the caller.
 * getPermissionGroupFor instead closes its own cursor and returns a plain value. It returns null
 * for visitors, for unsupported types, or when the query throws.
 */
package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.allerio.android.db.DbHelper;
import com.allerio.android.utils.Log;

/**
 * A set of permission group related Db access methods.
 * Results are returned as Cursors.
 * 
 */
public class DbPermissionGroups {

	protected static Cursor getPermissionGroups(final SQLiteDatabase db) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final String[] sqlSelect = { "*" };
		final String sqlTables = "permissiongroups";
		final String sqlWhere = null;
		final String[] sqlWhereArgs = null;
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		final String sqlOrderBy = "id ASC";
		qb.setTables(sqlTables);
		final Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving, sqlOrderBy);
		c.moveToFirst();
		return c;

	}

	protected static Cursor getPermissionSets(final SQLiteDatabase db) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final String[] sqlSelect = { "*" };
		// The concatenation names the table permissiongroups_visitorgrouppermissionsets; ordering
		// by permissiongroups_id keeps the sets of each group together.
		final String sqlTables = "permissiongroups" + "_visitorgrouppermissionsets";
		final String sqlWhere = null;
		final String[] sqlWhereArgs = null;
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		final String sqlOrderBy = "permissiongroups_id ASC";
		qb.setTables(sqlTables);
		final Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving, sqlOrderBy);
		c.moveToFirst();
		return c;

	}

	public static Long getPermissionGroupFor(final SQLiteDatabase db, final String entityType, final long entityId) {
		
		// Special case for visitor as it's not got a permission group field itself
		if("visitors".equals(entityType))
		{
			return null;
		}
		
		// Only sessions and downloadables map to a table, and any other type returns null.
		// entityType must not be null here, because equals is called on it after the null-safe
		// visitors check.
		String tableName = null;
		if (entityType.equals("sessions"))
			tableName = "sessions";
		else if (entityType.equals("downloadables"))
			tableName = "downloadables";
		else
			return null;

		Long retVal = null;
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelectDetail = null;
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		final String sqlTables = tableName;
		sqlSelectDetail = new String[] { "permissionGroup" };
		sqlWhere = "id=?";
		sqlWhereArgs = new String[] { entityId + "" };
		// Any exception from the query or the read is logged and swallowed, which leaves retVal
		// null.
		try {
			qb.setTables(sqlTables);
			final Cursor c =
					qb.query(db, sqlSelectDetail, sqlWhere, sqlWhereArgs, null, null, null);
			// The inner finally closes the cursor even when reading the column throws, before the
			// outer catch logs the error.
			try {
				c.moveToFirst();
				retVal = DbHelper.getLongFromDb(c, "permissionGroup");
			} finally {
				c.close();
			}
		} catch (Exception e) {
			Log.e("MitaTia", "^ DB: getPermissionGroupFor() " + entityType + ", id=" + entityId + ". Error: " + e.getMessage());
		}

		return retVal;
	}

}
