/*
 * Reads one info page by id into a cursor moved to its first row, which the caller must close.
 */
package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

class DbInfopages {

	protected static Cursor getInfoPage(SQLiteDatabase db, long id) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = null;
		String sqlTables = null;
		String sqlWhere = null;
		String[] sqlWhereArgs = null;

		// The id is selected both as _id, for cursor adapters, and as id.
		sqlSelect = new String[] { "id _id", "id", "name", "html",
				"type", "url" };

		sqlTables = "infopages";

		sqlWhere = "id=?";
		sqlWhereArgs = new String[] { id + "" };

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);
		c.moveToFirst();

		return c;
	}

}
