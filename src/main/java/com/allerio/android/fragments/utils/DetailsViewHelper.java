/*
 * Each add method appends to a MergeAdapter supplied by the caller and then wraps the whole merged
 * adapter in a new list view through createListView. List methods add a section header when the
 * label is non-empty, then an AdapterManager adapter over the cursor. Detail methods inflate a
 * layout, hide the sections that have no data, and add the layout only when at least one section
 * has content. Because the same MergeAdapter keeps what earlier calls added, the caller can chain
 * several add calls. Each call returns a fresh list view holding everything added so far, or null
 * when the merged adapter is still empty.
 */
package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.help.SessionUtils;

import java.util.ArrayList;

/**
 * Provides extra help for generating list views in the abstract details
 * activity instance.
 * 
 */
public class DetailsViewHelper extends BaseViewHelper {
	
	/**
	 * In this class the database is used only to build the exhibitor category path; the config
	 * feeds AdapterManager and the map-availability check.
	 */
	private final AlleRioDatabase db;
	private final AppConfig config;
	
	/**
	 * Initialise the view helper with the current parent activity.
	 * @param activity The activity that is using this view helper.
	 */
	public DetailsViewHelper(Activity activity) {
		super(activity);
		
		db = DataStoreSingleton.getInstance(activity).getDB();
		config = DataStoreSingleton.getInstance(activity).getConfig(activity, false);
	}
	
	/**
	 * A cursor with no rows adds nothing, but a list is still built from whatever the adapter
	 * already holds. The label serves both as the header text and as the list tag.
	 */
	public View addDownloadableList(Cursor downloadables, String label, MergeAdapter adapter)
	{
		if(downloadables.getCount() > 0) {
			ListAdapter downloadableAdapter = AdapterManager.getDownloadableListAdapter(mActivity, config, downloadables);
			
			if(label.length() > 0) { 
				View sectionHeader = SessionUtils.getListSectionHeader(label, mActivity);
				adapter.addView(sectionHeader);
			}
			
			adapter.addAdapter(downloadableAdapter);
		}
		
		// Returns null only when the merged adapter has no items, for example on a first call with
		// a new adapter and an empty cursor.
		return createListView(adapter, label);
	}
	
	/**
	 * Reads the description at the cursor's current row, then walks from that row to the end to
	 * collect one location per row. Slots for rows before the starting position stay null, so the
	 * cursor should start on its first row.
	 */
	public View addExhibitorDetailsView(Cursor exhibitor, String tag, MergeAdapter adapter) {
		
		View viewToAdd = mActivity.getLayoutInflater().inflate(R.layout.exhibitor_info_holo, null);
		TextView c = (TextView) viewToAdd.findViewById(R.id.categories);
		TextView d = (TextView) viewToAdd.findViewById(R.id.details);
		SessionUtils.setHeaderText(viewToAdd.findViewById(R.id.description_header), R.string.description, mActivity);
        
        String details = exhibitor.getString(exhibitor.getColumnIndex("fullDescription"));
        boolean locHasList;
        boolean dHasContent = true;
        String[] multipleLocations;
        // One slot per row: a three-row cursor yields three location items under a single header.
        multipleLocations = new String[exhibitor.getCount()];
        
        //locations listing
        
        //for all entries to exhibitors or any function that uses this get the locations
        while (!exhibitor.isAfterLast()) {
        	multipleLocations[exhibitor.getPosition()] = DbHelper.getStringFromDb(exhibitor, "locations");
        	exhibitor.moveToNext();
        }
        // Rewinds so the category and contact reads below use the first row again.
        exhibitor.moveToFirst();
        
		// The length equals the row count, so any non-empty cursor takes this branch, even when
		// every locations value is null.
		if(multipleLocations.length > 0) {

			//create the list header
			locHasList = true;
			
			View viewLocationSection = mActivity.getLayoutInflater().inflate(R.layout.list_section_header_holo, null);
			SessionUtils.setHeaderText(viewLocationSection.findViewById(R.id.text), R.string.exhibitor_location, mActivity);
			adapter.addView(viewLocationSection);
			
			
			//add views
			for(String locationExhibitor : multipleLocations) {
				viewLocationSection = mActivity.getLayoutInflater().inflate(R.layout.list_item_location, null);
				TextView tLocationSection = (TextView) viewLocationSection.findViewById(R.id.location);

                Button viewLocation = (Button)viewLocationSection.findViewById(R.id.btn_map);
                // The button and the row both carry the location string as their tag, so a click
                // handler can recover which location was chosen.
                viewLocation.setTag(locationExhibitor);
                viewLocationSection.setTag(locationExhibitor);
                tLocationSection.setText(locationExhibitor);

                // Without interactive maps the map button is both disabled and removed from the
                // layout, leaving only the location text.
                if(!this.config.getWidgets().getMapping().isInteractiveMapsAvailable()) {
                    viewLocation.setEnabled(false);
                    viewLocation.setVisibility(View.GONE);
                }

				adapter.addView(viewLocationSection);
			}
		}
		else
		{
			locHasList = false;
		}
		
		// A description of only whitespace counts as empty, so its header and layout are hidden.
		if (details != null && details.trim().length() > 0){
    		d.setText(details);
    	} else {
			viewToAdd.findViewById(R.id.description_header).setVisibility(View.GONE);
			viewToAdd.findViewById(R.id.description_layout).setVisibility(View.GONE);
    		
    		dHasContent = false;
    	}

		//temp string for categories
		String cat = "";
		//fill the current category and call buildtree to get categories to the top of tree placed in path arraylist
		ArrayList<String> path = new ArrayList<String>();
		//iterate backwards through tree and add to cat string
		db.buildCategoryTree(exhibitor.getString(exhibitor.getColumnIndex("category")), path);
		// Walks the path from its last entry to its first and joins the entries with newlines,
		// with no trailing newline. For example, a path of ["Shoes", "Apparel"] becomes
		// "Apparel\nShoes".
		for(int i = path.size() - 1; i >= 0; i--) {
			cat += path.get(i);
			if(i > 0) cat += "\n";
		}
		

		boolean hasContactInfo = PersonContactUtils.populateContactDetails(mActivity, viewToAdd, exhibitor, true);
        PersonContactUtils.setText(c, cat);

        // The location header and items were added before this check, so the info view is placed
        // after them. Since locHasList is true for any row, a non-empty cursor always reaches the
        // first branch.
        if (locHasList || dHasContent || hasContactInfo){
    		adapter.addView(viewToAdd);
    		return createListView(adapter, tag);
    	} else {	
			return null;
    	}
	}
	
	/**
	 * As in the other list methods, the label doubles as the list tag.
	 */
	public View addExhibitorList(Cursor exhibitors, String label, MergeAdapter adapter, boolean booth) {
		
		if(exhibitors.getCount() > 0) {
			ListAdapter exhibitorAdapter = AdapterManager.getExhibitorListAdapter(mActivity, config, exhibitors, false);
			
			if(label.length() > 0) { 
				View sectionHeader = SessionUtils.getListSectionHeader(label, mActivity);
				adapter.addView(sectionHeader);
			}
			
			adapter.addAdapter(exhibitorAdapter);
		}
		
		return createListView(adapter, label);
	}
	
	public View addProductList(Cursor products, String label, MergeAdapter adapter) {
		
		if(products.getCount() > 0) {
			ListAdapter productAdapter = AdapterManager.getProductsListAdapter(mActivity, config, products);
			
			if(label.length() > 0) { 
				View sectionHeader = SessionUtils.getListSectionHeader(label, mActivity);
				adapter.addView(sectionHeader);
			}
			
			adapter.addAdapter(productAdapter);
		}
		
		return createListView(adapter, label);
	}
	
	/**
	 * Sessions are added before sub-sessions, and each part is skipped on its own when its cursor
	 * is empty. The list is tagged with the sessions label only; the sub-sessions label is used
	 * only as a header.
	 */
	public View addSessionAndSubsessionList(Cursor sessions, Cursor sub_sessions, String sessionsLabel, String sub_sessionsLabel, MergeAdapter adapter) {
		if(sessions.getCount() > 0) {
			ListAdapter sessionAdapter = AdapterManager.getSessionListAdapter(mActivity, config, sessions, false);
			
			if(sessionsLabel.length() > 0) { 
				View sectionHeader = SessionUtils.getListSectionHeader(sessionsLabel, mActivity);
				adapter.addView(sectionHeader);
			}
			
			adapter.addAdapter(sessionAdapter);
		}else{
			Log.d("MitaTia", "NO SESSIONS");
		}
		
		if(sub_sessions.getCount() > 0) {
			ListAdapter subSessionAdapter = AdapterManager.getSubSessionListAdapter(mActivity, config, sub_sessions);
			
			if(sub_sessionsLabel.length() > 0) { 
				View sectionHeader = SessionUtils.getListSectionHeader(sub_sessionsLabel, mActivity);
				adapter.addView(sectionHeader);
			}
			
			adapter.addAdapter(subSessionAdapter);
		}else{
			Log.d("MitaTia", "NO SUBSESSIONS");
		}
		
		
		return createListView(adapter, sessionsLabel);
	}
	

	/**
	 * Same pattern as the other list methods; the session adapter is built with its last flag
	 * false, as in the combined session list.
	 */
	public View addSessionList(Cursor sessions, String label, MergeAdapter adapter) {

		if(sessions.getCount() > 0) {
			ListAdapter sessionAdapter = AdapterManager.getSessionListAdapter(mActivity, config, sessions, false);
			
			if(label.length() > 0) { 
				View sectionHeader = SessionUtils.getListSectionHeader(label, mActivity);
				adapter.addView(sectionHeader);
			}
			
			adapter.addAdapter(sessionAdapter);
		}
		
		return createListView(adapter, label);
	}
	
	public View addSpeakerDetailsView(Cursor speaker, String tag, MergeAdapter adapter) {
		// The job title is tested only for null, so an empty title still shows the details section
		// with a blank title. The bio is hidden when it is null or empty.
		String t = speaker.getString(speaker.getColumnIndex("jobTitle"));
		String d = speaker.getString(speaker.getColumnIndex("fullDescription"));
		
		boolean speakerDetailsHasContent = true;
		boolean speakerBioHasContent = true;
		View viewToAdd = mActivity.getLayoutInflater().inflate(R.layout.speaker_details_holo, null);
		
		TextView title = (TextView) viewToAdd.findViewById(R.id.title);
    	TextView details = (TextView) viewToAdd.findViewById(R.id.details);
    	
		if(t != null){
    		title.setText(t);
			SessionUtils.setHeaderText(viewToAdd.findViewById(R.id.details_header), R.string.details_label, mActivity);
    	} else {
			viewToAdd.findViewById(R.id.details_header).setVisibility(View.GONE);
			viewToAdd.findViewById(R.id.details_layout).setVisibility(View.GONE);
			speakerDetailsHasContent = false;
    	}
		
		if(d != null && !d.equals("")) {
			details.setText(d);
			SessionUtils.setHeaderText(viewToAdd.findViewById(R.id.bio_header), R.string.bio_label, mActivity);
    	} else  {
			viewToAdd.findViewById(R.id.bio_header).setVisibility(View.GONE);
			viewToAdd.findViewById(R.id.bio_layout).setVisibility(View.GONE);
			speakerBioHasContent = false;
    	}
		
		// This is part of the main speaker details
		boolean hasContactInfo = PersonContactUtils.populateContactDetails(mActivity, viewToAdd, speaker, true);
        
        // When every section is empty the view is never added, so the caller's adapter is left
        // unchanged and null is returned.
        if (speakerDetailsHasContent || speakerBioHasContent || hasContactInfo){
    		adapter.addView(viewToAdd);
    		return createListView(adapter, tag);
    	} else {
    		return null;
    	}
	}
	
	/**
	 * Creates a fragment to display the requested data.
	 * @return the new fragment, or null if there is nothing to display.
	 */
	public Fragment getPoiDetailsFragment(Cursor poi, String tag) {
		// Unlike the add methods, this builds its own MergeAdapter and returns a list fragment.
		// Through createListFragment that fragment retains its instance.
		MergeAdapter adapter = new MergeAdapter();
		Fragment fragment = null;
				
		View viewToAdd = mActivity.getLayoutInflater().inflate(R.layout.exhibitor_info_holo, null);
		TextView d = (TextView) viewToAdd.findViewById(R.id.details);
		SessionUtils.setHeaderText(viewToAdd.findViewById(R.id.description_header), R.string.description, mActivity);
        
        String details = poi.getString(poi.getColumnIndex("fullDescription"));
        boolean dHasContent = true;
        
		// Uses the same whitespace rule as the exhibitor description.
		if (details != null && details.trim().length() > 0){
    		d.setText(details);
    	} else {
			viewToAdd.findViewById(R.id.description_header).setVisibility(View.GONE);
			viewToAdd.findViewById(R.id.description_layout).setVisibility(View.GONE);
    		
    		dHasContent = false;
    	}
		
		boolean hasContactInfo = PersonContactUtils.populateContactDetails(mActivity, viewToAdd, poi, true);
        
        // With no description and no contact details, the fragment stays null.
        if (dHasContent || hasContactInfo){
    		adapter.addView(viewToAdd);
			fragment = createListFragment(adapter, tag);
    	}
		
		return fragment;
	}
}
