package com.allerio.android.net;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.allerio.android.net.container.DeltaReturn;
import com.allerio.android.utils.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeltaUtils {

	public static final long MAX_TOTAL_DELTA_SIZE = 20000000; // 20MB
	public static final long PARSE_MAX_BYTES_LOW = 1000000;
	public static final long PARSE_MAX_BYTES_MED = 2000000;
	// For Hi memory available devices, allow maximum file download use.
	public static final long PARSE_MAX_BYTES_HIGH = 3000000;
	
	protected DeltaUtils(Context context){
		
	}
	
	/** Picks the parser to use for the given deltas: 0 to use a live sync, 1 for the V1 delta parser, 2 for the V2 delta parser.
	 */
	protected int getDeltaParserToUse(JSONArray jsonDeltas, final int memClass) {
		long deltaSizeTotal = 0L;
		
		int deltaV1Count = 0;
		int deltaV2Count = 0;
		int unknownFormatCount = 0; // Unknown format
		
		try {
			for (int i = 0; i < jsonDeltas.length(); i++) {
				final JSONObject delta = jsonDeltas.getJSONObject(i);
				deltaSizeTotal += delta.optLong("approximateJsonSize", 0);
				// A missing version counts as V1. Any value other than 1 or 2 is counted as
				// unknown, and that later forces a live sync.
				final long verDelta = delta.optInt("fileFormatVersionJson", 1); // Default to older format, if not specified.
				if (verDelta == 1)
					deltaV1Count++;
				else if (verDelta == 2)
					deltaV2Count++;
				else
					unknownFormatCount++;
				// An oversized V1 delta forces a live sync.
				if (!isDeltaWithinParseLimit(delta, memClass )) {
					// Only V1 deltas are checked against the per-device limit and cause an
					// immediate live sync. An oversized V2 delta still counts toward the total
					// below.
					if (verDelta == 1) {
						Log.w("MitaTia", "^ NET: Delta over limit: " + delta.optString("Name", "") + " size " + delta.optLong("approximateJsonSize", 0L));
						return DeltaReturn.DELTA_PARSER_LIVE;
					}
				}
			}
		} catch (JSONException e) {
			Log.e("MitaTia", "^ NET: isParsingDeltasWise() JSONException: ", e);
			return DeltaReturn.DELTA_PARSER_LIVE;
		}
		
		
		// Checks run in this order: unknown format, then total size, then free space. Failing any
		// one of them means a live sync.
		if (unknownFormatCount >0 ){
			Log.i("MitaTia", "^ NET: DELTA: Will use Live - Unknown delta format");
			return DeltaReturn.DELTA_PARSER_LIVE;
		}
		if (deltaSizeTotal >= MAX_TOTAL_DELTA_SIZE){
			Log.w("MitaTia", "^ NET: isParsingDeltasWise() Total delta size too big: "+ deltaSizeTotal + "/" + MAX_TOTAL_DELTA_SIZE);
			return DeltaReturn.DELTA_PARSER_LIVE;
		}
		
		// Requires half as much free space again as the deltas themselves. For example, 10,000,000
		// bytes of deltas need more than 15,000,000 bytes free.
		float totalDownloadSpace = deltaSizeTotal * 1.5f;
		final long freeSpace = getFreeSpace();

		Log.i("MitaTia", "^ NET: DELTA: Free space = " + freeSpace);
		if (totalDownloadSpace >= freeSpace) {
			Log.w("MitaTia", "^ NET: isParsingDeltasWise() Not Enough free space: " + totalDownloadSpace + "/" + freeSpace);
			return DeltaReturn.DELTA_PARSER_LIVE;
		}
		
		/*
		 * If all deltas are v2, and there are some v2 deltas then use v2 parser. Otherwise use v1, possible mixed format
		 */
		if (deltaV2Count>0 && deltaV1Count==0){
			Log.i("MitaTia", "^ NET: DELTA: Will use V2");
			return DeltaReturn.DELTA_PARSER_VERSION_2;
		}

		Log.i("MitaTia", "^ NET: DELTA: Will use V1");
		return DeltaReturn.DELTA_PARSER_VERSION_1;
	}

	private long getFreeSpace() {
		final File path = Environment.getDataDirectory();
		final StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The block count is a long, so the product is computed in long and large volumes don't
		// overflow int.
		return availableBlocks * blockSize;
	}

	private boolean isDeltaWithinParseLimit(JSONObject delta, final int memClass) {
		long parseLimit;
		// Up to 32 gets the low limit, 33 to 48 the medium limit, and above 48 the high limit. A
		// delta with no size field counts as 0, so it is always within the limit.
		if (memClass <=32)
			parseLimit = PARSE_MAX_BYTES_LOW;
		else if (memClass <=48)
			parseLimit = PARSE_MAX_BYTES_MED;
		else
			parseLimit = PARSE_MAX_BYTES_HIGH;
		long deltaSize = delta.optLong("approximateJsonSize", 0);
		return deltaSize <= parseLimit;
	}
}
