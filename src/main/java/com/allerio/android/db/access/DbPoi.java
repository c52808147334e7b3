/*
 * Queries points of interest from SQLite and left-joins each one to favouritepoi, so an
 * isFavourite flag shows whether the current namespace, or no namespace, has marked it. getPois
 * serves both list and single-item views by switching between a summary and a detailed column set
 * and folding optional filters into one where clause. getPoiDetails fetches one row by id. Both
 * methods take the namespace condition from DbMisc.getEventFavCriteriaSQL and return cursors moved
 * to the first row, which the caller must close.
 */
package com.allerio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * A set of POI related Db access methods.
 *
 */
class DbPoi extends BaseDb
{

	/**
	 * Handler method to query from Db for POI
	 * 
	 * @param db SQLiteDatabase to fetch data from
	 * @param idFilter identifier for POI to be fetched
	 * @param categoryFilter category for POI to be fetched
	 * @param nullCategory boolean value to make sure that we fetch the 'uncategorized' items
	 * @param searchFilter getting POIs whose name or description contain searchFilter
	 * @param favFilter boolean value in order to fetch only the favourite items
	 * @return A Cursor containing all the POIs based on the input attributes
	 */
	protected static Cursor getPois(Context context, final SQLiteDatabase db, final Long idFilter, final String categoryFilter, final boolean nullCategory, final String countryFilter, final boolean nullCountry, 
			final String searchFilter, final boolean favFilter) {
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final String[] sqlSelectSummary = { "poi.id _id", "poi.id id", "poi.name name",
				"poi.fullDescription fullDescription", 
				"poi.thumbUrl thumbUrl",
				"poi.address_address1",
				"poi.address_address2",
				"poi.address_address3",
				"poi.address_country",
				"poi.address_county",
				"poi.address_postCode",
				"poi.address_town",
				"f.poi IS NOT NULL isFavourite"
			};		
		
		final String[] sqlSelectDetail =
				new String[] { "poi.id _id", "poi.id id", "poi.name name",
						"poi.contact_email contact_email",
						"poi.contact_fax contact_fax",
						"poi.contact_telephone contact_telephone",
						"poi.contact_www contact_www",
						"poi.contact_blogUrl contact_blogUrl",
						"poi.contact_facebook contact_facebook",
						"poi.contact_twitter contact_twitter",
						"poi.contact_twitter contact_twitter",
						"poi.contact_linkedIn contact_linkedIn",
						"poi.contact_youtubeUrl contact_youtubeUrl", "poi.shareUrl shareUrl",
						"poi.fullDescription fullDescription",
						"poi.thumbUrl thumbUrl",
            			"poi.address_address1",
						"poi.address_address2",
						"poi.address_address3",
						"poi.address_country",
						"poi.address_county",
						"poi.address_postCode",
						"poi.address_town", 
						"poi.categories",
						"f.poi IS NOT NULL isFavourite"};
		// A non-null id selects the detail columns, which add contact, share and category fields;
		// otherwise the lighter summary list is used.
		final String[] sqlSelect = (idFilter == null) ? sqlSelectSummary : sqlSelectDetail;
		
		// The namespace test sits inside the ON clause rather than the where clause, so POIs
		// without a matching favourite still appear, with isFavourite 0.
		String sqlTables = "poi LEFT OUTER JOIN favouritepoi f ON (poi.id = f.poi "+DbMisc.getEventFavCriteriaSQL(context, "f")+")";

		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		// Filters apply in order and each later one replaces the earlier where clause, so only the
		// last active filter counts. For example, favFilter plus a searchFilter returns every name
		// match, favourite or not.
		if(favFilter){
			sqlWhere = "f.poi IS NOT NULL";
		}
		if (idFilter != null) {
			sqlWhere = "poi.id=?";
			sqlWhereArgs = new String[] { idFilter.toString() };
		}
		if (searchFilter != null) {
			sqlWhere = "poi.name like ? OR poi.fullDescription like ?";
			sqlWhereArgs = new String[] { "%" + searchFilter + "%", "%" + searchFilter + "%" };
		}
		// This join stays in the FROM clause even if nullCategory or a country filter later
		// replaces the category condition.
		if (categoryFilter != null) {
			sqlTables += " LEFT OUTER JOIN poi_categories c ON (poi.id = c.poi_id)";
			sqlWhere = "c.categories=?";
			sqlWhereArgs = new String[] { categoryFilter };
		}
		// nullCategory replaces any category condition with a test for POIs whose categories value
		// is NULL.
		if (nullCategory) {
			sqlWhere = "categories IS NULL";
			sqlWhereArgs = null;
		}
		
		// Country filters come last, so they override every earlier condition, and nullCountry in
		// turn overrides countryFilter.
		if (countryFilter != null) {
			sqlWhere = "address_country=?";
			sqlWhereArgs = new String[] { countryFilter };
		}
		if (nullCountry) {
			sqlWhere = "address_country IS NULL";
			sqlWhereArgs = null;
		}

		// Names are sorted with the collation supplied by BaseDb.getStringCollation.
		final String sqlOrderBy = "poi.name " + getStringCollation();
		qb.setTables(sqlTables);
		// DISTINCT collapses identical rows that the joins can produce, such as one POI with both
		// a namespaced and an un-namespaced favourite entry.
		qb.setDistinct(true);
		final Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * Returns the POI with poiId, with its contact, address and description columns and the same
	 * namespace-limited isFavourite flag as getPois, with no ORDER BY.
	 */
	public static Cursor getPoiDetails(final SQLiteDatabase db, final long poiId, final Context context)
	{
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelectDetail =
				new String[] { "poi.id _id", "poi.id id", "poi.name name", "contact_email",
						"contact_fax", "contact_telephone", "contact_www", "contact_blogUrl",
						"contact_facebook", "contact_linkedIn", "contact_telephone2",
						"contact_twitter", "contact_youtubeUrl",
						"address_address1", "address_address2",
						"address_address3", "address_country", "address_county", "address_postCode",
						"address_town", "fullDescription", "shareUrl",
						"thumbUrl", "f.poi IS NOT NULL isFavourite" };
		final String sqlTables = "poi  LEFT OUTER JOIN favouritepoi f ON (poi.id = f.poi "+DbMisc.getEventFavCriteriaSQL(context, "f")+")";

		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		sqlWhere = "poi.id=?";
		sqlWhereArgs = new String[] { String.valueOf(poiId) };
		// DISTINCT keeps a single row when the favourite join matches this POI more than once.
		qb.setDistinct(true);
		qb.setTables(sqlTables);
		final Cursor c = qb.query(db, sqlSelectDetail, sqlWhere, sqlWhereArgs, null, null, null);
		c.moveToFirst();
		return c;
	}
}
