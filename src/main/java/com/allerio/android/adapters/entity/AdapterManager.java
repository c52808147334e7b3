/*
 * Static factories that build the list adapter for each kind of entity list. Each pairs a row
 * layout with a column-name array and a view-id array, matched by index. The indexed adapters also
 * name the column used for the A-to-Z index and pass the matching feature settings and namespace
 * from the AppConfig. Every list gets a cursor-backed adapter except visitors, which are backed by
 * a JSON array.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListAdapter;

import com.allerio.android.R;
import com.allerio.android.db.config.AppConfig;

import org.json.JSONArray;

public class AdapterManager {

	/**
	 * Downloadables show name, file type, thumbnail and description; the thumbnail URL reaches the
	 * photo view through the image-loading path of EntityImageIndexedCursorAdapter.
	 */
	public static DownloadableAdapter getDownloadableListAdapter(Context context, AppConfig config, Cursor cursor){
		return new DownloadableAdapter(context, R.layout.list_item_entity_downloadable, cursor,
				new String[] {"name", "fileType", "thumbnailUrl", "fullDescription"}, 
				new int[] {R.id.name, R.id.type, R.id.photo, R.id.description},
						"name",
				config.getFeatureConfig().getDownloadFeatures(), config.getNamespace());
	}
	
	public static ListAdapter getExhibitorListAdapter(Context context, AppConfig config, Cursor cursor, boolean showExpandedLocations) {
		
		final String[] titleFields;
		final int[] titleViews;
		
		// Expanded mode binds the "locations" column, otherwise "multilocations"; either one fills
		// the same location view.
		final String locationField = showExpandedLocations ?  "locations" :  "multilocations";

		
		// With types shown, the type and colour columns are added; the two arrays must keep the
		// same length and order, because column i fills view i.
		if(config.getWidgets().getExhibitors().showType()){
			titleFields = new String[] {"name", locationField, "exhibitorType", "colour", "fullDescription", "logoUrl"};
			titleViews  = new int[]    {R.id.name,  R.id.location, R.id.type,         R.id.color_indicator, R.id.description, R.id.photo};
		} else {
			titleFields = new String[] {"name", locationField, "fullDescription", "logoUrl"};
			titleViews  = new int[]    {R.id.name,  R.id.location, R.id.description, R.id.photo};
		}
		return new ExhibitorAdapter(context,  R.layout.list_item_entity_exhibitor, cursor,
				titleFields,titleViews, "name",
				config.getFeatureConfig().getExhibitorsFeatures(), config.getNamespace());	
	}
	
	public static ListAdapter getPoiListAdapter(Context context, AppConfig config, Cursor cursor) {
		return new PoiAdapter(context,  R.layout.list_item_entity_poi, cursor,
				new String[] {"name", "thumbUrl", "fullDescription"},
				new int[] {R.id.name, R.id.photo, R.id.description},
				"name",
				config.getFeatureConfig().getPoiFeatures(), config.getNamespace());	
	}
	
	
	public static ListAdapter getProductsListAdapter(Context context, AppConfig config, Cursor cursor) {
		return new EntityImageIndexedCursorAdapter(context,  R.layout.list_item_entity_product, cursor,
				new String[] {"name", "exhibitorName", "mainImageUrl", "fullDescription"},
				new int[] {R.id.name, R.id.location, R.id.photo, R.id.description},
				"name",
				config.getFeatureConfig().getProductFeatures(), config.getNamespace());	
	}
	
	
	/**
	 * runningTime_from appears twice so the same start value feeds both the start and day views;
	 * no alphabetical index column is given here.
	 */
	public static ListAdapter getSessionListAdapter(Context context, AppConfig config, Cursor cursor, boolean showFavourites) {
		return new ScheduleCursorAdapter(
				context, 
				R.layout.list_item_session, 
				cursor,
				new String[] {"name", "runningTime_from", "runningTime_to", "runningTime_from", "colour", "location"},
				new int[] {R.id.name, R.id.start, R.id.end, R.id.day, R.id.color_indicator, R.id.location},
				showFavourites);
	}
	
	/**
	 * Speakers are indexed by lastNames while the row shows fullTitleNames, and the company name
	 * reuses the location view.
	 */
	public static ListAdapter getSpeakerListAdapter(Context context, AppConfig config, Cursor cursor) {
			return new EntityImageIndexedCursorAdapter(context, R.layout.list_item_entity_speaker, cursor,
					new String[] { "fullTitleNames", "companyName", "mugShotUrl",  "fullDescription"},
					new int[] {R.id.name, R.id.location, R.id.photo, R.id.description},
					"lastNames",
					config.getFeatureConfig().getSpeakerFeatures(), config.getNamespace());	
	}
	
	public static ListAdapter getSubSessionListAdapter(Context context, AppConfig config, Cursor cursor) {
		// fullDescription is bound to the enabled view, not to a description view.
		return new SubsessionCursorAdapter(context, R.layout.list_item_subsession, cursor, 
				new String[] {"name", "runningTime_from", "runningTime_to", "fullDescription"}, 
				new int[] {R.id.name, R.id.start, R.id.end, R.id.enabled});
		
	}
	
	public static ListAdapter getVisitorListAdapter(Context context, AppConfig config, JSONArray dataJson) {
		return new VisitorArrayAdapter(context, dataJson, config, config.getNamespace());
	}

}
