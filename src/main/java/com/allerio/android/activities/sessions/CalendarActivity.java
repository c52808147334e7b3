package com.allerio.android.activities.sessions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.ui.BlocksLayout;
import com.allerio.android.ui.ObservableScrollView;
import com.allerio.android.ui.PageControl;
import com.allerio.android.ui.SwipeView;
import com.allerio.android.utils.CalendarManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.Track;
import com.allerio.android.utils.help.UIUtils;

import java.util.ArrayList;

/**
 * Activity showing a position based calendar layout containing information
 * relating to the given days schedule.
 */
public class CalendarActivity extends AlleRioActivity{

    /**
     * Extra keys are read in onCreate; CalendarTabsActivity fills them under the same key strings.
     */
    public static final String DAY_ID_EXTRA = "day_id";
    public static final String DAY_DATE_EXTRA = "day_date";
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";
    
    /**
     * Built in onCreate and reused on every resume, so populateSchedule must clear its session
     * blocks before adding new ones.
     */
    private CalendarManager calendar;

    /**
     * ID of the day being viewed
     */
    private String dayId;
    private String dayDate;
    
    /**
     * Is this a myagenda display or a general schedule display
     */
    private boolean isFavourite = false;

     /**
     * Block layout holding all the session fragments, mScrollView1 is the 
     * parent scrollview.
     */
    private BlocksLayout mBlocks1;
    private ObservableScrollView mScrollView1;
    private ObservableScrollView mMarginScrollView;
    
    /**
     * SwipeView containing pages of sessions blocks, mSwipeViewHeader is the
     * mini header view used to show the days track names.
     */
    private SwipeView mSwipeView;
    private SwipeView mSwipeViewHeader;
    
    /**
     * View that renders the time in "Now" on the currently viewable calendar
     * page if the time matches.
     */
    private View mNowView1;
    
    /**
     * Page control container view, mPageControlBlock is the container view
     * for the {@link PageControl}.
     */
    private View mPageControlBlock;
    private PageControl mPageControl;

    /**
     * Our database access class
     */
    private AlleRioDatabase db;

    /**
     * Event start and end time in millseconds.
     */
    private long mTimeStart = -1;
    private long mTimeEnd = -1;

    /**
     * Broadcast reciever used to refresh the calendar when the local time
     * changes. This will mostly be being done to update the now view.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MitaTia","onReceive time update");
            updateNowView(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.dayId = intent.getStringExtra(DAY_ID_EXTRA);
        this.isFavourite = intent.getBooleanExtra(FILTER_FAVORITE_EXTRA, false);
        this.dayDate = intent.getStringExtra(DAY_DATE_EXTRA);

        if (!isFavourite) {
            setContentView(R.layout.schedule);
        } else {
            setContentView(R.layout.my_agenda);
        }

        this.mPageControl = (PageControl)findViewById(R.id.page_control);
        this.mSwipeView = (SwipeView)findViewById(R.id.swipe_view);
        this.mSwipeViewHeader = 
            (SwipeView)findViewById(R.id.swipe_view_header);
        this.mMarginScrollView = 
            (ObservableScrollView)findViewById(R.id.margin_time_scroll);
        this.mPageControlBlock = findViewById(R.id.page_control_block);

        // The database handle is needed for the track query here and for the schedule query on
        // each resume.
        db = getDataStore(this).getDB();

        // Each swipe page is 46dp narrower than the chosen screen dimension.
        final int dip = UIUtils.dipToPixels(46, this);
        final int pageWidth;
        // Any orientation other than portrait uses the screen width; portrait uses the screen
        // height.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            pageWidth = getResources().getDisplayMetrics().widthPixels - dip;
        } else {
            pageWidth = getResources().getDisplayMetrics().heightPixels - dip;
        }
        mSwipeView.setPageWidth(pageWidth);

        // The my_agenda layout may have no header swipe view, so it can be null.
        if (this.mSwipeViewHeader != null) {
            this.mSwipeViewHeader.setPageWidth(pageWidth);
        }

        // Only the general schedule groups sessions under track headers. My agenda gets no track
        // list and no header view.
        if (!isFavourite) {
            final Cursor tracks = db.getTracks(dayId, false);
            ArrayList<Track> trackList = new ArrayList<Track>();
            for (boolean hasData = tracks.moveToFirst(); hasData;
                    hasData = tracks.moveToNext()) {
                String name = 
                    tracks.getString(tracks.getColumnIndexOrThrow("track"));
                int priority = 
                    tracks.getInt(tracks.getColumnIndexOrThrow("priority"));
                String colour = 
                    tracks.getString(tracks.getColumnIndexOrThrow("colour"));

                // Tracks with a null name are skipped, so they get no header and no column.
                if (name != null) {
                    Track t = new Track(name,priority,colour);
                    trackList.add(t);
                }
            }
            tracks.close();

            this.calendar = new CalendarManager(trackList,this);
            this.calendar.attachToSwipeView(this.mSwipeView, this.mPageControl,
                    this.mSwipeViewHeader, this.mMarginScrollView, 
                    this.mPageControlBlock);

            // Header blocks are added once here, not on every resume.
            this.calendar.addHeaderBlocks();
        } else {
            this.calendar = new CalendarManager(this);
            this.calendar.attachToSwipeView(this.mSwipeView, this.mPageControl,
                    null, this.mMarginScrollView, this.mPageControlBlock);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume, so changes made in a session's details screen show up on
        // return.
        populateSchedule();
    }

    /**
     * Populate the calendar with blocks representing the days different
     * sessions. These can either be only favourite sessions or all sessions
     * depending on how we were launched.
     */
    private void populateSchedule() {
        // Clears existing blocks first; without this each resume would draw every session again.
        this.calendar.removeAllSessionBlocks();

        Cursor cursor = db.getSchedule(dayId, null, null, isFavourite, null);

        for (boolean hasData = cursor.moveToFirst(); 
                hasData; hasData = cursor.moveToNext()) {
            String track = 
                cursor.getString(cursor.getColumnIndexOrThrow("track"));
            long blockId = 
                cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            String title =
                cursor.getString(cursor.getColumnIndexOrThrow("name"));
            long start = 
                UIUtils.parseTime(cursor.getString(
                            cursor.getColumnIndexOrThrow("runningTime_from")));
            long end = 
                UIUtils.parseTime(cursor.getString(
                        cursor.getColumnIndexOrThrow("runningTime_to")));
            String colour =
                cursor.getString(cursor.getColumnIndexOrThrow("colour"));
            int fav = 
                cursor.getInt(cursor.getColumnIndexOrThrow("isFavourite"));

            // The "type" column may be absent. getColumnIndexOrThrow then throws
            // IllegalArgumentException and the type stays 0.
            int type = 0;
            try {
                type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            } catch (IllegalArgumentException e) {
                // Ignore
            }

            if (!isFavourite) {
                // A stored isFavourite of exactly 1 marks the block as a favourite; any other
                // value counts as not favourite.
                this.calendar.addScheduleSessionBlock(this, blockId, track, 
                    title, start, end, colour, (fav == 1), type);                    
            } else {
                // Check if this is a meeting or session
                final boolean meeting = 
                    (track != null && track.equals("My Meetings")) || track == null;
                this.calendar.addMyAgendaSessionBlock(this, blockId, title,
                        start, end, colour, meeting);
            }
        }
        cursor.close();

        /**
         * Show the now view if we are viewing the current day.
         */
        final long dayStart = UIUtils.parseDayMidnight(this.dayDate);
        // Adds 24 hours in milliseconds. Both ends are inclusive, so the next midnight itself
        // still counts as today.
        final long dayEnd = dayStart + DateUtils.DAY_IN_MILLIS;
        
        final long now = System.currentTimeMillis();
        if (dayStart <= now && now <= dayEnd) {
            this.calendar.showNowView();
        }
    }

    /**
     * Update the "Now" blocks position based on the current time
     * @param forceScroll true to force the scroll position to change to
     * position the view in the middle of the screen.
     */
    private void updateNowView(boolean forceScroll) {
        // Check if the current time is between event times.
        final long now = System.currentTimeMillis();
        // Both bounds are inclusive. With both at -1 the marker is only visible when now equals
        // -1.
        final boolean nowVisible = (now >= this.mTimeStart &&
                    now <= this.mTimeEnd);

        this.mNowView1.setVisibility(
                nowVisible ? View.VISIBLE : View.GONE);
        
        if (nowVisible && forceScroll) {
            // Half the scroll view height; the zero-width rectangle at that offset asks the scroll
            // view to bring the now marker to mid-screen.
            int offset = this.mScrollView1.getHeight() / 2;
            this.mNowView1.requestRectangleOnScreen(
                    new Rect(0,offset,0,offset), true);
        }
        this.mBlocks1.requestLayout();
    }

    @Override
    public String getCurrentWidget() {
    	return "schedule";
    }
}
