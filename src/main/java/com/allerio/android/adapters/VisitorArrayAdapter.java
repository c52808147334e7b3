/*
 * Shows visitors from JSON objects in rows with full name, company and photo. PersonContactUtils
 * checks FindPeopleConfig to decide whether company and photo may appear. Objects arrive in
 * batches through append, which puts each non-null object both into ArrayAdapter and into dataList
 * and bumps count. getCount, getItem and getItemId read dataList and count, not ArrayAdapter's
 * storage. Each row keeps a Wrapper in its tag that caches its view lookups.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.PersonContactUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorArrayAdapter extends ArrayAdapter<JSONObject>
{
	private static final int layoutResId = R.layout.list_item_visitor;
	private JSONArray data;
	private final FindPeopleConfig config;
	/**
	 * Stays equal to dataList's size; append raises both together.
	 */
	private int count = 0;
	private ArrayList<JSONObject> dataList;
	
	public VisitorArrayAdapter(Context context,
							JSONArray data,
							FindPeopleConfig config,
							long namespace)
	{
		super(context, layoutResId);
		this.data = data;
		this.config = config;
        this.data = data;

        dataList = new ArrayList<JSONObject>();
        imageLoader = new ImageLoader(context.getApplicationContext(), String.valueOf(namespace));

        append(this.data);
	}

	private ImageLoader imageLoader;
	
	/**
	 * Each call adds to the end of the list. Entries that are not JSON objects come back null from
	 * optJSONObject and are skipped, so count can be lower than the array's length.
	 */
	public void append(JSONArray data)
	{
		for(int i=0; i < data.length(); i++)
		{
			JSONObject o = data.optJSONObject(i);
			if(o != null) {
				// ArrayAdapter.add notifies observers by default, so the list redraws as items
				// arrive.
				add(o);
				dataList.add(o);
				count++;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		imageLoader.stopThread();
		super.finalize();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public JSONObject getItem(int position) {

		return dataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		JSONObject o = dataList.get(position);
		
		// Uses the visitor's numeric "id" field as the row id, with 0 when it is missing.
		return o != null ? o.optLong("id", 0) : 0;
	}
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	   
		View row = convertView;
		Wrapper wrapper;
		
		// New rows get a Wrapper stored in their tag; recycled rows reuse theirs, so the view
		// lookups happen once per row view.
		if (row == null) {					
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, null);			
			
			wrapper = new Wrapper(row);
			row.setTag(wrapper);
		}
		else {
			wrapper = (Wrapper)row.getTag();
		}

		wrapper.populateFrom(getItem(position), config);
		
		return row;
	 }
	
    private class Wrapper {
    	private TextView name = null;
    	private TextView company = null;
    	private ImageView photo = null;
    	private View row = null;
    	
    	public Wrapper(View row) {
    		this.row = row;
    	}
    	
    	public TextView getCompany() {
    		if (company == null) {
    			company = (TextView)row.findViewById(R.id.role);
    		}
    		return(company);
    	}

    	public TextView getName() {
    		if (name == null) {
    			name = (TextView)row.findViewById(R.id.name);
    		}
    		return(name);
    	}

    	public ImageView getPhoto() {
    		if (photo == null) {
    			photo = (ImageView)row.findViewById(R.id.photo);
    		}
    		return(photo);
    	}
    	
    	/**
    	 * Turns both a missing value and the literal text "null" into an empty string, so neither
    	 * is ever shown.
    	 */
    	private String optString(JSONObject o, String key) {
    		String value = o.optString(key);
    		
    		if (value == null || value.equals("null")) {
    			value = "";
    		}
    		
    		return value;
    	}
    	
    	public void populateFrom(JSONObject visitorObject, FindPeopleConfig config) {
    		String name = "";
    		
    		if (visitorObject!=null) {
    	        // Joins title, first names and last names with single spaces. trim removes only
    	        // the outer spaces, so "", "Ann", "Lee" gives "Ann Lee", while "Dr", "", "Lee"
    	        // gives "Dr  Lee".
    	        name = optString(visitorObject, "title") + " " +
    	        	   optString(visitorObject, "firstNames") + " " +
    	        	   optString(visitorObject, "lastNames");
    			
            	// Remove extra spaces
            	name = name.trim();
            	
            	getName().setText(name);
            	
    			// A hidden company is cleared rather than skipped, so that a recycled row does not
    			// keep the previous visitor's company.
    			if (PersonContactUtils.isFieldVisible("companyName",
						visitorObject, config))
    			{
    				getCompany().setText(optString(visitorObject, "companyName"));
    			} else {
    				 getCompany().setText("");
    			 }
    			
    			// The placeholder is always set. A load starts only when the photo field is
    			// visible and holds a non-empty URL.
    			getPhoto().setImageResource(R.drawable.profile_placeholder);
    			
    			if (PersonContactUtils.isFieldVisible("mugShotUrl", visitorObject, config))
    			{
    				String value = optString(visitorObject, "mugShotUrl");
    				
    				if ((value != null) && (value.length() > 0))
    				{
                        getPhoto().setTag(value);
    					imageLoader.displayImage(value, getPhoto());
    				} else {
                        getPhoto().setTag(null);
    				}
    			}
    		}
    	}
    }
}
