/*
 * Shows a list of ProoferEvent rows, each with a title, a namespace line and an icon, which can be
 * narrowed by a text filter and jumped through by first-letter sections. Two vectors are kept:
 * mItems holds the full list given to the constructor and mSubItems holds what is shown, and both
 * start as the same vector. The filter searches mItems off the UI thread and publishes a new
 * mSubItems. calculateIndex then rebuilds the letter-to-position map and section array from
 * mSubItems, and the list is redrawn. Rows whose namespace equals the adapter's own namespace get
 * the featured background.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.container.ProoferEvent;
import com.allerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ProoferAdapter extends BaseAdapter implements Filterable, SectionIndexer
{
	/**
	 * Full list that every filter pass searches; it is never replaced after construction.
	 */
	private Vector<ProoferEvent> mItems = new Vector<>();
	/**
	 * List currently on screen; getCount, getItem, getView and calculateIndex all read this one.
	 */
	private Vector<ProoferEvent> mSubItems;
	private Filter mFilter;
	private final ImageLoader imageLoader;
	final String TAG = getClass().getName();
    private final Context mContext;

    private final long namespace;
    private Map<String, Integer> alphaIndexer;
    private String[] sections;

	public ProoferAdapter(Context context, Vector<ProoferEvent> appsList, long namespace)
	{
		mSubItems = appsList;
		mItems = mSubItems;
		mContext = context;
		imageLoader = new ImageLoader(mContext, "");
        this.namespace = namespace;
        alphaIndexer = new ConcurrentHashMap<String, Integer>();
        calculateIndex();
	}

    /**
     * Walks mSubItems backwards so that an earlier position overwrites a later one, leaving each
     * key at the lowest position with that first character. For example, titles Apple, Beta and
     * Avocado at positions 0 to 2 give A→0 and B→1, and the sections become A and B.
     */
    public synchronized void calculateIndex()
    {
        alphaIndexer.clear();
        int size = mSubItems.size();
        for (int i = size - 1; i >= 0; i--) {
            ProoferEvent proofer = mSubItems.get(i);
            String title = proofer.getAppTitle();
            String c;
            try {
                // The parsed value is discarded; parsing serves only to tell whether the first
                // character is a digit, and all digits share the "#" key.
                Integer.valueOf(title.substring(0, 1));
                c = "#";
            } catch (NumberFormatException e) {
                c = title.toUpperCase().substring(0, 1);
            }

            alphaIndexer.put(c, i);
        }
        Set<String> keys = alphaIndexer.keySet();
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();

        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }
        // Sorts by natural string order, so "#" comes before every letter.
        Collections.sort(keyList);

        sections = new String[keyList.size()];
        keyList.toArray(sections);

    }


	/**
	 * Stops the image loader's thread once the adapter is collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		imageLoader.stopThread();
		super.finalize();
	}


	@Override
	public int getCount()
	{
        return mSubItems.size();
	}

	@Override
	public ProoferEvent getItem(int position)
	{
		return mSubItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
        
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ProoferEvent event = mSubItems.get(position);
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_two_lines_with_image, null);
        }
        
        if (event != null) {
            TextView line1 = (TextView) v.findViewById(R.id.line1);
            TextView line2 = (TextView) v.findViewById(R.id.line2);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);

            // Events in the adapter's own namespace are highlighted with the featured selector;
            // each other row is set back explicitly because row views are recycled.
            if (event.getNamespace() == namespace) {
                v.setBackgroundResource(R.drawable.list_item_background_selector_featured);
            } else {
                v.setBackgroundResource(R.drawable.list_item_background_selector);
            }

            line1.setText(event.getAppTitle().trim());
            line2.setText("Namespace: " + String.valueOf(event.getNamespace()));
            setIcon(icon, event);
            v.setTag(event);
        }
        
        return v;
    }
	
	/**
	 * Sets the placeholder first so that a recycled view never keeps the previous row's picture.
	 * The tag records the URL this view now wants, or null when there is none. A URL that is null,
	 * empty or the text "null" counts as absent.
	 */
	private void setIcon(ImageView iv, ProoferEvent event)
	{
		iv.setImageResource(R.drawable.image_placeholder);
		if ((event.getIconURL() != null) && (!event.getIconURL().equals("null")) && (event.getIconURL().length() > 0))
		{
			iv.setTag(event.getIconURL());
			imageLoader.displayImage(event.getIconURL(), iv);
		}
		else
		{
			iv.setTag(null);
		}
	}

    /**
     * Turns a section index from getSections into the first list position whose title starts with
     * that letter.
     */
    @Override
    public int getPositionForSection(int section)
    {
        String letter = sections[section];
        return alphaIndexer.get(letter);
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return sections;
    }
	
	@Override
	public Filter getFilter()
	{
		if (mFilter == null) mFilter = new ProoferFilter();
		return mFilter;
	}
	
	private class ProoferFilter extends Filter
	{
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results)
		{
			// Runs on the UI thread. With an empty filter, results.values is mItems itself, so the
			// shown list becomes the full list again.
			mSubItems = (Vector<ProoferEvent>)(results.values);
            calculateIndex();
			notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence filterString)
		{
			FilterResults results = new FilterResults();
			Vector<ProoferEvent> filtered = new Vector<>();
			ProoferEvent item;
			
			// A non-empty filter keeps an item when the filter text occurs in its namespace
			// digits, or otherwise in its title, ignoring case. For example, "12" keeps namespace
			// 3121 and also the title "Q12 proof".
			if ((filterString != null) && (filterString.toString().length() > 0))
			{
				for (int index = 0; index < mItems.size(); index++)
				{
					item = mItems.get(index);
					// Check if namespace matches
					if (String.valueOf(item.getNamespace()).contains(filterString))
					{
						filtered.add(item);
					}
					else if (item.getAppTitle().toLowerCase().contains(filterString.toString().toLowerCase()))
					{
						// Else check if item title matches
						filtered.add(item);
					}
				}
				results.values = filtered;
				results.count = filtered.size();
			}
			else
			{
				// With no filter text, the whole list is returned unchanged.
				synchronized (mItems)
				{
					results.values = mItems;
					results.count = mItems.size();
				}
			}

			return results;
		}
	}

}
