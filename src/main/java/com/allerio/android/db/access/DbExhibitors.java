/*
 * Builds the exhibitor-side queries: category trees, distinct category and country lists,
 * exhibitor lists and details, and an exhibitor's visitors. The list queries join exhibitors to
 * their locations, type colour and favourites. The favourites join carries the extra condition
 * from DbMisc.getEventFavCriteriaSQL, and each list query applies a single filter picked from its
 * arguments. Every method returns an open cursor already moved to its first row, which the caller
 * must close.
 */
package com.allerio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

class DbExhibitors extends BaseDb {

    /**
     * categoryType picks the table: 0 categories, 2 productcategories, 4 apprefcategories, 5
     * poicategories. A null parent selects the top-level rows.
     */
    protected static Cursor getChildCategories(SQLiteDatabase db, int categoryType, String parent) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;
        String sqlOrderBy = null;

        // The constant "0 _id" gives every row the same _id, supplying the column that Android
        // cursor adapters expect.
        sqlSelect = new String[] { "0 _id", "name" };
        switch (categoryType) {
        case 0:
            sqlTables = "categories c";
            break;
        case 2:
            sqlTables = "productcategories c";
            break;
        case 4:
            sqlTables = "apprefcategories";
            break;
        case 5:
            sqlTables = "poicategories c";
            break;
        default:
            break;
        }

        sqlWhere = parent == null ? "parent IS NULL" : "parent=?";
        // For types 0, 2 and 5, a category is kept only if some item refers to it or it appears as
        // a parent in the matching _children table. Type 4 gets no such check.
        if (categoryType == 0) //at least one exhibitor with that category
            sqlWhere += " AND (exists(select * from exhibitors_subcategories e where e.subcategories = c.name)"
        				+ " OR exists(select * from categories_children pc where pc.categories_name = c.name))";

        if (categoryType == 2) //at least one product with that category
            sqlWhere += " AND (exists(select * from products_categories p where p.categories = c.name)"
            			+ "OR exists(select * from productcategories_children pc where pc.productcategories_name = c.name))";

        if (categoryType == 5) //at least one poi with that category
            sqlWhere += " AND (exists(select * from poi_categories p where p.categories = c.name)"
                    + "OR exists(select * from poicategories_children pc where pc.poicategories_name = c.name))";

        // The argument array is dropped for a null parent because "parent IS NULL" has no
        // placeholder to bind.
        sqlWhereArgs = new String[] { parent };
        if (parent == null) {
            sqlWhereArgs = null;
        }
        sqlOrderBy = "name " + getStringCollation();
        qb.setDistinct(true);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
        c.moveToFirst();
        return c;
    }

    /**
     * Returns each distinct non-null category value found on exhibitors, sorted
     * case-insensitively.
     */
    protected static Cursor getExhibitorCategories(SQLiteDatabase db) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;
        String sqlOrderBy = null;

        sqlSelect = new String[] { "0 _id", "category" };
        sqlTables = "exhibitors";

        sqlWhere = "category NOT NULL";
        sqlWhereArgs = null;
        sqlOrderBy = "category " + getStringCollation();
        qb.setDistinct(true);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
        c.moveToFirst();
        return c;
    }

    /**
     * entity is used directly as the table name, so this works for any table that has an
     * address_country column.
     */
    protected static Cursor getCountries(SQLiteDatabase db, String entity, boolean unspecified) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;
        String sqlOrderBy = null;

        sqlSelect = new String[] { "0 _id", "address_country" };
        sqlTables = entity;

        sqlWhere = "address_country NOT NULL";
        sqlWhereArgs = null;
        // "0=1" matches nothing, so unspecified yields an empty cursor.
        if (unspecified) {
            sqlWhere = "0=1";
        }
        sqlOrderBy = "address_country " + getStringCollation();
        qb.setDistinct(true);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
        c.moveToFirst();
        return c;
    }

    /*
     It is possible to have a many-to-many relationship between
     exhibitors and locations, hence the locations are grouped per
     exhibitor with GROUP_CONCAT.
     */
    protected static Cursor getExhibitorsPlainList(Context context, SQLiteDatabase db, Long id, String category, boolean unspecified,
            String countries, boolean nullCountries,
            String textSearch, String location, Long sessionId, boolean featuredOnly, boolean favouriteOnly) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;
        String sqlOrderBy = null;
        // Grouping by exhibitor id folds the extra rows produced by several locations into one row
        // per exhibitor.
        String sqlGroupBy = "exhibitors.id";

        // Favourites
        String favouriteCheck = "f.exhibitor IS NOT NULL";

        // GROUP_CONCAT(DISTINCT locations) lists all of an exhibitor's locations separated by
        // commas, for example "A1,B2". The bare locations column holds only one of them per group.
        sqlSelect = new String[] { "GROUP_CONCAT(DISTINCT locations) AS multilocations", "exhibitors.id _id", "exhibitors.id id", "exhibitors.name name",
                "category", "logoUrl",
                getSubStringDeclaration("fullDescription") + "fullDescription",
                "exhibitorType", "featured", "locations", "t.colour colour",
                favouriteCheck + " isFavourite" };

        // The string from DbMisc.getEventFavCriteriaSQL for alias f is added inside the ON clause
        // after the exhibitor match. isFavourite is therefore true only for a favourite row that
        // also meets that condition.
        sqlTables = "exhibitors "
                + "LEFT OUTER JOIN exhibitors_locations ON (exhibitors.id = exhibitors_locations.exhibitors_id) "
                + "LEFT OUTER JOIN exhibitortypes t ON (t.name = exhibitors.exhibitorType) "
                + "LEFT OUTER JOIN favouriteexhibitors f ON (exhibitors.id = f.exhibitor "+DbMisc.getEventFavCriteriaSQL(context, "f") + ")";
        sqlOrderBy = "exhibitors.name " + getStringCollation();

        // Each filter below replaces sqlWhere and its arguments, so only the last one that applies
        // takes effect. From highest precedence down: sessionId, location, textSearch, id,
        // favouriteOnly, featuredOnly, nullCountries, countries, unspecified, category.
        if (category != null) {
            sqlTables += " LEFT OUTER JOIN exhibitors_subcategories d ON (exhibitors.id = d.exhibitors_id)";
            // The category is bound twice so it can match either the main category or any
            // subcategory row.
            sqlWhere = "category=? OR d.subcategories=?";
            sqlWhereArgs = new String[] { category, category };
        }
        if (unspecified) {
            sqlWhere = "category IS NULL";
            sqlWhereArgs = null;
        }
        if (countries != null) {
            sqlWhere = "address_country=?";
            sqlWhereArgs = new String[] { countries };
        }
        if (nullCountries) {
            sqlWhere = "address_country IS NULL";
            sqlWhereArgs = null;
        }
        if (featuredOnly) {
            sqlWhere = "featured=1";
            sqlWhereArgs = null;
        }
        if (favouriteOnly) {
            sqlWhere = favouriteCheck;
            sqlWhereArgs = null;
        }
        if (id != null) {
            sqlWhere = "exhibitors.id=?";
            sqlWhereArgs = new String[] { id.toString() };
        }
        if (textSearch != null) {
            sqlWhere = "exhibitors.name like ? OR exhibitors.fullDescription like ? OR exhibitors_locations.locations like ?";
            // Name and description match anywhere in the text, but locations match only as a
            // prefix. For example, "B1" finds "B12" but not "AB1".
            sqlWhereArgs = new String[] { "%" + textSearch + "%", "%" + textSearch + "%", textSearch + "%" };
        }
        if (location != null) {
            sqlWhere = "exhibitors_locations.locations=?";
            sqlWhereArgs = new String[] { location };
        }
        // Only this filter joins sessions, so the other filters don't get one row per session.
        if(sessionId != null) {
            sqlTables += "LEFT OUTER JOIN sessions_exhibitors c ON (c.exhibitors = exhibitors.id)";
            sqlWhere = "c.sessions_id=?";
            sqlWhereArgs = new String[] { sessionId+""};
        }

        qb.setTables(sqlTables);
        qb.setDistinct(true);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, null, sqlOrderBy);
        c.moveToFirst();
        return c;
    }

    /**
     * Takes the same filters in the same precedence as getExhibitorsPlainList, but with no
     * grouping. An exhibitor in several locations can therefore come back once per distinct set of
     * selected values.
     */
    protected static Cursor getExhibitors(Context context, SQLiteDatabase db, Long id, String category, boolean unspecified,
            String countries, boolean nullCountries,
            String textSearch, String location, Long sessionId, boolean featuredOnly, boolean favouriteOnly) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelectDetail = null;
        String[] sqlSelectSummary = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;
        String sqlOrderBy = null;

        // Favourites
        String favouriteCheck = "f.exhibitor IS NOT NULL";

        sqlSelectDetail = new String[] { "exhibitors.id _id", "exhibitors.id id",
                "exhibitors.name name", "briefDescription",
                "category", "contact_email", "contact_fax", "contact_telephone",
                "contact_www", "contact_blogUrl", "contact_facebook",
                "contact_linkedIn", "contact_telephone2", "contact_twitter",
                "contact_youtubeUrl", "address_address1", "address_address2",
                "address_address3", "address_country", "address_county",
                "address_postCode", "address_town", "exhibitorType",
                "featured", "fullDescription", "locations", "shareUrl", "logoUrl",
                favouriteCheck + " isFavourite" };

        sqlSelectSummary = new String[] { "exhibitors.id _id", "exhibitors.id id",
                "exhibitors.name name", "category", "address_country",
                "exhibitorType",
                getSubStringDeclaration("fullDescription") + "fullDescription",
                "featured", "locations", "shareUrl", "logoUrl", "t.colour colour",
                favouriteCheck + " isFavourite" };

        // Sessions are always joined here so the sessionId filter can use alias c directly.
        sqlTables = "exhibitors "
                + "LEFT OUTER JOIN exhibitors_locations ON (exhibitors.id = exhibitors_locations.exhibitors_id) "
                + "LEFT OUTER JOIN sessions_exhibitors c ON (c.exhibitors = exhibitors.id) "
                + "LEFT OUTER JOIN exhibitortypes t ON (t.name = exhibitors.exhibitorType) "
                + "LEFT OUTER JOIN favouriteexhibitors f ON (exhibitors.id = f.exhibitor "+DbMisc.getEventFavCriteriaSQL(context, "f") + ")";

        if (category != null) {
            sqlTables += " LEFT OUTER JOIN exhibitors_subcategories d ON (exhibitors.id = d.exhibitors_id)";
            sqlWhere = "category=? OR d.subcategories=?";
            sqlWhereArgs = new String[] { category, category };
        }
        if (unspecified) {
            sqlWhere = "category IS NULL";
            sqlWhereArgs = null;
        }
        if (countries != null) {
            sqlWhere = "address_country=?";
            sqlWhereArgs = new String[] { countries };
        }
        if (nullCountries) {
            sqlWhere = "address_country IS NULL";
            sqlWhereArgs = null;
        }
        if (featuredOnly) {
            sqlWhere = "featured=1";
            sqlWhereArgs = null;
        }
        if (favouriteOnly) {
            sqlWhere = favouriteCheck;
            sqlWhereArgs = null;
        }
        if (id != null) {
            sqlWhere = "exhibitors.id=?";
            sqlWhereArgs = new String[] { id.toString() };
        }
        if (textSearch != null) {
            // Here the location part needs an exact match with the trimmed search text, while name
            // and description still match anywhere.
            sqlWhere = "exhibitors.name like ? OR exhibitors.fullDescription like ? OR exhibitors_locations.locations=?";
            sqlWhereArgs = new String[] { "%" + textSearch + "%", "%" + textSearch + "%",
                    textSearch.trim() };
        }
        if (location != null) {
            sqlWhere = "exhibitors_locations.locations=?";
            sqlWhereArgs = new String[] { location };
        }
        if (sessionId != null) {
            sqlWhere = "c.sessions_id=?";
            sqlWhereArgs = new String[] { sessionId + "" };
        }
        sqlOrderBy = "exhibitors.name " + getStringCollation();
        qb.setTables(sqlTables);
        qb.setDistinct(true);

        // A null id selects the summary columns, with the description cut to 150 characters. A
        // given id selects every contact and address column.
        String[] sqlSelect = id == null ? sqlSelectSummary : sqlSelectDetail;
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);
        c.moveToFirst();
        return c;
    }

    /**
     * Returns the distinct visitors values stored for one exhibitor in exhibitors_visitors.
     */
    protected static Cursor getExhibitorVisitors(SQLiteDatabase db, Long id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = null;
        String sqlTables = null;
        String sqlWhere = null;
        String[] sqlWhereArgs = null;

        sqlSelect = new String[] { "visitors" };

        sqlTables = "exhibitors_visitors";

        sqlWhere = "exhibitors_id=?";
        sqlWhereArgs = new String[] { "" + id };

        qb.setDistinct(true);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);
        c.moveToFirst();
        return c;
    }

    /**
     * Fetches the full detail columns and favourite flag for one exhibitor. With no grouping, one
     * row per distinct joined location can come back.
     */
    protected static Cursor getExhibitorDetails(SQLiteDatabase db, long exhibitorId, Context context) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelectDetail;
        String sqlTables;
        String sqlWhere;
        String[] sqlWhereArgs;

        // Favourites
        String favouriteCheck = "f.exhibitor IS NOT NULL";

        sqlSelectDetail = new String[] { "exhibitors.id _id", "exhibitors.id id",
                "exhibitors.name name", "locations",
                "briefDescription",
                "category", "contact_email", "contact_fax", "contact_telephone",
                "contact_www", "contact_blogUrl", "contact_facebook",
                "contact_linkedIn","contact_telephone2", "contact_twitter",
                "contact_youtubeUrl", "address_address1", "address_address2",
                "address_address3", "address_country", "address_county",
                "address_postCode", "address_town", "exhibitorType",
                "featured", "fullDescription", "locations", "shareUrl", "logoUrl",
                favouriteCheck + " isFavourite" };


        sqlTables = "exhibitors "
                + "LEFT OUTER JOIN exhibitors_locations ON (exhibitors.id = exhibitors_locations.exhibitors_id)"
                + "LEFT OUTER JOIN favouriteexhibitors f ON (exhibitors.id = f.exhibitor "+DbMisc.getEventFavCriteriaSQL(context, "f") + ")";


        sqlWhere = "exhibitors.id=?";
        sqlWhereArgs = new String[]{String.valueOf(exhibitorId)};

        qb.setDistinct(true);
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelectDetail, sqlWhere, sqlWhereArgs, null, null, null);
        c.moveToFirst();
        return c;
    }


}
