/*
 * Lists modules as rows with an icon, a label and a checkbox whose state comes from a boolean
 * array kept parallel to the module list.
 */
package com.allerio.android.adapters.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.MitaTiaModule;

import java.util.ArrayList;

/**
 * Adapter for displaying each {@link MitaTiaModule} with its icon, label
 * and a checkbox showing whether it is selected.
 *
 */
public class EmailMyEventAdapter extends ArrayAdapter<MitaTiaModule> {
    final ArrayList<MitaTiaModule> mModules;
    final Context mContext;
    /**
     * The caller's array, held by reference and indexed by row position; it needs an entry for
     * every module, and changes the caller makes show on the next getView.
     */
    boolean[] checked;
    public EmailMyEventAdapter(final Context context, final ArrayList<MitaTiaModule> modules, final boolean[] modulesToEmail) {
        super(context, R.layout.list_item_icon_text_checkbox, modules);
        mModules = modules;
        mContext = context;
        checked = modulesToEmail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MitaTiaModule module = mModules.get(position);
        View v = convertView;
        // Rows are inflated only when no recycled view is given; their views are looked up afresh
        // on each call because no holder is stored.
        if (v == null) {
            final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.list_item_icon_text_checkbox, null);
        }
        final ImageView ib = (ImageView) v.findViewById(R.id.icon);
        final TextView tv = (TextView) v.findViewById(android.R.id.text1);
        final CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
        
        ib.setImageResource(module.getIconDrawable());
        tv.setText(module.getLabelString());
        // Set on every bind so a recycled row never shows another module's checkbox state.
        cb.setChecked(checked[position]);
        
        return v;
    }
   

}
