/*
 * Lists speakers from a cursor. It inflates its own row layout and fills the name, role and photo
 * straight from cursor columns instead of through the from/to mapping. Photos load through an
 * ImageLoader keyed by namespace, and only when showPhoto is set. The context passed in must be an
 * Activity, because the inflater is taken from it by cast.
 */
package com.allerio.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.DbHelper;
import com.allerio.android.utils.ImageLoader;

public class SpeakerSessionCursorAdapter extends SimpleCursorAdapter
{
	private ImageLoader imageLoader;
	private boolean showPhoto;
	private Cursor cursor;
	private Context context;

	public SpeakerSessionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, boolean showPhoto, long namespace)
	{
		super(context, layout, c, from, to);
		imageLoader = new ImageLoader(context.getApplicationContext(), String.valueOf(namespace));
		this.showPhoto = showPhoto;
		cursor = c;
		this.context = context;

	}

	@Override
	protected void finalize() throws Throwable
	{
		imageLoader.stopThread();
		super.finalize();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater li = ((Activity) context).getLayoutInflater();
			convertView = li.inflate(R.layout.list_item_speaker, null);
		}
		// Moves the cursor to this row; the three column reads below depend on it.
		cursor.moveToPosition(position);

		((TextView) convertView.findViewById(R.id.name)).setText(DbHelper.getStringFromDb(cursor, "fullTitleNames"));
		((TextView) convertView.findViewById(R.id.role)).setText(DbHelper.getStringFromDb(cursor, "role"));
		setImage((ImageView) convertView.findViewById(R.id.photo), DbHelper.getStringFromDb(cursor, "mugShotUrl"));

		return convertView;
	}

	/**
	 * Acts only on the photo view. It sets the placeholder and clears the tag, then starts loading
	 * only when a non-empty URL is given and showPhoto is on.
	 */
	public void setImage(ImageView v, String value)
	{
		if (v.getId() == R.id.photo)
		{
			v.setImageResource(R.drawable.profile_placeholder);

			v.setTag(null);

			if ((value != null) && (value.length() > 0) && showPhoto)
			{
				v.setTag(value);
				imageLoader.displayImage(value, v);
			}
			else
			{
				this.notifyDataSetChanged();
			}

		}
	}

}
