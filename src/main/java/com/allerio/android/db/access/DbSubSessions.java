package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class DbSubSessions {
	
	/**
	 * Gets a list of sub sessions associated with the given speaker. 
	 * 
	 * @param database the database from which to return the query
	 * @param speakerId the speaker for which the sub sessions will be returned
	 * @return subsessions related to the speaker
	 */
	protected static Cursor getSubSessionsForKeySpeaker(SQLiteDatabase database, long speakerId) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// A missing agenda item comes back NULL from the outer join and becomes 0, so isFavourite
		// is false.
		final String favCriteria = "(ifnull(f.relatedSubSession, 0) > 0)";
		final String sqlSELECT[] = {"a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from", "a.runningTime_to runningTime_to", "a.fullDescription fullDescription", favCriteria + " isFavourite"};
		final String sqlFROM = " subsessions a LEFT OUTER JOIN speakers_keySpeakerAtSubSessions c ON (c.keySpeakerAtSubSessions = a.id) LEFT OUTER JOIN speakers_speakerAtSubSessions d ON (d.speakerAtSubSessions = a.id) LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSubSession)";
		// Either role is enough: both joins are outer, so a key speaker with no plain speaker row
		// still matches, and the reverse.
		final String sqlWHERE = "c.speakers_id=? OR d.speakers_id=?";
		final String sqlWhereArgs[] =  new String[]{ speakerId + "", speakerId + "" };
		
		// A sub session can join several role or agenda rows. Distinct collapses the duplicates,
		// for example a speaker who holds both roles.
		qb.setDistinct(true);
		qb.setTables(sqlFROM);
        final Cursor c = qb.query(database, sqlSELECT, sqlWHERE, sqlWhereArgs, null, null, null);
        c.moveToFirst();
        return c;
	}
	
	/**
	 * Gets the sub sessions for the session and/or id. The caller should ensure you don't make bad requests such
	 * as asking for a sub session with an id and a session id; if so the session id will be used.
	 * 
	 * @param database the database from which to return the query
	 * @param sessionId used to get all the subsessions for that session (nulled if not required)
	 * @param subSessionId used to get a specific subsession (nulled if not required)
	 * @return the matching subsessions
	 */
	protected static Cursor getSubSessions(SQLiteDatabase database, Long sessionId, Long subSessionId) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// A sub session counts as a favourite when an agenda item refers to it.
		final String favCriteria = "(ifnull(fs.relatedSubSession, 0) > 0)";
		final String sqlSELECT[] = {"a.id _id", "a.id id", "a.name name", "a.briefDescription", "a.fullDescription", "a.addToAgendaMessage addToAgendaMessage", "a.session", "a.priority", "a.runningTime_to runningTime_to", "a.runningTime_from runningTime_from", "a.fullDescription fullDescription", favCriteria + " isFavourite"};
		final String sqlFROM = "subsessions a LEFT OUTER JOIN agendaitems fs ON (a.id = fs.relatedSubSession)";
		
		String sqlWHERE = null;
		String sqlWhereArgs[] = null;
		
		// if both are given, the session id takes precedence
		if( subSessionId != null) {
			sqlWHERE = "a.id=?";
			sqlWhereArgs = new String[]{subSessionId + ""};
		}
		
		// This check runs after the sub session check, so it overwrites that filter. If both ids
		// are null, every sub session is returned.
		if( sessionId != null) {
			sqlWHERE = "a.session=?";
			sqlWhereArgs = new String[]{sessionId + ""};
		}
		
		final String orderBy = "a.priority, a.runningTime_from";
		// Distinct collapses the repeats from several agenda items for one sub session.
		qb.setDistinct(true);
		qb.setTables(sqlFROM);
        final Cursor c = qb.query(database, sqlSELECT, sqlWHERE, sqlWhereArgs, null, null, orderBy);
        c.moveToFirst();
        return c;
	}
}
