package com.allerio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.allerio.android.AppTestBase;
import com.allerio.android.db.DbHelper;
import com.allerio.android.services.ffq.container.FfQueueItem;

import org.junit.Test;

/** Reading rows by column name: an unknown column gives null, which the queue relies on. */
public class DbHelperTest extends AppTestBase {

	@Test
	public void unknownColumnsReadAsNullAndKnownOnesAsStored() {
		MatrixCursor c = new MatrixCursor(new String[] {"name", "id", "flag"});
		c.addRow(new Object[] {"Acme", 2001L, 2});
		c.moveToFirst();
		assertNull(DbHelper.getStringFromDb(c, "title"));
		assertNull(DbHelper.getLongFromDb(c, "title"));
		assertNull(DbHelper.getIntegerFromDb(c, "title"));
		assertNull(DbHelper.getBooleanFromDb(c, "title"));
		assertEquals("Acme", DbHelper.getStringFromDb(c, "name"));
		assertEquals(Long.valueOf(2001), DbHelper.getLongFromDb(c, "id"));
		assertEquals(Integer.valueOf(2), DbHelper.getIntegerFromDb(c, "flag"));
		// Only a stored 1 is true.
		assertFalse(DbHelper.getBooleanFromDb(c, "flag"));
		assertEquals("Pos: 0/1 Data: Acme; 2001; 2", DbHelper.logCursor(c));
		DbHelper.close(c);
		DbHelper.close(c);
		assertTrue(c.isClosed());

		// A queue row read without an id column is an item that was never stored.
		MatrixCursor noId = new MatrixCursor(new String[] {"requestTargetUrl"});
		noId.addRow(new Object[] {"/secure/rest/apps/1/rpc/log_activity"});
		noId.moveToFirst();
		FfQueueItem item = new FfQueueItem(noId);
		assertEquals(FfQueueItem.NO_ID, item.getId());
		assertNull(item.getRequestTargetUrl());
	}
}
