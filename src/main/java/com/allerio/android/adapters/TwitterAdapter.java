/*
 * Shows tweets in rows with the time created, the user name in bold followed by the status, and an
 * avatar loaded through an ImageLoader keyed by namespace. Each getView call builds a new
 * TimelineEntryWrapper for the row, fills it and stores it as the row's tag. Code that holds a row
 * can get the wrapper back and ask it for the web addresses of the tweet, reply, retweet,
 * favourite and user pages, each built on BASE_TWITTER_URL.
 */
package com.allerio.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.social.Tweet;
import com.allerio.android.utils.ImageLoader;

import java.util.List;

public class TwitterAdapter extends ArrayAdapter<Tweet>
{
	public static final String BASE_TWITTER_URL = "http://www.twitter.com";
	public ImageLoader imageLoader;

	public TwitterAdapter(Activity c, List<Tweet> objects, long namespace)
	{
		super(c, R.layout.twitter_row, objects);
		imageLoader = new ImageLoader(c.getApplicationContext(), String.valueOf(namespace));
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
		View row = convertView;
		TimelineEntryWrapper wrapper = null;

		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.twitter_row, null);

		}

		// A new wrapper is made even for recycled rows, so the tag always refers to the tweet now
		// shown, and the view lookups are repeated once per bind.
		wrapper = new TimelineEntryWrapper(row, getItem(position));

		wrapper.populateFrom(getItem(position));
		row.setTag(wrapper);

		return (row);
	}

	/***************
	 * Views wrapper
	 ***************/
	public class TimelineEntryWrapper
	{
		private TextView createdAt = null;
		private TextView status = null;
		private ImageView avatar = null;

		private View row = null;

		private Tweet tweet;

		TimelineEntryWrapper(View row, Tweet tweet)
		{
			this.row = row;
			this.tweet = tweet;
		}

		/**
		 * The whole status line is parsed as HTML, with the user name wrapped in bold. The avatar
		 * shows the placeholder first, and its tag records the URL being loaded. Any Throwable
		 * from starting the load is swallowed, leaving the placeholder.
		 */
		void populateFrom(Tweet tweet)
		{
			getCreatedAt().setText(tweet.getCreatedAt());
			getStatus().setText(Html.fromHtml("<b>" + tweet.getUserName() + "</b> " + tweet.getStatus()));
			getAvatar().setImageResource(R.drawable.image_placeholder);
            if (tweet.getProfileImageUrl() != null)
			{
				try
				{
					getAvatar().setTag(tweet.getProfileImageUrl().toString());
					imageLoader.displayImage(tweet.getProfileImageUrl().toString(), getAvatar());
				}
				catch (Throwable t)
				{
					// failed to load image
				}
			}
		}

		/**
		 * Finds the view on first use and caches it for the wrapper's lifetime; the same pattern
		 * applies to getStatus and getAvatar.
		 */
		TextView getCreatedAt()
		{
			if (createdAt == null)
			{
				createdAt = (TextView) row.findViewById(R.id.created_at);
			}
			return (createdAt);
		}

		TextView getStatus()
		{
			if (status == null)
			{
				status = (TextView) row.findViewById(R.id.status);
			}
			return (status);
		}

		ImageView getAvatar()
		{
			if (avatar == null)
			{
				avatar = (ImageView) row.findViewById(R.id.avatar);
			}
			return (avatar);
		}

		/**
		 * For example, user name abc and id 42 give BASE_TWITTER_URL followed by /abc/status/42.
		 */
		public String getUrlForTweet()
		{
			StringBuffer sb = new StringBuffer();
			sb.append(BASE_TWITTER_URL);

			sb.append('/');

			sb.append(tweet.getUserName());

			sb.append("/status/");

			sb.append(tweet.getId());

			return sb.toString();
		}

		/**
		 * Puts the tweet id into the in_reply_to query parameter of the tweet intent page.
		 */
		public String getUrlForReply()
		{
			StringBuffer sb = new StringBuffer();

			sb.append(BASE_TWITTER_URL);

			sb.append("/intent/tweet?in_reply_to=");

			sb.append(tweet.getId());

			return sb.toString();
		}

		public String getUrlForRetweet()
		{
			StringBuffer sb = new StringBuffer();

			sb.append(BASE_TWITTER_URL);

			sb.append("/intent/retweet?tweet_id=");

			sb.append(tweet.getId());

			return sb.toString();
		}

		public String getUrlForFavourite()
		{
			StringBuffer sb = new StringBuffer();

			sb.append(BASE_TWITTER_URL);

			sb.append("/intent/favourite?tweet_id=");

			sb.append(tweet.getId());

			return sb.toString();
		}

		/**
		 * Takes the screen name from tweet.getUser(), not from getUserName() as the other builders
		 * do.
		 */
		public String getUrlForUser()
		{
			StringBuffer sb = new StringBuffer();

			sb.append(BASE_TWITTER_URL);

			sb.append("/intent/user?screen_name=" + tweet.getUser());

			return sb.toString();
		}

	}

}
