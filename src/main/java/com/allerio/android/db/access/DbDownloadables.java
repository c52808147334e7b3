/*
 * Queries downloadable files: one by id, those linked to an entity through a join table, those
 * with a favourite row, and those of all products of one exhibitor. Every query passes its WHERE
 * through appendPermissionsCheck, so rows in restricted permission groups are dropped. Each query
 * uses DISTINCT and returns an open cursor moved to its first row, which the caller must close.
 */
package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

class DbDownloadables extends BaseDb {

    protected static Cursor getDownloadable(SQLiteDatabase db, String id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;

        sqlSelect = new String[] { "d.id _id", "d.id id", "d.size size",
                "d.fileType fileType", "d.downloadUrl downloadUrl", "d.md5Hash md5Hash",
                "d.thumbnailUrl thumbnailUrl", "d.name name", "d.fileName fileName",
                "d.permissionGroup permissionGroup", "d.fullDescription fullDescription",
                "d.mimeType mimeType" };
        sqlTables = "downloadables d ";

        sqlWhere = "id=?";
        sqlWhereArgs = new String[] { "" + id };
        // The id placeholder stays at the start of the clause, so the single argument still binds
        // to it after the permission condition is appended.
        sqlWhere = appendPermissionsCheck(sqlWhere,null);

        qb.setDistinct(true);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);
        c.moveToFirst();
        return c;

    }
    
    protected static Cursor getDownloadableForEntity(SQLiteDatabase db, long id,
			String entityType) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = null;
		String sqlTables = null;
		String sqlWhere = null;
		String[] sqlWhereArgs = null;

        // Favourites
        String favouriteCheck = "(ifnull(fd.id, 0) > 0)";

		sqlSelect = new String[] { "d.id _id", "d.id id", "d.size size",
				"d.fileType fileType", "d.downloadUrl downloadUrl", "d.md5Hash md5Hash",
				"d.thumbnailUrl thumbnailUrl", "d.name name", "d.mimeType mimeType",
                "d.fullDescription fullDescription",favouriteCheck + " isFavourite" };
		// The join table name is built from entityType. For "products" it becomes
		// products_downloadables, and the WHERE below then tests e_d.products_id.
		sqlTables = entityType
				+ "_downloadables e_d "
				+ "LEFT OUTER JOIN downloadables d ON (e_d.downloadables = d.id) "
                + "LEFT OUTER JOIN favouritedownloadables fd ON (fd.downloadable = d.id)";

		sqlWhere = "e_d." + entityType + "_id=?";
		sqlWhereArgs = new String[] { "" + id };
        sqlWhere = appendPermissionsCheck(sqlWhere,null);

		qb.setDistinct(true);
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);
		c.moveToFirst();
		return c;
	}
    
    protected static Cursor getDownloadables(SQLiteDatabase db) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;

        sqlSelect = new String[] { "d.id _id", "d.id id", "d.size size",
                "d.fileType fileType", "d.downloadUrl downloadUrl", "d.md5Hash md5Hash",
                "d.thumbnailUrl thumbnailUrl", "d.name name", "d.mimeType mimeType",
                "d.fullDescription fullDescription" };
        // Starting from favouritedownloadables limits the result to files that have a favourite
        // row.
        sqlTables = "favouritedownloadables fd LEFT OUTER JOIN downloadables d ON (fd.downloadable = d.id) ";

        qb.setDistinct(true);
        sqlWhere = null;
        // With no other filter the WHERE is only the permission clause. It stays null when Acl
        // returns no array, and then every joined row is returned.
        sqlWhere = appendPermissionsCheck(sqlWhere,null);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
        c.moveToFirst();
        return c;
    }

    protected static Cursor getDownloadablesForExhibitorProducts(SQLiteDatabase db, long id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;
        String sqlOrderBy = null;

        // Favourites
        String favouriteCheck = "(ifnull(fd.id, 0) > 0)";

        sqlSelect = new String[] { "d.id _id", "d.id id", "d.size size",
                "d.fileType fileType", "d.downloadUrl downloadUrl", "d.md5Hash md5Hash",
                "d.thumbnailUrl thumbnailUrl", "d.name name", "d.mimeType mimeType",
                "d.fullDescription fullDescription",favouriteCheck + " isFavourite" };
        // Products are joined so rows can be filtered by the product's exhibitor and ordered by
        // product name. No product column is selected, so DISTINCT folds a file shared by several
        // products into one row.
        sqlTables = "products_downloadables p_d "
                + "LEFT OUTER JOIN downloadables d ON (p_d.downloadables = d.id) "
                + "LEFT OUTER JOIN favouritedownloadables fd ON (fd.downloadable = d.id) "
                + "LEFT OUTER JOIN products p ON (p.id = p_d.products_id)";

        sqlWhere = "p.exhibitor=?";    // downloadables of all products of the specified exhibitor
        sqlWhereArgs = new String[] { "" + id };
        sqlOrderBy = "p.name " + getStringCollation();    // ordered by product name
        sqlWhere = appendPermissionsCheck(sqlWhere,null);

        qb.setDistinct(true);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
        c.moveToFirst();
        return c;
    }
}
