package com.allerio.android.adapters.entity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.help.ScheduleUtils;

/**
 * Sub session rows: times formatted through ScheduleUtils, and the "enabled" arrow shown only for
 * sub sessions that have a description to open.
 */
class SubsessionCursorAdapter extends SimpleCursorAdapter {

	private Context context;

	public SubsessionCursorAdapter(Context applicationContext, int layout, Cursor c, String[] from, int[] to) {
		super(applicationContext, layout, c, from, to);
		context = applicationContext;
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (!ScheduleUtils.mapListTextView(context, v, text)) {
			super.setViewText(v, text);
		}
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (v.getId() == R.id.enabled) {
			v.setVisibility((value != null && value.trim().length() > 0) ? View.VISIBLE : View.GONE);
		} else {
			super.setViewImage(v, value);
		}
	}
}
