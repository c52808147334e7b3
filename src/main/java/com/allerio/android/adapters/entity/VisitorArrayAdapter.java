/*
 * Turns a JSON array of visitor records into list rows that show a name, a company and an optional
 * photo. The constructor and append add each non-null object both to the base ArrayAdapter and to
 * a private list with its own counter, and getCount, getItem and getItemId read that private list.
 * getView inflates a row once and caches a Wrapper in the row's tag. The Wrapper fills the row
 * from the item, using the find-people config to decide which fields are visible and the
 * networking feature flags to pick the thumbnail mode. Photos are fetched by an ImageLoader owned
 * by this adapter, whose thread is stopped when the adapter is finalized.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.features.IGmListModifier;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to build the actual representation of the visitor object in the specified
 * list (by using Wrapper). Visitors are added to the array adapter by
 * using append.
 * 
 */
class VisitorArrayAdapter extends ArrayAdapter<JSONObject> {

	private final static int layoutResId = R.layout.list_item_entity_visitor;
	/**
	 * Number of objects appended so far; it grows in step with mVisitorList, and getCount reports
	 * it.
	 */
	private int count = 0;
	private final FindPeopleConfig mFindPeopleConfig;
	/**
	 * Feature flags that decide whether thumbnails show and, by version, whether a configured
	 * default thumbnail URL is used when a visitor has no photo.
	 */
	private final IGmListModifier  mFindPeopleFeatures;
	private ImageLoader mImageLoader;
	private ArrayList<JSONObject> mVisitorList; // Holds all jsonObjects from the current set.
	
	// Constructor to hook up the list from which we'll build objects and other parameters.
	public VisitorArrayAdapter(Context context, JSONArray data, AppConfig config, long namespace) {
		super(context, layoutResId);
		
		mFindPeopleConfig = config.getWidgets().getFindPeople();
		mFindPeopleFeatures = config.getFeatureConfig().getNetworkingFeatures();
		
		mVisitorList = new ArrayList<JSONObject>();
		
		// The loader gets the application context rather than the caller's, and the namespace as a
		// decimal string.
		mImageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);
		
		append(data);
	}

	public void append(JSONArray data) {
		// Entries that are not JSON objects make optJSONObject return null and are skipped, so
		// this adapter can hold fewer items than data.length(). Each kept object goes to both the
		// base adapter and mVisitorList, so the two keep the same order.
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			if (o != null) {
				add(o);
				mVisitorList.add(o);
				count++;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		mImageLoader.stopThread();
		super.finalize();
	}
	
	/**
	 * Reports the private counter rather than the base adapter's size; append raises both.
	 */
	public int getCount() {
		return (count);
	}

	public JSONObject getItem(int position) {
		return (mVisitorList.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		// A visitor without an id field gets 0, so ids are not guaranteed to be unique.
		JSONObject o = mVisitorList.get(position);
		return (o != null ? o.optLong("id", 0) : 0);
	}

	/**
	 * Method to create the visitor list item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Wrapper wrapper = null;

		// A recycled row already carries its Wrapper in its tag, so only a new row is inflated and
		// given one, and each row's child lookups happen once.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, null);

			wrapper = new Wrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (Wrapper) row.getTag();
		}
		
		wrapper.populateFrom(getItem(position), mFindPeopleConfig);
		
		return (row);
	}

	/**
	 * Simple wrapper class (allows us to cache the individual objects that construct 
	 * each element of the row.
	 * 
	 */
	private class Wrapper {
		/**
		 * Child views are looked up on first use and then kept, because the same Wrapper serves
		 * every item this row shows.
		 */
		private TextView name = null;
		private TextView company = null;
		private ImageView photo = null;
		private View row = null;
		private ImageView favStar = null;

		public Wrapper(View row) {
			this.row = row;
		}
		
		public TextView getCompany() {
			if (company == null) {
				company = (TextView) row.findViewById(R.id.type);
			}
			return (company);
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) row.findViewById(R.id.name);
			}
			return (name);
		}
			
		public ImageView getFavouriteStar() {
			if (favStar == null) {
				favStar = (ImageView) row.findViewById(R.id.favourite_star);
			}
			return (favStar);
		}

		public ImageView getPhoto() {
			if (photo == null) {
				photo = (ImageView) row.findViewById(R.id.photo);
			}
			return (photo);
		}
		
		private String optString(JSONObject o, String key) {
			String value = o.optString(key);
			// optString returns a JSON null as the word "null"; that value is blanked so it never
			// appears in a name or company.
			if (value == null || value.equals("null")) {
				value = "";
			}
			return value;
		}
		
		/**
		 * Main worker method that populates an individual row view from the supplied
		 * visitor JSON object.
		 * @param visitorObject
		 */
		public void populateFrom(JSONObject visitorObject, FindPeopleConfig config) {
			if (visitorObject != null) {

				// Parts are joined with single spaces and then trimmed. For example, an empty
				// title with "Ann" and "Lee" gives " Ann Lee", which becomes "Ann Lee". An empty
				// middle part still leaves a double space inside the name.
				String name = optString(visitorObject, "title") + " " +
						optString(visitorObject, "firstNames") + " " +
						optString(visitorObject, "lastNames");
				
				getName().setText(name.trim());
				
				// The star is hidden for every visitor row.
				getFavouriteStar().setVisibility(View.GONE);		
				
				if (PersonContactUtils.isFieldVisible("companyName", visitorObject, config)) {
					getCompany().setText(optString(visitorObject, "companyName"));
				} else {
					// Cleared explicitly because a recycled row may still show the previous
					// visitor's company.
					getCompany().setText("");
				}
				
				if (mFindPeopleFeatures.showThumbnail()) {
					getPhoto().setVisibility(View.VISIBLE);
					// Version 0 keeps the profile placeholder when mugShotUrl is hidden. When
					// mugShotUrl is visible but empty, the loader is given null.
					if (mFindPeopleFeatures.getVersion() == 0) {
						// Legacy
						getPhoto().setImageResource(R.drawable.profile_placeholder);
						String mugShot = null;
						if (PersonContactUtils.isFieldVisible("mugShotUrl", visitorObject, config)) {
							mugShot = optString(visitorObject, "mugShotUrl");
							if (StringUtils.has(mugShot)){
								getPhoto().setTag(mugShot);
								mImageLoader.displayImage(mugShot, getPhoto());
							} else {
								getPhoto().setTag(null);
								mImageLoader.displayImage(null, getPhoto());
							}
						}
					} else {
						// Newer versions fall back to the default thumbnail.
						getPhoto().setImageResource(R.drawable.image_placeholder);
						// Later versions use the mug shot if it is visible and non-empty, else the
						// default thumbnail URL, else null. For example, a hidden mug shot with a
						// default URL configured loads the default.
						String defaultImage = mFindPeopleFeatures.getDefaultThumbnailUrl();
						String mugShot = null;
						if (PersonContactUtils.isFieldVisible("mugShotUrl", visitorObject, config)) {
							mugShot = optString(visitorObject, "mugShotUrl");
						}
						if (StringUtils.has(mugShot)) {
							getPhoto().setTag(mugShot);
							mImageLoader.displayImage(mugShot, getPhoto());
						} else if (StringUtils.has(defaultImage)) {
							getPhoto().setTag(defaultImage);
							mImageLoader.displayImage(defaultImage, getPhoto());
						} else {
							getPhoto().setTag(null);
							mImageLoader.displayImage(null, getPhoto());
						}	
					}
				} else {
					// Thumbnails turned off hide the photo view entirely, and nothing is loaded.
					getPhoto().setVisibility(View.GONE);
				}
			}
		}
	}
}
