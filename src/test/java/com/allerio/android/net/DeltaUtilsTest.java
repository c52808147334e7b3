package com.allerio.android.net;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.allerio.android.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/** Which parser a data sync uses for the versions the server lists: 2 (V2 file), 1 (V1 file) or 0 (full live download). */
public class DeltaUtilsTest extends AppTestBase {

	private final DeltaUtils utils = new DeltaUtils(app());

	@Before
	public void space() {
		// Robolectric's StatFs reports no space unless told: 50,000 free blocks of 4096 bytes (204.8 MB).
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
	}

	private static JSONObject version(Integer format, long size) throws Exception {
		JSONObject v = new JSONObject().put("name", "v" + size).put("approximateJsonSize", size);
		return format == null ? v : v.put("fileFormatVersionJson", format);
	}

	private int parser(int memClass, JSONObject... versions) {
		return utils.getDeltaParserToUse(new JSONArray(java.util.Arrays.asList(versions)), memClass);
	}

	@Test
	public void formatsPickTheParser() throws Exception {
		assertEquals(2, parser(64, version(2, 100), version(2, 200)));
		assertEquals(1, parser(64, version(1, 100), version(2, 200)));
		// No format given counts as V1.
		assertEquals(1, parser(64, version(null, 100)));
		assertEquals(0, parser(64, version(2, 100), version(3, 100)));
		// Nothing listed: V1 (nothing to apply).
		assertEquals(1, parser(64));
	}

	@Test
	public void sizeLimitsSendLargeSyncsLive() throws Exception {
		// A V1 file over the device's limit: 1 MB up to memory class 32, 2 MB up to 48, 3 MB above.
		assertEquals(1, parser(32, version(1, 1000000)));
		assertEquals(0, parser(32, version(1, 1000001)));
		assertEquals(1, parser(48, version(1, 2000000)));
		assertEquals(0, parser(48, version(1, 2000001)));
		assertEquals(1, parser(64, version(1, 3000000)));
		assertEquals(0, parser(64, version(1, 3000001)));
		// A V2 file is read line by line: only the total counts, up to 20 MB.
		assertEquals(2, parser(32, version(2, 5000000)));
		assertEquals(2, parser(32, version(2, 10000000), version(2, 9999999)));
		assertEquals(0, parser(32, version(2, 10000000), version(2, 10000000)));
	}

	@Test
	public void tooLittleFreeSpaceSendsTheSyncLive() throws Exception {
		// Needs half as much again as the files: 1,000,000 bytes need more than 1,500,000 free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 366, 366); // 1,499,136 bytes
		assertEquals(0, parser(64, version(2, 1000000)));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 367, 367); // 1,503,232 bytes
		assertEquals(2, parser(64, version(2, 1000000)));
	}
}
