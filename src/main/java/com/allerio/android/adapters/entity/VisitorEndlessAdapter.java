/*
 * Pages visitor search results into a wrapped VisitorArrayAdapter as the list scrolls, through the
 * EndlessAdapter hooks. cacheInBackground downloads the page at nextOffset for the keywords and
 * keeps it in data. appendCachedData then appends that array to the wrapped adapter, so the two
 * calls share data and must run in that order. A negative offset means there is nothing further to
 * fetch.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.allerio.android.R;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.Log;

import org.json.JSONArray;

public class VisitorEndlessAdapter extends EndlessAdapter {

	private Context context;
	private LayoutInflater inflater;
	private JSONArray data;
	private int nextOffset;
	private String keywords;

	public VisitorEndlessAdapter(Context context, ListAdapter wrapped, int initialOffset, String keywords) {
		super(wrapped);
		nextOffset = initialOffset;
		this.context = context;
		this.keywords = keywords;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected View getPendingView(ViewGroup parent) {

		// The row shown at the bottom of the list while the next page loads.
		View row = inflater.inflate(R.layout.list_item_endless, null);
		return row;

	}

	@Override
    protected void appendCachedData() {
		// The wrapped adapter must be a VisitorArrayAdapter, or this cast fails.
		VisitorArrayAdapter adapter = (VisitorArrayAdapter)getWrappedAdapter();
		
		if (data != null) {
			adapter.append(data);
		}
	}

	@Override
	protected boolean cacheInBackground() {

		boolean success = false;
		// Returning false here, or after a failed download, tells EndlessAdapter to stop asking
		// for more. data is set to null so appendCachedData adds nothing.
		if(nextOffset < 0) {
			Log.d("MitaTia", "reached end!");
			data = null;
		} else {
			NetworkDownloader net = new NetworkDownloader(context);
			NetworkResultJsonContent result = net.getVisitors(keywords, nextOffset);
			if(result.isSuccesfull()) { 
				data = result.getJsonArray();
				// The offset reported by this result decides where the following request starts.
				nextOffset = result.getNextRangeStart();
				Log.d("MitaTia", "next offset=" + nextOffset);
				success = true;
			} else {
				data = null;
			}
		}
		return success;
	}
}
