package com.allerio.android.adapters.base;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.help.ExhibitorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Add features to the standard cursor adapter:
 * <ul>
 * <li>A to Z / # (0-9) indexing, as implemented by SectionIndexer.</li>
 * <li>Change item background based if item is a featured item, determined by
 * the presence of a unary colun. </li> 
 * </ul>
 */
public class AtoZIndexedCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
	/**
	 * Only a stored value of exactly 1 counts as set; any other integer reads as not set.
	 */
	private static final int TRUE = 1;
	private static final int FALSE = 0;
	
	private final int mColorTransparent;
	
	/** Main Cursor we are being iterated over. */
	Cursor myElements;
	
	/** Hashmap mapping alpha values to cursor row position. */
	HashMap<String, Integer> alphaIndexer;
	
	/** List of section headers. */
	String[] sections;

	public AtoZIndexedCursorAdapter(Context context, int resource, Cursor data,
			String[] from, int[] to, String alphaIndexColumn) {
		super(context, resource, data, from, to);
		
		mColorTransparent = context.getResources().getColor(android.R.color.transparent);

		myElements = data;
		
		alphaIndexer = new HashMap<String, Integer>();
		int size = myElements.getCount();
		String element;
		String c;
		// Rows are scanned from last to first so later puts overwrite earlier ones, leaving each
		// letter mapped to its first row. Rows "Apple" (0) and "Avocado" (1) give A=1, then A=0.
		for (int i = size - 1; i >= 0; i--) {
			myElements.moveToPosition(i);
			element = myElements.getString(myElements
					.getColumnIndexOrThrow(alphaIndexColumn));
			if (element == null || element.length() == 0) {
				// A null or empty value is indexed under "#".
				element = "0";
			}

			try {
				// A leading digit puts the row under "#".
				Integer.valueOf(element.substring(0, 1));
				c = "#";
			} catch (NumberFormatException e) {
				c = element.toUpperCase().substring(0, 1);
			}

			alphaIndexer.put(c, i);
		}

		Set<String> keys = alphaIndexer.keySet(); // set of letters

		// Create a list from the set to sort
		Iterator<String> it = keys.iterator();

		ArrayList<String> keyList = new ArrayList<String>();
		String key;

		while (it.hasNext()) {
			key = it.next();
			keyList.add(key);
		}

		// Natural string order puts "#" before the letters.
		Collections.sort(keyList);

		sections = new String[keyList.size()]; // simple conversion to String[]
												// array
		keyList.toArray(sections);
	}

	private void setFeatured(View convertView, Cursor c) {
		if (isFeatured(c) == TRUE) {
			convertView
					.setBackgroundResource(R.drawable.list_item_background_selector_featured);
		} else {
			convertView
					.setBackgroundResource(R.drawable.list_item_background_selector);
		}
	}

	/**
	 * Overridden function of existing class functionality. Sets the color
	 * indicator background to android:color/transparent to avoid showing
	 * it when the data isn't appropriate. Also sets the background image
	 * of the item depending on the value of the unary colum given in the 
	 * constructor.
	 *  @see com.allerio.android.adapters.base.AtoZIndexedCursorAdapter#setFeatured()
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A recycled row's colour indicator is reset before binding, so an earlier row's colour
	    // does not persist unless it is set again.
	    if (convertView != null) {
	    	View c = convertView.findViewById(R.id.color_indicator);
	    	
	    	if (c != null) {
	    	    c.setBackgroundColor(mColorTransparent);
	    	}
	    }
		
		View view = super.getView(position, convertView, parent);
        // setFeatured and isFavoute read the current row, so the cursor is moved to this item
        // first.
        myElements.moveToPosition(position);
        setFeatured(view, myElements);
        
        View f = view.findViewById(R.id.favourite_star);
        if(f != null) {
        	if(isFavoute(myElements) == TRUE) {
        		f.setVisibility(View.VISIBLE);
        	} else {
        		f.setVisibility(View.GONE);
        	}
        }
        
		return view;
	}

	/**
	 * section must be a valid index into sections. Every section key was put in alphaIndexer, so
	 * the unboxed lookup is never null.
	 */
	public int getPositionForSection(int section) {

		String letter = sections[section];

		return alphaIndexer.get(letter);
	}

	public int getSectionForPosition(int position) {

		// Always reports section 0.
		return 0;
	}

	public Object[] getSections() {
		return sections;
	}

    @Override
    public void setViewText(TextView v, String text) {
        // A literal "..." is shown as empty text.
        if ("...".equals(text)) {
            text = "";
        }

        // A false result falls back to the default text binding.
        if (!ExhibitorUtils.mapListTextView(v, text)) {
            super.setViewText(v, text);
        }
    }
	
	private int isFavoute(Cursor c) {
		int res = FALSE;
		
		try {
			// A cursor without this column reads as FALSE.
			res = c.getInt(c.getColumnIndexOrThrow("isFavourite"));
		} catch(IllegalArgumentException e) {
			
		}
		
		return res;
	}
	
	private int isFeatured(Cursor c) {
		int res = FALSE;
		
		try {
			// A cursor without this column reads as FALSE.
			res = c.getInt(c.getColumnIndexOrThrow("featured"));
		} catch(IllegalArgumentException e) {
			
		}
		
		return res;
	}
}
