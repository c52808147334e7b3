/*
 * Lists tweets in rows that show the date, the user name in bold with the status text, and an
 * avatar loaded by the adapter's ImageLoader. getView fills each row through a
 * TimelineEntryWrapper and stores the wrapper in the row's tag. Code holding the row can then
 * fetch the wrapper and build web URLs for viewing, replying to, retweeting or favouriting its
 * tweet, or for opening the tweet's user.
 */
package com.allerio.android.adapters.newsandsocial;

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

/**
 * Custom adapter for a Tweet.
 */
public class TwitterAdapter extends ArrayAdapter<Tweet> {
	
	public static final String BASE_TWITTER_URL = "http://www.twitter.com";
	
	public ImageLoader imageLoader;
	
	public TwitterAdapter(Activity c, List<Tweet> objects, long namespace) {
		super(c,R.layout.twitter_row, objects);
		imageLoader = new ImageLoader(c.getApplicationContext(), "" + namespace);
	}
	
	@Override
	protected void finalize() throws Throwable {
		imageLoader.stopThread();
		super.finalize();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.twitter_row, null);
		}
		// A new wrapper is made on every call, even for a recycled row, so its tweet and URLs
		// always match the item now shown; its view lookups start over each time.
		TimelineEntryWrapper wrapper = new TimelineEntryWrapper(row,getItem(position));
		
		wrapper.populateFrom(getItem(position));
		row.setTag(wrapper);
		
		return (row);
	}
	
	public class TimelineEntryWrapper {
		
		private TextView createdAt = null;
		private TextView status = null;
		private ImageView avatar = null;
		private View row = null;
		private Tweet tweet;
		
		TimelineEntryWrapper(View row, Tweet tweet) {
			this.row = row;
			this.tweet = tweet;
		}
		
		// Fill up the row's fields
		void populateFrom(Tweet tweet) {
			
			getCreatedAt().setText(tweet.getCreatedAt());
			// Html.fromHtml parses the whole string, so the user name shows in bold and the status
			// text is rendered as HTML too.
			getStatus().setText(Html.fromHtml("<b>" + tweet.getUserName()
					+ "</b> " + tweet.getStatus()));
			// Reset to the placeholder so that a recycled row without a profile URL does not keep
			// the previous avatar.
			getAvatar().setImageResource(R.drawable.image_placeholder);
			if (tweet.getProfileImageUrl() != null) {
				// Any failure while setting the tag or starting the load is caught and dropped,
				// and the placeholder stays.
				try {
					getAvatar().setTag(tweet.getProfileImageUrl().toString());
					imageLoader.displayImage(tweet.getProfileImageUrl()
							.toString(), getAvatar());
				} catch (Throwable e) {
					// Something went wrong loading the image
				}
			}
		}
		
		TextView getCreatedAt() {
			
			if(createdAt == null) {
				createdAt = (TextView)row.findViewById(R.id.created_at);
			}
			return(createdAt);
		}
		
		TextView getStatus() {
			
			if(status == null) {
				status = (TextView)row.findViewById(R.id.status);
			}
			return(status);
		}
		
		ImageView getAvatar() {
			
			if(avatar == null) {
				avatar = (ImageView)row.findViewById(R.id.avatar);
			}
			return(avatar);
		}
		
		public String getUrlForTweet(){
			// Example: user someuser and id 42 give BASE_TWITTER_URL + "/someuser/status/42".
			StringBuffer sb = new StringBuffer();
			sb.append(BASE_TWITTER_URL);
			sb.append('/');
			sb.append(tweet.getUser());
			sb.append("/status/");
			sb.append(tweet.getId());
			return sb.toString();
		}
		
		public String getUrlForReply(){
			StringBuffer sb = new StringBuffer();
			sb.append(BASE_TWITTER_URL);
			// The tweet id becomes the in_reply_to parameter of the reply intent.
			sb.append("/intent/tweet?in_reply_to=");
			sb.append(tweet.getId());
			return sb.toString();
		}
		
		public String getUrlForRetweet(){
			StringBuffer sb = new StringBuffer();
			sb.append(BASE_TWITTER_URL);
			sb.append("/intent/retweet?tweet_id=");
			sb.append(tweet.getId());
			return sb.toString();
		}
		
		public String getUrlForFavourite(){
			StringBuffer sb = new StringBuffer();
			sb.append(BASE_TWITTER_URL);
			sb.append("/intent/favourite?tweet_id=");
			sb.append(tweet.getId());
			return sb.toString();			
		}
		
		public String getUrlForUser(){
			StringBuffer sb = new StringBuffer();
			sb.append(BASE_TWITTER_URL);
			// The screen name is appended as it is, with no URL encoding.
			sb.append("/intent/user?screen_name="+tweet.getUser());
			return sb.toString();
		}
	}
}
