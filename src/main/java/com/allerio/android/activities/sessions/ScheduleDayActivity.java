/*
 * Shows one day's sessions as swipeable pages. The first page is a list ordered by time, and a
 * second page grouped by track is added only when no category filter is active. Launch extras give
 * the day name, the favourite flag and the filter list. The cursors behind both pages stay open,
 * are requeried on resume and are closed on destroy. A tap on either list opens a details screen
 * for the row's id: meetings when its track is "My Meetings", sessions otherwise.
 */
package com.allerio.android.activities.sessions;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioViewPagerActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.fragments.utils.CalendarViewHelper;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * Activity showing a list based layout containing information relating to the
 * given days schedule.
 */
public class ScheduleDayActivity extends AlleRioViewPagerActivity 
    implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener {

    public static final String DAY_ID_EXTRA = "day_id";
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";    
    public static final String FILTER_CATEGORIES_EXTRA = "filter_categories";

    /**
     * The current dayId
     */
    private String dayId;

    /**
     * Cursor for the by-time page. onItemClick reads rows from it by list position, so it must
     * stay open and in list order.
     */
    private Cursor mDayListCursor;
    private Cursor mTracksCursor;
    private AlleRioDatabase db;
    
    private boolean isFavourite = false;
    
    // List filter category names, for the ListView
    private ArrayList<String> mFilterList;

    private CalendarViewHelper mViewHelper;
    private ViewPagerAdapter mViewAdapter;
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.generic_viewpagerindicator);

		mViewHelper = new CalendarViewHelper(this);
		db = getDataStore(this).getDB();

        // Extras
        Bundle b = getIntent().getExtras();
        if(b != null){
        	dayId = b.getString(DAY_ID_EXTRA);
        	isFavourite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);
    		mFilterList = b.getStringArrayList(FILTER_CATEGORIES_EXTRA);
        }
        
        // Ditch page header title bar
        this.findViewById(R.id.action_bar).setVisibility(View.GONE);
                
        // ViewPager & indicator setup
        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();
        this.setupTabs();
	}
	
	@Override
	protected void onDestroy() {
		close(mDayListCursor);
		close(mTracksCursor);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Requeries both cursors so the lists reflect database changes made while this screen was
		// hidden.
		requery(mDayListCursor);
		requery(mTracksCursor);
		super.onResume();
	}

	protected void setupTabs() {
		
		View view;
		Log.d("MitaTia", "^ SESSIONS-DAY-setupTabs() : '" + dayId + "' '" + isFavourite + "' '" + mFilterList + "'");
		
		// Day list
        if (isFavourite) {
            // My agenda ignores the category filter, while the full schedule passes it through so
            // only matching sessions are listed.
            mDayListCursor = db.getSchedule(dayId, null, null, isFavourite, null);
		} else {
			mDayListCursor = db.getSchedule(dayId, null, null, isFavourite, mFilterList);
        } 
        
        view = mViewHelper.getScheduleListView(mDayListCursor);
        mViewAdapter.addView(view,getString(R.string.tab_by_time));        

        // Tracks list (only if filter is null)
        if(mFilterList == null || mFilterList.size() <= 0){
    		// Reached only without a filter; with a filter, mTracksCursor stays null and the
    		// by-time page is the only page.
    		mTracksCursor = db.getTracks(dayId, isFavourite);
            view = mViewHelper.getScheduleExpandableListView(mTracksCursor, dayId, isFavourite);
            mViewAdapter.addView(view,getString(R.string.by_noun_format, getConfig().getNoun("tracks", 0)));
        }
        
        // Finish setup
        mViewPager.setAdapter(mViewAdapter);
        mIndicator.setViewPager(getViewPager());
        mIndicator.notifyDataSetChanged();
        // Hides the tab strip when the adapter reports that it should, for example when only one
        // page exists.
        if (mViewAdapter.shouldHideIndicator()) {
        	mIndicator.setVisibility(View.GONE);
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		
		// Reads the track of the clicked row.
		mDayListCursor.moveToPosition(position);
		// The row at the clicked position supplies the track, and the id argument is used as the
		// entity id.
		final String track = 
			mDayListCursor.getString(mDayListCursor.getColumnIndexOrThrow("track"));
		Bundle b = new Bundle();
		Intent intent;
		
		if (track != null && track.equals("My Meetings")) {
			intent = IntentFactory.getEntityDetailsIntent(this, "meetings", id, null);
		} else {
			Log.d("MitaTia","^ AGENDA: Loading Session! " + id);
			intent = IntentFactory.getEntityDetailsIntent(this, "sessions", id, null);	
		}
		
		intent.putExtras(b);
		startActivityCarefully(this, intent);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {		
		// The child view's tag holds the track name, read here as a String.
		Object track = v.getTag();
		Bundle b = new Bundle();
		final Intent intent;
		
		// Same logic as onItemClick()
		if (track != null && ((String)track).equals("My Meetings")) {
			intent = IntentFactory.getEntityDetailsIntent(this, "meetings", id, null);
		} else {
			intent = IntentFactory.getEntityDetailsIntent(this, "sessions", id, null);
		}
		
		intent.putExtras(b);
		startActivityCarefully(this, intent);
		// Returning true marks the click as handled.
		return true;
	}
	
	@Override
	public String getCurrentWidget(){		
		// Analytics name for this screen, which depends on whether it lists favourites or the full
		// schedule.
		return isFavourite ? "myagenda" : "schedule";
	}

}
