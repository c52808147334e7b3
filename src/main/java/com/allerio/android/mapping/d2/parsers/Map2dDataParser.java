/*
 * Builds the 2D map store for one hall. Shapes are read from the database first, and only if some
 * were found are navigation nodes and warps merged in from a .navi file, when navigation is
 * available. The navigation file is looked for under the app's data directory before the bundled
 * assets, and reLinkCollections is called last, after all items have been added. No shapes yields
 * null; missing navigation data leaves a shape-only store.
 */
package com.allerio.android.mapping.d2.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.navigation.NavigationHelper;
import com.allerio.android.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Map2dDataParser {
	private static final String LOGTAG = "MitaTia";
	private static final String WATERMARK = "^ ";
	private static final String MAP2D_DIR = "map2D/";
	
	private Context context;
	
	public Map2dDataParser(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null when no shapes load, otherwise the store, with navigation items added when
	 * navigation is available.
	 */
	public MapItemStore parse(AlleRioDatabase db, String namespace, long hallId) {
		MapItemStore mapItemStore = getShapes(db, namespace, hallId);
		
		if (mapItemStore == null || mapItemStore.isMapItemsEmpty()) {
			Log.e(LOGTAG, WATERMARK+"MAP2D: Could not load any shapes. Aborting...");
			return null;
		}
			
		if (NavigationHelper.isNavigationAvailable(context)) {
			mapItemStore = addNavi(mapItemStore, db, namespace, hallId);
		}

		if (mapItemStore != null) {
			mapItemStore.reLinkCollections();
		}

		return mapItemStore;
	}
	
	/**
	 * Starts from a null store, so parseDb receives null and must create one; an empty result is
	 * turned into null so callers need only check for null.
	 */
	private MapItemStore getShapes(AlleRioDatabase db, String namespace, long hallId) {
		MapItemStore mapItemStore = null;

		ShapesParser shapesParser = new ShapesParser();

		 long runTime;

		// NOW FROM DB
		Log.i(LOGTAG, WATERMARK+"MAP2D: getShapes() from DB.");

		runTime = System.currentTimeMillis();
		mapItemStore = shapesParser.parseDb(db, mapItemStore, hallId);

		if (mapItemStore != null && !mapItemStore.isMapItemsEmpty()) {
			Log.i(LOGTAG, WATERMARK+"MAP2D: getShapes() Got them!.");
			printRunTime(runTime);
		} else {
			Log.w(LOGTAG, WATERMARK+"MAP2D: getShapes() Could not get any shapes.");
			mapItemStore = null;
		}

		return mapItemStore;
	}
	
	/**
	 * For namespace "hall" the two candidates are <dataDir>/map2D/hall.navi and the asset
	 * map2D/hall.navi. A data file that exists ends the search even if its parse fails, since
	 * NaviParser then returns the given store; the asset is tried only when that file is absent or
	 * cannot be opened.
	 */
	private MapItemStore addNavi(MapItemStore mapItemStore, AlleRioDatabase db, String namespace, long hallId) {
		AssetManager assetManager = context.getAssets();
		NaviParser naviParser = new NaviParser();
		InputStream naviStream = null;

		String naviFileName = namespace + ".navi";
		String assetsNaviFile = MAP2D_DIR + naviFileName;
		String dataNaviFile = context.getApplicationInfo().dataDir + 
							"/" + MAP2D_DIR + naviFileName;
		File file = null;
		long runTime;

		// First try data dir
		Log.i(LOGTAG, WATERMARK+"MAP2D: addNavi() Try 1 - Data file ("+dataNaviFile+").");
		runTime = System.currentTimeMillis();

		file = new File(dataNaviFile);
		if ( file.exists() ) {
			try {
				naviStream = new FileInputStream(file);

				mapItemStore = naviParser.Parse(naviStream, mapItemStore);

				Log.i(LOGTAG, WATERMARK+"MAP2D: addNavi() Try 1 - Got them!.");
				printRunTime(runTime);

				return mapItemStore;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// NOW TRY ASSET DIR
		Log.i(LOGTAG, WATERMARK+"MAP2D: addNavi() Try 2 - Asset file ("+assetsNaviFile+").");
		runTime = System.currentTimeMillis();

		try {
			naviStream = assetManager.open(assetsNaviFile);
			
			mapItemStore = naviParser.Parse(naviStream, mapItemStore);

			Log.i(LOGTAG, WATERMARK+"MAP2D: addNavi() Try 2 - Got them!.");
			printRunTime(runTime);
		} catch (IOException e) {
			// The store comes back unchanged here, so the map still loads without navigation.
			Log.w(LOGTAG, WATERMARK+"MAP2D: addNavi() Try 2 - Could not open navi file in assets");
			Log.w(LOGTAG, WATERMARK+"MAP2D: addNavi() Could not get any navi data...");
		}

		return mapItemStore;
	}
	
	/**
	 * Nicely formats the time difference
	 * from the timer.
	 * 
	 * @param millis
	 */
	private void printRunTime(long millis) {
		// millis is a start time taken from System.currentTimeMillis, so the difference is the
		// elapsed milliseconds.
		long l = System.currentTimeMillis() - millis;
		Log.d(LOGTAG, WATERMARK+"MAP2D: Time elapsed:" + Helper.getHumanTime(l));
	}
}
