/*
 * Builds read-only SQLite queries over the apprefs table with SQLiteQueryBuilder and returns the
 * cursors already moved to their first row. getAppRefs folds several optional filters into a
 * single where clause, while getAppRef looks rows up by their app column. Both select the same
 * column list, so callers can read either cursor the same way. Neither method closes its cursor,
 * so the caller must.
 */
package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * A set of multiEvent related Db access methods.
 * Results are returned as Cursors.
 *
 */
class DbMultiEvent {
	protected static Cursor getAppRefs(final SQLiteDatabase db,
			final Long appIdFilter, final String categoryFilter,
			final String searchFilter, final boolean upcomingOnly,
			final boolean featuredOnly, final boolean nonFeaturedOnly) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Aliasing id as _id gives the cursor the _id column that Android cursor adapters expect.
		final String[] sqlSelect =
				new String[] { "id _id", "id", "name", "iconUrl", "strapLine", "eventLocation",
						"eventStartDate", "eventEndDate", "app", "isAvailable",
						"isFeatured", "isUsingHoldingPage", "holdingPageHTML" };
		String sqlTables = "apprefs";
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		// Later filters replace the where clause of earlier ones
		if (categoryFilter != null) {
			// The join stays in place even when a later filter replaces the category condition, so
			// an app can appear once per joined category row.
			sqlTables =
					sqlTables
							+ " LEFT OUTER JOIN apprefs_categories c ON (apprefs.id = c.apprefs_id)";
			sqlWhere = "c.categories=?";
			sqlWhereArgs = new String[] { categoryFilter };
		}

		if (searchFilter != null) {
			sqlWhere = "name like ? OR strapLine like ? OR eventLocation like ?";
			sqlWhereArgs = new String[] { "%" + searchFilter + "%", "%" + searchFilter + "%",
					"%" + searchFilter + "%" };
		}
		if (appIdFilter != null) {
			sqlWhere = "app=?";
			sqlWhereArgs = new String[] { "" + appIdFilter };
		}
		// With an app id, featured filtering excludes that app instead of selecting it; for
		// example appIdFilter 5 gives isFeatured = 1 AND app != 5.
		if (featuredOnly) {
			if (appIdFilter != null) {
				sqlWhere = "isFeatured = 1 AND app != ?";
				sqlWhereArgs = new String[] { "" + appIdFilter };
			} else {
				sqlWhere = "isFeatured = 1";
				sqlWhereArgs = null;
			}
		}
		// This check runs after featuredOnly, so if both flags are set the non-featured clause
		// wins.
		if (nonFeaturedOnly) {
			if (appIdFilter != null) {
				sqlWhere = "isFeatured != 1 AND app != ?";
				sqlWhereArgs = new String[] { "" + appIdFilter };
			} else {
				sqlWhere = "isFeatured != 1";
				sqlWhereArgs = null;
			}
		}
		String sqlGroupBy = null;
		String sqlHaving = null;
		String sqlOrderBy = null;
		final String sortField = "eventStartDate";
		// upcomingOnly drops every earlier filter and keeps only apps whose end date is today or
		// later, using SQLite date('now') in UTC.
		if (upcomingOnly) {
			sqlOrderBy = sortField;
			sqlWhere = "date(eventEndDate) >= date('now')";
			sqlWhereArgs = null;
		} else {
			sqlOrderBy = sortField; // TODO: for latest first do this DESC
		}
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving, sqlOrderBy);
		// On an empty result moveToFirst returns false, and the cursor is still returned with a
		// count of zero.
		c.moveToFirst();
		return c;
	}
	
	protected static Cursor getAppRef(final SQLiteDatabase db, final Long appIdFilter) 
	{
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect =
				new String[] { "id _id", "id", "name", "iconUrl", "strapLine", "eventLocation",
						"eventStartDate", "eventEndDate", "app", "isAvailable",
						"isFeatured", "isUsingHoldingPage", "holdingPageHTML" };
		final String sqlTables = "apprefs";
		final String sqlWhere = "app=?";
		final String[] sqlWhereArgs = new String[] { "" + appIdFilter };
		final String sqlOrderBy = "name";
		
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
		c.moveToFirst();
		return c;
	}

}
