/*
 * Reads map data: a map's name, the maps of one type in sequence order, and the locations that
 * have drawable vectors, each flagged by whether a linked exhibitor is a favourite. A map id of -1
 * means no specific map.
 */
package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.allerio.android.db.DbHelper;

class DbMapping {

	/**
	 * Returns "" for -1 or when no map has the id. Unlike the other queries, it reads the name
	 * itself and closes its own cursor.
	 */
	protected static String getMapName(SQLiteDatabase db, long mapId) {
		String res = "";

		if(mapId != -1) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			String[] sqlSelect = null;
			String sqlTables = null;
			String sqlWhere = null;

			sqlSelect = new String[] { "id", "name" };

			sqlTables = "maps";

			sqlWhere = "id="+mapId;

			qb.setTables(sqlTables);
			Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);

			if(c != null && c.getCount() > 0) {
				c.moveToFirst();
				res = DbHelper.getStringFromDb(c, "name");
			}

			if(c != null && !c.isClosed())
				c.close();
		}

		return res;
	}
	
	protected static Cursor getMaps(SQLiteDatabase db, int mapType) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = null;
		String sqlTables = null;
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		String sqlOrderBy = null;

		sqlSelect = new String[] { "id _id", "id", "name", "imageUrl", "cameraX",
				"cameraY", "cameraZ", "cameraMinZ", "rotationOffset", "type", "seqNo" };

		sqlTables = "maps";

		sqlWhere = "type=" + mapType;

		qb.setTables(sqlTables);

		// Maps are sorted by seqNo first, so name only orders maps that share a sequence number.
		sqlOrderBy = "seqNo,name ASC";					// Ordering the maps by sequence
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
		c.moveToFirst();

		return c;
	}
	

	protected static Cursor getMapLocations(SQLiteDatabase db, long mapId) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = null;
		String sqlTables = null;
		String sqlWhere = null;

		// Favourites
		String favouriteCheck = "f.exhibitor IS NOT NULL";

		sqlSelect = new String[] {
				"a.id _id",
				"mapPosition_colour",
				"mapPosition_vectors",
				"mapPosition_label",
				"mapPosition_map",
				"mapPosition_zIndex",
				"mapPosition_version",
				"mapPosition_labelColour",
				"mapPosition_type",
				"mapPosition_vectorsFormat",
				"mapPosition_rotation",
				"c.name name",
				favouriteCheck + " isFavourite"
		};

		// Starting from locations and left joining exhibitors keeps locations that have no
		// exhibitor; those rows have a null _id and isFavourite 0. A location shared by several
		// exhibitors gives one row per exhibitor.
		sqlTables = "locations c "
				+ "LEFT OUTER JOIN exhibitors_locations b ON (b.locations = c.name) "
				+ "LEFT OUTER JOIN exhibitors a ON (a.id = b.exhibitors_id) "
				+ "LEFT OUTER JOIN favouriteexhibitors f ON (a.id = f.exhibitor)";

		qb.setTables(sqlTables);

		// -1 returns the positioned locations of every map; any other id limits them to that map.
		if (mapId == -1)
			sqlWhere = "mapPosition_vectors not null";
		else
			sqlWhere = "mapPosition_vectors not null AND mapPosition_map="
					+ mapId;

		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
		c.moveToFirst();

		return c;
	}

}
