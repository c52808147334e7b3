/*
 * Builds list views for a resource check screen. Each public method either fetches a list of
 * name/ID pairs from ResourceMaps or uses the fixed sIconsArray names, wraps them in a matching
 * adapter bound to mActivity and R.id.line1, and passes that adapter to createListView with a
 * short label. The methods share no state beyond the activity held by the base class, so they can
 * be called in any order, and each call builds a fresh adapter.
 */
package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.adapters.reflection.DrawableResourceAdapter;
import com.allerio.android.adapters.reflection.StringResourceAdapter;
import com.allerio.android.db.config.GmImagesArrayAdapter;
import com.allerio.android.db.config.ResourceMaps;

import java.util.List;

public class ResourceCheckViewHelper extends BaseViewHelper {

	/**
	 * Passes the activity to BaseViewHelper, which the methods below read back as mActivity for
	 * their adapters.
	 */
	public ResourceCheckViewHelper(Activity activity) {
		super(activity);
	}
	
	/**
	 * Passes two empty strings to getDrawables, unlike the list, tab and dashboard views, which
	 * pass name fragments such as "list_" or "tab_" with "_selector"; the result is shown under
	 * the label ALL.
	 */
	public View addAllDrawablesView() {
		List<Pair<String, Integer>> allPairs = ResourceMaps.getDrawables("", "");
		DrawableResourceAdapter listAdapter = new DrawableResourceAdapter(mActivity, R.id.line1, allPairs);
		return createListView(listAdapter, "ALL");
	}
	
	/**
	 * Same flow as addAllDrawablesView but with getStrings and a StringResourceAdapter, so the
	 * rows carry string resource IDs instead of drawable IDs.
	 */
	public View addAllStringsView() {
		List<Pair<String, Integer>> allPairs = ResourceMaps.getStrings("", "");
		StringResourceAdapter listAdapter = new StringResourceAdapter(mActivity, R.id.line1, allPairs);
		return createListView(listAdapter, "STRINGS");
	}
	
	public View addListDrawablesView() {
		List<Pair<String, Integer>> allPairs = ResourceMaps.getDrawables("list_", "");
		DrawableResourceAdapter listAdapter = new DrawableResourceAdapter(mActivity, R.id.line1, allPairs);
		return createListView(listAdapter, "LIST");
	}
	
	/**
	 * The only view that passes a non-empty second argument, "_selector", alongside the "tab_"
	 * fragment.
	 */
	public View addTabDrawablesView() {
		List<Pair<String, Integer>> allPairs = ResourceMaps.getDrawables("tab_", "_selector");
		DrawableResourceAdapter listAdapter = new DrawableResourceAdapter(mActivity, R.id.line1, allPairs);
		return createListView(listAdapter, "TABS");
	}
	
	/**
	 * Merges four getDrawables results into one list: the list returned for "bg_" is extended in
	 * place with the "line_", "silver_" and "white_" results, so it must be modifiable, and rows
	 * appear in that call order.
	 */
	public View addDashboardDrawablesView() {
		List<Pair<String, Integer>> allPairs = ResourceMaps.getDrawables("bg_", "");
		allPairs.addAll(ResourceMaps.getDrawables("line_", ""));
		allPairs.addAll(ResourceMaps.getDrawables("silver_", ""));
		allPairs.addAll(ResourceMaps.getDrawables("white_", ""));
		
		DrawableResourceAdapter listAdapter = new DrawableResourceAdapter(mActivity, R.id.line1, allPairs);
		return createListView(listAdapter, "DASH");
	}
	
	/**
	 * Unlike the other views this one does not query ResourceMaps; it hands the whole static
	 * sIconsArray and the given category to GmImagesArrayAdapter.
	 */
	public View addGmDrawablesView(final String gmCategory) {
		
		GmImagesArrayAdapter listAdapter = new GmImagesArrayAdapter(mActivity, sIconsArray, gmCategory);
		return createListView(listAdapter, "GMICONS");
	}
	
	
    // icon names shown by addGmDrawablesView
    public static String[] sIconsArray= 
    {
        "agenda",       
        "atoz1",        
        "atoz2",        
        "attendee",     
        "barcode",      
        "breakout",     
        "bus",          
        "car",          
        "checkin",      
        "chair_lift",   
        "cityguide",    
        "contact",      
        "coupons",      
        "directions",   
        "download",     
        "exhibitor",    
        "event",        
        "facebook",     
        "favourites",   
        "faq",          
        "featured",     
        "feedback",     
        "flag",         
        "floorplan",    
        "flickr",       
        "food",         
        "folder",       
        "info",         
        "linkedin",     
        "maps",         
        "meeting",      
        "messages",     
        "multieventgoback",
        "multieventselector",
        "myagenda",     
        "mydownloads",  
        "myevent",       
        "mynetwork",    
        "favexhibitor",        
        "favspeaker",        
        "mynotes",      
        "myprivacy",    
        "myproducts",             
        "myqrcodes",              
        "myschedule",   
        "networking",   
        "news",         
        "news_social",  
        "newspaper",    
        "notes",        
        "opening",      
        "pinterest",    
        "product",      
        "profile",      
        "photo",        
        "qrreader",     
        "recommendation",
        "register1",    
        "register2",    
        "route",        
        "schedule",     
        "search",       
        "sector",       
        "settings",     
        "share",        
        "share2",       
        "ski_lift",     
        "snapshot",     
        "social",       
        "speakers",     
        "ticket",       
        "train",        
        "tram",         
        "travel",       
        "travel_accom", 
        "topic",
        "tumblr",       
        "twitter",      
        "upload",       
        "venue",        
        "video",        
        "wine",         
        "wifi1",        
        "workshop",     
        "youtube"       
    };
}
