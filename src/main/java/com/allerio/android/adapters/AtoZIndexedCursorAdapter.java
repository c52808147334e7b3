/*
 * Extends a SimpleCursorAdapter with an A-to-Z fast-scroll index, plus a featured background and a
 * favourite star on each row. The constructor builds the index once from one column of the cursor:
 * it walks the rows backwards, maps each first character to the first row that has it, then sorts
 * the keys into the sections array. getPositionForSection looks sections up in that map. getView
 * lets the superclass bind columns through setViewText and setViewImage, which defer to
 * ExhibitorUtils, then reads the optional featured and isFavourite columns from the same cursor.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ExhibitorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AtoZIndexedCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
	
	private static final int TRUE = 1;
	private static final int FALSE = 0;
	
	/**
	 * Maps each section key to the smallest cursor position whose index column starts with that
	 * key.
	 */
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	Cursor myElements;
	private final int mColorTransparent;

	public AtoZIndexedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String alphaIndexColumn) {
		super(context, layout, c, from, to);
		mColorTransparent = context.getResources().getColor(android.R.color.transparent);
		myElements = c;
		alphaIndexer = new HashMap<String, Integer>();
		int size = myElements.getCount();
		// Walking from the last row to the first means each put overwrites the entry with a lower
		// position, so the map keeps the first occurrence. For rows "apple", "Avocado", "banana"
		// the result is A to 0 and B to 2.
		for (int i = size - 1; i >= 0; i--) {
			myElements.moveToPosition(i);
			String element = myElements.getString(myElements.getColumnIndexOrThrow(alphaIndexColumn));
			// Null and empty values count as "0", so they land under "#".
			if (element == null || element.length() == 0)
				element = "0";
			String ch;
			try {
				// Any first character that parses as a digit goes under "#". Letters are
				// upper-cased, so "a" and "A" share a section; other characters such as "-" keep a
				// section of their own.
				Integer.valueOf(element.substring(0,1));
				// only #, no matter how many values like 12, 3123, 555 we'll get they are all going to be #
				ch = "#";
			} catch (NumberFormatException e) {
				ch = element.toUpperCase().substring(0,1);
			}
			alphaIndexer.put(ch, i);
		}
		Set<String> keys = alphaIndexer.keySet();

		Iterator<String> it = keys.iterator();
		ArrayList<String> keyList = new ArrayList<String>();

		while (it.hasNext()) {
			String key = it.next();
			keyList.add(key);
		}
		// String ordering puts "#" before the uppercase letters, because '#' has a lower character
		// code than 'A'.
		Collections.sort(keyList);

		sections = new String[keyList.size()];
		keyList.toArray(sections);
	}
	
	private int isFeatured(Cursor c) {
		int res = 0;
		try
		{
			res = c.getInt(c.getColumnIndexOrThrow("featured"));
		}
		catch (IllegalArgumentException e)
		{
			// This is totally cool, we wont have a featured value, and we don't really
			// give a shit, just continue whatever we were doing..
		}
		return res;
	}
	
	/**
	 * Only a value of 1 counts as featured; a missing column gives 0 and the normal selector.
	 */
	private void setFeatured(final View convertView, Cursor c) {
        if (isFeatured(c) == TRUE) {
        	convertView.setBackgroundResource(R.drawable.list_item_background_selector_featured);
        } else {
        	convertView.setBackgroundResource(R.drawable.list_item_background_selector);
        }
	}
	
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// On a recycled row the color indicator is reset and hidden before the superclass rebinds
		// it.
		if (convertView != null) {
			final View c = convertView.findViewById(R.id.color_indicator);
			if (c != null) {
				c.setBackgroundResource(R.color.schedule_item);
				c.setBackgroundColor(mColorTransparent);
				c.setVisibility(View.GONE);
			}
		}
		final View view = super.getView(position, convertView, parent);
		// The cursor is moved explicitly so the featured and favourite lookups read the row for
		// this position.
		myElements.moveToPosition(position);
		setFeatured(view, myElements);
        final View f = view.findViewById(R.id.favourite_star);
        // Layouts without a favourite_star view skip this step. An isFavourite value of 1 shows
        // the star; any other value, or a missing column, hides it.
        if(f != null) {
            if (isFavoute(myElements) == TRUE) {
                f.setVisibility(View.VISIBLE);
            } else {
                f.setVisibility(View.GONE);
            }
        }
		return view;
	}
	
	private int isFavoute(Cursor c) {
		int res = 0;
		try
		{
			res = c.getInt(c.getColumnIndexOrThrow("isFavourite"));
		}
		catch (IllegalArgumentException e)
		{
			// This is totally cool, we wont have a favourite value, and we don't really
			// give a shit, just continue whatever we were doing..
		}
		return res;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for a section outside sections. Every key in sections
	 * has an entry in the map, so the lookup itself never returns null.
	 */
	public int getPositionForSection(int section) {
		String letter = sections[section];
		return alphaIndexer.get(letter);
	}

	public int getSectionForPosition(int paramInt)
	{
		Log.v("getSectionForPosition", "called");
		return 0;
	}

	public Object[] getSections()
	{
		return sections;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// The default image binding runs only when ExhibitorUtils returns false, meaning it did
		// not handle the view; setViewText below follows the same rule.
		if (!ExhibitorUtils.mapListImageView(v, value))
		{
			super.setViewImage(v, value);
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (!ExhibitorUtils.mapListTextView(v, text))
		{
			super.setViewText(v, text);
		}
	}

}
