/*
 * Shows an RSS feed as a list and opens the tapped item. onResume picks the thumbnail URL, then
 * calls getFeed. getFeed either reuses the items already held or starts a GetFeedTask. The task
 * parses the feed off the UI thread, turns each item into a row map, stores the rows in
 * mRssFeedItemList and builds the adapter. Clicks index into that same list, so the list must line
 * up with the adapter's rows. refresh starts a new task only when the network is connected.
 */
package com.allerio.android.fragments.newsandsocial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.allerio.android.R;
import com.allerio.android.adapters.RssAdapter;
import com.allerio.android.fragments.base.AlleRioListFragment;
import com.allerio.android.fragments.interfaces.Refreshable;
import com.allerio.android.net.Network;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.rss.RssChannel;
import com.allerio.android.social.rss.RssFeedParser;
import com.allerio.android.social.rss.RssItem;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;
import com.github.droidfu.http.BetterHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RssListFragment extends AlleRioListFragment implements Refreshable, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<Map>>
{

	private SimpleAdapter adapter;

	/**
	 * Rows of maps built by getListData; it stays null until the first feed loads, and getFeed
	 * uses that null to decide whether to fetch.
	 */
	private List          mRssFeedItemList;
	// need this object for the thumbUrl (hoping its ok to all RSS feeds)

	private String        mThumbUrl;
	private final String  mFeedUrl;
	private final boolean mIsRssFeedWidget;

	public RssListFragment(final String url, final boolean isRssFeedWidget)
	{
		setRetainInstance(true); // keep the fragment and its loaded feed across configuration changes

		mFeedUrl = url;
		mIsRssFeedWidget = isRssFeedWidget;
	}

	private void getFeed()
	{
		// Enables the HTTP response cache for this activity before any fetch runs.
		BetterHttp.enableResponseCache(getActivity(), 100, 43200L, 5, 0);

		if (mRssFeedItemList == null)
		{
			new GetFeedTask().execute();
		}
		else
		{
			// If items were loaded before, for example on a later resume of the retained fragment,
			// the list is rebuilt with no network call.
			populateList();
		}
	}

	class GetFeedTask extends AsyncTask<Void, Void, RssChannel>
	{

		/**
		 * Builds one map per item: "id" is the index (0, 1, 2, and so on), "thumb" is the same
		 * mThumbUrl for every row, and "object" holds the RssItem that onItemClick reads back.
		 */
		protected List getListData(final RssChannel feed)
		{
			final List<Map> l = new ArrayList<Map>();
			for (int i = 0; i < feed.getCount(); i++)
			{
				final RssItem rss = feed.get(i);

				final HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("id", i);
				m.put("title", rss.getTitle());
				m.put("thumb", mThumbUrl);
				m.put("date", rss.getPubDate());
				m.put("object", rss);

				l.add(m);
			}

			return l;
		}

		@Override
		protected RssChannel doInBackground(final Void... params)
		{
			final RssFeedParser rssParser = RssFeedParser.get();
			final RssChannel result = rssParser.getFeed(mFeedUrl, getActivity(), false);

			return result;
		}

		@Override
		protected void onPostExecute(final RssChannel result)
		{
			// The task can finish after the fragment has left its activity or lost its view;
			// touching the list then would fail, so the result is dropped.
			if (getActivity() == null || getView() == null)
			{
				return;
			}
			// A null channel means the feed could not be fetched, so a no-network toast is shown and
			// the list is shown again only when items were loaded before.
			if (result != null)
			{
                mRssFeedItemList = getListData(result);
                populateList();
            }
            else
            {
                if (mRssFeedItemList != null)
                {
                    setListShown(true);
                }
                UserNotifications.showNoNetworkToast(getActivity());
            }
		}

		@Override
		protected void onPreExecute()
		{
			// Hides the list, which shows the progress state until populateList or the failure
			// path shows it again.
			setListShown(false);
		}
	}

	@Override
	public Loader<List<Map>> onCreateLoader(final int id, final Bundle args)
	{
		return null;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
	{
		// Position indexes straight into the row list, which holds the same rows the adapter was
		// built from.
		final ArrayList<HashMap<String,Object>> data = (ArrayList)mRssFeedItemList;
		final HashMap<String,Object> item = data.get(position);
		final RssItem rssItem = (RssItem)item.get("object");
		String thumburl = null;
		final View view = v.findViewById(R.id.photo);
		if (view != null) {
			// The photo view's tag is used as the thumbnail URL only if it is a String; otherwise
			// null is passed on.
			final Object tag = ((ImageView)view).getTag();
			if (tag != null && tag instanceof String) {
				thumburl = (String)tag;
			}
		}

		final Intent i = IntentFactory.getOpenIntent(getActivity(), rssItem, thumburl);
		startActivityCarefully(getActivity(), i);
	}

	@Override
	public void onLoaderReset(final Loader<List<Map>> loader)
	{

	}

	@Override
	public void onLoadFinished(final Loader<List<Map>> loader, final List<Map> data)
	{

	}

	@Override
	public void onResume()
	{
		final float scale = getResources().getDisplayMetrics().density;
		// Density above 1.0 asks for the higher-resolution default thumbnail: 1.5 gives true,
		// while 1.0 gives false. This runs before getFeed so new rows pick up the URL.
		mThumbUrl = getConfig().getArtwork().getDefaultNewsThumbnailUrl(scale > 1.0f);

		getFeed();

		// Clicks are handled here, which bypasses the base class's lazy adapter setup.
		getListView().setOnItemClickListener(this);

		super.onResume();
	}

	private void populateList()
	{
		// The keys "title", "date" and "thumb" map in order to R.id.title, R.id.date and
		// R.id.photo, and they must match the keys set in getListData.
		adapter = new RssAdapter(getActivity(),
				mRssFeedItemList,
				R.layout.list_item_rss,
				new String[] { "title", "date", "thumb" },
				new int[] { R.id.title, R.id.date, R.id.photo },
				false,
				getConfig().getNamespace());

		setListAdapter(adapter);

		// All data now in at this stage and is ready
		setListShown(true);

	}

	@Override
	public void refresh()
	{
		// When offline, the current list is left as it is and only a toast is shown.
		if(Network.isConnected(getActivity()))
		{
			MixPanel.action("refreshed");
			new GetFeedTask().execute();
		}
		else
		{
            UserNotifications.showNoNetworkToast(getActivity());
		}
	}

}
