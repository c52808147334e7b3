package com.allerio.android.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the objects of a JSONArray to rows, as SimpleAdapter does with maps: the value under each
 * name in from goes to the view with the id at the same place in to (text to a TextView, an
 * image address to an ImageView through setViewImage). A name "a+b" joins the values of a and b
 * with a space. Items are the JSONObjects; an item's id is its long value under idField.
 */
public class JSONArrayAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final JSONArray mData;
	private final int mResource;
	private final String[] mFrom;
	private final int[] mTo;
	private final String mIdField;

	public JSONArrayAdapter(Context context, JSONArray data, int resource, String[] from, int[] to, String idField) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mIdField = idField;
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		JSONObject o = mData.optJSONObject(position);
		return o != null ? o.optLong(mIdField, position) : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(mResource, parent, false);
		}
		bindView(v, mData.optJSONObject(position));
		return v;
	}

	private void bindView(View row, JSONObject o) {
		for (int i = 0; i < mTo.length; i++) {
			View v = row.findViewById(mTo[i]);
			if (v == null) {
				continue;
			}
			String value = getValue(o, mFrom[i]);
			if (v instanceof TextView) {
				setViewText((TextView) v, value);
			} else if (v instanceof ImageView) {
				setViewImage((ImageView) v, value);
			}
		}
	}

	private String getValue(JSONObject o, String name) {
		if (o == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("\\+")) {
			String s = o.optString(part);
			if (s.length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	public void setViewText(TextView v, String text) {
		v.setText(text);
	}

	/**
	 * Does nothing here: what to show for an image address is up to the subclass.
	 */
	public void setViewImage(ImageView v, String value) {
	}
}
