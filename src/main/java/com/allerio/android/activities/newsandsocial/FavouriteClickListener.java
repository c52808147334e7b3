/*
 * Opens the favourite URL of one timeline entry through a view intent. The wrapper and activity
 * are fixed when the listener is built, so each entry row needs its own listener.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.allerio.android.adapters.TwitterAdapter;

class FavouriteClickListener implements View.OnClickListener { final TwitterListActivity activity; final TwitterAdapter.TimelineEntryWrapper wrapper; FavouriteClickListener(TwitterListActivity activity, TwitterAdapter.TimelineEntryWrapper wrapper) { this.activity = activity; this.wrapper = wrapper; }

@Override
public void onClick(View v) {
    final Intent i = new Intent(Intent.ACTION_VIEW);
    Uri uri = Uri.parse(wrapper.getUrlForFavourite());
    i.setData(uri);
    // The intent is started from the parent activity that getParent returns, not from the list
    // activity itself.
    activity.getParent().startActivity(i);

}
}
