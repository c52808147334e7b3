/*
 * Shows one hall of a floor plan as clickable views in a zoomable, scrollable layout, and plans
 * and draws routes between locations. AsyncMapDataLoader builds a view for each valid drawable map
 * item of the active hall at the current scale, then on the UI thread installs the
 * map-id-to-view-id table, adds the views, focuses the requested location and redraws any current
 * route. A route request coming back from RouteActivity goes to onActivityResult. It uses
 * single-hall planning when both ends are drawn here and multi-hall planning otherwise, both
 * running in AsyncRoutePlanner. A route whose origin lies in another hall triggers changeHalls,
 * whose reload then draws the route. The scale factor, the id table and the current
 * NavigationResult are shared by loading, zooming, selection and routing. Zoom buttons, keys and
 * pinch messages all call zoom() when the limited scale actually changes.
 */
package com.allerio.android.activities.mapping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.mapping.d2.Coloriser;
import com.allerio.android.mapping.d2.OverlayManager;
import com.allerio.android.mapping.d2.ZoomHelper;
import com.allerio.android.mapping.d2.containers.InteractiveHall;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.NavigationResult;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.mapping.d2.parsers.Map2dDataParser;
import com.allerio.android.mapping.navigation.NavigationHelper;
import com.allerio.android.mapping.navigation.a_star.Navigation_AStar;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.ui.AbsoluteLayoutEg;
import com.allerio.android.ui.MapItemView;
import com.allerio.android.ui.TwoDScrollView;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.ValueCheck;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the main activity for the map module.
 */
public class Map2DActivity extends AlleRioActivity implements InterfaceMapItem, View.OnClickListener {

	/**
	 * Holds the parsed MapItemStore, which is reused across loads; the loader only parses again
	 * when the store is null or empty, and the R key clears it to force a parse.
	 */
	private Datastore mDataStore;

	/**
	 * Its scroll offset and size define the viewport; focusOnUnscaledPoint and zoom convert
	 * between its scroll coordinates and unscaled map coordinates.
	 */
	private TwoDScrollView mTwoDscroller;
	private ViewGroup mExibitorOverlay;
	private ZoomControls mZoomControls;

	/**
	 * The view last passed to selectButton; its colours are restored when another view is
	 * selected.
	 */
	private MapItemView mSelectedButton = null;
	/**
	 * Maps a trimmed map id, or a navi id for warp points, to the view id of its view in
	 * mMapLayout. It is emptied in the loader's onPreExecute and replaced as a whole in
	 * onPostExecute, so it only ever holds views of the hall being shown. Lookups during a load
	 * find nothing.
	 */
	private HashMap<String, Integer> mMapIdToButtonIdCollection;
	private AlleRioDatabase mDb;

	/**
	 * Hall to show. When null, the hall is derived from mLocationFocus. In compatibility mode its
	 * id is ignored by getHallFilterId and its x/y are used for focusing.
	 */
	private InteractiveHall mHallFilter;
	/**
	 * Map id to centre on and click after each load; several methods turn null into "" before
	 * checking its length.
	 */
	private String mLocationFocus;

	private AbsoluteLayoutEg mMapLayout;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative one, so these fields start
	 * as a "no extent recorded" marker that any real extent replaces through Math.max;
	 * focusOnLocation only centres the map once both have changed.
	 */
	private double mCurrentUnscaledMaxX = Double.MIN_VALUE; // max X-val of component
	private double mCurrentUnscaledMaxY = Double.MIN_VALUE; // max Y-val of component
	/**
	 * Screen pixels per unscaled map unit. resetValues restores 0.6 before each load, zoom buttons
	 * move it in steps of 0.2, pinch messages multiply it, and each change passes through
	 * ZoomHelper.limitZoom.
	 */
	private float mCurrentScaleFactor = 0.6f;

	/**
	 * Current route. AsyncRoutePlanner clears and sets it in doInBackground; the UI reads it to
	 * colour route ends, show warp points and handle warp clicks, and every map load redraws it.
	 */
	private NavigationResult mNavigationResult;
	private OverlayManager mOverlayManager;

	/**
	 * Ids passed to showDialog, built in onCreateDialog and dropped with removeDialog, so each
	 * showDialog creates a fresh progress dialog.
	 */
	private static final int DIALOG_LOADING_MAP = 0;
	private static final int DIALOG_CALCULATING_PATH = 1;

	/**
	 * Intent extra holding an InteractiveHall Parcelable; BOOTH_LOCATION_FOCUS below holds a map
	 * id string read in onCreate.
	 */
	public static final String HALL_FILTER_EXTRA = "hall_filter";
	public static final String BOOTH_LOCATION_FOCUS = "location_focus";
	public static final String BOOTH_LOCATION_ROUTE_FROM = "location_route_from";
	public static final String BOOTH_LOCATION_ROUTE_TO = "location_route_to";

	/**
	 * View ids are this offset plus the load order of the item, so the first view gets 1000 and
	 * the fifth 1004; the id table maps map ids onto these numbers.
	 */
	private static final int BUTTON_ID_OFFSET = 1000;
	/**
	 * Request code for startActivityForResult in startRouteActivity, checked again in
	 * onActivityResult.
	 */
	public static final int RETURN_CODE_ROUTE = 0;

	/**
	 * The only Message.what value PinchHandler acts on; sleep also posts this value.
	 */
	private static final int MESSAGETYPE_PZ_SCALE_FACTOR = 0;
	private static final double UNSCALED_INVALID_COORDINATE = Double.MIN_VALUE;

	/**
	 * Forces the title text to white, and recolours the action bar button images white as well
	 * whenever the configured title colour resource is not white.
	 */
	private void actionBarProcess() {
		TextView titleView = (TextView) findViewById(R.id.title_text);

		// Set white title text as default
		titleView.setTextColor(Color.parseColor("#ffffffff"));

		int color = getResources().getColor(R.color.title_text);

		if (color != Color.parseColor("#ffffffff"))
			UIUtils.applyActionBarButtonImageColour(this, Color.parseColor("#ffffffff"));
	}

	/**
	 * Reapplies the title colouring on every start, including returns from RouteActivity and other
	 * screens.
	 */
	@Override
	public void onStart() {
		super.onStart();
		this.actionBarProcess();
	}

	/**
	 * Loads and starts the spin animation; used on visible warp points, and zoom restarts it after
	 * resizing a spinning view.
	 */
	private void animateMapItem(MapItemView btn) {
		Animation spin1 = AnimationUtils.loadAnimation(this, R.anim.spin);
		btn.startAnimation(spin1);
	}

	/**
	 * Does nothing when either id is null. Identical ids only show an "already there" toast.
	 * Otherwise the planner runs asynchronously with the given start hall (-1 for multi-hall) and
	 * delivers its result in AsyncRoutePlanner.onPostExecute.
	 */
	private void calculateRoute(String from, String to, long startHallId, Boolean isMultiHall) {
		if ((from != null) && (to != null)) {
			if (from.equals(to)) {
				UserNotifications.showDefaultToast(this, getString(R.string.toast_navigation_already_there), false);
			} else {
				AsyncRoutePlanner rp = new AsyncRoutePlanner();
				rp.setIsMultihall(isMultiHall);
				rp.setHallId(startHallId);
				rp.execute(from, to);
			}
		}
	}

	/**
	 * Switches to another hall by replacing the hall filter and starting a full reload; a null
	 * focus becomes "", so the new hall is centred once its extents are known.
	 */
	private void changeHalls(String newHallName, long newHallId, String locationFocus) {
		Log.i("MitaTia", "^ MAP2D: Changing hall to " + newHallName);

		// Must run before mHallFilter changes: toggleWarpVisibility only touches warp points whose
		// hall equals getHallFilterId(), so afterwards the old hall's warps could no longer be
		// matched.
		toggleWarpVisibility(mNavigationResult, false);

		// Swap the halls around
		mHallFilter = new InteractiveHall(newHallName, newHallId);

		// This is a new hall. Update the title's text
		setActivityTitle(getHallFilterId());

		// Change location focus too
		if (locationFocus == null) {
			mLocationFocus = "";
		} else {
			mLocationFocus = locationFocus;
		}

		// Redraw map. At the end of the re-building, it will focus on the location
		new AsyncMapDataLoader().execute();
	}

	/*
	 * Check start/end destinations
	 */
	private void doMultihallHallNavigation(String from, String to) {
		// Both ids need only exist somewhere in the map item store, in any hall, and planning then
		// starts with hall -1 and the multi-hall flag.
		Log.i("MitaTia", "^ MAP2D: starting MULTIHALL navigation... From '" + from + "' to '" + to + ".");

		// Unlike the single-hall path, this checks the whole store rather than the views drawn in
		// the current hall.
		if (mDataStore.getMapItemStore().containsMapItem(from) && mDataStore.getMapItemStore().containsMapItem(to)) {
			calculateRoute(from, to, -1, true);
		} else {
			Log.e("MitaTia", "^ MAP2D: doMultihallHallNavigation(): Location(s) do not exist.");
			UserNotifications.showDefaultToast(this, getString(R.string.toast_navigation_no_path), false);
		}
	}

	/*
	 * Check start/end destinations
	 */
	private void doSingleHallNavigation(String from, String to) {
		// Both ids must resolve to views in the current layout, and the search is limited to the
		// current hall id.
		Log.i("MitaTia", "^ MAP2D: starting SINGLEHALL navigation... From '" + from + "' to '" + to + ".");

		// getButtonFromMapId trims its argument, so the ids passed here must not be null;
		// onActivityResult trims and checks them for content first.
		MapItemView btnFrom = getButtonFromMapId(from);
		MapItemView btnTo = getButtonFromMapId(to);
		
		if ((btnFrom != null) && (btnTo != null)) {
			calculateRoute(from, to, getHallFilterId(), false);
		}
		else {
			Log.e("MitaTia", "^ MAP2D: doSingleHallNavigation(): Buttons were null");
			UserNotifications.showDefaultToast(this, getString(R.string.toast_navigation_no_path), false);
		}
		
	}

	/**
	 * Returns early until map items are loaded. An empty id with known extents centres the map, so
	 * extents of 2000 by 1000 focus (1000, 500). Otherwise the item is looked up and cast to a
	 * drawable item. The view is scrolled so the item's top-left corner (min X, min Y) is centred,
	 * and then its view is clicked. An empty id with no extents recorded also goes to the lookup
	 * branch.
	 */
	private void focusOnLocation(String mapRef) {
                
		if((mDataStore.getMapItemStore() == null) ||
				(mDataStore.getMapItemStore().isMapItemsNull()) ) 
		{
			return;			
		}
		
		// Null becomes "" and surrounding spaces are removed so the id matches the trimmed keys
		// the loader stores.
		String locationToFind = ValueCheck.checkForNull(mapRef, "").trim();

		Log.d("MitaTia", "^ MAP2D: focusOnLocation('" + locationToFind + "')");

		// Without a location and with known map extents, default to the center of the map
		if ((locationToFind == null || locationToFind.length() == 0) && (mCurrentUnscaledMaxX != Double.MIN_VALUE) && (mCurrentUnscaledMaxY != Double.MIN_VALUE)) {
			focusOnUnscaledPoint((mCurrentUnscaledMaxX / 2), (mCurrentUnscaledMaxY / 2));
		} else {
			// just use location passed
			AbstractMapDrawableItem af = (AbstractMapDrawableItem)getMapItem(locationToFind);

			if (af != null) {
				MapItemView target = getButtonFromMapId(locationToFind);

				if (target != null) {
					Log.d("MitaTia", "^ MAP2D: focusOnLocation(): x=" + af.getMinX() + ", y=" + af.getMinY());

					focusOnUnscaledPoint(af.getMinX(), af.getMinY());

					// Runs onClick as if tapped: a booth is selected and its overlay shown, while
					// a warp point leads to the warp dialogs if a route is active.
					target.performClick();

				} else {
					Log.w("MitaTia", "^ MAP2D: focusOnLocation(): Button is null");
				}

			} else {
				Log.w("MitaTia", "^ MAP2D: focusOnLocation(): MapItem is null");
			}
		}

	}

	/*
	 * Something like scrollTo(), where x,y need to be scaled to make sure that you jump to the correct location
	 */
	private void focusOnUnscaledPoint(Double x, Double y) {
		// The point is multiplied by the scale, half the viewport is subtracted and the layout
		// padding is added. For x = 1000, scale 0.6, viewport width 480 and left padding 20, this
		// gives 600 - 240 + 20 = 380, so scrolling to 380 puts the point in the middle.
		Log.d("MitaTia", "^ MAP2D: focusOnUnscaledPoint(" + x + "," + y + ")");
                
		// Scale the point to the current viewing scale.
		// These coordinates are then relative to the TwoDScrollView [the visible screen]
                
                Double scaledX = (x * mCurrentScaleFactor) - ((mTwoDscroller.getWidth()) / 2) + mMapLayout.getPaddingLeft();
                Double scaledY = (y * mCurrentScaleFactor) - ((mTwoDscroller.getHeight()) / 2) + mMapLayout.getPaddingTop(); 
                
                // intValue truncates toward zero, so 379.8 scrolls to 379.
                int scaledXInt = scaledX.intValue();
                int scaledYInt = scaledY.intValue();
		// Center the viewport on the point
		mTwoDscroller.scrollTo(scaledXInt, scaledYInt);
	}
	
	/*
	 * Looks up the view of a map item through the map id to button id collection
	 */
	private MapItemView getButtonFromMapId(String mapId) {

		// Returns null, after a warning, when the layout is missing, the trimmed id is blank, the
		// table is empty or the id is unknown; callers must check for null.
		MapItemView btn = null;
		// Trimming matches the trimmed keys written by the loader; a null argument is not accepted
		// here.
		String MapID = mapId.trim();
		Integer buttonId = null;

		if (mMapLayout == null) {
			Log.w("MitaTia", "^ MAP2D: getButtonFromMapId(): mapAbs is null");
		} else if (!ValueCheck.hasContent(MapID)) {
			Log.w("MitaTia", "^ MAP2D: getButtonFromMapId(): mapId is null/blank");
		} else if (!ValueCheck.hasContent(mMapIdToButtonIdCollection)) {
			Log.w("MitaTia", "^ MAP2D: getButtonFromMapId(): mapIdToButtonIdCollection is null/blank");
                        
		} else {
			if (mMapIdToButtonIdCollection.containsKey(MapID)) {
				buttonId = mMapIdToButtonIdCollection.get(MapID);
			}

			if (buttonId == null) {
				Log.w("MitaTia", "^ MAP2D: getButtonFromMapId(): buttonId from mapId=" + MapID + " is null/blank");                
			} else {
				// findViewById searches only mMapLayout, so ids left from an earlier load that are
				// no longer in the layout give null.
				btn = (MapItemView) mMapLayout.findViewById(buttonId);
			}
		}

		return btn;
	}

	/*
	 * Returns the id of the hall to show, taken from the hall filter or the focused location, or -1 if none applies
	 */
	private long getHallFilterId() {
		// -1 means no particular hall. A non-compatibility filter gives its own id; a null filter
		// with focus "B12" whose item is in hall 3 gives 3; a null filter with an empty focus, or
		// a compatibility filter, gives -1.
		long filterId = -1;

		// Side effect: a null focus is stored as "", which other methods rely on before calling
		// length().
		if (mLocationFocus == null) {
			mLocationFocus = "";
		}

		// Only consulted when no filter is set; the store must already be loaded for this lookup
		// to work.
		if ((mHallFilter == null) && (mLocationFocus.length() > 0)) {
			AbstractMapItem mi = getMapItem(mLocationFocus);
			
			if (mi != null) {
				filterId = mi.getHallId();
			}
		} else if ((mHallFilter != null) && (!mHallFilter.isCompatibility())) {
			filterId = mHallFilter.getId();
		}

		return filterId;
	}

	/**
	 * Looks up any hall's items, since the loader filters the store by hall only when drawing;
	 * multi-hall routing and the warp dialogs depend on this.
	 */
	private AbstractMapItem getMapItem(String mapId) {
		return mDataStore.getMapItemStore().getMapItem(mapId);
	}

	/**
	 * Sets the map background and starts the first load; onCreate calls it last because the loader
	 * uses the layout, the database and the overlay manager.
	 */
	private void initMap() {
		mMapLayout.setBackgroundColor(getResources().getColor(R.color.map_background_color));
                
		new AsyncMapDataLoader().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only accepted route requests are handled; cancelled results and other request codes are
		// ignored.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == Map2DActivity.RETURN_CODE_ROUTE)) {
			// Clear the previous path
			mMapLayout.setNavigationPath(null, null, mCurrentScaleFactor);

			Bundle b = data.getExtras();

			if (b != null) {
				try {
					// Clear the old highlights
					setNavigationColors(mNavigationResult, true);

					String from = ValueCheck.checkForNull(b.getString("from"), "").trim();
					String to = ValueCheck.checkForNull(b.getString("to"), "").trim();
					
					// Only route when both locations are given; both drawn in this hall means single hall navigation
					if ((ValueCheck.hasContent(from)) && (ValueCheck.hasContent(to))) {
						// Both ends present in the id table means both are drawn in this hall, so
						// the search can stay in one hall; otherwise the whole store is searched
						// across halls.
						if (mMapIdToButtonIdCollection.containsKey(from) && mMapIdToButtonIdCollection.containsKey(to)) {
							doSingleHallNavigation(from, to);
						} else {
							doMultihallHallNavigation(from, to);
						}
					}
				} catch (Exception e) {
					// Any failure while reading the result or starting the search ends here, and
					// the user gets the same no-path toast as for a failed search.
					Log.e("MitaTia", "^ MAP2D: onActivityResult(RouteActivity): " + e.getMessage(), e);
					Log.e("MitaTia", "^ MAP2D:                                : mapIdToButtonIdCollection content? =" + ValueCheck.hasContent(mMapIdToButtonIdCollection));
					
					UserNotifications.showDefaultToast(this, getString(R.string.toast_navigation_no_path), false);
				}
			} else {
				Log.e("MitaTia", "^ MAP2D: onActivityResult(RouteActivity): bundle is null");
			}
		}

	}

	/**
	 * Opens the category list with a null parent category and the configured exhibitor noun as the
	 * window title.
	 */
	public void onCategoryClick(View v) {

		// Set filter to nothing (resets from any previous calls)
		String category = null;

		// Get the categories
		Intent i = new Intent(this, CategoryListActivity.class);

		// Setup parameters
		Bundle exibSearch = new Bundle();

		exibSearch.putString("parent_category", category);
		exibSearch.putString("window_title", getConfig().getNoun("exhibitors", 1));
		i.putExtras(exibSearch);

		// Start category list
		startActivity(i);
	}

	/**
	 * Only booths and warp points get this activity as click listener in the loader, so the view
	 * is always a MapItemView. Clicking a booth opens its overlay and selects it. Clicking a warp
	 * point does something only while a valid route exists, and then picks one of three dialogs.
	 */
	@Override
	public void onClick(View v) {
                
                MapItemView b = (MapItemView)v;
                
		// 51 is the navigation (warp) point type
		if (b.getItemType() != MAP_ITEM_WARP_POINT) {
			mOverlayManager.showOverlay(b.getTag().toString());
			selectButton(b);
		} else {
			// Warp points are shown only for an active route, but this check also guards clicks on
			// one whose route became invalid.
			if ((mNavigationResult != null) && (mNavigationResult.isValid())) {
				// A warp node
				Log.d("MitaTia", "^ MAP2D: WARP: Clicked on a valid warp node! " + v.getTag());

				AbstractMapItem destinationMapItem = getMapItem(mNavigationResult.getDestination());
				AbstractMapItem originMapItem = getMapItem(mNavigationResult.getOrigin());

				// Both route ends must still be found in the store; otherwise the click does
				// nothing.
				if (destinationMapItem != null && originMapItem != null) {
					// OPTION 1: NEXT HALL (The destination hall is the one you are going to)
					// Lets see if the next hall is the destination

					long nextHall = mNavigationResult.calculateHallToLoad(((String) v.getTag()), getHallFilterId());

					// Example: a route from hall 1 to hall 3. If calculateHallToLoad returns 3 for
					// the clicked warp, the next hall is the destination and the next-hall dialog
					// opens. If we are already in hall 3 and it returns another hall, the
					// we-are-there dialog opens. If we are in hall 1 and it returns 2, the default
					// dialog opens.
					if (destinationMapItem.getHallId() == nextHall) {
						// CASE A: The next hall IS THE SAME AS the DESTINATION (From and to may be same or different
						// halls)
						Log.d("MitaTia", "^ MAP2D: WARP: Next hall is the destination");
						showDialogTargetIsNextHall(destinationMapItem);
					}

					// OPTION 2: WE ARE THERE (The destination hall is the same as the hall you currently are in - the
					// last hall)
					else if (destinationMapItem.getHallId() == getHallFilterId()) {
						// CASE C: We are already in the destination hall (but not the start hall)
						Log.d("MitaTia", "^ MAP2D: WARP: We are already in the correct hall");
						showDialogWeAreThere(originMapItem, destinationMapItem);
					}

					// OPTION 3: Offer the next hall or the destination hall
					else {
						// CASE D: (From and to may be same or different halls)
						Log.d("MitaTia", "^ MAP2D: WARP: Show the default dialog");
						showDialogDefault(((String) v.getTag()), originMapItem, destinationMapItem);
					}

				}
			}
		}

	}

	/**
	 * Opens RouteActivity with the overlay's selected location preset as the starting point.
	 */
	public void onClickDirectionsFrom(View v) {
		startRouteActivity(RouteActivity.RETURN_CODE_FROM);
	}

	/**
	 * Same as above, with the selected location preset as the destination.
	 */
	public void onClickDirectionsTo(View v) {
		startRouteActivity(RouteActivity.RETURN_CODE_TO);
	}

	/**
	 * Opens the details of the exhibitor currently shown in the overlay.
	 */
	public void onClickExhibitorDetails(View v) {
		long id = mOverlayManager.getSelectedId();

		Intent intent = IntentFactory.getEntityDetailsIntent(this, "exhibitors", id, null);
		startActivityCarefully(this, intent);
	}

	/**
	 * Button handler for the overlay's close control.
	 */
	public void onClickHideOverlay(View v) {
		mOverlayManager.hideOverlay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Grab the drawing surface
		setContentView(R.layout.mapping2d);
		// The data store must be set before anything touches the map item store, including
		// getHallFilterId.
		mDataStore = this.getDataStore(this);

		// Check incoming bundle preferences
		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		
                getActionbar().setTitle(getConfig().getNoun("floorplans", 1));
                
		// Without extras the filter and focus stay null, so the hall falls back to -1 and the map
		// is centred.
		if (b != null) {
			mHallFilter = (InteractiveHall) b.getParcelable(HALL_FILTER_EXTRA);
			mLocationFocus = b.getString(BOOTH_LOCATION_FOCUS);
		}

		// Get the database handler instance
		mDb = mDataStore.getDB();

		// Decides whether the route action is shown and is also passed to the overlay manager.
		boolean naviAvailable = NavigationHelper.isNavigationAvailable(this);
                
                // Actionbar options
                getActionbar().displaySearch(true);
                
                getActionbar().displayRoute(naviAvailable);
                getActionbar().displayCategory(true);
                getActionbar().setActionBarTransparentColour();

		// Localisation bits of the little overlay when clicking an button
		Button bhd = (Button) findViewById(R.id.btn_exhibitor_details);
		// The details button label is formatted from a string resource and the configured
		// exhibitor noun.
		bhd.setText(getString(R.string.details_title_format, getConfig().getNoun("exhibitors", 0)));

		// The scrollview is the super-container of the "map" (groups of
                // sprinkled buttons)
		mTwoDscroller = (TwoDScrollView) findViewById(R.id.map2d_scroller);

		// Get the overlay layout
		mExibitorOverlay = (ViewGroup) findViewById(R.id.exhibitor_overlay);

		// The absolutelayout is the "map" (group of sprinkled buttons)
		mMapLayout = (AbsoluteLayoutEg) findViewById(R.id.map2d_absolutelayout);
                
		// The layout starts with the same scale as the activity and sends pinch gestures back as
		// messages to PinchHandler.
		mMapLayout.setScaleFactor(mCurrentScaleFactor);
		mMapLayout.setHandler(new PinchHandler());

		// Zoom in/out
		mZoomControls = (ZoomControls) findViewById(R.id.map2d_zoom);

		// Speed passed to ZoomControls.setZoomSpeed; each press calls zoomIn or zoomOut, which
		// change the scale by 0.2.
		mZoomControls.setZoomSpeed(100);
		mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zoomIn();
			}
		});

		mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zoomOut();
			}
		});

		// Setup manager for small overlay
		mOverlayManager = new OverlayManager(this, mExibitorOverlay, mZoomControls, mDb, naviAvailable);

		if (mHallFilter != null) {
			Log.i("MitaTia", "^ MAP2D: Hallfilter: '" + mHallFilter.getName() + "' ID = " + mHallFilter.getId());
		}

		Log.i("MitaTia", "^ MAP2D: Locationfocus: '" + mLocationFocus + "'");
		// Must come after the overlay manager is created, since the loader's onPostExecute hands
		// it the store and hides it.
		this.initMap();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both ids create an indeterminate progress dialog that cannot be cancelled; any other id
		// returns null.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_LOADING_MAP:
			dialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading_map), true, false);
			break;
		case DIALOG_CALCULATING_PATH:
			dialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.calculating_route), true, false);
			break;
		}

		return dialog;
	}

	/**
	 * Back closes an open overlay before leaving. F refocuses the current focus location. R
	 * reloads the hall. Minus zooms out, and plus or equals zoom in. Other keys and key events
	 * that are not ACTION_DOWN return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK: {

					if (mOverlayManager.isOverlayVisible()) {
						mOverlayManager.hideOverlay();
					} else {
						finish();
					}
					break;
                                }
                                case KeyEvent.KEYCODE_F: {
                                        focusOnLocation(mLocationFocus);
                                        break;
                                }
                                case KeyEvent.KEYCODE_R: {
                                        // Reload the map data
                                        if(mHallFilter == null ) {
                                                // Pins the hall before the store is cleared. With no
                                                // filter, getHallFilterId would otherwise look up
                                                // the focus in a store that no longer exists, and
                                                // the reload could pick a different hall.
                                                mHallFilter = new InteractiveHall("Hall", getHallFilterId());
                                        }
                                        
                                        // Dropping the store makes doInBackground parse the map
                                        // data again.
                                        mDataStore.setMapItemStore(null);
                                        
                                        new AsyncMapDataLoader().execute();                                     
                                        break;
                                }
                                case KeyEvent.KEYCODE_MINUS: {
                                        zoomOut();
                                        break;
                                }
                                case KeyEvent.KEYCODE_EQUALS:
                                case KeyEvent.KEYCODE_PLUS: {
                                        zoomIn();
                                        break;
                                }
			default: {
				handled = false;
				break;
			}
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		// Records an analytics breadcrumb for the mapping screen on every resume.
		MixPanel.breadCrumbUpdate("mapping", "interactive_map");
		super.onResume();
	}

	/**
	 * -1 makes startRouteActivity send no extras, so RouteActivity opens with nothing preset.
	 */
	public void onRouteClick(View v) {
		startRouteActivity(-1); // just go into default mode (no extras)
	}

	@Override
	public void onSearchClick(View v) {
		Intent i = new Intent(this, ExhibitorListActivity.class);

		// Setup parameters
		Bundle exibSearch = new Bundle();

		// Asks the exhibitor list to keep its action bar and to start with a search request.
		exibSearch.putBoolean("hide_actionbar", false);
		exibSearch.putBoolean("request_search", true);

		// Request a search again
		i.putExtras(exibSearch);

		// Now lets do a search
		startActivity(i);
	}

	/**
	 * Called before every load, so each hall recomputes its own extents and every reload returns
	 * to the default 0.6 scale.
	 */
	private void resetValues() {
		mCurrentUnscaledMaxX = Double.MIN_VALUE;
		mCurrentUnscaledMaxY = Double.MIN_VALUE;
		mCurrentScaleFactor = 0.6f;
	}

	/**
	 * Restores the previously selected view before highlighting the new one. If the old view is an
	 * end of the active route, both route ends get their origin and destination colours back
	 * instead of the default. Selecting a route end shows the selected colours on it until another
	 * view is selected.
	 */
	private void selectButton(MapItemView b) {
		Log.d("MitaTia", "^ MAP2D: Selecting button '" + b.getId() + "' with linked MapItem '" + b.getTag().toString() + "'");

		// Reset old button, but don't reset your starting location or destination
		if (mSelectedButton != null) {
			String oldId = mSelectedButton.getTag().toString();

			//Are we currently in a valid navigation?
			if ((mNavigationResult != null) && (mNavigationResult.isValid())) {

				if (oldId.equals(mNavigationResult.getOrigin()) || oldId.equals(mNavigationResult.getDestination())) {
					// Reset the navigation to/from colors
					setNavigationColors(mNavigationResult, false);
				} else {
					setBoothColors(BOOTH_STATE_DEFAULT, oldId, mSelectedButton);
				}
			} else {
				//We are not in a valid navigation path
				setBoothColors(BOOTH_STATE_DEFAULT, oldId, mSelectedButton);
			}

		}

		// Set new button
		setBoothColors(BOOTH_STATE_SELECTED, b.getTag().toString(), b);
		// Remembered so the next selection can restore this view's colours.
		mSelectedButton = b;
	}

	/**
	 * Uses the hall's name unless it is null, empty or "All" ignoring case, and otherwise keeps
	 * the default floorplans noun. The argument is only compared with -1, and the name is fetched
	 * for getHallFilterId(), which every caller also passes.
	 */
	private void setActivityTitle(long hallId) {
		// Default title
		String newTitle = getConfig().getNoun("floorplans", 1);

		if (hallId != -1) {
			String tmpHallName = mDb.getMapName(getHallFilterId());
			if (tmpHallName != null && tmpHallName.length() >= 1 && !tmpHallName.equalsIgnoreCase("All")) {
				newTitle = tmpHallName; 
			}
		}

		getActionbar().setTitle(newTitle);
	}

	private void setBoothColors(int state, String mapItemId, MapItemView view)
	{
		// Resolves the map item by id and passes the hall filter, so colouring can take the shown
		// hall into account.
		Coloriser.setBoothColors(this, state, (AbstractMapDrawableItem) getMapItem(mapItemId), view, mHallFilter);
	}
	
	/*
	 * Highlights (or clears) the origin and destination of a navigation result
	 */
	public void setNavigationColors(NavigationResult navResult, boolean clearColors) {

		// A null route does nothing. Route ends that are not drawn in the current hall have no
		// entry in the id table and are skipped.
		if (navResult != null) {
			Integer id = null;
			View v;

			String origin = navResult.getOrigin();
			String destination = navResult.getDestination();

			// true restores the default colours on both ends; false applies the origin and
			// destination colours.
			if (clearColors) {

				// Unhighlight the "from" item
				id = mMapIdToButtonIdCollection.get(origin);

				if (id != null) {
					v = mMapLayout.findViewById(id);

					if (v != null) {
						Coloriser.setBoothColors(this, BOOTH_STATE_DEFAULT, (AbstractMapDrawableItem) getMapItem(origin), (MapItemView) v, mHallFilter);
					}
				}

				// Unhighlight the "to" item
				id = mMapIdToButtonIdCollection.get(destination);

				if (id != null) {
					v = mMapLayout.findViewById(id);
					Coloriser.setBoothColors(this, BOOTH_STATE_DEFAULT, (AbstractMapDrawableItem) getMapItem(destination), (MapItemView) v, mHallFilter);
				}

			} else {

				// highlight the "from" item
				id = mMapIdToButtonIdCollection.get(origin);
				if (id != null) {
					v = mMapLayout.findViewById(id);
					if (v != null) {
						Coloriser.setBoothColors(this, BOOTH_STATE_ORIGIN, (AbstractMapDrawableItem) getMapItem(origin), (MapItemView) v, mHallFilter);
					}
				}

				// highlight the "to" item
				id = mMapIdToButtonIdCollection.get(destination);
				if (id != null) {
					v = mMapLayout.findViewById(id);
					Coloriser.setBoothColors(this, BOOTH_STATE_DESTINATION, (AbstractMapDrawableItem) getMapItem(destination), (MapItemView) v, mHallFilter);
				}
			}
		}
	}

	/**
	 * Offers two ways out of the current hall. The positive button moves one hall along the route,
	 * using the hall computed for the clicked warp point. The negative button jumps straight to
	 * the destination hall. Both call changeHalls with no focus, so the new hall opens centred,
	 * and the route is redrawn by the reload.
	 */
	private void showDialogDefault(final String selectedNavPoint, final AbstractMapItem originMapItem, final AbstractMapItem destinationMapItem){
            
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String currentHallName = mDb.getMapName(this.getHallFilterId());
			final String destinationHallName = mDb.getMapName(destinationMapItem.getHallId());
			
                        builder.setTitle(R.string.map_dialog_warp_title_exiting_hall);
                        builder.setMessage(this.getString(R.string.map_dialog_warp_via_other_hall, currentHallName, destinationHallName));
                        builder.setPositiveButton(R.string.map_dialog_warp_via_other_hall_button_next_hall, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// We want to warp to the next hall along route
					long nextHall = mNavigationResult.calculateHallToLoad(selectedNavPoint, Map2DActivity.this.getHallFilterId());
					Log.d("MitaTia", "^ NAV: " + mNavigationResult);
					Log.d("MitaTia", "^ NAV: Warping to " + nextHall + " currently in " + Map2DActivity.this.getHallFilterId());

					// -1 means no next hall could be found; staying in the same hall would only
					// reload it, so both cases are skipped.
					if ((nextHall != -1) && (nextHall != Map2DActivity.this.getHallFilterId())) {
						Map2DActivity.this.changeHalls(Map2DActivity.this.mDb.getMapName(nextHall), nextHall, null);
					}

				}
			});
                        
                        builder.setNegativeButton(R.string.map_dialog_warp_via_other_hall_button_target_hall, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					if (destinationMapItem != null) {
						Log.d("MitaTia", "^ NAV: " + mNavigationResult);
						Log.d("MitaTia", "^ NAV: Warping directly to " + destinationMapItem.getHallId() + " (" + destinationMapItem.getMapId() + ") currently in " + Map2DActivity.this.getHallFilterId());

						// Already in the destination hall means there is nothing to load, so the
						// user only gets a toast.
						if (destinationMapItem.getHallId() != Map2DActivity.this.getHallFilterId()) {
							Map2DActivity.this.changeHalls(destinationHallName, destinationMapItem.getHallId(), null);
						} else {
							UserNotifications.showDefaultToast(Map2DActivity.this, getString(R.string.map_multihall_warp_you_are_already_there), false);
						}
					}
				}
			});
                        
                        // Create and show the alert box
                        AlertDialog alert = builder.create();
                        alert.show();

                
        }
        
        /**
         * Shown when the clicked warp point leads straight into the destination hall; "yes"
         * switches to that hall, and "no" has no listener, so it only closes the dialog.
         */
        private void showDialogTargetIsNextHall(final AbstractMapItem destinationMapItem){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        String currentHallName = mDb.getMapName(Map2DActivity.this.getHallFilterId());
			final String destinationHallName = mDb.getMapName(destinationMapItem.getHallId());
			
                        builder.setTitle(R.string.map_dialog_warp_title_exiting_hall);
                        builder.setMessage(Map2DActivity.this.getString(R.string.map_dialog_warp_to_next_hall, currentHallName, destinationHallName));
                        builder.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					if (destinationMapItem != null) {
						Log.d("MitaTia", "^ NAV: " + mNavigationResult);
						Log.d("MitaTia", "^ NAV: Warping directly to " + destinationMapItem.getHallId() + " (" + destinationMapItem.getMapId() + ") currently in " + Map2DActivity.this.getHallFilterId());

						if (destinationMapItem.getHallId() != Map2DActivity.this.getHallFilterId()) {
							Map2DActivity.this.changeHalls(destinationHallName, destinationMapItem.getHallId(), null);
						} else {
							UserNotifications.showDefaultToast(Map2DActivity.this, getString(R.string.map_multihall_warp_you_are_already_there), false);
						}
					}
			
				}
			});

                        builder.setNegativeButton(R.string.alert_dialog_no, null);
                        
                        // Create and show the alert box
                        AlertDialog alert = builder.create();
                        alert.show();
        }
        
        /**
         * Shown while in the destination hall; "yes" goes back to the hall of the route's origin,
         * and "no" only closes the dialog.
         */
        private void showDialogWeAreThere(final AbstractMapItem originMapItem, final AbstractMapItem destinationMapItem){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

				String destinationHallName = mDb.getMapName(destinationMapItem.getHallId());
				final String originHallName = mDb.getMapName(originMapItem.getHallId());

                        builder.setTitle(R.string.map_dialog_warp_title_destination_hall);
                        builder.setMessage(Map2DActivity.this.getString(R.string.map_dialog_warp_from_destination, destinationHallName, originHallName));
                        builder.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					if (destinationMapItem != null) {
						Log.d("MitaTia", "^ NAV: " + mNavigationResult);
						Log.d("MitaTia", "^ NAV: Warping directly to " + destinationMapItem.getHallId() + " (" + destinationMapItem.getMapId() + ") currently in " + Map2DActivity.this.getHallFilterId());

						// Compares the origin's hall, not the destination's, because this dialog
						// leads back to where the route started.
						if (originMapItem.getHallId() != Map2DActivity.this.getHallFilterId()) {
							Map2DActivity.this.changeHalls(originHallName, originMapItem.getHallId(), null);
						} else {
							UserNotifications.showDefaultToast(Map2DActivity.this, getString(R.string.map_multihall_warp_you_are_already_there), false);
						}
					}
				}
			});

                        builder.setNegativeButton(R.string.alert_dialog_no, null);
                        
                        // Create and show the alert box
                        AlertDialog alert = builder.create();
                        alert.show();
        }
	
	/**
	 * Colours the route ends, shows and spins the warp points of the active hall, and hands the
	 * path with a 3-pixel anti-aliased stroke to the layout at the current scale. Every load calls
	 * it with mNavigationResult, which may be null.
	 */
	private void showNavigation(NavigationResult navData) {

		// Change the colors of the selected booth
		setNavigationColors(navData, false);
		toggleWarpVisibility(navData, true);

		Paint mNaviLinePaint = new Paint();
		mNaviLinePaint.setStrokeWidth(3f);
		mNaviLinePaint.setStyle(Paint.Style.STROKE);
		mNaviLinePaint.setAntiAlias(true);
		mNaviLinePaint.setColor(getResources().getColor(R.color.map_navigation_line));

		mMapLayout.setNavigationPath(navData, mNaviLinePaint, mCurrentScaleFactor);
		// The path is drawn by the layout, so it is redrawn after the warp point views change
		// visibility.
		mMapLayout.invalidate(); // forces a redraw after the warps have been adjusted
	}

	private void startRouteActivity(int toFrom) {
		// The overlay's current selection is read here, so a preset direction refers to whatever
		// booth was last shown.
		long exhibitorId = mOverlayManager.getSelectedId();
		String overlayName = mOverlayManager.getSelectedLocation();
		String name = mOverlayManager.getSelectedName();
		
		Intent i = new Intent(this, RouteActivity.class);

		// 0 or more adds the direction code and the selected exhibitor's id, location and name; -1
		// sends no extras.
		if (toFrom >= 0) {
			// Setup parameters
			Bundle exibSearch = new Bundle();

			exibSearch.putInt("tofrom", toFrom);
			exibSearch.putLong("ex_id", exhibitorId);
			exibSearch.putString("ex_location", overlayName);
			exibSearch.putString("ex_name", name);

			i.putExtras(exibSearch);
		}

		startActivityForResult(i, Map2DActivity.RETURN_CODE_ROUTE);
	}

	/**
	 * Only warp points of the active hall are touched, found through their navi id, because the
	 * loader keys warp views by navi id. Showing makes them visible and starts the spin; hiding
	 * stops the animation first and then makes them invisible. A null route does nothing.
	 */
	private void toggleWarpVisibility(NavigationResult navData, Boolean visible) {

		if (navData != null) {

			ArrayList<AbstractMapItem> items = navData.getNavigationPoints();

			// Read once, so a hall change made elsewhere must hide warps before mHallFilter
			// changes.
			long activeHallId = getHallFilterId();
			Integer buttonId = null;
			MapItemView btn;

			for (AbstractMapItem ab : items) {
				// Only the navigation (warp) points of the active hall
				if (ab.getType() == MAP_ITEM_WARP_POINT && ab.getHallId() == activeHallId) {
					if (mMapIdToButtonIdCollection.containsKey(ab.getNaviId())) {
						buttonId = mMapIdToButtonIdCollection.get(ab.getNaviId());

						btn = (MapItemView) mMapLayout.findViewById(buttonId);
						Log.d("MitaTia", "^ MAP2D: Changing Visibility of " + buttonId + " to " + visible);

						if (visible) {
							btn.setVisibility(View.VISIBLE);
							animateMapItem(btn);
						} else {
							btn.clearAnimation();
							btn.setVisibility(View.INVISIBLE);
						}
					}
				}

			}

		}
	}

	/**
	 * Resizes and repositions every drawn view of the current hall for the new scale, then
	 * restores the viewport centre. Example: scroll 300, width 480, padding 20 and old scale 0.6
	 * give a map point of 300 + 240 - 20 = 520, which is 866.7 unscaled. At scale 0.8 the new
	 * scroll is 866.7 × 0.8 - 240 + 20 = 473.
	 */
	private void zoom(float oldScale, float newScale) {

		Iterator<Map.Entry<String, Integer>> mapItemIterator = mMapIdToButtonIdCollection.entrySet().iterator();

		// Centre of the viewport in map coordinates
		double mapCurrentX = (mTwoDscroller.getScrollX() + (mTwoDscroller.getWidth() / 2)) - mMapLayout.getPaddingLeft();
		double mapCurrentY = (mTwoDscroller.getScrollY() + (mTwoDscroller.getHeight() / 2)) - mMapLayout.getPaddingTop();
                // Convert to unscaled coordinates
		double unscaledMapCurrentX = mapCurrentX / oldScale;
		// The centre is captured in unscaled units before any view moves, so it does not depend on
		// the old layout.
		double unscaledMapCurrentY = mapCurrentY / oldScale;
                
                long hallFilterId = getHallFilterId();                
                
                Map.Entry pairs;
                AbsoluteLayout.LayoutParams activeLayout;
                MapItemView activeButton;
                AbstractMapItem activeItem;
                AbstractMapDrawableItem activeDrawableItem;
                boolean reAnimate = false;

                while (mapItemIterator.hasNext()) {
                        pairs = (Map.Entry)mapItemIterator.next();
                        activeItem = getMapItem((String) pairs.getKey());
                        
                        // Ids whose item is missing or not drawable are skipped, as are items of
                        // other halls.
                        if(activeItem != null && activeItem.isDrawable()) {
                                
                                if(InteractiveHall.isThisFromThisHall(activeItem,hallFilterId)) {
                                        activeDrawableItem = (AbstractMapDrawableItem)activeItem;
                                        activeButton  = (MapItemView) mMapLayout.findViewById(((Integer) pairs.getValue()).intValue());
                                        
                                        // A spinning warp point has its animation stopped while
                                        // its size changes and restarted afterwards; the flag is
                                        // cleared per view so only views that were spinning
                                        // restart.
                                        if(activeButton.getAnimation() != null) {
                                                reAnimate = true;
                                                activeButton.clearAnimation();
                                        }
                                        
                                        activeLayout = (AbsoluteLayout.LayoutParams) activeButton.getLayoutParams();
                        
                                        // The same scaling as the loader: a 100×50 item at
                                        // (200,300) at scale 0.8 becomes 80×40 at (160,240), each
                                        // value truncated to int.
                                        activeLayout.width = (int) (activeDrawableItem.getWidth() * newScale);
                                        activeLayout.height = (int) (activeDrawableItem.getHeight() * newScale);
                                        activeLayout.x = (int) (activeDrawableItem.getMinX() * newScale);
                                        activeLayout.y = (int) (activeDrawableItem.getMinY() * newScale);
                                        
                                        activeButton.setLayoutParams(activeLayout);
                                        
                                        if(reAnimate) {
                                                reAnimate = false;
                                                animateMapItem(activeButton);
                                        }               
                                }
                        }
                }
                
                // Adjust where the center of the viewport will be based on the previously calculated coordinates
		focusOnUnscaledPoint(unscaledMapCurrentX, unscaledMapCurrentY);
	}

	/**
	 * For example 0.6 becomes 0.8. If limitZoom keeps the old value because the scale is at its
	 * limit, nothing is laid out again.
	 */
	private void zoomIn() {
		float old_scale = mCurrentScaleFactor;
		mCurrentScaleFactor = mCurrentScaleFactor + 0.2f;
		mCurrentScaleFactor = ZoomHelper.limitZoom(mCurrentScaleFactor);

		if (old_scale != mCurrentScaleFactor) {
			mMapLayout.setScaleFactor(mCurrentScaleFactor);

			zoom(old_scale, mCurrentScaleFactor);
		}

	}

	/**
	 * Mirror of zoomIn: 0.8 becomes 0.6, and nothing happens when limitZoom leaves the scale
	 * unchanged.
	 */
	private void zoomOut() {

		float old_scale = mCurrentScaleFactor;
		mCurrentScaleFactor = mCurrentScaleFactor - 0.2f;
		mCurrentScaleFactor = ZoomHelper.limitZoom(mCurrentScaleFactor);

		if (old_scale != mCurrentScaleFactor) {
			mMapLayout.setScaleFactor(mCurrentScaleFactor);

			zoom(old_scale, mCurrentScaleFactor);
		}
	}

	@Override
	public String getCurrentWidget() {
		return "mapping";
	}
	
	/**
	 * Rebuilds the map for the active hall in three steps. onPreExecute on the UI thread clears
	 * the layout and id table, resets scale and extents and shows the loading dialog.
	 * doInBackground parses the store when needed and builds one view with layout params per valid
	 * drawable item of the hall. onPostExecute installs the new ids, adds the views, or shows a
	 * toast and finishes when there are none, then focuses the location and redraws the route.
	 */
	class AsyncMapDataLoader extends AsyncTask<Object, Object, ArrayList<Pair<View,AbsoluteLayout.LayoutParams>>> {
                
		String map_file = "";
		String map_dir = "";                
		/**
		 * Ids of this load only; onPostExecute makes this map the activity's id table, so ids from
		 * a previous load never remain.
		 */
		HashMap<String, Integer> mLoadedIds = new HashMap<String, Integer>();
		/**
		 * Scale captured in onPreExecute. All views are built with it, and onPostExecute writes it
		 * back, so a zoom made during loading is discarded and the scale matches the views.
		 */
		float mLoadScale;
                
		@Override
		protected ArrayList<Pair<View,AbsoluteLayout.LayoutParams>> doInBackground(Object... parameter) {
                        
			int countItems = 0;
			// The ids of the hall being built are collected here and take over the id map in
			// onPostExecute, so lookups only find buttons of that hall.

			ArrayList<Pair<View,AbsoluteLayout.LayoutParams>> viewList = new ArrayList<Pair<View,AbsoluteLayout.LayoutParams>>();
                        Pair<View,AbsoluteLayout.LayoutParams> activePair;

			// Parse the map items if they are not loaded yet
			if ((mDataStore.getMapItemStore() == null) || (mDataStore.getMapItemStore().isMapItemsEmpty())) {
				// An empty store is set first and then replaced by the parser's result, which may
				// be null.
				mDataStore.setMapItemStore(new MapItemStore());

				Map2dDataParser myMapParser = new Map2dDataParser(Map2DActivity.this);
				// The parse is done once and reused; later loads only filter it by hall.
				mDataStore.setMapItemStore(myMapParser.parse(mDb, String.valueOf(getConfig().getNamespace()), -1L));
			}

			// A null store yields a null view list, which onPostExecute treats like an empty map:
			// it shows a toast and finishes the activity.
			if (mDataStore.getMapItemStore() == null) {
				viewList = null;
			} else {
				// Traverse list of map items and create corresponding buttons
				Iterator<Map.Entry<String, AbstractMapItem>> mapItemIterator = mDataStore.getMapItemStore().getMapItemIterator();
				Map.Entry<String, AbstractMapItem> pairs;

				// Taken once per load, so every view built in this pass belongs to the same hall.
				long hallFilterId = getHallFilterId();
				
				// Iterate through the collection
				Log.d("MitaTia", "^ Hall filterID = " + hallFilterId + ", collection size: " + mDataStore.getMapItemStore().getMapItemCount());

				AbstractMapItem activeMapItem;
				AbstractMapDrawableItem activeDrawableItem;

				while (mapItemIterator.hasNext()) {
					pairs = mapItemIterator.next();

					activeMapItem = pairs.getValue();
					
					// Only draw the map items that belong to the current hall
					if (activeMapItem.isDrawable() && InteractiveHall.isThisFromThisHall(activeMapItem, hallFilterId)) {
						
						// Every value in the layout params is scaled by mLoadScale and truncated:
						// a 100×50 item at (200,300) at scale 0.6 gets a 60×30 view at (120,180).
						activeDrawableItem = (AbstractMapDrawableItem)activeMapItem;

						// Items with an invalid shape are only logged; they get no view and no id,
						// so lookups for them return null.
						if (activeDrawableItem.isValidShape()) {
							// If the shape is valid create param's for it and create an appropriate button

							// Track max scrollable extents; navigation points (type 51) don't contribute
							if (activeDrawableItem.getType() != MAP_ITEM_WARP_POINT) {

								// Record the max extends of this hall's objects
								if ((activeDrawableItem.getMaxX() < Double.MAX_VALUE) && (activeDrawableItem.getMaxX() > Double.MIN_VALUE)) {
									// Warp points do not widen the extents, and values at the
									// double limits are ignored. Items with max X 800 and 1200
									// leave 1200, so an empty focus later centres on x = 600.
									mCurrentUnscaledMaxX = Math.max(mCurrentUnscaledMaxX, activeDrawableItem.getMaxX());
								}

								if ((activeDrawableItem.getMaxY() < Double.MAX_VALUE) && (activeDrawableItem.getMaxY() > Double.MIN_VALUE)) {
									mCurrentUnscaledMaxY = Math.max(mCurrentUnscaledMaxY, activeDrawableItem.getMaxY());
								}
							}

							// Scale the item to the current scale factor
							AbsoluteLayout.LayoutParams bl = new AbsoluteLayout.LayoutParams((int) (activeDrawableItem.getWidth() * mLoadScale), (int) (activeDrawableItem.getHeight() * mLoadScale), (int) (activeDrawableItem.getMinX() * mLoadScale),
									(int) (activeDrawableItem.getMinY() * mLoadScale));

							// Create the MapItemView object
							MapItemView btn = activeDrawableItem.createMapItemView(Map2DActivity.this);

							// Booths (type 0) get colours and clicks, navigation points (type 51) clicks only
							if (btn.getItemType() == MAP_ITEM_BOOTH) {								
								// Only booths get default colours and this activity as click
								// listener here; other item types, apart from warp points, get no
								// listener, which keeps onClick's MapItemView cast valid.
								Coloriser.setBoothColors(Map2DActivity.this, BOOTH_STATE_DEFAULT, activeDrawableItem, btn, mHallFilter);
								btn.setOnClickListener(Map2DActivity.this);
							} else if (btn.getItemType() == MAP_ITEM_WARP_POINT) {
								// Warp points are clickable but not coloured; they stay hidden
								// until a route shows them.
								btn.setOnClickListener(Map2DActivity.this);
							}

							// Offset the button ids
							btn.setId(countItems + BUTTON_ID_OFFSET);
							// The counter only grows for valid drawable items, so ids are
							// consecutive from 1000 within one load.
							countItems++;

							// Warp points are keyed by navi id and everything else by map id, both
							// trimmed; a repeated key keeps the last view, so earlier views with
							// that id can no longer be looked up.
							if (activeDrawableItem.getType() == MAP_ITEM_WARP_POINT) {
								mLoadedIds.put(activeDrawableItem.getNaviId().trim(), btn.getId());
							} else {
								mLoadedIds.put(activeDrawableItem.getMapId().trim(), btn.getId());
							}

                                                        // Views are only collected here; they are added to
                                                        // the layout in onPostExecute.
                                                        activePair =  new Pair(btn, bl);
							viewList.add(activePair);

						} else {
							Log.w("MitaTia", "^ Item is not a valid shape: " + activeDrawableItem.toString());
						}
					}

				}
			}

			return viewList;
		}

		@Override
		protected void onPostExecute(ArrayList<Pair<View,AbsoluteLayout.LayoutParams>> viewList) {
                        
			// From here on, lookups see only this load's views.
			mMapIdToButtonIdCollection = mLoadedIds;
			mCurrentScaleFactor = mLoadScale;
			mMapLayout.setScaleFactor(mCurrentScaleFactor);

                        // Normalised before focusOnLocation and getHallFilterId use its length.
                        if (mLocationFocus == null) {
				mLocationFocus = "";
			}

			// An empty result shows a toast and finishes the activity, but the rest of this method
			// still runs.
			if ((viewList != null) && (!viewList.isEmpty())) {

				// Set according to current hall filter				
				mMapLayout = (AbsoluteLayoutEg) Map2DActivity.this.findViewById(R.id.map2d_absolutelayout);
                                // The layout is told which hall it shows, using the same id the
                                // views were filtered by.
                                mMapLayout.setHallId(getHallFilterId());
                                
				for (Pair<View,AbsoluteLayout.LayoutParams> pair : viewList) {
                                        // Each view is added with the scaled layout params built
                                        // in the background step.
                                        mMapLayout.addView(pair.first, pair.second); 
                                }
			} else {
				UserNotifications.showDefaultToast(Map2DActivity.this, getString(R.string.no_map_data_found), true);
				Log.e("MitaTia", "^ MAP2D: The MapItems collection is blank! Will not plot...");
				finish();
			}

			// Handed over after every load because R and the parser can replace the store object.
			mOverlayManager.setMapItemStore(mDataStore.getMapItemStore());
                    
			// Dismisses and forgets the loading dialog, so the next load shows a new one.
			removeDialog(Map2DActivity.DIALOG_LOADING_MAP);
                      
			// Focus on the right place after loading the map
			if ((mHallFilter != null) && (mHallFilter.isCompatibility())) {
				// Compatibility mode. Just use the coordinates provided
				focusOnUnscaledPoint((double) mHallFilter.getX(), (double) mHallFilter.getY());
			} else {
				// Get a hint of where to focus to
				focusOnLocation(mLocationFocus);
			}
			// At the end of the re-building, lets set the title

			setActivityTitle(Map2DActivity.this.getHallFilterId());

			// Redraws the current route after every load; this is how a route continues in a new
			// hall after changeHalls.
			showNavigation(mNavigationResult);

			mMapLayout.invalidate();

			// Just in case it contains data from the last activity instance
			mOverlayManager.hideOverlay();
		}

		@Override
		protected void onPreExecute() {
			// Old views are removed before the new hall is built, and the empty id table makes
			// lookups during loading return null.
			mMapLayout.removeAllViews();
			mMapIdToButtonIdCollection = new HashMap<String, Integer>();
			resetValues();
			// Read after resetValues, so every load is built at 0.6.
			mLoadScale = mCurrentScaleFactor;
			Map2DActivity.this.showDialog(Map2DActivity.DIALOG_LOADING_MAP);
		}

	}

	/**
	 * Plans a route off the UI thread; the hall id and multi-hall flag must be set before execute.
	 * onPreExecute hides the previous route's warp points and shows a progress dialog.
	 * doInBackground runs the A* search over the whole store. onPostExecute accepts only a
	 * non-empty, valid result and draws it, or first switches to the origin's hall, whose reload
	 * draws it.
	 */
	class AsyncRoutePlanner extends AsyncTask<String, Object, NavigationResult> {

		/**
		 * Set through setIsMultihall; false limits the search to hallId.
		 */
		private Boolean isMultihall = false;
		/**
		 * Start hall for the search; calculateRoute passes -1 for multi-hall searches and the
		 * current hall otherwise.
		 */
		private long hallId = -1;
                
                
		@Override
		protected NavigationResult doInBackground(String... parameter) {

			// Null ids become "" before they reach the planner.
			String from = ValueCheck.checkForNull(parameter[0], "");
			String to = ValueCheck.checkForNull(parameter[1], "");

			// Make sure we don't redraw old results instead
			mNavigationResult = null;

			// Without map items the result stays null, and onPostExecute shows the no-path toast.
			if (!mDataStore.getMapItemStore().isMapItemsNull()) {

				// The search uses the whole store, so multi-hall routes can pass through warp
				// points of other halls.
				Navigation_AStar na = new Navigation_AStar(mDataStore.getMapItemStore(), isMultihall);

				// Replace the old collection with the new one
				mNavigationResult = na.calculatePath(from, to, hallId);

			} else {
				Log.e("MitaTia", "^ MAP2D: RoutePlanner.doInBackground() - mapItemCollection is null!");
			}

			// The same object is stored in mNavigationResult and returned, so the UI sees it both
			// as the task result and as shared state.
			return mNavigationResult;
		}

		@Override
		protected void onPostExecute(NavigationResult result) {

			if (result != null) {
				Log.d("MitaTia", "^ MAP2D: RoutePlanner.onPostExecute() result.size()=" + result.getNavigationPointsSize());

				// A route must have at least one point and report itself valid; otherwise the user
				// gets the no-path toast.
				if ((result != null) && (result.getNavigationPointsSize() != 0) && (result.isValid())) {
                                        
					UserNotifications.showDefaultToast(Map2DActivity.this, getString(R.string.toast_navigation_route_found), false);

					// Logs the plotted route to analytics with the origin and destination ids.
					MixPanel.action("route_plotted", new Param("from_location_id", result.getOrigin()), new Param("to_location_id", result.getDestination()));
                                        
                                        // If there are points to draw/get to
					if (result.getNavigationPointsSize() > 0) {
						// Before plotting, check to see if the "from" point is in the current hall or not...if it is not, change and allow the
						// plotting to be dynamically done once the hall change is completed
						AbstractMapItem tmpItemFrom = getMapItem(result.getOrigin());

                                                // An origin in another hall switches to that hall
                                                // and focuses the origin; that reload's
                                                // onPostExecute draws mNavigationResult, so nothing
                                                // is drawn here.
                                                if (tmpItemFrom != null && tmpItemFrom.getHallId() != Map2DActivity.this.getHallFilterId()) {
                                                        
                                                        String hallName = Map2DActivity.this.mDb.getMapName(tmpItemFrom.getHallId());
                                                        Map2DActivity.this.mOverlayManager.hideOverlay();
							// The origin becomes the focus, so after the reload it is centred and
							// clicked.
							Map2DActivity.this.changeHalls(hallName, tmpItemFrom.getHallId(), tmpItemFrom.getMapId());                                                        
						} else {
                                                        // We are already in the hall, so just plot the result directly
                                                        Map2DActivity.this.showNavigation(result);
                                                        // The overlay is hidden in both branches so the
                                                        // route is not covered.
                                                        Map2DActivity.this.mOverlayManager.hideOverlay();                                                        
                                                }
					}
                                
				} else {
					UserNotifications.showDefaultToast(Map2DActivity.this, getString(R.string.toast_navigation_no_path), false);

					Log.w("MitaTia", "^ MAP2D: RoutePlanner.onPostExecute() Result path is null or zero");
				}
			} else {
				UserNotifications.showDefaultToast(Map2DActivity.this, getString(R.string.toast_navigation_no_path), false);
				Log.e("MitaTia", "^ MAP2D: RoutePlanner.onPostExecute() The result collection is invalid. Will not plot...");
			}

			// Runs on every outcome, so the progress dialog never stays open.
			Map2DActivity.this.removeDialog(DIALOG_CALCULATING_PATH);

		}

		@Override
		protected void onPreExecute() {
			// Shows the progress dialog while the search runs.
			Map2DActivity.this.showDialog(DIALOG_CALCULATING_PATH);
			// Runs on the UI thread before doInBackground clears mNavigationResult, so the warp
			// points of the previous route are the ones hidden.
			toggleWarpVisibility(mNavigationResult, false);
		}

		public void setHallId(long hallId) {
			// Must be called before execute, because doInBackground reads it.
			this.hallId = hallId;
		}

		public void setIsMultihall(Boolean isMultihall) {
			// Must be called before execute, like setHallId.
			this.isMultihall = isMultihall;
		}

	}

	/**
	 * Receives scale messages from the map layout and applies them as a relative multiplier: scale
	 * 0.6 with a message scale of 1.5 becomes 0.9, limited by ZoomHelper, and zoom runs only if
	 * the value changed.
	 */
	public class PinchHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MESSAGETYPE_PZ_SCALE_FACTOR) {
				float old_scale = mCurrentScaleFactor;
				// The "scale" float in the message bundle is relative to the current scale, not an
				// absolute scale.
				float msg_scale = msg.getData().getFloat("scale");

				Log.i("MitaTia", "^ HANDLER: " + msg_scale);

				// Multiplying keeps successive pinch steps relative: two steps of 1.1 from 0.6
				// give about 0.726 before limiting.
				mCurrentScaleFactor = mCurrentScaleFactor * msg_scale;
				mCurrentScaleFactor = ZoomHelper.limitZoom(mCurrentScaleFactor);

				if (old_scale != mCurrentScaleFactor) {
					mMapLayout.setScaleFactor(mCurrentScaleFactor);

					zoom(old_scale, mCurrentScaleFactor);
				}
			}

		}

		public void sleep(long delay) {
			// Pending scale messages are cancelled first, so repeated calls leave a single message
			// that arrives after the last delay.
			this.removeMessages(MESSAGETYPE_PZ_SCALE_FACTOR);
			sendMessageDelayed(obtainMessage(MESSAGETYPE_PZ_SCALE_FACTOR), delay);
		}
	};


}
