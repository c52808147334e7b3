package com.allerio.android.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.allerio.android.net.LoginManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ScheduleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A set of networking related Db access methods.
 * Results are returned as Cursors.
 * 
 */
class DbNetworking {

	/**
	 * Column list shared by every message query. The "id _id" alias supplies the _id column that
	 * CursorAdapter needs.
	 */
	private static final String[] sMessageFields = {
			"id _id",
			"id",
			"author",
			"subject",
			"body",
			"timestamp",
			"link",
			"type",
			// for meeting requests:
			"meetingTime",
			"meetingRequestStatus",
			"fromVisitor",
			"createdDate",
			"recipient",
			"meetingLocation",
			"noChildren",
			"isRead",
			"modifiedDate" };

	/**
	 * Handler method to query from Db for Inbox messages
	 * 
	 * @param db
	 * @param id visitor the messages were sent to
	 * @return Cursor based on fetched Messages
	 */
	protected static Cursor getInboxMessages(final SQLiteDatabase db, final Long id) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = sMessageFields;
		final String sqlTables = "messages";
		final String sqlWhere = "toVisitor" + "=?";
		final String[] sqlWhereArgs = new String[] { "" + id };
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		final String sqlOrderBy = "timestamp DESC";
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving,
						sqlOrderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * Return the timestamp of the latest message in the DB. Used to sync with
	 * server.
	 * 
	 * The timestamp is incremented by one second here so that new syncs
	 * don't match the latest message synced.
	 * 
	 * @param db
	 * @return the timestamp, or null if there are no messages
	 */
	protected static String getLatestMessageTimestamp(final SQLiteDatabase db) {
		String timestamp = null, columnName = "modifiedDate";
		final String startTimeDefault = "createdDate";

		// With no id or type filter this returns every message, sorted by modifiedDate descending.
		// The first row is therefore the latest change.
		final Cursor messageCursor = getMessages(db, null, null, columnName);
		// An empty table leaves timestamp null, and null is returned.
		if (messageCursor.getCount() > 0) {

			// getMessages has already moved to the first row, so no explicit move is needed here.
			timestamp =
					ScheduleUtils.doFormat(ScheduleUtils.jsonFormat,
							messageCursor.getString(messageCursor.getColumnIndexOrThrow(columnName)));

			// fall back on creation time
			if (timestamp == null || "".equals(timestamp)) {
				columnName = startTimeDefault;
				timestamp =
						ScheduleUtils.doFormat(ScheduleUtils.jsonFormat,
								messageCursor.getString(messageCursor.getColumnIndexOrThrow(columnName)));
			}
		}

		// Closed before parsing because only the formatted string is needed from here on.
		messageCursor.close();
        
        // If we have a timestamp
        if(timestamp!=null)
        {
            // The pattern has a literal 'Z' and no timezone is set. Parse and format both use the
            // default zone, so the digits round-trip unchanged apart from the added second. For
            // example, ...T10:15:59Z becomes ...T10:16:00Z, and 23:59:59Z rolls over to 00:00:00Z
            // on the next day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        
            try
            {
                // Add 1sec to the timestamp
                Calendar cal = Calendar.getInstance();
                cal.setTime( sdf.parse(timestamp) );
                cal.add(Calendar.SECOND, 1);
                
                // Write it back out
                timestamp = sdf.format(cal.getTime());
            }
            catch (ParseException e)
            {
				// If parsing fails, the timestamp is returned without the extra second.
				Log.e("MitaTia",
						"^ NET: getLatestMessageTimestamp() TimeStamp increment fail");
            	e.printStackTrace();
            }
        }

		return timestamp;
	}

	protected static Cursor getMeetings(final SQLiteDatabase db, final Long id) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect =
				new String[] { "id _id", "id", "name", "fullDescription", "location", "runningTime_from",
						"visitorNames", "isDeletable" };
		// The join yields one row per visitor name, so a single meeting can appear on several
		// rows.
		final String sqlTables =
				"meetings a LEFT OUTER JOIN meetings_visitorNames b ON (a.id = b.meetings_id)";
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		if (id != null) {
			sqlWhere = "id=?";
			sqlWhereArgs = new String[] { "" + id };
		}
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		final String sqlOrderBy = null;
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving,
						sqlOrderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * Handler method to query from Db for Dashboard messages
	 * 
	 * @param db
	 * @return Cursor based on fetched Messages
	 */
	protected static Cursor getMessagesForDashboard(final SQLiteDatabase db) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = sMessageFields;
		final String sqlTables = "messages";
		// Only message types 1 and 2 appear on the dashboard.
		final String sqlWhere = "type=? OR type=?";
		final String[] sqlWhereArgs = new String[] { "1", "2" };
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		final String sqlOrderBy = "timestamp DESC";
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving,
						sqlOrderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * Handler method to query from Db for Messages. It'll fetch all messages if
	 * there is no filter, one message on id, or a filtered resultset based
	 * on type
	 * 
	 * @param db
	 * @param id
	 * @param type
	 * @param columnSort column to sort descending by
	 * @return Cursor based on fetched Messages
	 */
	protected static Cursor getMessages(final SQLiteDatabase db, final Long id, final Integer type,
			final String columnSort) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final String[] sqlSelect = sMessageFields;
		final String sqlTables = "messages";
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
		if (type != null) {
			sqlWhere = "type=?";
			sqlWhereArgs = new String[] { "" + type };
		}
		// When both id and type are given, id wins and the type filter is dropped.
		if (id != null) {
			sqlWhere = "id=?";
			sqlWhereArgs = new String[] { "" + id };
		}
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		// Always descending. columnSort is used as given, so it must be a column name.
		final String sqlOrderBy = columnSort + " DESC";
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving,
						sqlOrderBy);
		c.moveToFirst();
		return c;
	}

	/**
	 * Handler method to query from Db for Sent Message
	 * 
	 * @param db
	 * @param id visitor the messages were sent from
	 * @return Cursor based on fetched Messages
	 */
	protected static Cursor getSentMessages(final SQLiteDatabase db, final Long id) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = sMessageFields;
		final String sqlTables = "messages";
		// Sent messages exclude type 4.
		final String sqlWhere = "fromVisitor" + "=? AND type!=?";
		final String[] sqlWhereArgs = new String[] { "" + id, "4" };
		final String sqlGroupBy = null;
		final String sqlHaving = null;
		final String sqlOrderBy = "timestamp DESC";
		qb.setTables(sqlTables);
		final Cursor c =
				qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, sqlGroupBy, sqlHaving,
						sqlOrderBy);

		c.moveToFirst();
		return c;
	}

	/*
	 * @param messageId Id of message to set to read/unread
	 * @param read true==read, false==unread
	 */
	protected static Boolean setMessageRead(final SQLiteDatabase db, final long messageId,
			final Boolean read) {
		final String where_clause = "id" + " = " + messageId;
		final ContentValues args = new ContentValues();
		// This is a DB version of a boolean - i.e. an integer.
		args.put("isRead", read);
		// update returns the number of rows changed, so 0 means no message has that id.
		if (db.update("messages", args, where_clause, null) > 0) {
			Log.i("MitaTia", "Message " + messageId + " set to read ");
			return true;
		} else {
			Log.i("MitaTia", "Error while setting message " + messageId + " to read ");
			return false;
		}

	}

	/**
	 * Returns the number of unread messages. Without a logged-in visitor, or with a null context,
	 * only type 1 is counted.
	 */
	protected static int getUnreadMessageCount(final SQLiteDatabase db, final Context context) {
		final String entityType = "messages";
		String sqlQuery = null;
		// If the user is logged in then check that the message is for them or relevant to them
		if(context!=null && LoginManager.isVisitorAuthenticated(context))
		{
			// A logged-in visitor also counts unread messages addressed to them, in addition to
			// type 1.
			sqlQuery = "SELECT COUNT(*) from "+entityType+" where isRead=0 AND "+
					"(type=1 OR toVisitor="+LoginManager.getVisitorCredentials(context).getUserId()+")";
		}
		else
		{
			// This works when they are not logged in
			sqlQuery = "SELECT COUNT(*) from "+entityType+" where isRead = 0 AND type = 1";
		}
		
		final int favCount = (int) DatabaseUtils.longForQuery(db, sqlQuery, null);
		return favCount;
	}
}
