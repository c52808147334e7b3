/*
 * JSON-array adapter for visitor lists that also acts as a SectionIndexer for fast scrolling. The
 * constructor scans the array once to map each first letter of the index field to the first
 * position that starts with it. It then sorts those letters into the section array, and
 * getPositionForSection reads the map. Images go through an ImageLoader, gated by the networking
 * feature settings and by whether the find-people config shows the mugShotUrl field; the favourite
 * star is hidden on every row.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.allerio.android.R;
import com.allerio.android.adapters.base.JSONArrayAdapter;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.features.IGmListModifier;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorAdapter extends JSONArrayAdapter implements SectionIndexer {

	private final ImageLoader mImageLoader;

	private final HashMap<String, Integer> alphaIndexer;
	private final String[] sections;
	private final FindPeopleConfig mFindPeopleConfig;
	private final IGmListModifier mFindPeopleFeatures;
	
    public VisitorAdapter(Context context, JSONArray dataJson, int resource, String[] from, int[] to, String idField, String alphaIndexField, AppConfig appConfig) {
    	super(context, dataJson, resource, from, to, idField);
    	
    	mImageLoader = new ImageLoader(context.getApplicationContext(), appConfig.getNamespace()+"");
    	
        alphaIndexer = new HashMap<String, Integer>();
        mFindPeopleConfig = appConfig.getWidgets().getFindPeople();
        mFindPeopleFeatures = appConfig.getFeatureConfig().getNetworkingFeatures();
        
        int size = dataJson.length();

		// Walking backwards lets later puts overwrite earlier ones, so each key keeps its smallest
		// index: for "adam", "Ben", "alex" at 0, 1, 2 the map ends as A to 0 and B to 1.
		for (int i = size-1; i >= 0; i--) {
			JSONObject obj = dataJson.optJSONObject(i);
			String element = obj.optString(alphaIndexField);
			// Missing or empty values become "0" so they fall into the digit section.
			if((element == null) || (element.length() == 0)){
				element = "0";
			}
			String key;
			try{
				// A first character that parses as a digit files the entry under "#"; otherwise
				// the upper-cased first character is the key.
				Integer.valueOf(element.substring(0, 1));
				key = "#";
			}catch(NumberFormatException nfe){
				key = element.toUpperCase().substring(0, 1);
			}
			
			alphaIndexer.put(key, i);
		}
         
		Set<String> sectionLetters = alphaIndexer.keySet();
		Iterator<String> it = sectionLetters.iterator();
		ArrayList<String> sectionList = new ArrayList<String>();
		
		while(it.hasNext()){
			sectionList.add(it.next());
		}
		
		// Natural string order puts "#" before upper-case letters, so digit entries form the first
		// section.
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = super.getView(position, convertView, parent);
    	v.findViewById(R.id.favourite_star).setVisibility(View.GONE);
    	return v;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	mImageLoader.stopThread();
    	super.finalize();
    }
	
    
    @Override
    public void setViewImage(ImageView v, String value) {
		if (mFindPeopleFeatures.showThumbnail()) {
			v.setVisibility(View.VISIBLE);
			// In version 0 only the profile placeholder remains when mugShotUrl is hidden, and
			// there is no default-URL fallback.
			if (mFindPeopleFeatures.getVersion() == 0) {
				v.setImageResource(R.drawable.profile_placeholder);
				if(PersonContactUtils.isFieldVisible("mugShotUrl", null, mFindPeopleConfig)){
					String url = value;
					if (StringUtils.has(url)) {
						v.setTag(url);
						mImageLoader.displayImage(url, v);
					}else{
						v.setTag(null);
						mImageLoader.displayImage(null, v);
					}
				}
			} else {
				v.setImageResource(R.drawable.image_placeholder);

				String url = null;
				String defaultUrl = mFindPeopleFeatures.getDefaultThumbnailUrl();
				// Later versions fall back to the feature's default thumbnail when the row URL is
				// hidden or empty, and then to null.
				if(PersonContactUtils.isFieldVisible("mugShotUrl", null, mFindPeopleConfig)){
					url = value;
				}
				
				if(StringUtils.has(url)){
					v.setTag(url);
					mImageLoader.displayImage(url, v);
				}else if(StringUtils.has(defaultUrl)){
					v.setTag(defaultUrl);
					mImageLoader.displayImage(defaultUrl, v);
				}else {
					v.setTag(null);
					mImageLoader.displayImage(null, v);
				}
			}
		} else {
			v.setVisibility(View.GONE);
		}
	}
	


	@Override
	public int getPositionForSection(int section) {
		// section must be a valid index into sections; its letter is always present in
		// alphaIndexer because sections is built from the map's keys.
		final String letter = sections[section];
		return alphaIndexer.get(letter);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	@Override
	public Object[] getSections() {
		return sections; // to string will be called each object, to display expected object/string.
	}
}
