package com.allerio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

class DbProducts extends BaseDb {
	
	
	/**
	 * Returns the cursor already moved to the first row; on an empty result it has no current row,
	 * so callers must check the count or position before reading.
	 */
	protected static Cursor getProductImagesUrl(SQLiteDatabase db, Long products_Id) {
		
	    final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final String[] sqlSelect = {"imagesUrl"};
        final String sqlTables = "products_imagesUrl";
		        
        String sqlWhere = "products_id=?";
		String[] sqlWhereArgs = { String.valueOf( products_Id) };

		qb.setTables(sqlTables);
		final Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);

		c.moveToFirst();
		return c;		
	}
	
	
	/**
	 * Searches for products and returns a summary of the results. If an ID is passed, this method will
	 * instead return the full details for a specific product. 
	 * 
	 * @param idFilter				Specific product ID or null.
	 * @param categoryFilter		Only include products in particular category or null.
	 * @param searchFilter			Only include products which match search query (match name and description) or null.
	 * @param exhibitorFilter		Only include products produced by an exhibitor with a specified id or null.
	 * @param favorite				Only show favourite products.
	 */
	protected static Cursor getProducts(Context context, SQLiteDatabase db, Long idFilter, String categoryFilter, String searchFilter, Long exhibitorFilter, boolean favorite) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelectSummary = { "products.id _id", "products.id id", "products.name name", "products.mainImageUrl mainImageUrl", "products.exhibitor exhibitor", "products.fullDescription fullDescription",
										    "exhibitors.name exhibitorName", "f.product IS NOT NULL isFavourite" };
        final String[] sqlSelectDetail = { "products.id _id", "products.id id", "products.name name", "products.contact_email contact_email",
        									"products.contact_fax contact_fax", "products.contact_telephone contact_telephone", "products.contact_www contact_www", "products.contact_blogUrl contact_blogUrl",
        	                                "products.contact_facebook contact_facebook", "products.contact_twitter contact_twitter", "products.contact_twitter contact_twitter", "products.contact_linkedIn contact_linkedIn",
        	                                "products.contact_youtubeUrl contact_youtubeUrl", "products.shareUrl shareUrl", "products.fullDescription fullDescription", "products.mainImageUrl mainImageUrl",
                "products.customField1 customField1", "products.customField2 customField2", "products.customField3 customField3", "products.customField4 customField4", "products.customField5 customField5",
                "products.exhibitor exhibitor", "exhibitors.name exhibitorName", "f.product IS NOT NULL isFavourite" };
        
        // A non-null idFilter switches to the full detail column set; otherwise only summary
        // columns are returned.
        final String[] sqlSelect = idFilter == null ? sqlSelectSummary : sqlSelectDetail;
        
        // The favourite match sits in the ON clause so products that are not favourites still
        // appear, with isFavourite false.
        String sqlTables = "products LEFT OUTER JOIN exhibitors ON (products.exhibitor = exhibitors.id)" +
            			   " LEFT OUTER JOIN favouriteproducts f ON (products.id = f.product " + DbMisc.getEventFavCriteriaSQL(context, "f") + ")";

		String sqlWhere = null;
		String[] sqlWhereArgs = null;

		//If we only want favourites, insert that here
		if (favorite) {
			sqlWhere = "f.product IS NOT NULL";
		}

		if (idFilter != null) {
			sqlWhere = "products.id=?";
			sqlWhereArgs = new String[] { idFilter.toString() };
		}

		if (searchFilter != null) {
			// Matches substrings of the name or description. A % or _ typed in the search also
			// acts as a wildcard.
			sqlWhere = "products.name like ? OR products.fullDescription like ?";
			sqlWhereArgs = new String[] { "%" + searchFilter + "%", "%" + searchFilter + "%" };
		}

		if (categoryFilter != null) {
			sqlWhere = "c.categories=?";
			// A product in several categories joins to several rows; setDistinct below folds them
			// back into one.
			sqlTables += " LEFT OUTER JOIN products_categories c ON (products.id = c.products_id)";
			sqlWhereArgs = new String[] { categoryFilter };
		}

		if (exhibitorFilter != null) {
			sqlWhere = "products.exhibitor=?";
			sqlWhereArgs = new String[] { exhibitorFilter.toString() };
		}

		final String orderBy = "products.name " + getStringCollation();

		qb.setTables(sqlTables);
		// Also removes duplicate rows from the favourites join.
		qb.setDistinct(true);
		final Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, orderBy);

		c.moveToFirst();
		return c;
	}
}
