/*
 * Opens the profile URL of a timeline entry's user through a view intent, started from the list
 * activity's parent, and logs that URL first.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.allerio.android.adapters.TwitterAdapter;
import com.allerio.android.utils.Log;

class UserClickListener implements View.OnClickListener { final TwitterListActivity activity; final TwitterAdapter.TimelineEntryWrapper wrapper; UserClickListener(TwitterListActivity activity, TwitterAdapter.TimelineEntryWrapper wrapper) { this.activity = activity; this.wrapper = wrapper; }

@Override
public void onClick(View v) {
    final Intent i = new Intent(Intent.ACTION_VIEW);
    Uri uri = Uri.parse(wrapper.getUrlForUser());
    i.setData(uri);
    // The URL is logged under the tag "USER" before the view intent is started.
    Log.i("USER", wrapper.getUrlForUser());
    activity.getParent().startActivity(i);
}
}
