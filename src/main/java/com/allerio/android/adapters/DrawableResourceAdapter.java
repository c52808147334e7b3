/*
 * Lists pairs of a label and a drawable resource id in two-line rows with an image. The label goes
 * on the first line, the second line is left empty and the drawable becomes the icon. The list
 * passed in is held both by the ArrayAdapter and by items, which getView reads.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.Log;

import java.util.List;

public class DrawableResourceAdapter extends ArrayAdapter<Pair<String,Integer>> {

	private final String TAG = this.getClass().getName();
	
    private final List<Pair<String,Integer>> items;
    private final Context context;
    
    public DrawableResourceAdapter(Context context, int textViewResourceId, List<Pair<String,Integer>> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_two_lines_with_image, null);
        }
        // A null pair leaves the view unchanged, so a recycled row keeps whatever it showed last.
        Pair<String,Integer> o = items.get(position);
        if (o != null) {
            TextView line1 = (TextView) v.findViewById(R.id.line1);
            TextView line2 = (TextView) v.findViewById(R.id.line2);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
           
            line1.setText(o.first);
            // Cleared on every bind so a recycled row does not keep old text.
            line2.setText("");
            setIcon(icon, o.second);
        }
        return v;
    }
    
    /**
     * A null id shows the placeholder. An id that does not resolve throws
     * Resources.NotFoundException, which is logged with the class name as the tag, and the
     * ImageView keeps its previous image.
     */
    private void setIcon(final ImageView iv, final Integer id)	{
    	if(id == null)	{
    		iv.setImageResource(R.drawable.image_placeholder);
    	}
    	else	{
    		try {
	    		iv.setImageResource(id);
    		}
    		catch(Resources.NotFoundException e)	{
    			Log.e(TAG, "^ Exception: " + e.getMessage(), e);
    		}
    	}
    }
}
