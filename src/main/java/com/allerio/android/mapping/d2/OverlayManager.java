/*
 * Drives the exhibitor panel that slides over the map when a location is picked. showOverlay
 * queries the exhibitors at that location and fills the panel one of three ways by row count: one
 * exhibitor with name, favourite box and details button, a list when there are several, or a
 * no-information message when there are none. The cursor and the selected location, name and id
 * are kept in fields shared by showOverlay, the list click handler, the favourite listener and
 * hideOverlay. All view changes are posted through runOnUiThread, so context must be an Activity.
 */
package com.allerio.android.mapping.d2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.allerio.android.R;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.FractionalTouchDelegate;

/**
 * This class handles the overlay when a booth is selected within the map
 */
public class OverlayManager {
	/**
	 * Loaded once in initUI; slideUp plays when the panel appears and slideDown when hideOverlay
	 * hides it.
	 */
	Animation slideDown, slideUp;

	/**
	 * omSelectedLocation is updated by every showOverlay call, but omSelectedName and omSelectedId
	 * only change when a single exhibitor is chosen, so after a location with several or no
	 * exhibitors they hold the previous choice until a list row is clicked.
	 */
	private String omSelectedLocation, omSelectedName;
	private long omSelectedId; // Currently selected exhibitor.
	private boolean showNaviButtons;

	Context context;
	ViewGroup overlay;
	private TextView exhibitorLocation;
	private TextView exhibitorName;
	private AlleRioDatabase db;

	/**
	 * Rows from the last showOverlay query; it stays open only in the several-exhibitors case,
	 * where the list adapter and click handler read it.
	 */
	private Cursor omExhibitors;

	private Button exhibitorButton;
	private ListView exhibitorList;
	private CheckBox favourite;
	private boolean settingFavourite; // True while the checkbox state is set from stored data.
	private View exhibitorRouteButtonContainer;
	private ZoomControls zoomControls;
	private MapItemStore mapItemStore;

	/**
	 * overlay must already contain the exhibitor views looked up in initUI, since the constructor
	 * binds them straight away.
	 */
	public OverlayManager(Context context, ViewGroup overlay, ZoomControls zoomControls, AlleRioDatabase db, boolean showNaviButtons) {
		this.context = context;
		this.overlay = overlay;
		this.zoomControls = zoomControls;
		this.db = db;
		this.showNaviButtons = showNaviButtons;
		initUI();
	}

	/**
	 * Optional: while it is null, toggling the favourite box only updates the database and
	 * analytics, not the in-memory map item.
	 */
	public void setMapItemStore(MapItemStore mapItemStore) {
		this.mapItemStore = mapItemStore;
	}

	public long getSelectedId(){
		return omSelectedId;
	}

	public String getSelectedLocation(){
		return omSelectedLocation;
	}

	public String getSelectedName(){
		return omSelectedName;
	}


	/**
	 * The cursor is closed whether or not the panel is showing; the animation and visibility
	 * changes only happen if the panel is currently visible.
	 */
	public void hideOverlay() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The isClosed check is needed because the single-exhibitor and empty paths of
				// showOverlay, and the list click, already close the cursor.
				if (omExhibitors != null && !omExhibitors.isClosed()) {
					omExhibitors.close();
				}

				if (isOverlayVisible()) {
					overlay.startAnimation(slideDown);
					zoomControls.setVisibility(View.VISIBLE);
					overlay.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initUI() {
		exhibitorLocation = (TextView) overlay.findViewById(R.id.exhibitor_location);
		exhibitorName = (TextView) overlay.findViewById(R.id.exhibitor_name);
		exhibitorButton = (Button) overlay.findViewById(R.id.btn_exhibitor_details);
		exhibitorList = (ListView) overlay.findViewById(R.id.list_exhibitor_details);
		exhibitorRouteButtonContainer = overlay.findViewById(R.id.route_buttons);
		exhibitorList.setCacheColorHint(Color.TRANSPARENT);

		exhibitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row position maps straight to cursor position because the list adapter was built
				// over omExhibitors in showOverlay. Values are copied to finals before the cursor
				// is closed, since the runnable below reads them later.
				omExhibitors.moveToPosition(position);
				final String name = omExhibitors.getString(omExhibitors.getColumnIndex("name"));
				long eid = omExhibitors.getLong(omExhibitors.getColumnIndex("id"));
				final int fav = omExhibitors.getInt(omExhibitors.getColumnIndex("isFavourite"));
				omSelectedName = name;
				omSelectedId = eid;
				omExhibitors.close();

				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						exhibitorName.setText(name);
						// settingFavourite is raised around setChecked so the checkbox listener
						// returns early and does not write this stored value back to the database.
						settingFavourite = true;
						favourite.setChecked(fav == 1);
						settingFavourite = false;
						favourite.setVisibility(View.VISIBLE);
						exhibitorButton.setVisibility(View.VISIBLE);
						exhibitorList.setVisibility(View.GONE);
						exhibitorName.setVisibility(View.VISIBLE);
						if (!showNaviButtons) {
							exhibitorRouteButtonContainer.setVisibility(View.GONE);
						} else {
							exhibitorRouteButtonContainer.setVisibility(View.VISIBLE);
						}
						exhibitorName.setSelected(true);
					}
				});

			}
		});

		favourite = (CheckBox) overlay.findViewById(R.id.exhibitor_fav);
		favourite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (settingFavourite) {
					return;
				}
				// If the favourite security check fails, the box is flipped back to its previous
				// state instead of saving.
				if (!LoginManager.doCheckFavouriteSecurity((Activity) context)) {
					favourite.setChecked(!isChecked);
				} else {

					if(mapItemStore != null)
					{
						// The map item is found by the selected location and cast to
						// AbstractMapDrawableItem, so the item stored under that key must be
						// drawable.
						AbstractMapItem item = mapItemStore.getMapItem(omSelectedLocation);
						
						if(item != null)
						{
							((AbstractMapDrawableItem)item).setFavourite(isChecked);
						}
					}
					
					// The database write and the MixPanel event use omSelectedId, the last single
					// exhibitor chosen, together with the namespace from the current config.
					db.favorite(context, "exhibitors", omSelectedId, DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace(), isChecked);
					MixPanel.favourite(isChecked, "exhibitors", null, "" + omSelectedId);	
				}
			}
		});

		View starParent = overlay.findViewById(R.id.exhibitor_overlay);
		FractionalTouchDelegate.setupDelegate(starParent, favourite, new RectF(0.6f, 0.0f, 1.0f, 0.8f));

		slideDown = AnimationUtils.loadAnimation(context, R.anim.slideout);
		slideUp = AnimationUtils.loadAnimation(context, R.anim.slidein);
	}

	/**
	 * Only VISIBLE counts as shown; hideOverlay sets INVISIBLE, which this reports as hidden.
	 */
	public boolean isOverlayVisible() {
		return overlay.getVisibility() == View.VISIBLE;
	}

	public void showOverlay(final String location) {
		// The query runs on the calling thread while view updates are posted; getCount picks the
		// branch, e.g. 1 row gives the detail view, 3 rows the list, 0 the no-info text.
		omExhibitors = db.getExhibitorsPlainList(null, null, false, null, false, null, location, null, false, false);

		if (omExhibitors.getCount() == 1) {

			final String name = omExhibitors.getString(omExhibitors
					.getColumnIndex("name"));
			final long id = omExhibitors.getLong(omExhibitors
					.getColumnIndex("id"));
			final int fav = omExhibitors.getInt(omExhibitors
					.getColumnIndex("isFavourite"));

			// Values are copied into finals and fields first because the cursor is closed below,
			// possibly before the posted runnable runs.
			omSelectedLocation = location;
			omSelectedName = name;
			omSelectedId = id;

			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					exhibitorLocation.setText(location);
					exhibitorName.setText(name);
					settingFavourite = true;
					favourite.setChecked(fav == 1 ? true : false);
					settingFavourite = false;
					favourite.setVisibility(View.VISIBLE);
					exhibitorButton.setVisibility(View.VISIBLE);
					exhibitorList.setVisibility(View.GONE);
					exhibitorName.setVisibility(View.VISIBLE);

					if (!showNaviButtons) {
						exhibitorRouteButtonContainer.setVisibility(View.GONE);
					} else {
						exhibitorRouteButtonContainer.setVisibility(View.VISIBLE);
					}

					overlay.startAnimation(slideUp);
					zoomControls.setVisibility(View.INVISIBLE);
					overlay.setVisibility(View.VISIBLE);
					
					exhibitorName.setSelected(true);
				}
			});

			omExhibitors.close();
		}
		else if (omExhibitors.getCount() > 1) {
			// The cursor is not closed here; the SimpleCursorAdapter built in the runnable and the
			// list click handler both read it.
			omSelectedLocation = location;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					final SimpleCursorAdapter adapterExhibitors = new SimpleCursorAdapter(
							context, R.layout.list_item_exhibitor_map, omExhibitors,
							new String[] { "name" }, new int[] { R.id.name });
					exhibitorLocation.setText(location);
					exhibitorName.setVisibility(View.GONE);
					favourite.setVisibility(View.INVISIBLE);
					exhibitorButton.setVisibility(View.GONE);
					exhibitorList.setVisibility(View.VISIBLE);
					if (!showNaviButtons) {
						exhibitorRouteButtonContainer.setVisibility(View.GONE);
					} else {
						exhibitorRouteButtonContainer.setVisibility(View.GONE);
					}
					exhibitorList.setAdapter(adapterExhibitors);

					overlay.startAnimation(slideUp);
					zoomControls.setVisibility(View.INVISIBLE);
					overlay.setVisibility(View.VISIBLE);
				}
			});
		}
		else {
			// With navigation buttons enabled the route container is made INVISIBLE rather than
			// GONE, so it keeps its space in the layout.
			omSelectedLocation = location;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					exhibitorLocation.setText(location);
					exhibitorName.setText(context.getString(R.string.map_no_booth_info));
					favourite.setVisibility(View.INVISIBLE);
					exhibitorButton.setVisibility(View.INVISIBLE);
					if (!showNaviButtons) {
						exhibitorRouteButtonContainer.setVisibility(View.GONE);
					} else {
						exhibitorRouteButtonContainer.setVisibility(View.INVISIBLE);
					}

					exhibitorList.setVisibility(View.GONE);
					exhibitorName.setVisibility(View.VISIBLE);
					overlay.startAnimation(slideUp);
					zoomControls.setVisibility(View.INVISIBLE);
					overlay.setVisibility(View.VISIBLE);
				}
			});

			omExhibitors.close();
		}
	}
}
