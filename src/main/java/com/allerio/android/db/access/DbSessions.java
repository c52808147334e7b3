/*
 * Builds read-only SQLite queries over sessions, session categories, event days, tracks, schedule
 * items and meetings, mostly with SQLiteQueryBuilder. Every cursor-returning method moves its
 * cursor to the first row before handing it back. getSessionCalendarLimits instead reads one row,
 * closes its cursor and returns two strings. When a track or favourite view is wanted, session
 * rows are merged with the user's meetings through a UNION built as raw SQL, so the selection
 * arguments must be repeated once per half. Session halves go through the inherited
 * appendPermissionsCheck, while the meetings and schedule-item halves reuse the unchecked where
 * clause.
 */
package com.allerio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class DbSessions extends BaseDb {

	/**
	 * Every row carries the constant _id 0, so _id cannot identify a row, and DISTINCT collapses
	 * repeated root category names into one row.
	 */
	protected static Cursor getSessionCategoryParents(SQLiteDatabase db) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "sessioncategories.name name" };
		String sqlTables = "sessioncategories";
		String sqlWhere = "isRootParent=?";
		String[] sqlWhereArgs = { "1" };
		// Sorting uses the collation clause that getStringCollation supplies, appended after the
		// column name.
		String orderBy = "sessioncategories.name " + getStringCollation();

		qb.setTables(sqlTables);
		qb.setDistinct(true);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, orderBy);
		// moveToFirst returns false on an empty result, so callers must check the count before
		// reading columns.
		c.moveToFirst();
		return c;
	}

	/**
	 * Returns only non-root categories whose parent column equals parentName, with the same
	 * constant _id and collation as the parents query.
	 */
	protected static Cursor getSessionCategoryChildren(SQLiteDatabase db, String parentName) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "sessioncategories.name name" };
		String sqlTables = "sessioncategories";
		String sqlWhere = "isRootParent=? AND parent=?";
		String[] sqlWhereArgs = { "0", parentName };
		String orderBy = "sessioncategories.name " + getStringCollation();

		qb.setTables(sqlTables);
		qb.setDistinct(true);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, orderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * Lists event days by start time. The favourite criteria sit inside the ON clauses, so an
	 * agenda item that fails them yields NULL columns rather than dropping the day.
	 */
	protected static Cursor getDays(Context context, SQLiteDatabase db, boolean favourite) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "a.name name", "a.runningTime_from runningTime_from" };
		String sqlTables = "eventdays a LEFT OUTER JOIN sessions b ON (a.name = b.eventDay)"
				+ " LEFT OUTER JOIN subsessions c ON (b.id = c.session)" + " LEFT OUTER JOIN agendaitems f ON (b.id = f.relatedSession "
				+ DbMisc.getEventFavCriteriaSQL(context, "f") + ")" + " LEFT OUTER JOIN agendaitems fs ON (c.id = fs.relatedSubSession "
				+ DbMisc.getEventFavCriteriaSQL(context, "fs") + ")" + " LEFT OUTER JOIN meetings m ON (a.name = m.eventDay)";
		String orderBy = "a.runningTime_from";
		String groupBy = null;
		String having = null;
		if (favourite) {
			groupBy = "a.name, a.runningTime_from";
			// max over only NULLs is NULL and fails the test, so a day is kept only if some join
			// matched. For example, a day whose only link is a meeting with id 5 gives
			// max(m.id)=5, which is greater than 0, so the day is kept.
			having = "(max(f.relatedSession)>0 OR max(fs.relatedSubSession)>0 OR max(m.id)>0)";
		}
		String sqlWhere = null;

		qb.setDistinct(true);
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, groupBy, having, orderBy);
		c.moveToFirst();
		return c;

	}

	/**
	 * Used by getSchedule if a category filter is specified
	 */
	private static Cursor getCategoryFilteredSchedule(final Context context, SQLiteDatabase db, final String day, ArrayList<String> categoryFilter) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Sums the linked session and subsession ids across the joined rows, with ifnull turning
		// "no match" into 0. A session with no favourite agenda items gives 0+0>0, which is false
		// (0); any matching item makes it 1.
		String favColumn = "(ifnull(sum(f.relatedSession), 0) + ifnull(sum(fs.relatedSubSession), 0) > 0)";
		String[] sqlSelect = { "a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from", "a.runningTime_to runningTime_to", "track",
				"location", "colour", favColumn + " isFavourite" };
		String sqlTables = "sessions a LEFT OUTER JOIN tracks b ON (a.track = b.name)" + " LEFT OUTER JOIN subsessions c ON (a.id = c.session)"
				+ " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession " + DbMisc.getEventFavCriteriaSQL(context, "f") + ")"
				+ " LEFT OUTER JOIN agendaitems fs ON (c.id = fs.relatedSubSession " + DbMisc.getEventFavCriteriaSQL(context, "fs") + ")";
		// Grouping on the session columns collapses the rows multiplied by the subsession and
		// agenda joins into one row per session, so the sums above act per session.
		String sqlGroupby = "a.id, a.id, a.name, a.runningTime_from, a.runningTime_to, track, location, colour";
		String sqlHaving = null;
		String sqlWhere = "a.eventDay=?";
		ArrayList<String> argsList = new ArrayList<String>();
		argsList.add(day);

		// Each new group header gets its own category join (AND'ed), entries within a group are OR'ed
		String lastGroupHeader = "";
		String tmpWhere = "(";
		int catIndex = 0;
		// Each entry is "header%%value", and entries that do not split into exactly two parts are
		// skipped. Grouping only compares against the previous entry, so entries must arrive
		// sorted by header, and a header seen again later gets a fresh join. For
		// ["Topic%%AI","Topic%%Web","Level%%Beginner"], the joins cat0 and cat1 are added and the
		// clause becomes (cat0.categories=? OR cat0.categories=?) AND (cat1.categories=?), with
		// args day, AI, Web, Beginner.
		for (String s : categoryFilter) {
			String[] filterRow = s.split("%%");
			if (filterRow.length == 2) {
				String thisGroupHeader = filterRow[0];
				if (!lastGroupHeader.equals(thisGroupHeader)) {
					// The first valid entry uses index 0. Every later header increments the index
					// before its join, so each header gets its own alias.
					if (tmpWhere.equals("(")) {
						sqlTables += (" LEFT OUTER JOIN sessions_categories cat" + catIndex + " ON (a.id = cat" + catIndex + ".sessions_id)");
						tmpWhere = tmpWhere + "cat" + catIndex + ".categories=?";
					} else {
						catIndex++;
						sqlTables += (" LEFT OUTER JOIN sessions_categories cat" + catIndex + " ON (a.id = cat" + catIndex + ".sessions_id)");
						tmpWhere = tmpWhere + ") AND (cat" + catIndex + ".categories=?";
					}
				} else if (lastGroupHeader.equals(thisGroupHeader))
					tmpWhere = tmpWhere + " OR cat" + catIndex + ".categories=?";

				// Arguments are appended in the same order as the placeholders, after the day
				// argument added earlier.
				argsList.add(filterRow[1]);
				lastGroupHeader = thisGroupHeader;
			}
		}
		// With no valid entries, the category clause is dropped and only the day filter remains.
		// Otherwise the still-open last group is closed here.
		if (!tmpWhere.equals("("))
			sqlWhere += (" AND " + tmpWhere + ")");
		sqlWhere = appendPermissionsCheck(sqlWhere, context);
		String[] sqlWhereArgs = new String[argsList.size()];
		argsList.toArray(sqlWhereArgs);
		String orderBy = "a.runningTime_from";

		qb.setTables(sqlTables);

		// No favourite HAVING is applied on this path; isFavourite is only reported.
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupby, sqlHaving, orderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * Filters are chosen in this precedence: day plus track, then day alone (where a category
	 * filter diverts to getCategoryFilteredSchedule), then track alone, then search. The branch
	 * that builds the query is picked separately below.
	 */
	protected static Cursor getSchedule(final Context context, SQLiteDatabase db, final String day, final String track, final String searchFilter,
			boolean favourite, ArrayList<String> categoryFilter) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String favColumn = "(ifnull(sum(f.relatedSession), 0) + ifnull(sum(fs.relatedSubSession), 0) > 0)";
		String[] sqlSelect = { "a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from", "a.runningTime_to runningTime_to",
				"a.fullDescription fullDescription", "track", "location", "colour", favColumn + " isFavourite", "permissionGroup" };

		// buildUnionSubQuery emits a union column as written only if the exact same string is in
		// this set; otherwise it emits NULL AS that column. The set is therefore edited before
		// each half so the halves line up column for column.
		Set<String> colsPresent = new HashSet<String>();
		colsPresent.add("a.id _id");
		colsPresent.add("a.id id");
		colsPresent.add("a.name name");
		colsPresent.add("a.runningTime_from runningTime_from");
		colsPresent.add("a.runningTime_to runningTime_to");
		colsPresent.add("a.fullDescription fullDescription");
		colsPresent.add("track");
		colsPresent.add("location");
		colsPresent.add("colour");
		colsPresent.add("permissionGroup");
		colsPresent.add(favColumn + " isFavourite");

		String sqlTables = "sessions a LEFT OUTER JOIN tracks b ON (a.track = b.name)" + " LEFT OUTER JOIN subsessions c ON (a.id = c.session)"
				+ " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession " + DbMisc.getEventFavCriteriaSQL(context, "f") + ")"
				+ " LEFT OUTER JOIN agendaitems fs ON (c.id = fs.relatedSubSession " + DbMisc.getEventFavCriteriaSQL(context, "fs") + ")";
		String sqlWhere = null;
		String sqlGroupby = "a.id, a.id, a.name, a.runningTime_from, a.runningTime_to, track, location, colour";
		String sqlHaving = null;
		String[] sqlWhereArgs = null;

		if (day != null && track != null) {
			sqlWhere = "(a.eventDay=? AND track=?)";
			sqlWhereArgs = new String[] { day, track };
		} else if (day != null) {
			// A category filter is only honoured when a day is given without a track. It replaces
			// the favourite filter of this method.
			if (categoryFilter != null && categoryFilter.size() > 0) {
				return getCategoryFilteredSchedule(context, db, day, categoryFilter);
			} else {
				sqlWhere = "(a.eventDay=?)";
				sqlWhereArgs = new String[] { day };
			}
		} else if (track != null) {
			sqlWhere = "(track=?)";
			sqlWhereArgs = new String[] { track };
		} else if (searchFilter != null) {
			sqlWhere = "(a.name like ? OR a.fullDescription like ? OR location like ?)";
			// Name and description match anywhere in the text, but location matches only as a
			// prefix. With searchFilter "hall", "Hall B" matches because SQLite LIKE ignores ASCII
			// case, but "Main hall" does not.
			sqlWhereArgs = new String[] { '%' + searchFilter + '%', '%' + searchFilter + '%', searchFilter + '%' };
		}

		// Keeps only sessions whose aggregated favourite flag is 1. It applies only to the session
		// half, because the meetings half passes no HAVING.
		if (favourite)
			sqlHaving = favColumn + " =1";
		String orderBy = "a.runningTime_from";
		qb.setTables(sqlTables);

		String sqlWherePermissions = appendPermissionsCheck(sqlWhere, context);

		Cursor c;
		// The search branch runs whenever searchFilter is set, using whichever where clause the
		// chain above produced. It never adds meetings.
		if (searchFilter != null)
			// Search
			c = qb.query(db, sqlSelect, sqlWherePermissions, sqlWhereArgs, sqlGroupby, sqlHaving, orderBy);
		else if (track != null || favourite) {
			// Specific Track or just favourites, together with the user's meetings
			String u1 = qb.buildUnionSubQuery("source_table", sqlSelect, colsPresent, 0, "TEXT", sqlWherePermissions, sqlWhereArgs, sqlGroupby,
					sqlHaving);

			// Meetings appear under a fixed track label and colour, and are always marked as
			// favourites.
			String meetingColourCol = "'#000000' colour";
			String meetingTrackCol = "'My Meetings' track";
			String[] sqlSelectMeetings = { "a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from",
					"a.runningTime_to runningTime_to", "a.fullDescription fullDescription", meetingTrackCol, "location", meetingColourCol,
					"1 isFavourite", "permissionGroup" };
			sqlTables = "meetings a";
			// Meeting rows provide the constant track, colour and favourite expressions. Because
			// permissionGroup is no longer in the set, the meetings half emits it as NULL.
			colsPresent.remove("track");
			colsPresent.remove("colour");
			colsPresent.remove(favColumn + " isFavourite");
			colsPresent.remove("permissionGroup");
			colsPresent.remove("fullDescription");
			colsPresent.add(meetingTrackCol);
			colsPresent.add(meetingColourCol);
			colsPresent.add("1 isFavourite");
			qb.setTables(sqlTables);
			// This half uses the unchecked where clause and no grouping, so every meeting matching
			// the day or track is included regardless of favourites.
			String u2 = qb.buildUnionSubQuery("source_table", sqlSelectMeetings, colsPresent, 0, "TEXT", sqlWhere, sqlWhereArgs, null, null);

			String u[] = new String[2];
			u[0] = u1;
			u[1] = u2;
			String q = qb.buildUnionQuery(u, orderBy, null);

			// rawQuery binds arguments positionally across the whole union, so each half's
			// placeholders need their own copy. For day "Mon" and track "T1" the array is {Mon,
			// T1, Mon, T1}; for a track alone it is {T1, T1}.
			if (track != null)
				sqlWhereArgs = (day != null) ? new String[] { day, track, day, track } : new String[] { track, track };
			else
				sqlWhereArgs = (day != null) ? new String[] { day, day } : null;

			c = db.rawQuery(q, sqlWhereArgs);
		} else {
			// Main Schedule/Agenda
			String u1 = qb.buildUnionSubQuery("source_table", new String[] { "a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from",
					"a.runningTime_to runningTime_to", "track", "location", "colour", favColumn + " isFavourite", "type" }, colsPresent, 0, "TEXT",
					sqlWherePermissions, sqlWhereArgs, sqlGroupby, sqlHaving);

			// In the schedule-item half, track, colour and isFavourite are not in the set, so they
			// come out as NULL. Only this half supplies type; the sessions half above emitted NULL
			// AS type.
			sqlSelect = new String[] { "a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from", "a.runningTime_to runningTime_to",
					"track", "location", "colour", "isFavourite", "type" };
			sqlTables = "scheduleitems a";
			colsPresent.remove("track");
			colsPresent.remove("colour");
			colsPresent.remove("isFavourite");
			colsPresent.add("type");
			qb.setTables(sqlTables);
			String u2 = qb.buildUnionSubQuery("source_table", sqlSelect, colsPresent, 0, "TEXT", sqlWhere, sqlWhereArgs, null, null);

			String u[] = new String[2];
			u[0] = u1;
			u[1] = u2;
			String q = qb.buildUnionQuery(u, orderBy, null);

			// The day argument is repeated once per union half. With no day there are no
			// placeholders at all.
			sqlWhereArgs = (day != null) ? new String[] { day, day } : null;

			c = db.rawQuery(q, sqlWhereArgs);
		}

		c.moveToFirst();
		return c;
	}

	/**
	 * Reads a single session with its track details. Here isFavourite is true for any linked
	 * agenda item, without the event favourite criteria, and no permission check is added.
	 * DISTINCT collapses the duplicate rows produced by several agenda items.
	 */
	protected static Cursor getSession(SQLiteDatabase db, long id) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String favColumn = "(ifnull(f.relatedSession, 0) > 0)";
		String[] sqlSelect = { "a.id id", "a.name name", "a.runningTime_from runningTime_from", "a.runningTime_to runningTime_to", "track", "location",
				"colour", "a.fullDescription fullDescription", "a.addToAgendaMessage addToAgendaMessage", "leadChair", "shareUrl", "permissionGroup",
				favColumn + " isFavourite" };
		String sqlTables = "sessions a LEFT OUTER JOIN tracks b ON (a.track = b.name) LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)";
		String sqlWhere = "a.id=?";
		String[] sqlWhereArgs = new String[] { id + "" };

		qb.setDistinct(true);
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * TIME() drops the date part, so the result is the earliest start time of day and the latest
	 * end time across all rows.
	 */
	protected static String[] getSessionCalendarLimits(SQLiteDatabase db, boolean withMeetings) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String sqlTables, sqlSelect[];
		
		if(withMeetings) {
			// The two tables are cross-joined, so if either table is empty there are no rows and
			// both values come back null. The two-argument MIN and MAX also return null whenever
			// either aggregate is null.
			sqlSelect = new String[] { "MIN(MIN(TIME(a.runningTime_from)), MIN(TIME(b.runningTime_from))) start", "MAX(MAX(TIME(a.runningTime_to)), MAX(TIME(b.runningTime_to))) finish" };
			sqlTables = "sessions a, meetings b";
		} else {
			sqlSelect = new String[] { "MIN(TIME(runningTime_from)) start", "MAX(TIME(runningTime_to)) finish" };
			sqlTables = "sessions";
		}

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
		c.moveToFirst();

		// getColumnIndexOrThrow fails loudly if the aliases change. The cursor is closed here
		// because only its two strings leave the method.
		String start = c.getString(c.getColumnIndexOrThrow("start"));
		String finish = c.getString(c.getColumnIndexOrThrow("finish"));
		c.close();
		return new String[] { start, finish };
	}

	/**
	 * Returns the sessions linked to one exhibitor, ordered by start time. The permission check is
	 * built with a null context.
	 */
	protected static Cursor getSessionsForExhibitor(SQLiteDatabase db, long exhibitorId) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String favColumn = "(ifnull(f.relatedSession, 0) > 0)";
		String[] sqlSelect = { "a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from", "a.runningTime_to runningTime_to", "track",
				"location", "colour", "a.fullDescription fullDescription", "leadChair", "shareUrl", favColumn + " isFavourite" };
		String sqlTables = " sessions a LEFT OUTER JOIN exhibitors_sessions c ON (c.sessions = a.id)"
				+ " LEFT OUTER JOIN tracks b ON (a.track = b.name) LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)";
		String sqlWhere = "c.exhibitors_id=?";
		String[] sqlWhereArgs = new String[] { exhibitorId + "" };
		String sqlOrder = "a.runningTime_from";

		sqlWhere = appendPermissionsCheck(sqlWhere, null);

		qb.setDistinct(true);
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, sqlOrder);
		c.moveToFirst();
		return c;
	}

	/**
	 * Matches a speaker in any of four roles. DISTINCT removes the duplicates created when the
	 * same speaker holds several roles in one session. No ordering is applied.
	 */
	protected static Cursor getSessionsForKeySpeaker(SQLiteDatabase db, long speakerId) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String favColumn = "(ifnull(f.relatedSession, 0) > 0)";
		String[] sqlSelect = { "a.id _id", "a.id id", "a.name name", "a.runningTime_from runningTime_from", "a.runningTime_to runningTime_to", "track",
				"location", "colour", "a.fullDescription fullDescription", "leadChair", "shareUrl", favColumn + " isFavourite" };
		String sqlTables = " sessions a LEFT OUTER JOIN speakers_keySpeakerAtSessions c ON (c.keySpeakerAtSessions = a.id)"
				+ " LEFT OUTER JOIN speakers_speakerAtSessions d ON (d.speakerAtSessions = a.id)"
				+ " LEFT OUTER JOIN speakers_leadChairAtSessions e ON (e.leadChairAtSessions = a.id)"
				+ " LEFT OUTER JOIN speakers_coChairAtSessions g ON (g.coChairAtSessions = a.id)"
				+ " LEFT OUTER JOIN tracks b ON (a.track = b.name) LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)";
		String sqlWhere = "(c.speakers_id=? OR d.speakers_id=? OR e.speakers_id=? OR g.speakers_id=?)";
		String[] sqlWhereArgs = new String[] { speakerId + "", speakerId + "", speakerId + "", speakerId + "" };

		sqlWhere = appendPermissionsCheck(sqlWhere, null);

		qb.setDistinct(true);
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);
		c.moveToFirst();
		return c;

	}

	/**
	 * Returns one row per distinct track with its colour and priority, optionally limited to one
	 * day. In favourite mode it keeps only tracks with a favourited session and adds a synthetic
	 * meetings track.
	 */
	protected static Cursor getTracks(SQLiteDatabase db, String day, boolean favourite) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "track", "colour", "priority" };
		Set<String> colsPresent = new HashSet<String>();
		colsPresent.add("0 _id");
		colsPresent.add("track");
		colsPresent.add("colour");
		colsPresent.add("priority");
		String sqlTables = "sessions a LEFT OUTER JOIN tracks b ON (a.track = b.name) LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)";
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		if (day != null) {
			sqlWhere = "a.eventDay=?";
			sqlWhereArgs = new String[] { day };
		}
		String groupBy = null;
		String having = null;
		if (favourite) {
			groupBy = "track, colour, priority";
			// A track survives only if at least one joined agenda item links to one of its
			// sessions; a max over only NULLs fails the test.
			having = "(max(f.relatedSession)>0)";
		}
		String orderBy = "priority";
		Cursor c;

		// Return for main list
		String sqlWhereWithPermissionGroups = appendPermissionsCheck(sqlWhere, null);

		qb.setDistinct(true);
		qb.setTables(sqlTables);
		if (!favourite)
			c = qb.query(db, sqlSelect, sqlWhereWithPermissionGroups, sqlWhereArgs, groupBy, having, orderBy);
		else {
			String u1 = qb.buildUnionSubQuery("source_table", sqlSelect, colsPresent, 0, "TEXT", sqlWhereWithPermissionGroups, sqlWhereArgs, groupBy,
					having);

			// Because DISTINCT is still set on the builder, this half yields at most one "My
			// Meetings" row, and only when some meeting matches the day. Its priority of 100
			// places it by that value in the priority ordering.
			sqlSelect = new String[] { "0 _id", "'My Meetings' track", "'#000000' colour", "100 priority" };
			sqlTables = "meetings a";
			colsPresent.remove("track");
			colsPresent.remove("colour");
			colsPresent.remove("priority");
			colsPresent.remove("permissionGroup");
			colsPresent.add("'My Meetings' track");
			colsPresent.add("'#000000' colour");
			colsPresent.add("100 priority");
			qb.setTables(sqlTables);
			String u2 = qb.buildUnionSubQuery("source_table", sqlSelect, colsPresent, 0, "TEXT", sqlWhere, sqlWhereArgs, null, null);

			String u[] = new String[2];
			u[0] = u1;
			u[1] = u2;
			String q = qb.buildUnionQuery(u, orderBy, null);

			// The day argument is duplicated for the two halves, mirroring the schedule union.
			sqlWhereArgs = (day != null) ? new String[] { day, day } : null;

			c = db.rawQuery(q, sqlWhereArgs);
		}

		c.moveToFirst();
		return c;
	}
}
