package com.allerio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * Contains the SQL to access the speaker data from the database. 
 *
 */
class DbSpeakers extends BaseDb {
	
	/**
	 * Gets a single speaker or all speakers.
	 * 
	 * @param context the context in which this query happens (used to get the event id cirteria). 
	 * @param database the database from which to return the query
	 * @param id id of the speaker to get; if not known or multiple required pass in -1
	 * @param searchFilter optional to be passed in to retrieve just the speakers that match the search filter;
	 * if not passed in should be set to null
	 * @param favorite true if this query is to only return favorites (note if set this will ignore the id;
	 * a search filter still takes precedence)
	 * @return Returns the matching speakers
	 */
	protected static Cursor getSpeaker(Context context, SQLiteDatabase database, long id, String searchFilter, boolean favorite) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// In SQLite, NULL || ' ' is NULL, so a missing part drops its trailing space too. For
		// example, firstNames NULL and lastNames 'Smith' give 'Smith', not ' Smith'.
		final String speakerFullNamesSQL = "ifnull(firstNames || ' ', '') || ifnull(lastNames, '') fullNames";
		final String speakerFullTitleNamesSQL = "ifnull(title || ' ', '') || ifnull(firstNames || ' ', '') || ifnull(lastNames, '') fullTitleNames";
		final String sqlSelect[] = {"a.id _id", "a.id", speakerFullNamesSQL, speakerFullTitleNamesSQL, "lastNames", 
				"companyName", "jobTitle", "fullDescription", "contact_email", 
				"contact_fax", "contact_telephone", "contact_www", "contact_blogUrl", "contact_facebook",
				"contact_linkedIn", "contact_telephone2", "contact_twitter", "contact_youtubeUrl",
				"address_address1", "address_address2", "address_address3", "address_country", "address_county",
				"address_postCode", "address_town", "f.speaker is not null isFavourite", "shareUrl", "mugShotUrl"};
		// The favourite criteria sit in the ON clause, not the WHERE clause, so speakers with no
		// favourite row are kept and get f.speaker NULL, which makes isFavourite false.
		final String sqlTables = "speakers a LEFT OUTER JOIN favouritespeakers f ON (a.id = f.speaker " +
			DbMisc.getEventFavCriteriaSQL(context, "f") + ")";
		
		String sqlWhere = "a.id=?";
		String sqlWhereArgs[] = new String[]{ id + "" };
		
		// Only -1 means "no id filter"; any other value, including 0, is matched exactly.
		if( id==-1 ) {
			sqlWhere = null;
			sqlWhereArgs = null;
		}
		
		// This replaces both the clause and its args, so any id filter is dropped.
		if( favorite ) {
			sqlWhere = "f.speaker is not null";
			sqlWhereArgs = null;	// remove ids from query
		}
			
		// This check runs last, so the search filter overrides both the id and the favourite
		// filters.
		if( searchFilter != null ) { 
			sqlWhere = "lastNames like ? OR firstNames like ? OR companyName like ?";
			sqlWhereArgs = new String[]{ "%" + searchFilter +"%", "%" + searchFilter + "%","%" + searchFilter + "%"};
		}
		
		final String orderBy = "lastNames " + getStringCollation();
		qb.setTables(sqlTables);
        final Cursor c = qb.query(database, sqlSelect, sqlWhere, sqlWhereArgs, null, null, orderBy);
        // The cursor is returned already on its first row, and the caller must close it.
        c.moveToFirst();
        
        return c;
	}
	
	/**
	 * Gets all speakers associated with a session/sub session and speaker role defined by the type of speaker
	 * 
	 * @param database the database from which to return the query
	 * @param referringEntityId the id of the session/subsession to which the speakers belong
	 * @param referringEntityType one of two values; "sessions" or "subsessions" depending on which entity the 
	 * referringEntityId is related to
	 * @param speakerRole the relationship between the session/subsession and the speaker (speakers_speakerAt***, keySpeakerAt***,
	 * etc. where *** is 'sessions' or 'subsessions')
	 * @return Returns all speakers associated with the given session/subsession
	 */
	protected static Cursor getSpeakers(SQLiteDatabase database, long referringEntityId, String referringEntityType, String speakerRole) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String fullNamesSQL = "ifnull(firstNames || ' ', '') || ifnull(lastNames, '') fullNames";
		final String fullTitleNamesSQL = "ifnull(title || ' ', '') || ifnull(firstNames || ' ', '') || ifnull(lastNames, '') fullTitleNames";
		final String sqlSELECT[] = {"b.id _id", "b.id", "firstNames", "lastNames", fullNamesSQL, fullTitleNamesSQL, "companyName", "jobTitle", getSubStringDeclaration("fullDescription") + "fullDescription", "mugShotUrl"};
		// The table name is referringEntityType + "_" + speakerRole, and speakerRole also names
		// the join column that holds the speaker id.
		final String sqlFROM = referringEntityType + "_" +speakerRole + " a INNER JOIN speakers b ON (b.id = a." + speakerRole + ")";
		
		String sqlWHERE = null;
		String sqlWhereArgs[] = new String[]{ referringEntityId + "" };
		
		// Any other type leaves both the clause and the args null, so every row of the join is
		// returned.
		if( referringEntityType.equals("sessions") ) {
			sqlWHERE = "sessions_id=?";
		} else if( referringEntityType.equals("subsessions") ) {
			sqlWHERE = "subsessions_id=?";
		} else {
			// nullify
			sqlWhereArgs = null;
		}
		
		final String orderBy = "lastNames " + getStringCollation();
		qb.setTables(sqlFROM);
        final Cursor c = qb.query(database, sqlSELECT, sqlWHERE, sqlWhereArgs, null, null, orderBy);
        c.moveToFirst();
        return c;
	}

}
