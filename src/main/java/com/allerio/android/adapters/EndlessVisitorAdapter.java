/*
 * Pages visitor search results into a wrapped VisitorArrayAdapter through the CWAC EndlessAdapter.
 * EndlessAdapter calls cacheInBackground on a background thread and then appendCachedData on the
 * UI thread. cacheInBackground fetches one batch for the keywords at nextOffset and stores it in
 * data, and appendCachedData appends that batch. A false return, at the end of the results or on
 * failure, tells EndlessAdapter to stop loading.
 */
package com.allerio.android.adapters;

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

public class EndlessVisitorAdapter extends EndlessAdapter
{
	private JSONArray data;
	private Context context;
	private String keywords;
	private LayoutInflater inflater;
	
	/**
	 * The offset for the next request, replaced by the server's next range start after each
	 * success; a negative value means there are no more results.
	 */
	private int nextOffset;

	public EndlessVisitorAdapter(Context context, ListAdapter wrapped, int nextStart, String keywords)
	{
		super(wrapped);
		this.nextOffset = nextStart;
		this.context = context;
		this.keywords = keywords;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/* (non-Javadoc)
	 * @see com.commonsware.cwac.endless.EndlessAdapter#getPendingView(android.view.ViewGroup)
	 */
	@Override
	protected View getPendingView(ViewGroup parent)
	{
		// The row shown at the end of the list while a batch is loading.
		View row = inflater.inflate(R.layout.list_item_endless, null);
		return(row);
	}
	
	/* (non-Javadoc)
	 * @see com.commonsware.cwac.endless.EndlessAdapter#appendCachedData()
	 */
	@Override
	protected void appendCachedData()
	{
		// The wrapped adapter must be a VisitorArrayAdapter, or this cast throws
		// ClassCastException.
		VisitorArrayAdapter adapter = (VisitorArrayAdapter)getWrappedAdapter();
		if(this.data != null) {
			adapter.append(this.data);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.commonsware.cwac.endless.EndlessAdapter#cacheInBackground()
	 */
	@Override
	protected boolean cacheInBackground()
	{
		boolean result = false;
		if(nextOffset < 0)
		{
			Log.d("MitaTia", "reached end!");
			this.data = null;
		}
		else
		{
			NetworkDownloader net = new NetworkDownloader(context);
			
			// Load the next lot of results
			NetworkResultJsonContent res = net.getVisitors(this.keywords, this.nextOffset);
			if(res.isSuccesfull() == true)
			{
				data = res.getJsonArray();
				// The returned range start drives the next call; once it is negative, the
				// following call fetches nothing and returns false.
				nextOffset = res.getNextRangeStart();
				Log.d("MitaTia", "next offset="+nextOffset);
				result = true;
			}
			else
			{
				this.data = null; // set to null if we hit failure
			}
		}
		return result;
	}

}
