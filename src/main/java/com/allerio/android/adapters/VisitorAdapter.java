/*
 * Binds a JSONArray of visitor objects through JSONArrayAdapter and adds first-letter sections for
 * fast scrolling. The constructor builds the index once from each object's alphaIndexField, so the
 * sections match only the array given at construction. Photo views get a placeholder, and then an
 * image loaded through an ImageLoader keyed by namespace.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.allerio.android.R;
import com.allerio.android.adapters.base.JSONArrayAdapter;
import com.allerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorAdapter extends JSONArrayAdapter implements SectionIndexer
{
    HashMap<String, Integer> alphaIndexer;
    String[] sections;

    public VisitorAdapter(Context context,
							JSONArray data,
							int resource,
							String[] from, int[] to,
							String idField,
                            String alphaIndexField,
							long namespace)
	{
		super(context, data, resource, from, to, idField);
        imageLoader = new ImageLoader(context.getApplicationContext(), String.valueOf(namespace));
        alphaIndexer = new HashMap<>();

        // Walks backwards so that each key keeps the lowest position with that first character. A
        // missing or empty field becomes "0" and lands under "#". For example, bob, Ann and 7up
        // give B→0, A→1 and #→2, with sections sorted as #, A, B.
        int size = data.length();
        for (int i = size - 1; i >= 0; i--) {
            JSONObject o = data.optJSONObject(i);
            String element = o.optString(alphaIndexField);
            if (element == null || element.length() == 0)
            {
                element = "0";
            }
            String c;
            try
            {
                Integer.valueOf(element.substring(0, 1));
                c = "#";
            } catch (NumberFormatException e)
            {
                c = element.toUpperCase().substring(0, 1);
            }

            alphaIndexer.put(c, i);
        }

        Set<String> keys = alphaIndexer.keySet();
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<>();

        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }
        Collections.sort(keyList);

        sections = new String[keyList.size()];
        keyList.toArray(sections);
    }

	/**
	 * Assigned in the constructor above and used by setViewImage.
	 */
	public ImageLoader imageLoader;

	@Override
	protected void finalize() throws Throwable
	{
		imageLoader.stopThread();
		super.finalize();
	}

	/**
	 * Handles only the photo view; any other image view passed here is left untouched. The tag
	 * holds the URL being loaded, or null when there is none.
	 */
	@Override
	public void setViewImage(ImageView v, String value)
	{
		if (v.getId() == R.id.photo)
		{
			v.setImageResource(R.drawable.profile_placeholder);

			if ((value != null) && (value.length() > 0))
			{
                v.setTag(value);
				imageLoader.displayImage(value, v);
			}
			else 
			{
                v.setTag(null);
			}
			
		}
	}

    /**
     * Returns the first position whose indexed field starts with the chosen section's letter.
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
}
