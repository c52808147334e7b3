/*
 * Builds a bottom tab bar with one tab per event day from the days cursor. Each tab hosts either
 * the positioned calendar (CalendarActivity) or the list view (ScheduleDayActivity), depending on
 * the display mode. Launch extras choose that mode, the starting day, whether only favourites (my
 * agenda) are shown, and which categories filter the list. buildUI runs once these are read, and
 * only when the screen is open or the user is signed in; otherwise it runs after login. The days
 * cursor stays open for the activity's life, because the agenda, toggle and filter actions read
 * the current tab's day name from it by tab index. Changing the filter or the mode relaunches the
 * activity with new extras rather than updating the tabs in place.
 */
package com.allerio.android.activities.sessions;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ScheduleUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Activity that allows users to move between all of the events 
 * different days.
 */
public class CalendarTabsActivity extends AlleRioTabActivity{
    
    // Extras
    public static final String DISPLAY_MODE_EXTRA = "display_mode";
    public static final String DAY_ID_EXTRA = "day_id";
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";    
    public static final String FILTER_CATEGORIES_EXTRA = "filter_categories";
    
    // Return codes
    public static final int RETURN_CODE_FILTER = 0;
    
    //Display Modes
    public static final int DISPLAY_MODE_CALENDAR = 1;
    public static final int DISPLAY_MODE_LIST = 2;

    //The current dayId
    private String dayId;

    /**
     * Rows of event days, one per tab and in the same order, so a tab index is also a row
     * position. It stays null until buildUI runs, and the click and search handlers use that null
     * to tell whether tabs exist.
     */
    private Cursor days;
    private AlleRioDatabase db;
    private boolean isFavourite = false;
    
    // For analytics
    private String mixPanelWidget = "schedule";
    
    // List filter category names, for the ListView
    private ArrayList<String> mFilterList;
    
    // Display mode
    private int displayMode = DISPLAY_MODE_CALENDAR;

    /**
     * Clears the tab host and then refills it, so a second run after login does not leave
     * duplicate tabs. The calendar hour range is recomputed before any tab is made.
     */
    private void buildUI() {
        final TabHost tabHost = getTabHost();
        tabHost.clearAllTabs();

        db = getDataStore(this).getDB();
        this.setCalendarLimits();
        
        // Releases the cursor from any earlier build before replacing it.
        close(days);
        days = db.getDays(isFavourite);

        int tabCount = 0;
        int tabDisabledCount = 0;
        int filteredItems = 0;
        // Index of the first tab left enabled, or -1 while none has been found. filteredItems sums
        // the matching sessions over all days for the filter count.
        int firstTab = -1;
        
        // Make a tab for each day
        for (boolean hasData = days.moveToFirst(); hasData; hasData = days.moveToNext()) {
        	
            // The raw start time of the day, used to format the tab titles and passed on as the
            // day's date.
            final String day = 
                days.getString(
                		days.getColumnIndex("runningTime_from"));
            final String name = days.getString(days.getColumnIndexOrThrow("name"));
            
            Intent intent = getTabIntent(days,day,name);
            
            //Add intent extras
            Bundle b = new Bundle();
            b = addInheritedExtras(b);
            intent.putExtras(b);
            
            //Our day coordinates
            String title1;
            String title2 = "";
        	// If the day cannot be formatted, the tab falls back to the day's name, with an empty
        	// second line.
        	try {
        		title1 = ScheduleUtils.doFormat(ScheduleUtils.weekdayFormat,day);
        		title2 = ScheduleUtils.doFormat(ScheduleUtils.dayMonthFormat,day);
        	} catch (Exception e) {
        		title1 = name;
        	}
            
            // Create the view used to represent this tab.
        	final View indicator;
        	
        	// Disable tabs if we are filtering and no sessions are available under the filter.
    		if (!isFilteringStuffEnabled()) {
    			indicator = buildBottomIndicator(title1, title2);
    		}
        	else if (mFilterList != null && mFilterList.size() > 0) {
        		// Counts this day's sessions under the chosen categories, and a day with none gets
        		// a disabled indicator. For example, three days where only one matches with 4
        		// sessions gives tabDisabledCount 2 and filteredItems 4.
        		Cursor c = db.getSchedule(name, null, null, false, mFilterList);
        		if (c != null && c.getCount() != 0) {
        			filteredItems += c.getCount();
        			indicator = buildBottomIndicator(title1, title2);
        		} else {
        			tabDisabledCount ++;
        			indicator = buildBottomDisabledIndicator(title1, title2);
        		}
        		close(c);
        	} else {
        		indicator = buildBottomIndicator(title1, title2);	
        	}
        	tabHost.addTab(tabHost.newTabSpec(name)
            .setIndicator(indicator)
            .setContent(intent));
            
        	// Make the tab inactive if disabled
            if ("disabled".equals(indicator.getTag())) {
            	tabHost.getTabWidget().getChildAt(tabCount).setEnabled(false);
            }
            else if (firstTab == -1) {
            	firstTab = tabCount;
            }
            tabCount ++;
        }
        
        // Alert the user if no sessions are scheduled
        if (tabCount == 0) {
        	// With no days there is nothing to show, so a toast gives the reason and the activity
        	// closes. The message differs between an empty agenda and missing schedule data.
        	if(isFavourite){
        		UserNotifications.showDefaultToast(this, 
						getString(R.string.msg_no_sessions_format, getConfig().getNoun("sessions", 1)), false);
        	}
        	else{
        		UserNotifications.showDefaultToast(this, 
						getString(R.string.msg_no_session_data_format, getConfig().getNoun("sessions", 0)), false);
        	}
            finish();
        } else if(tabCount == tabDisabledCount && isFilteringStuffEnabled()) {
        	// Every day was disabled by the filter, so the user is sent back to the filter screen
        	// instead of seeing only greyed tabs.
        	UserNotifications.showDefaultToast(this, 
					getString(R.string.msg_no_sessions_found_after_filter, getConfig().getNoun("sessions", 1)), false);
        	startFilterActivity();
        } else {
            // Tab tags are day names, so a dayId passed in by a toggle, agenda or filter relaunch
            // reselects the same day. Otherwise, while filtering, the first enabled tab is chosen
            // so the start tab is not a disabled one.
            if (dayId != null) {
            	// If dayId was set then select the appropriate tab
            	tabHost.setCurrentTabByTag(dayId);
            } else if (firstTab != -1 && isFilteringStuffEnabled()) {
            	tabHost.setCurrentTab(firstTab);
            }
            
            // Set up the actionbar (filter and ad)
            if (displayMode == DISPLAY_MODE_LIST) {
            
                if (isFilteringStuffEnabled()) {
                    final Cursor c = db.getSessionCategoryParents();
                    // The filter button appears only if session categories exist. With an active
                    // filter it carries the total matching count from the loop above; otherwise it
                    // passes -1 and no count.
                    if (c != null && c.getCount() > 0) { // A user facing option
                        if(mFilterList != null && mFilterList.size() > 0) {                    	                    	
                        	getActionbar().displayFilter(true,true,filteredItems);
                        } else {
                        	getActionbar().displayFilter(true,false,-1);
                        }
                    }
                    close(c);

                }
            	
                // Attempt to show ad for this view
                showAdvert(getWidgetConfig().getSchedule());
                
                // Don't want line unless we're in list mode
                final View adLine = findViewById(R.id.ad_line_separator);
                if (adLine != null) {
                	adLine.setVisibility(View.GONE);
                }
            }
            
            // Tab switch analytics
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
    			@Override
    			public void onTabChanged(String tabId) {
    				MixPanel.action("filter", new Param("name",tabId), new Param("type","tab"));
    			}
            });
        }
    }
    
    /**
     * Filtering applies only to the full schedule; in my agenda no tab is filtered or disabled.
     */
    private boolean isFilteringStuffEnabled() {
    	return !this.isFavourite;
    }
    
    /**
     * Calendar mode passes the day name, plus its raw date, which CalendarActivity uses to decide
     * whether to show the now marker. List mode passes the day name and the current filter list.
     * Any other mode returns null.
     */
    private Intent getTabIntent(Cursor days, String day, String name) {
    	
    	Intent intent = null;
    	switch(displayMode){
	    	case DISPLAY_MODE_CALENDAR:
	    		intent = new Intent(this, CalendarActivity.class);
	        	Bundle b = new Bundle();
	        	b.putString(CalendarActivity.DAY_ID_EXTRA, name);
	        	b.putString(CalendarActivity.DAY_DATE_EXTRA, day);
	        	b.putBoolean(CalendarActivity.FILTER_FAVORITE_EXTRA, isFavourite);
	        	intent.putExtras(b);
	    		break;
	    	case DISPLAY_MODE_LIST:
	    		intent = new Intent(this, ScheduleDayActivity.class);
	    		Bundle c = new Bundle();
	        	c.putString(ScheduleDayActivity.DAY_ID_EXTRA, name);
	        	c.putBoolean(ScheduleDayActivity.FILTER_FAVORITE_EXTRA, isFavourite);
	        	c.putStringArrayList(FILTER_CATEGORIES_EXTRA, mFilterList);
	        	intent.putExtras(c);  	
	    		break;
	    	
	    	default:
	    		break;
    	}
    	
    	return intent;    	
    }
    
    public void onAgendaClick(View v) {
        final Intent intent;

        // Only open the my agenda if we have at least one session day
        if (days != null) {
        	//Analytics
            Analytics.notifyWidgetOpen(this,"myagenda");

        	// Opens this same activity in my agenda mode on the current tab's day. No display mode
        	// extra is passed, so it starts in calendar mode.
        	intent = new Intent(this, CalendarTabsActivity.class);
        	//Add intent extras
        	Bundle b = new Bundle();
        	// Moves the days cursor to the row behind the current tab, which relies on tabs
        	// matching cursor rows one to one.
        	final int position = getTabHost().getCurrentTab();
            days.moveToPosition(position);
        	
        	b.putString(DAY_ID_EXTRA, days.getString(days.getColumnIndex("name")));
        	b.putBoolean(FILTER_FAVORITE_EXTRA, true);
        	intent.putExtras(b);
        	startActivity(intent);
        }
    }



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.generic_tabs_bottom);
		
		getActionbar().setTitle(getWidgetConfig().getSchedule().getTitle());
		getActionbar().displaySearch(true);
		
		if (getWidgetConfig().getSchedule().allowToggle()) {
	        getActionbar().displayToggle(true);
		}
		
        // Extras/options
        Bundle b = getIntent().getExtras();
        if(b != null){
        	// Without extras, or when an extra is missing, the screen is the full schedule in
        	// calendar mode with no preset day or filter.
        	displayMode = b.getInt(DISPLAY_MODE_EXTRA, DISPLAY_MODE_CALENDAR);
        	dayId = b.getString(DAY_ID_EXTRA);
        	isFavourite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);
    		mFilterList = b.getStringArrayList(FILTER_CATEGORIES_EXTRA);
    		// Favourites override
    		if(isFavourite){
    			// A favourites launch switches the title to my agenda, hides search and always
    			// shows the toggle.
    			getActionbar().setTitle(getWidgetConfig().getMyAgenda().getTitle());
    			getActionbar().displaySearch(false);
    			getActionbar().displayToggle(true);
    		}
        }
        
        // Colours & analytics
        if(isFavourite) {
        	getActionbar().setActionBarMyAgendaColour();
        	mixPanelWidget = "myagenda";
        } else {
    		getActionbar().displayAgenda(true);
    	}
          
        // Switch to toggle img
        if (displayMode == DISPLAY_MODE_LIST) {
        	getActionbar().switchToggleDrawable();
        }
        
        // On a secured screen without a signed-in user, the tabs are built later by
        // onLoginSuccess.
        if (!isSecure() || isAuthenticated()) {
        	this.buildUI();
        }
	}

	@Override
	protected void onDestroy() {
		close(days);
		super.onDestroy();
	}
	
	/**
	 * Passes the current tab's day, the favourite flag and the current filter list to the filter
	 * screen. Its answer returns through onActivityResult with RETURN_CODE_FILTER.
	 */
	private void startFilterActivity() {
    	final Intent intent = new Intent(this, SessionFilterActivity.class);
    	Bundle b = new Bundle();
    	// Need to know which tab we're on, as it could be one with no sessions
    	final int position = getTabHost().getCurrentTab();
        days.moveToPosition(position);
    	b.putString(DAY_ID_EXTRA, days.getString(days.getColumnIndex("name")));
    	b.putBoolean(FILTER_FAVORITE_EXTRA, true);
    	b.putStringArrayList(FILTER_CATEGORIES_EXTRA, mFilterList);
    	intent.putExtras(b);
        startActivityForResult(intent, RETURN_CODE_FILTER);
	}
	
	public void onFilterClick(View v) {
	    startFilterActivity();
	}
	
	@Override
	protected void onLoginSuccess() {
		this.buildUI();		
	}
	
	@Override
	protected void onResume() {
		// List mode is reported as list, and calendar mode as gantt.
		MixPanel.breadCrumbUpdate(mixPanelWidget,(displayMode == DISPLAY_MODE_LIST ? "list" : "gantt"));
		super.onResume();
	}
	
	@Override
	public boolean onSearchRequested() {
		final Bundle appDataBundle;

		// Search is offered only once the tabs have been built, and it targets sessions.
		if (days != null) {
			appDataBundle = new Bundle();
			appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_SESSIONS);
			startSearch(null, false, appDataBundle, false);
			return true;
		}

		return false;
	}
	
	public void onToggleClick(View v) {
		// Toggle between calendar and list display modes
		final Intent intent;

        // Only toggle if we have at least one session day
        if (days != null) {
        	// Relaunches this activity on the current day with the other display mode.
        	// FLAG_ACTIVITY_CLEAR_TOP removes the existing instance and anything above it in the
        	// task.
        	intent = new Intent(this, CalendarTabsActivity.class);
        	// Add intent extras
        	Bundle b = new Bundle();
        	final int position = getTabHost().getCurrentTab();
            days.moveToPosition(position);
        	
        	b.putString(DAY_ID_EXTRA, 
        			days.getString(days.getColumnIndex("name")));
        	b.putBoolean(FILTER_FAVORITE_EXTRA, isFavourite);     	
        	b.putInt(DISPLAY_MODE_EXTRA, 
        			displayMode==DISPLAY_MODE_LIST ?
        					DISPLAY_MODE_CALENDAR : DISPLAY_MODE_LIST);        	
        	intent.putExtras(b);
        	
        	// Don't forget to flush our backstack
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	
        	startActivity(intent);
        }
	}
	
	private void setCalendarLimits() {
		// Run the calendar limits query, get the from & to times from the db, calculate the hour values
		// from these, and then set them in the widget config.
		final TimeZone confTimeZone = TimeZone.getTimeZone(this.getConfig().getEventTimeZone());
		
		// Asks the database for the earliest and latest session times, limited to favourites in my
		// agenda.
		String[] limits = db.getSessionCalendarLimits(isFavourite);
		String eventMin = null;
		String eventMax = null;
		try {			
			eventMin = ScheduleUtils.doFormatTimeOnly(ScheduleUtils.hour, limits[0], confTimeZone);
			eventMax = ScheduleUtils.doFormatTimeOnly(ScheduleUtils.hour, limits[1], confTimeZone);
		} catch (Exception e) {
			// If formatting the limits fails, it falls back to the full schedule's limits.
			e.printStackTrace();
			
			// If it's the "My" version that didn't work, defer to regular limits
			limits = db.getSessionCalendarLimits(false);
			// If either fallback limit is missing, the method returns and the config keeps
			// whatever hours it had.
			if (limits[0] != null && limits[1] != null) {
				eventMin = ScheduleUtils.doFormatTimeOnly(ScheduleUtils.hour, limits[0], confTimeZone);
				eventMax = ScheduleUtils.doFormatTimeOnly(ScheduleUtils.hour, limits[1], confTimeZone);
			} else {
				return;
			}
		}
		
		// Pads one hour on each side, so limits that format to 9 and 17 give a calendar from 8 to
		// 18. Both strings must parse as integers.
		final int calendarMin = Integer.parseInt(eventMin) - 1;
		final int calendarMax = Integer.parseInt(eventMax) + 1;
		
		this.getWidgetConfig().getSchedule().setCalendarStartHour(calendarMin);
		this.getWidgetConfig().getSchedule().setCalendarEndHour(calendarMax);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handled; a cancelled filter keeps the current tabs.
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			switch (requestCode) {
			case RETURN_CODE_FILTER:
				
				// Getting filter list
				mFilterList = b.getStringArrayList(FILTER_CATEGORIES_EXTRA);
				if(mFilterList != null) {
					
					Log.d("MitaTia", "^ Received filter list: " + mFilterList.size());
					
					// Setting up intent
					Intent intent = this.getIntent();
		    		// Reuses this activity's own intent with the new filter plus the current mode,
		    		// day and favourite flag. It then finishes and restarts, so buildUI runs again
		    		// with the filter applied.
		    		Bundle c = new Bundle();
		    		c.putInt(DISPLAY_MODE_EXTRA, displayMode);
		    		c.putString(DAY_ID_EXTRA, dayId);
		    		c.putBoolean(FILTER_FAVORITE_EXTRA, isFavourite);
		    		c.putStringArrayList(FILTER_CATEGORIES_EXTRA, mFilterList);        	
		    		intent.putExtras(c);
		    		
		    		// Restart with the new filter
		            this.finish();
		            this.startActivity(intent);
		            
				} else {
					// A null list leaves the current filter and tabs as they are.
					Log.w("MitaTia", "^ filterlist is null!");
				}
				break;
			}
		} 
	}
	
	@Override
	public String getCurrentWidget(){
		return "schedule";
	}
}
