/*
 * Reads a named data version and the latest modifiedDate of a table, each moved one second later
 * by SQLite's datetime.
 */
package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

class DbData {

	/**
	 * max(timestamp) without GROUP BY makes this an aggregate query. The cursor therefore holds
	 * one row even when no version has the name, with NULL values in that case. The caller owns
	 * the open cursor.
	 */
	protected static Cursor getDataVersion(SQLiteDatabase db,
			String dataVersionName) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = null;
		String sqlTables = null;
		String sqlWhere = null;
		String[] sqlWhereArgs = null;

		sqlSelect = new String[] { "_id", "name", "timestamp",
				"datetime(max(timestamp), '+1 seconds') timestamp_adjusted" };

		sqlTables = "dataversions";

		sqlWhere = "name=?";
		sqlWhereArgs = new String[] { dataVersionName };

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null,
				null);
		c.moveToFirst();
		return c;
	}

	protected static String getLastUpdateValue(SQLiteDatabase db, String tableName) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = null;
		String sqlTables = null;
		String sqlWhere = null;
		String[] sqlWhereArgs = null;

		sqlSelect = new String[] { "datetime(max(modifiedDate), '+1 seconds') lastUpdate" };

		sqlTables = tableName;

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);
		c.moveToFirst();

		String date = null;
		// The aggregate always yields one row, so an empty table gives a NULL lastUpdate and null
		// is returned.
		if (c.getCount() == 1)
			date = c.getString(0);

		c.close();

		return date;
	}
}
