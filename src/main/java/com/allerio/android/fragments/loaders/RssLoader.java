/*
 * Runs the RSS fetch on a loader thread and hands the resulting channel back through the loader
 * framework. The constructor fixes the URL and the cache flag for the loader's lifetime.
 */
package com.allerio.android.fragments.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.allerio.android.social.rss.RssChannel;
import com.allerio.android.social.rss.RssFeedParser;
import com.allerio.android.utils.string.StringUtils;

// Loads an RssChannel asynchronously. When given a url it will download the rss feed, otherwise it returns an empty channel.
public class RssLoader extends AsyncTaskLoader<RssChannel>
{

	private String  mUrl;
	private boolean mForceCache;

	public RssLoader(Context context, String url, boolean forceCache)
	{
		super(context);

		mUrl = url;
		mForceCache = forceCache;

	}

	@Override
	public void deliverResult(RssChannel data)
	{
		super.deliverResult(data);
	}

	@Override
	public RssChannel loadInBackground()
	{
		RssChannel rssObj;

		// An empty or missing URL skips the parser, so callers get an empty channel instead of
		// null.
		if (!StringUtils.has(mUrl))
		{
			Log.e("MitaTia", "You did not define an action. REST call canceled.");
			rssObj = new RssChannel();
		}
		else
		{
			final RssFeedParser rssParser = RssFeedParser.get();
			// The forceCache flag is passed straight through to the parser's fetch.
			rssObj = rssParser.getFeed(mUrl, getContext(), mForceCache);
		}

		return rssObj;
	}

	@Override
	protected void onReset()
	{
		super.onReset();
		// Reset also stops loading, so any load still in flight is cancelled.
		onStopLoading();
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}

}
