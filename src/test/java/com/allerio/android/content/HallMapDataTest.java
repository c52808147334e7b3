/*
 * Checks how Map2dDataParser builds its map item store from stand rows in the locations table and
 * from a navigation file for one event. The test adds stand rows directly to the database, writes
 * a navigation file into the app's data folder, then parses and inspects the items. home() runs
 * first so the database and data folder exist before anything is written.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.mapItems.MapItemBooth;
import com.allerio.android.mapping.d2.containers.mapItems.MapItemText;
import com.allerio.android.mapping.d2.containers.mapItems.MapPointNavi;
import com.allerio.android.mapping.d2.containers.mapItems.MapPointWarp;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.parsers.Map2dDataParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The rules by which the hall map reads its stands (locations) and the navigation file. */
public class HallMapDataTest extends ContentTestBase {

	/**
	 * Inserts one stand row, binding the arguments in column order and fixing zIndex and rotation
	 * at 0.
	 */
	private static void location(SQLiteDatabase db, String name, String vectors, Object map, int version, int type, int format, String label, String colour, String labelColour) {
		db.execSQL("INSERT INTO locations (name, mapPosition_vectors, mapPosition_map, mapPosition_version, mapPosition_type, mapPosition_vectorsFormat,"
				+ " mapPosition_label, mapPosition_colour, mapPosition_labelColour, mapPosition_zIndex, mapPosition_rotation) VALUES (?,?,?,?,?,?,?,?,?,0,0)",
				new Object[] {name, vectors, map, version, type, format, label, colour, labelColour});
	}

	@Test
	public void standsAndNavigationPointsFollowTheFileRules() throws Exception {
		home();
		AlleRioDatabase db = DataStoreSingleton.getInstance(app()).getDB();
		SQLiteDatabase w = db.getWritableDatabase();
		// Z1 has no map, no fill colour and six numbers, which the parser reads as three points.
		location(w, "Z1", "0,0,10,0,10,10", null, 1, 0, 0, "Z1", null, "#FF0000");
		// Z2 has five numbers; the odd count leaves it with no points at all.
		location(w, "Z2", "0,0,10,0,10", 5001, 1, 0, 0, "Z2", "#00FF00", null);
		// Z3 uses vector format 1, which the parser skips.
		location(w, "Z3", "0,0,10,0,10,10", 5001, 1, 0, 1, "Z3", null, null);
		// With version 0 the label prefix makes this row an annotation text rather than a stand.
		location(w, "ANNOT_1", "0,0,4,0,4,4", 5001, 0, 0, 0, "{ANNOT-TEXT}Exit", null, "#00FF00");
		// Z4 is version 0 with an ordinary name, so it becomes a stand even though its type is 3,
		// and its label colour is not kept.
		location(w, "Z4", "0,0,4,0,4,4", 5001, 0, 3, 0, "Z4", null, "#00FF00");
		// A navigation file in the app's data folder (over 50 bytes) is read instead of the shipped one.
		File navi = new File(app().getApplicationInfo().dataDir, "map2D/4403024.navi");
		// The folder may not exist yet, so it is made before the write.
		navi.getParentFile().mkdirs();
		// Node 9 comes before any hall line, so its hall stays -1, and H::5001 sets the hall for
		// the lines after it. Node 1 is linked to stand Z1 and lists node 2; node 2 lists node 1
		// and 7|6, which already names its hall. Node 3 has a non-numeric field where the others
		// have a number, and the warp line has a non-numeric weight.
		Files.write(navi.toPath(), ("N::9::lonely::1::1::8\nH::5001\nN::1::b.Z1::5::5::2\nN::2::c1::20::5::1::7|6\n"
				+ "N::3::bad::x::5::2\nW::4::abc::w.lift::30::5::2\n").getBytes(StandardCharsets.US_ASCII));

		// The navigation file read is the one named after the event id passed here.
		MapItemStore store = new Map2dDataParser(app()).parse(db, "4403024", -1);

		AbstractMapDrawableItem z1 = (AbstractMapDrawableItem) store.getMapItem("Z1");
		assertTrue(z1 instanceof MapItemBooth);
		assertEquals("no hall: shown in every hall", -1, z1.getHallId());
		assertEquals("no colour", "-1", z1.getFillColor());
		assertEquals(3, z1.getShapePoints().length);
		assertEquals("an odd count drops every point", 0, ((AbstractMapDrawableItem) store.getMapItem("Z2")).getShapePoints().length);
		assertFalse("only vector format 0 is read", store.containsMapItem("Z3"));
		assertTrue("version 0 takes an annotation's type from its label", store.getMapItem("ANNOT_1") instanceof MapItemText);
		AbstractMapDrawableItem z4 = (AbstractMapDrawableItem) store.getMapItem("Z4");
		assertTrue("version 0 makes other names stands", z4 instanceof MapItemBooth);
		assertEquals("a version 0 stand keeps the default label colour", "-1", z4.getTextColor());

		// A navigation id joins the node number and its hall with a bar, so node 1 in hall 5001
		// becomes 1|5001.
		assertEquals("1|5001", z1.getNaviId());
		assertEquals(new HashSet<String>(Arrays.asList("2|5001")), z1.getAdjacencies());
		assertTrue(store.getMapItem("2|5001") instanceof MapPointNavi);
		assertEquals("ids without a hall get the current one; a warp is linked back", new HashSet<String>(Arrays.asList("1|5001", "7|6", "4|5001")),
				store.getMapItem("2|5001").getAdjacencies());
		assertEquals("before any hall line the hall is -1", -1, store.getMapItem("9|-1").getHallId());
		assertFalse("a point without coordinates is left out", store.containsMapItem("3|5001"));
		MapPointWarp lift = (MapPointWarp) store.getMapItem("4|5001");
		assertEquals("an unreadable weight counts as 10", 10, lift.getWarpWeight());
	}
}
