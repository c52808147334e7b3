/*
 * Shows modules as rows with an icon, a label and a checkbox whose state comes from a boolean
 * array indexed by position. The array is the caller's own reference, so any change the caller
 * makes to it appears on the next getView.
 */
package com.allerio.android.adapters;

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

public class EmailMyEventAdapter extends ArrayAdapter<MitaTiaModule> {
	final ArrayList<MitaTiaModule> mModules;
	final Context mContext;

	/**
	 * Must have at least as many entries as there are modules, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	boolean [] checked;
	
	public EmailMyEventAdapter(Context context, ArrayList<MitaTiaModule> modules, boolean[] selected) {
		super(context, R.layout.list_item_icon_text_checkbox, modules);
		mModules = modules;
		mContext = context;
		checked = selected;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MitaTiaModule module = mModules.get(position);

		View v = convertView;

		if (convertView == null) {
			final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.list_item_icon_text_checkbox, null);
		}

		// The children are looked up on every call, since no holder is kept.
		final ImageView ib = (ImageView) v.findViewById(R.id.icon);
		final TextView tv = (TextView) v.findViewById(android.R.id.text1);
		final CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);

		ib.setImageResource(module.getIconDrawable());
		tv.setText(module.getLabelString());
		// The array is only read here; toggling the checkbox does not write back to it.
		cb.setChecked(checked[position]);

		return v;
	}


}
