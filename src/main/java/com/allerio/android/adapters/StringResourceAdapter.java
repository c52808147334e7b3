/*
 * Shows pairs of a label and a string resource id as two-line rows without an icon. The first line
 * shows the pair's string and the second shows the text of the resource that the integer names.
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

public class StringResourceAdapter extends ArrayAdapter<Pair<String, Integer>> {
  private final String TAG = getClass().getName();
  private final List<Pair<String, Integer>> items;
  private final Context context;
  
  public StringResourceAdapter(Context context, 
                               int textViewResourceId,
                               List<Pair<String, Integer>> items)
  {
    super(context, textViewResourceId, items);
    this.items = items;
    this.context = context;
  }  
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.list_item_two_lines_with_image, null);
    }

    // Reads the same list handed to ArrayAdapter, so changes to it show up here directly.
    Pair<String, Integer> o = items.get(position);
    
    if (o != null) 
    {
      TextView line1 = (TextView) v.findViewById (R.id.line1);
      TextView line2 = (TextView) v.findViewById (R.id.line2);
      ImageView icon = (ImageView) v.findViewById (R.id.icon);
            
      icon.setVisibility(View.GONE);  
      line1.setText(o.first);
      // Clears the second line first, so that a failed resource lookup leaves it empty instead of
      // keeping a recycled row's text.
      line2.setText("");
      setText(line2, o.second);
    }
    
    return v;
  }
  
  /**
   * A null id shows a visible error marker. An id that names no resource is logged, and the line
   * stays empty.
   */
  private void setText(TextView tv, Integer id)
  {
    if(id == null) {
      tv.setText("### ERROR ###");
    } else {
      try {
        tv.setText(id.intValue());
      } catch (Resources.NotFoundException e) {
        Log.e(TAG, "^ Exception: " +  e.getMessage(), e);
      }
    }

  }
}
