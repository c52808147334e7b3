/*
 * Lists the schedule's days from a database cursor, either all days or only favourites, depending
 * on the extra in the launching intent. onCreate reads the extras, styles the action bar, loads
 * the cursor and binds it to the list. Tapping a row opens ScheduleDayActivity with that day's
 * name as its id, its formatted date as the title and the same favourites flag. onAgendaClick
 * opens another instance of this screen with the favourites filter on. The cursor stays open while
 * the screen exists and is closed in onDestroy.
 */
package com.allerio.android.activities.sessions;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.utils.help.ScheduleUtils;

/**
 * Generates list of Days for the Top level of the Schedule
 * Can be given a bundle with a window title + a schedule type (favourites/other agenda)
 */
public class ScheduleIndexListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Read in onCreate and passed on to the day screen, so the favourites filter carries through
	 * from the index to the day.
	 */
	public static final String FILTER_FAVORITE_EXTRA = "is_favorite";

	private AlleRioDatabase db;
	
	private Cursor days;
	
	private boolean isFavourite = false;

	/**
	 * Opens a second instance of this same list with the favourites filter on and the agenda
	 * title, rather than filtering this one in place.
	 */
	public void onAgendaClick(View v) {
		Intent i = new Intent(this, ScheduleIndexListActivity.class);
		
		Bundle b = new Bundle();
		
		b.putBoolean(FILTER_FAVORITE_EXTRA, true);
		b.putString("window_title", getString(R.string.my_agenda));
		
		i.putExtras(b);
		
		startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_list);

		getActionbar().setTitle(getString(R.string.schedule_title));

        Bundle b = getIntent().getExtras();
        if (b != null) {
        	
        	// A missing key defaults to false, which shows the full schedule.
        	isFavourite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);
        	
            if (b.getString("window_title") != null) {
            	// if we specifically set a window title, override the default
                getActionbar().setTitle(b.getString("window_title"));
            }
        }
        
        if (isFavourite) {
        	getActionbar().setActionBarMyAgendaColour();
        } else {
        	getActionbar().displayAgenda(true);
        }
		
		db = getDataStore(this).getDB();
		
		// The cursor backs the adapter and is also read directly in onItemClick, so it must stay
		// open until onDestroy.
		days = db.getDays(isFavourite);
		
		ListAdapter adapter = new DayCursorAdapter(
				this,
				R.layout.list_item_day,
				days,
				new String[] { "name", "runningTime_from" },	// *_from is simply a date string
				new int[] { R.id.name, R.id.label }
		);

		setListAdapter(adapter);
		
		getListView().setOnItemClickListener(this);
	}
	
	public class DayCursorAdapter extends SimpleCursorAdapter {

		public DayCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
		@Override
		public void setViewText(TextView v, String text) {

			// mapListTextView returns true when it has filled the view itself; only when it
			// returns false does the plain text binding run.
			if (!ScheduleUtils.mapListTextView(getApplicationContext(), v, text)) {
				super.setViewText(v, text);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A list position is a cursor row here because the adapter is built straight over days.
		days.moveToPosition(position);
		
		Intent i = new Intent(this, ScheduleDayActivity.class);
		
		Bundle b = new Bundle();
		
		// The day's "name" column doubles as the day_id for the next screen.
		b.putString("day_id", days.getString(days.getColumnIndex("name")));
		
		String title = ScheduleUtils.doFormat(ScheduleUtils.dayFormat, days.getString(days.getColumnIndex("runningTime_from")));
		b.putString("window_title", title);
		
		b.putBoolean(FILTER_FAVORITE_EXTRA, isFavourite);
		
		i.putExtras(b);
		
		startActivity(i);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (days != null) {
			days.close();
		}
	}
	
	@Override
	public String getCurrentWidget() {
		return SessionDetailsActivity.ENTITY_WIDGET;
	}
	
}
