/*
 * Calls the schedule query of the app's database directly on the test event's data and compares
 * the session names each cursor returns, one per line. A filter entry is a group and a category
 * joined by %%. The first test covers categories in one group, categories in two groups and an
 * entry with no group, then the free-text search over name, description and room. The second hides
 * one session from guests through its permission group and rebuilds the ACL before querying.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.acl.Acl;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The schedule queries behind the day lists, the filter and the schedule search. */
public class ScheduleQueryTest extends ContentTestBase {

	/**
	 * Joins the "name" column of every row, each followed by a newline, so an empty cursor gives
	 * "" and two rows give "A\nB\n"; it closes the cursor itself, so each query result is read
	 * once only.
	 */
	private static String names(Cursor c) {
		StringBuilder names = new StringBuilder();
		for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
			names.append(c.getString(c.getColumnIndexOrThrow("name"))).append('\n');
		}
		c.close();
		return names.toString();
	}

	/**
	 * Arrays.asList is fixed-size, so the entries are copied into an ArrayList, the list type
	 * getSchedule takes.
	 */
	private static ArrayList<String> filter(String... entries) {
		return new ArrayList<String>(Arrays.asList(entries));
	}

	@Test
	public void categoriesOfOneGroupWidenAndOfTwoGroupsNarrowTheDay() throws Exception {
		home();
		AlleRioDatabase db = DataStoreSingleton.getInstance(app()).getDB();
		// Talk and Hands-on share the Format group, so either one admits a session: Day 1 keeps
		// its keynote and Day 2 keeps its workshop.
		assertEquals("Opening keynote\n", names(db.getSchedule("Day 1", null, null, false, filter("Format%%Talk", "Format%%Hands-on"))));
		assertEquals("Cloud workshop\n", names(db.getSchedule("Day 2", null, null, false, filter("Format%%Talk", "Format%%Hands-on"))));
		assertEquals("Opening keynote\n", names(db.getSchedule("Day 1", null, null, false, filter("Format%%Talk", "Kind%%Keynotes"))));
		// Format and Kind are two groups, so a session must match both; no Day 1 session is a Talk
		// that is also a Workshop.
		assertEquals("", names(db.getSchedule("Day 1", null, null, false, filter("Format%%Talk", "Kind%%Workshops"))));
		assertEquals("an entry without a group is ignored", "Opening keynote\n", names(db.getSchedule("Day 1", null, null, false, filter("Talk"))));

		assertEquals("the name or description anywhere", "Opening keynote\n", names(db.getSchedule(null, null, "year ahead", false, null)));
		// "oom 1" sits inside "Room 1" but not at its start, so the room match finds nothing.
		assertEquals("the room only from its start", "", names(db.getSchedule(null, null, "oom 1", false, null)));
		assertEquals("Opening keynote\nCloud workshop\n", names(db.getSchedule(null, null, "Room", false, null)));
	}

	@Test
	public void aSessionHiddenFromGuestsIsLeftOutOfTheDayFilteredByCategory() throws Exception {
		home();
		AlleRioDatabase db = DataStoreSingleton.getInstance(app()).getDB();
		db.getWritableDatabase().execSQL("UPDATE sessions SET permissionGroup = ? WHERE id = ?", new Object[] {9501, 4001});
		db.getWritableDatabase().execSQL("UPDATE permissiongroups SET anonymousPermissionSet_canView = 0 WHERE id = ?", new Object[] {9501});
		// The ACL is rebuilt after the two updates so that the query below runs against the
		// changed permission group.
		Acl.getInstance(app()).buildAclManager(app());
		assertEquals("", names(db.getSchedule("Day 1", null, null, false, filter("Format%%Talk"))));
	}
}
