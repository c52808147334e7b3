package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.utils.help.ScheduleUtils;

/**
 * Provides extra help for the generation of views within the abstract calendar
 * activity instance.
 * 
 * List tag strings:
 * ExpandableList
 * SessionsList
 * 
 */
public class CalendarViewHelper extends BaseViewHelper {
	
	protected final AlleRioDatabase db;
	protected final AppConfig mConfig;
	
	/**
	 * Initialise the view helper with the current parent activity.
	 * @param activity The activity that is using this view helper.
	 */
	public CalendarViewHelper(Activity activity) {
		super(activity);
		db = DataStoreSingleton.getInstance(activity).getDB();
		mConfig = DataStoreSingleton.getInstance(activity).getConfig(activity, false);
	}
	
	public View getScheduleListView(Cursor scheduleData) {
		ListAdapter adapter = AdapterManager.getSessionListAdapter(mActivity, mConfig, scheduleData, true);
		return createListView(adapter, "SessionsList");
	}

	//set the expandable list for the schedule, used when displaying tracks
	//passed in a cursor containing all categories that there are events for
	public View getScheduleExpandableListView(Cursor tracks, String day, boolean filterFavourites) {
		View view = null;
		
		// With a null day nothing is built and null is returned. The from/to arrays below pair by
		// position, so each column list and its id list must keep the same length and order.
		if(day != null) {
			//store passed parameters to class variables 
			this.day = day;
			// day and isFavourite live on the outer helper, not on the adapter, so every adapter
			// from this helper reads the values of the latest call.
			this.isFavourite = filterFavourites;
			
			//fires an expandable list for the schedule
	        CategoryExpandableListAdapter adapter = new CategoryExpandableListAdapter(tracks,
	        														//context
	        														mActivity,
	        														//expandable list group layout, always needed
	        														R.layout.list_item_session_track, 
			                                                        //list child layout, always needed
	        														R.layout.list_item_session,
	        														//the track columns which are pulled from db for track name 
	        														new String[] { "track" },
			                                                        //names of the track columns who are placed in id connected widget on xml 
	        														new int[] { android.R.id.text1 },
								                                    	//the session columns that are pulled from db for session detail   	
	        														new String[] { "name", "runningTime_from", "runningTime_to", "colour", "location" },
								                                    	//names of the session columns who are placed in id connected widget on xml
																		new int[] { R.id.name, R.id.start, R.id.end, R.id.color_indicator, R.id.location }
																		); 
			
			//set the expandable list
	        view = createExpandableListView(adapter, "ExpandableList");
		}
		
		return view;
	}
	
	
	/**
	 * A custom implementation of a simple cursor tree adapter for creating an 
	 * expandable calendar/schedule list.
	 *
	 */
	private class CategoryExpandableListAdapter extends SimpleCursorTreeAdapter {
		
		// Note we keep a reference to the main cursor
		public CategoryExpandableListAdapter(Cursor cursor, Context context, int groupLayout, int childLayout, String[] groupFrom,
				int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			// The superclass takes its arguments in a different order: context first, then each
			// layout followed by its own mapping.
			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
			// Kept so getChildView can move to the group's row itself.
			tracks = cursor;
		}
		
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			//select the sessions of this track from the schedule for this day and return them
			Cursor result = null;
			// A null children cursor leaves the group with no children.
			if(day != null) {
				// The group row's track name picks the sessions; the stored favourites flag
				// filters them.
				sessions = db.getSchedule(
						day, 
						groupCursor.getString(groupCursor.getColumnIndex("track")), 
						null, 
						isFavourite,
						null);
				result = sessions;
			}
	    
			return result;
		}
		
		@Override
        public void setViewText(TextView v, String text) {
			// mapListTextView returns true when it has already set the text; only otherwise is the
			// plain text applied.
			if(!ScheduleUtils.mapListTextView(mActivity, v, text)) {
				super.setViewText(v, text);
			}
        }
		
		/**
		 * Re-queries the group's sessions so the star can be set from the same row the superclass
		 * binds.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			
			//toggle star id visibility
			
			//mapping of group id to coursor position
			tracks.moveToPosition(groupPosition);
			//set the cursor representing all sessions in current group
			Cursor sessions = db.getSchedule(
					day, 
					tracks.getString(tracks.getColumnIndex("track")), 
					null, 
					isFavourite,
					null);
			
			// The superclass may hand back a recycled view, so the star image, visibility and tag
			// below are set on every path.
			View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView,
					parent);
	        ImageView favouriteStar = (ImageView) v.findViewById(R.id.favourite_star);
	        
	        //clear any tag left from a previous use of this view
    		v.setTag(null);

	        // A missing isFavourite or track column makes getColumnIndexOrThrow throw
	        // IllegalArgumentException.
	        sessions.moveToPosition(childPosition);
        	final int isFavouritePos = sessions.getColumnIndexOrThrow("isFavourite");
	        // Only the value 1 counts as favourite; any other value hides the star.
	        if(sessions.getInt(isFavouritePos) == 1) {
		        
	        	String trackValue = sessions.getString(sessions.getColumnIndexOrThrow("track"));
	        	// Meetings come under the track name "My Meetings"; the tag marks the row for
	        	// mapListTextView.
	        	if(trackValue != null && trackValue.equals("My Meetings")) {
	        		//if favourite star is a meeting, give it a meeting icon
	        		//have it say this is a meeting, to see this filter see mapListTextView utils function 
			        favouriteStar.setImageResource(R.drawable.meeting);
			        v.setTag("My Meetings");
	        	} else {
	        		//if not a meeting give star image of star
		        	favouriteStar.setImageResource(R.drawable.ic_action_blue_important);
	        	}
	        	
		        favouriteStar.setVisibility(View.VISIBLE);
	        } else {
	        	// not a favourite, hide the star
		        favouriteStar.setVisibility(View.GONE);
	        }
	        // the cursor queried for this bind is only needed while the view is set up
	        sessions.close();
	        
			return v;
		}
		
		private final Cursor tracks;
		/**
		 * Overwritten on every children query, so it always holds the latest group's cursor, not a
		 * per-group cursor. A child bind queries into its own local cursor.
		 */
		private Cursor sessions;
	}
	
	/**
	 * Set by getScheduleExpandableListView and read by the adapter at bind time.
	 */
	private String day;
	private boolean isFavourite;
}
