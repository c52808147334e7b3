package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * A set of news and social related Db access methods.
 * Results are returned as Cursors.
 *
 */
class DbNewsAndSocial {

	/**
	 * Handler method to query from Db for articles that are featured. This is generally used for the Home section.
	 * 
	 * @param db
	 * @return Cursor based on fetched Articles
	 */
	protected static Cursor getArticlesForHome(final SQLiteDatabase db) {
		// Returns featured articles, newest first, positioned on the first row.
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = {
				"a.id _id",
				"id",
				"author",
				"name",
				"html",
				"brief",
				"shareUrl",
				"modifiedDate",
				"timestamp",
				"author",
				"thumbImageUrl thumbImage",
				"mainImageUrl mainImage" };
		final String sqlTables = "articles a";
		final String sqlWhere = "featured=1";
		final String[] sqlWhereArgs = null;
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		final String sqlOrderBy = "a.timestamp DESC";
		// DISTINCT collapses identical result rows.
		qb.setDistinct(true);
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving, sqlOrderBy);
		c.moveToFirst();

		return c;
	}

	/**
	 * Handler method to query from Db for Articles. It'll fetch all articles if
	 * there is no filter, one article on id, or a filtered resultset if based
	 * on articleGroup
	 * 
	 * @param db
	 * @param id
	 * @param articleGroup
	 * @param featured
	 * @return Cursor based on fetched Articles
	 */
	protected static Cursor getArticles(final SQLiteDatabase db, final Long id,
			final String articleGroup, final boolean featured) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = { 
				"a.id _id",
				"a.id",
				"author",
				"a.name",
				"html",
				"brief",
				"shareUrl",
				"featured",
				"a.modifiedDate",
				"a.timestamp",
				"a.author",
				"a.thumbImageUrl thumbImage",
				"a.mainImageUrl mainImage", 
				"d.articleGroups" };
		// The LEFT OUTER JOIN yields one row per article group, so an article in several groups
		// appears several times unless articleGroup narrows it. Articles with no group still
		// appear, with a null articleGroups.
		final String sqlTables = "articles a LEFT OUTER JOIN articles_articlegroups d ON (a.id = d.articles_id)";
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		// Filter precedence is id, then articleGroup, then featured. Each later one replaces the
		// earlier where clause and arguments.
		if (id != null) {
			sqlWhere = "a.id=?";
			sqlWhereArgs = new String[] { "" + id };
		}
		if (articleGroup != null) {
			sqlWhere = "d.articleGroups=?";
			sqlWhereArgs = new String[] { articleGroup };
		}
		if (featured) {
			sqlWhere = "featured=1";
			sqlWhereArgs = null;
		}
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		// Newest first. featured only orders articles that share a timestamp.
		final String sqlOrderBy = "a.timestamp DESC, featured DESC";
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving, sqlOrderBy);
		c.moveToFirst();

		return c;
	}

	/**
	 * Handler method to query from Db for Articles Group. 
	 * 
	 * @param db
	 * @param name
	 * @return Cursor for the matching article group
	 */
	protected static Cursor getArticlesGroup(final SQLiteDatabase db, final String name) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = { 
				"a.isDashboardFeaturedOnly",
				"a.name" };
		final String sqlTables = "articlegroups a";
		final String sqlWhere = "a.name = ?";
		// String.valueOf turns a null name into "null", so a null bind argument is never passed to
		// the query.
		final String[] sqlWhereArgs = new String[] { String.valueOf(name) };
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving,
						null);

		c.moveToFirst();
		return c;
	}
	
	/**
	 * Handler method to query from Db for Cursor for a given Article
	 * 
	 * @param db
	 * @param name
	 * @return Cursor for the matching article
	 */
	protected static Cursor getArticle(final SQLiteDatabase db, final String name) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = { 
				"a.isDashboardFeaturedOnly",
				"a.name" };
		final String sqlTables = "articles a";
		final String sqlWhere = "name=?";
		// As above, a null name is bound as the text "null".
		final String[] sqlWhereArgs = new String[] { String.valueOf(name) };
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving,
						null);

		c.moveToFirst();
		return c;
	}

}
