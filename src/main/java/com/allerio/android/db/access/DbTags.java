package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.allerio.android.db.DbHelper;

public class DbTags {
    
    /**
     * Returns every tag name in name order. Every row gets the same _id of 0, so _id only
     * satisfies adapters that need the column and cannot identify a row.
     */
    protected static Cursor getTags(SQLiteDatabase database) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final String sqlSELECT[] = {"0 _id", "name"};
        final String sqlFROM = "tags";
        final String sqlORDER = "name";
        
        qb.setTables(sqlFROM);
        final Cursor c = qb.query(database, sqlSELECT, null, null, null, null, sqlORDER);
        c.moveToFirst();
        return c;
    }

	/**
	 * Returns a list of all tag parents
	 * 
	 * @param database the database from which to return the query
	 * @return Returns a list of all tag categories (parent tags)
	 */
    protected static Cursor getTagParents(SQLiteDatabase database) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String sqlSELECT[] = {"0 _id", "tags.name name"};
		final String sqlFROM = "tags";
		final String sqlWhere = "isRootParent=?";
		final String sqlWhereArgs[] = new String[] { "1" };
		final String orderBy = "tags.name COLLATE NOCASE";

		qb.setTables(sqlFROM);
		// Since _id is a constant, distinct removes repeated names.
		qb.setDistinct(true);
        final Cursor c = qb.query(database, sqlSELECT, sqlWhere, sqlWhereArgs, null, null, orderBy);
        c.moveToFirst();
        return c;
	}

    /**
     * Gets a list of tags associated with a parent tag
     * 
     * @param database the database from which to return the query
     * @param parent the parent tag's name
     * @return Return the children tags associated with parent
     */
    protected static Cursor getTagChildren(SQLiteDatabase database, String parent) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final String sqlSELECT[] = {"0 _id", "tags.name name"};
        final String sqlFROM = "tags";
        final String sqlWhere = "isRootParent=? AND parent=?";
        // Children must both be non-root and name this parent.
        final String sqlWhereArgs[] = new String[] { "0", parent };
        final String orderBy = "tags.name COLLATE NOCASE";

        qb.setTables(sqlFROM);
        qb.setDistinct(true);
        final Cursor c = qb.query(database, sqlSELECT, sqlWhere, sqlWhereArgs, null, null, orderBy);
        c.moveToFirst();
        return c;
    }
    
    /**
     * Gets the parent for a given tag -- should only be one or none.
     * 
     * @param database the database from which to return the query
     * @param child the tag for which to return a parent 
     * @return the parent or null if no parent (or more than one parent) 
     */
    public static String getTagParent(SQLiteDatabase database, String child) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The parent is read from the tags_children link table, not from the parent column of
        // tags.
        final String sqlSELECT[] = {"0 _id", "tags_name name"};
        final String sqlFROM = "tags_children";
        final String sqlWhere = "children=?";
        final String sqlWhereArgs[] = new String[] { child };
        
        qb.setTables(sqlFROM);
        qb.setDistinct(true);
        final Cursor c = qb.query(database, sqlSELECT, sqlWhere, sqlWhereArgs, null, null, null);
        
        // only should be 1
        String res = null;
        // No row and more than one row both leave res null. Only the second case is logged.
        if( c.getCount() < 1 ) {
            // no parent
        } else if( c.getCount() > 1 ) {
            Log.e("MitaTia","^ DBTAGS: More than one parent for child - " + child);
        } else {
            c.moveToFirst();
            res = DbHelper.getStringFromDb(c, "name");
        }
        
        // Unlike the other methods here, this one closes its own cursor on every branch.
        DbHelper.close(c);
        return res;
    }

}
