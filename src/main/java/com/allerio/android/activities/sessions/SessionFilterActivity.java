/*
 * Presents session categories as tabbed, multi-select lists and returns the chosen ones to the
 * caller. onCreate reads any current selections, builds the pager and tab indicator, then
 * setupTabs adds one page per parent category from the database. Each page lists that parent's
 * child categories, pre-checked when "parent%%child" appears in the incoming list. Search gathers
 * the checked items from every page in the same format and finishes with RESULT_OK; Reset finishes
 * with an empty list.
 */
package com.allerio.android.activities.sessions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioViewPagerActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.adapters.entity.CategoryFilterAdapter;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.utils.Log;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class SessionFilterActivity extends AlleRioViewPagerActivity {
    public static final String FILTER_CATEGORIES_EXTRA = "filter_categories";
    public static final String SESSION_ID_EXTRA = "session_id";

    /**
     * Joins a tab (parent category) name and an item name, for example "Class type%%Session".
     * Incoming and returned filter strings both use this form.
     */
    public static final String TITLE_DATA_SEPARATOR = "%%";
    
    private AlleRioDatabase mDb;
    
    /**
     * Selections passed in by the caller; stays null when the extras are missing, and then nothing
     * is pre-checked.
     */
    private ArrayList<String> mFilterList;    
    
	private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    
    private LayoutInflater mInflater;    
    
    @Override
	public String getCurrentWidget() {
		return "schedule";
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_viewpagerindicator);
        getActionbar().setTitle(getString(R.string.title_filter));

        final Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
        	mFilterList = extras.getStringArrayList(FILTER_CATEGORIES_EXTRA);
        }
        
        mDb = getDataStore(this).getDB();
        
        mViewAdapter = new ViewPagerAdapter();
        
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();
        mViewPager.setAdapter(mViewAdapter);
        mIndicator.setViewPager(getViewPager());

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setupButtons();

        populateUI();
    }
    
    /**
     * Setting the adapter on the pager again before notifying makes the pager and the tab
     * indicator rebuild their pages after setupTabs has cleared and refilled the adapter.
     */
    private void notifyViewAdaptorChanged() {
		mViewPager.setAdapter(mViewAdapter);
		mViewAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();

		// Hide the indicator if only one page.
		if (mViewAdapter.shouldHideIndicator()) {
			mIndicator.setVisibility(View.GONE);
		} else {
			mIndicator.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Link up the items in the button bar
     */
    private void setupButtons() {
        getBottomActionbar().setActionBarVisibility(true);
        
    	getBottomActionbar().displayResetWithText(true);
        getBottomActionbar().displaySearchWithText(true);
    }

    /**
     * Populate the UI
     */
    private void populateUI() {
    	setupTabs();
    }
    
    /**
     * Attempt to setup the tabs
     */
    protected void setupTabs() {
    	// Clearing first keeps repeated calls from duplicating pages. Each row of the parents
    	// cursor adds one page titled with the parent name; rows are read from the cursor's
    	// current position until it is past the last row.
    	mViewAdapter.clear();

        Cursor cParents = mDb.getSessionCategoryParents();
        
        while (!cParents.isAfterLast()) {
        	final String name = DbHelper.getStringFromDb(cParents, "name");
    		
            mViewAdapter.addView(addFilterPage(name), name);
            cParents.moveToNext();
        }
        
        cParents.close();
        
        notifyViewAdaptorChanged();
    }
    
    /**
     * Returns null when the children cursor is null or empty. Otherwise it returns an inflated
     * page whose list allows multiple checked rows and whose tag holds the parent name.
     */
    private View addFilterPage(final String parent) {
    	View v = null;
    	
		Log.d("MitaTia", "^ FILTERS: About to add " + parent);

		Cursor cFilters = mDb.getSessionCategoryChildren (parent);
		
		if ((cFilters != null) && (cFilters.getCount() >= 1)) {
			Log.d("MitaTia", "^ FILTERS: Results " + cFilters.getCount());
			
			v = mInflater.inflate (R.layout.category_filter_list, null, false);
			
			final ListView list = (ListView)v.findViewById (R.id.list);
			
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setItemsCanFocus(false);
			
			ArrayList<String> filtersList = new ArrayList<String>();

			while (!cFilters.isAfterLast()) {
				final String name = cFilters.getString(cFilters.getColumnIndex("name"));
				
				filtersList.add(name);
				
				cFilters.moveToNext();
			}
			
			CategoryFilterAdapter adapter = new CategoryFilterAdapter(this,
														android.R.layout.simple_list_item_multiple_choice,
														filtersList);
	        list.setAdapter(adapter);
	        // onSearchClick reads this tag to prefix every checked item with its tab title.
	        list.setTag(parent);
	        
	        // Runs after setAdapter, because selectRows walks the rows the list now reports.
	        selectRows (parent, list, mFilterList);
	        
	        Button bSelectAll = (Button)v.findViewById (R.id.btn_select_all);
	        Button bSelectNone = (Button)v.findViewById (R.id.btn_select_none);
	        
	        bSelectAll.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Select all and select none both read the row count at click time and set
					// every position checked or unchecked.
					int size = list.getAdapter().getCount();
					
					for (int i = 0; i < size; i++) {
						list.setItemChecked(i, true);
					}
				}
	        });
	        
	        bSelectNone.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int size = list.getAdapter().getCount();
					
					for (int i = 0; i < size; i++) {
						list.setItemChecked(i, false);
					}
				}
	        });
	        
			cFilters.close();
		} else {
			close (cFilters);
		}
		
		return v;
    }
    
    /**
     * Builds the same key that onSearchClick produces. For example, parent "Class type" with row
     * "Session" checks that row when "Class type%%Session" is in filters. A null or empty list
     * leaves every row unchecked.
     */
    private void selectRows (String parent,  final ListView list, final ArrayList<String> filters) {
    	// restore selections
        if ((filters != null) && (filters.size() > 0)) {
        	int count = list.getCount();
        	
        	for (int i = 0; i < count; ++i) {
        		String item = parent + TITLE_DATA_SEPARATOR + list.getItemAtPosition (i).toString();
        		
        		if (filters.contains(item)) {
        			list.setItemChecked (i, true);
        		}
        	}
        }
    }
    
    /**
     * The list goes back to the caller under FILTER_CATEGORIES_EXTRA with RESULT_OK.
     */
    private void setResultAndFinish(final ArrayList<String> filters) {
        final Intent intent = new Intent();
        
        final Bundle extras = new Bundle();
        extras.putStringArrayList(FILTER_CATEGORIES_EXTRA, filters);

        intent.putExtras(extras);

        setResult(Activity.RESULT_OK, intent);
        
        finish();
    }
    
    @Override
    public void onSearchClick(final View v) {
    	ArrayList<String> result = new ArrayList<String>();

    	// Walks every page and keeps the positions marked true in the checked-state array;
    	// positions never touched read as false. With nothing checked, the result is an empty
    	// list, the same as Reset.
    	final int size = mViewAdapter.getCount();
    	
    	for (int i = 0; i < size; ++i) {
    		final View view = (View)mViewAdapter.getItem (i);
    		
    		final ListView list = (ListView)view.findViewById(R.id.list);

    		// fetch tab title
    		final String title = (String)list.getTag();
    		
    		final int count = list.getCount();
    		final SparseBooleanArray stateList = list.getCheckedItemPositions();
    		
    		for (int j = 0; j < count; j++) {
    			if (stateList.get(j)) {
    				// the item is checked so it is in our filter
    				// store it in the result array in the format "%TITLE_TAB%%TITLE_ITEM%" (for example: "Class type%%Session")
    				result.add(title + TITLE_DATA_SEPARATOR + list.getItemAtPosition (j).toString());
    			}
    		}
    	}
    	
    	setResultAndFinish(result);
    }
    
    /**
     * Reset also finishes with RESULT_OK rather than a cancel, so the caller receives an empty
     * filter list.
     */
    public void onResetClick(final View v) {
    	// close the form returning an empty filter list
    	setResultAndFinish (new ArrayList<String>());
    }

}
