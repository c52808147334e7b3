/*
 * Binds a list of label and drawable-id pairs to rows of a two-line layout with an image, putting
 * each label on the first line, clearing the second and loading the drawable into the icon.
 * getView reuses a recycled row when one is given, otherwise inflates a new one, then hands the id
 * to setIcon, which shows a placeholder for a null id and only logs when the id names no resource.
 */
package com.allerio.android.adapters.reflection;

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

public class DrawableResourceAdapter extends ArrayAdapter<Pair<String, Integer>> {

    private final String TAG;
    /**
     * This is the same list given to the superclass, and getView reads from it directly by
     * position.
     */
    private final List<Pair<String, Integer>> items;
    private final Context context;

    public DrawableResourceAdapter(Context context, int textViewResourceId, List<Pair<String, Integer>> objects) {
        super(context, textViewResourceId, objects);
        this.TAG = this.getClass().getName();
        this.items = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row root's layout params are not applied against the
            // list.
            v = vi.inflate(R.layout.list_item_two_lines_with_image, null);
        }
        Pair<String, Integer> o = items.get(position);
        if (o != null) {
            TextView line1 = (TextView)v.findViewById(R.id.line1);
            TextView line2 = (TextView)v.findViewById(R.id.line2);
            ImageView icon = (ImageView)v.findViewById(R.id.icon);
            line1.setText(o.first);
            // Cleared each time because a recycled row may still hold text from an earlier item.
            line2.setText("");
            setIcon(icon, o.second);
        }
        return v;
    }

     private void setIcon(ImageView iv, Integer id) {
        if (id == null) {
            iv.setImageResource(R.drawable.image_placeholder);
        } else {
            try {
                iv.setImageResource(id);
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "^ Exception: " + e.getMessage(), e);
            }
        }
    }

}
