/*
 * Reads a line-based navigation file and merges its nodes and warp points into an existing map
 * item store. H lines set the hall id for the lines that follow, N lines either attach navigation
 * coordinates and adjacencies to a map item already in the store or add a standalone navigation
 * point, and W lines add warp points. Each N or W line is read into per-line fields that
 * clearVariables resets first, and ids are suffixed with the hall id so the same id in different
 * halls stays distinct. An exception while reading stops parsing, and Parse then hands back the
 * store it was given.
 */
package com.allerio.android.mapping.d2.parsers;

import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.mapItems.MapPointNavi;
import com.allerio.android.mapping.d2.containers.mapItems.MapPointWarp;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.mapping.navigation.a_star.Navigation_AStar;
import com.allerio.android.utils.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

class NaviParser {
	private static final String LOGTAG = "MitaTia";
	private static final String WATERMARK = "^ ";

	/**
	 * Field positions after splitting a line on "::"; index 0 is the line type for every kind of
	 * line.
	 */
	private static final int LINE_TYPE = 0;
	private static final int HALL_ID = 1;

	//Navigation Points/Doors
	private static final int NODE_ID = 1;
	private static final int NODE_NAME = 2;
	private static final int NODE_X = 3;

	private static final int NODE_Y = 4;
	

	//Warps
	private static final int WARP_ID = 1;
	private static final int WARP_WEIGHT = 2;
	private static final int WARP_NAME = 3;
	private static final int WARP_X = 4;


	private static final int WARP_Y = 5;

	private double mXCoord = InterfaceMapItem.INVALID_COORDINATE;
	private double mYCoord = InterfaceMapItem.INVALID_COORDINATE;
	/**
	 * Per-line parse state, meaningful only between clearVariables and the end of one
	 * parseNaviLine or parseWarpLine call.
	 */
	private long mWarpWeight;
	private String mNaviId;
	private String mNodeName;
	private Set<String> mAdjecencies;
	private String mField;
	
	/**
	 * Appends "|" and the hall id unless the id already contains "|": "Door_Up_01" in hall 1
	 * becomes "Door_Up_01|1", "Door_Up_01|2" is kept as is, and before any H line the hall is -1,
	 * giving "Door_Up_01|-1".
	 */
	private String calculateCombiId(String id, long hallId) {
		if ( !id.contains("|") ) {
			return id + "|" + hallId;
		} 
		return id;
	}

	private void clearVariables() {
		mXCoord = InterfaceMapItem.INVALID_COORDINATE;
		mYCoord = InterfaceMapItem.INVALID_COORDINATE;
		
		mNaviId = "";
		mNodeName = "";
		mWarpWeight =MapPointWarp.DEFAULT_NAVIGATION_WEIGHT;

		// A fresh set per line is needed because setAdjacencies keeps the set itself, so reusing
		// one would share it across nodes.
		mAdjecencies= new HashSet<String>();
		mField="";
	}


	public NaviParser() {}

	private MapItemStore myMapItemStore;

	private AbstractMapItem tmpNode;

	/**
	 * Parse navigation data from EGN file
	 * 
	 * @return the updated MapItemStore, or the given one if parsing failed
	 */
	protected MapItemStore Parse(InputStream naviFile, MapItemStore mapItemStore) {
		Log.i(LOGTAG, WATERMARK+"MAP2D-naviParser: Reading EgNavi file...");
		myMapItemStore = mapItemStore;

		parseEgnFile(naviFile);
		
		// On failure parseEgnFile nulls myMapItemStore, so the caller's store is returned; it is
		// the same object, so items added before the error remain in it.
		return (myMapItemStore != null)? myMapItemStore : mapItemStore;
	}

	/**
	 * Parse Navigation.egn.
	 */
	private void parseEgnFile(InputStream naviFile) {
		// Lines read before the first H line use -1 as their hall.
		long hallId = -1;

		try {
			DataInputStream in = new DataInputStream(naviFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			while ((strLine = br.readLine()) != null) {
				
				// Only the first letter may be upper or lower case; any other line, including a
				// blank one, is skipped.
				if (strLine.startsWith("N::") || strLine.startsWith("n::")) {
					parseNaviLine(strLine, hallId);
				} else if (strLine.startsWith("W::") || strLine.startsWith("w::")) {
					parseWarpLine(strLine, hallId);
				} else if (strLine.startsWith("H::") || strLine.startsWith("h::")) {
					hallId = parseHallLine(strLine);
				}  

			}

			in.close();
			Log.d(LOGTAG, WATERMARK+"MAP2D-naviParser: Done! - "+myMapItemStore.getMapItemCount());
		} catch (Exception e) {
			Log.e(LOGTAG, WATERMARK+"MAP2D-naviParser: ERROR: "+e.getMessage());
			myMapItemStore = null;
		}
	}

	/**
	 * parse line for HALL Id
	 * 
	 * H::1
	 * 
	 * @param line
	 */
	private long parseHallLine(String line) {

		String[] lineArray = line.split("::");

		// "H::1" splits to ["H","1"] and yields 1; a missing or non-numeric value yields -1, which
		// then applies to the following lines.
		return (lineArray.length >= 2)? Helper.tryLong(lineArray[HALL_ID],-1): -1;
	}

	/**
	 * 
	 * Navigation Point/Node/Door
	 * ------------------------
	 * N::1::Door_Up_01::244745::150180::Node_Exit_02::Door_Left_01::Door_Right_01::Door_Down_01
	 * 
	 * Exit::NodeNaviId::NodeName::NodeX::NodeY::Exits...Exits...Exits-->Continue...
	 */
	private void parseNaviLine(String line, Long hallId) {

		String[] lineArray = line.split("::");

			// Fewer than five fields cannot hold both coordinates, so the line is ignored.
			if (lineArray.length >= 5 ) {
				clearVariables();

				//Loop through array
				for (int i=0; i<lineArray.length; i++) {
					mField = Helper.tryString(lineArray[i].trim(), "");

					//Look at field
					switch(i) {
					case LINE_TYPE:
						//Do nothing. Dont care. Has been checked b4
						break;

					case NODE_ID:
						mNaviId = mField;
						break;

					case NODE_NAME:
						mNodeName = mField;
						break;
					case NODE_X:
						mXCoord = Helper.tryDouble(mField, InterfaceMapItem.INVALID_COORDINATE);
						break;

					case NODE_Y:
						mYCoord = Helper.tryDouble(mField, InterfaceMapItem.INVALID_COORDINATE);
						break;

					// Every field from index 5 onwards is an adjacent node id, qualified with the
					// current hall.
					default:
						mAdjecencies.add(calculateCombiId(mField, hallId));
					}
				}

				//Validate NODE Variables
				if (mNaviId != null && mNaviId.length() > 0 &&
						(mXCoord != InterfaceMapItem.INVALID_COORDINATE && mYCoord != InterfaceMapItem.INVALID_COORDINATE)
						) {

					// Reached only when the id is non-empty and both coordinates parsed.
					String testName = mNodeName; //<-- To strip out naming conventions INSIDE EGN naviation format.

					//Get Correct Map Node 
					if (testName.startsWith(Navigation_AStar.BOOTH_NAME_PREFIX)) {
						testName = testName.substring(Navigation_AStar.BOOTH_NAME_PREFIX.length());
					} 

					// The lookup uses the name with the prefix removed, not the navi id; a match
					// turns an existing map item into a navigation node, while no match adds a
					// MapPointNavi stored under the qualified id.
					if ( myMapItemStore.containsMapItem(testName)) {
						tmpNode = myMapItemStore.getMapItem(testName);
						tmpNode.setNavigationCoordinates(mXCoord, mYCoord);
						tmpNode.setNaviId(calculateCombiId(mNaviId, hallId));
						tmpNode.setAdjacencies(mAdjecencies);
					} else {
						//Node not loaded from DB or does not appear on map....
						tmpNode = new MapPointNavi(calculateCombiId(mNaviId, hallId), hallId, mXCoord, mYCoord);
						tmpNode.setAdjacencies(mAdjecencies);
						myMapItemStore.addMapItem(calculateCombiId(mNaviId, hallId), tmpNode);
					}
				}
			
		}
	}

	/**
	 * 
	 * Warpoint(s) used for hall navigation
	 * ------------------------
	 * W::1::1::WARP-EXHIBITION-Open-Green::244744::150180::Node_Exit_587
	 * 
	 * 
	 * Warp::navId:weight:name::warpX::warpY::CallhallStartNodeNavID
	 */
	private void parseWarpLine(String line, Long hallId) {

		String[] lineArray = line.split("::");

			// A five-field line has no Y field, so mYCoord stays invalid and the check below drops
			// it; a usable warp needs six fields, and any beyond that are adjacencies.
			if (lineArray.length >= 5) {
				clearVariables();

				//Loop through array
				for (int i=0; i<lineArray.length; i++) {
					mField = Helper.tryString(lineArray[i].trim(), "");

					//Look at field
					switch(i) {
					case LINE_TYPE:
						//Do nothing. Dont care. Has been checked b4
						break;

					case WARP_ID:
						mNaviId = mField;
						break;

					case WARP_WEIGHT:
						// A non-numeric weight falls back to the same default weight that
						// clearVariables sets.
						mWarpWeight = Helper.tryLong(mField, MapPointWarp.DEFAULT_NAVIGATION_WEIGHT);
						break;

					case WARP_NAME:
						mNodeName = mField;
						break;
					case WARP_X:
						mXCoord = Helper.tryDouble(mField, InterfaceMapItem.INVALID_COORDINATE);
						break;

					case WARP_Y:
						mYCoord = Helper.tryDouble(mField, InterfaceMapItem.INVALID_COORDINATE);
						break;

					default:
						mAdjecencies.add(calculateCombiId(mField, hallId));
					}
				}

				//Validate WARP Variables
				if (mNaviId != null && mNaviId.length() > 0 &&
						(mXCoord != InterfaceMapItem.INVALID_COORDINATE && mYCoord != InterfaceMapItem.INVALID_COORDINATE)
						) {

					String testName = mNodeName; //<-- To strip out naming conventions INSIDE EGN naviation format.

					//Get Correct Warp/max(poi) Name
					if (testName.startsWith(Navigation_AStar.WARP_NAME_PREFIX)) {
						testName = testName.substring(Navigation_AStar.WARP_NAME_PREFIX.length());
					}

					// Each valid warp line creates a new MapPointWarp keyed by the qualified id;
					// unlike node lines it never looks up an existing item by name.
					tmpNode = new MapPointWarp(testName, calculateCombiId(mNaviId, hallId), hallId, mWarpWeight, mXCoord, mYCoord);
					tmpNode.setAdjacencies(mAdjecencies);
					myMapItemStore.addMapItem(calculateCombiId(mNaviId, hallId), tmpNode);
				}
			
		}
	}
	
	
	
}
