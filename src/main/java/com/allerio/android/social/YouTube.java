/*
 * Fetches a user's uploads feed and turns its XML into a VideoList of VideoEntry objects.
 * getVideos builds the request and passes it to executeRequestBetter, which reads the body only on
 * HTTP 200 and hands it to a ResponseHandler. The handler calls parseFeedResponse, which checks
 * that the root element is feed and then hands the parser to a ResponseParser. That parser calls
 * parseVideos, which fills the list's counters and calls parseVideo once per entry element. An
 * IOException on the way is logged, and whatever the shared VideoList holds at that point is
 * returned.
 */
package com.allerio.android.social;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;
import android.view.InflateException;

import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.Log;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Interface to the YouTube v2 API. Collects video information using the user's 
 * uploads feed.
 * 
 */
public class YouTube {

    static final String LOG_TAG = "AlleRio.YouTube";
    
	/**
	 * Sent as the max-results query value, so one request asks for up to 50 entries.
	 */
	private final static int MAX_RESULTS = 50;
	
	private static final String RESPONSE_TAG_ITEMS = "itemsPerPage";
	private static final String RESPONSE_TAG_START = "startIndex";
	private static final String RESPONSE_TAG_TOTAL = "totalResults";	
	private static final String RESPONSE_TAG_VIDEO_ENTRY = "entry";	
	private static final String RESPONSE_TAG_TITLE = "title";	
	private static final String RESPONSE_TAG_CONTENT = "content";	
	private static final String RESPONSE_TAG_PUBLISHED = "published";
	private static final String RESPONSE_TAG_DURATION = "duration";
	private static final String RESPONSE_TAG_THUMBNAIL = "thumbnail";
	private static final String RESPONSE_TAG_FEED = "feed";
	private static final String RESPONSE_TAG_CATEGORY = "category";
	private static final String RESPONSE_TAG_LINK = "link";
	private static final String RESPONSE_TAG_STATISTICS = "statistics";
	private static final String RESPONSE_TAG_RATING = "rating";
	
	private static final String RESPONSE_ATTR_SECONDS = "seconds";
	private static final String RESPONSE_ATTR_URL = "url";
	private static final String RESPONSE_ATTR_TERM = "term";
	private static final String RESPONSE_ATTR_REL = "rel";
	private static final String RESPONSE_ATTR_HREF = "href";
	private static final String RESPONSE_ATTR_VIEWCOUNT = "viewCount";
	private static final String RESPONSE_ATTR_FAVCOUNT = "favoriteCount";
	private static final String RESPONSE_ATTR_AVERAGE = "average";
	private static final String RESPONSE_ATTR_WIDTH = "width";
	
	
	/**
	 * Created eagerly when the class loads. The class keeps no per-call state, so concurrent calls
	 * share nothing but this instance.
	 */
	private static final YouTube sInstance= new YouTube();
	
	public static YouTube get() {
		return sInstance;
	}

	private YouTube() {
	}
	
    /**
     * Lets getVideos run stream handling inside executeRequestBetter, which closes the stream
     * afterwards.
     */
    private static interface ResponseHandler {

        void handleResponse(InputStream responseBody) throws IOException;
    }
    
    /**
     * Called by parseFeedResponse once the parser is positioned on the feed start tag, so
     * implementations begin inside the root element.
     */
    private static interface ResponseParser {

        void parseResponse(XmlPullParser parser) throws XmlPullParserException,
                IOException;

    }
    
    /**
     * The cache flag is true unless the device is online and forceCache is false. With forceCache
     * true, or with no connection, the request may be answered from the cache. The perPage and
     * page arguments play no part in the request.
     */
    public VideoList getVideos(String userId, String categoryTag, int perPage, int page, Context context, boolean forceCache) {
    	
   	 	boolean cache = true;
        
        // Only bypass the cache when online and not forced to use it
        if(!forceCache && NetworkDownloader.isConnected(context))
            cache = false;
    	
    	// The query always carries max-results and orderby=published. A category filter is added
    	// only when categoryTag is non-null, for example "&category=music" for "music".
    	String url = "http://gdata.youtube.com/feeds/api/users/"+userId+"/uploads?max-results=" + MAX_RESULTS + "&orderby=published";
    	
    	if(categoryTag != null)
    		url += "&category="+categoryTag;
    	
    	Log.i("MitaTia", "url="+url);
    	
    	IgnitedHttpRequest req = NetworkDownloader.getHttpClient(context, false).get(url, cache);
    	
		// Created before the request so the anonymous parser can fill it. Its video list stays
		// null until parseVideos runs, so a non-200 response or an early failure returns a list
		// with no backing ArrayList.
		final VideoList videos = new VideoList();
		
		// Only IOException is caught here. A parse error reaches this point already wrapped as an
		// IOException by parseFeedResponse.
		try {
			executeRequestBetter(req, new ResponseHandler() {
			    @Override
			    public void handleResponse(InputStream responseBody) throws IOException {
			        parseFeedResponse(responseBody, new ResponseParser() {
			            @Override
			            public void parseResponse(XmlPullParser pullParser)
			                    throws XmlPullParserException, IOException {
			                parseVideos(pullParser, videos);
			            }
			        });
			    }
			});
		} catch(IOException e) {
			
			Log.e(LOG_TAG, "Could not find videos for user: "+userId);
		}

		return videos;    	
    }
    
    private void parseVideos(XmlPullParser pullParser, VideoList videos) throws XmlPullParserException,
            IOException {
        int eventType;
        // The depth of the feed start tag. The loop ends at the first end tag at that depth or
        // shallower, which is the feed's own closing tag.
        int depth = pullParser.getDepth();

        // Replaced on each call, so entries from any earlier parse are dropped.
        videos.mVideos = new ArrayList<VideoEntry>();

        while (true) {
            eventType = pullParser.next();

            if (eventType == XmlPullParser.END_TAG && pullParser.getDepth() <= depth)
                break;

            if (eventType == XmlPullParser.END_DOCUMENT)
                break;

            if (eventType == XmlPullParser.START_TAG) {
                String tag = pullParser.getName();

                if (RESPONSE_TAG_TOTAL.equals(tag)) {
                    // Reads the event right after the start tag. The counter is set only if that
                    // event is text, so an empty element leaves it at 0.
                    if (pullParser.next() == XmlPullParser.TEXT)
                    	videos.mTotal = Integer.parseInt(pullParser.getText());
                } else if (RESPONSE_TAG_START.equals(tag)) {
                    if (pullParser.next() == XmlPullParser.TEXT)
                    	videos.mStart = Integer.parseInt(pullParser.getText());
                } else if (RESPONSE_TAG_ITEMS.equals(tag)) {
                    if (pullParser.next() == XmlPullParser.TEXT)
                    	videos.mItems = Integer.parseInt(pullParser.getText());
                } else if (RESPONSE_TAG_VIDEO_ENTRY.equals(tag)) {
                	// parseVideo consumes events through the entry's end tag, so title and other
                	// tags nested in an entry never reach this loop.
                	VideoEntry video = parseVideo(pullParser);
                	videos.add(video);
                }	
            }
        }
    }

    private VideoEntry parseVideo(XmlPullParser pullParser) throws XmlPullParserException,
            IOException {
        int eventType;
        // The depth of the entry start tag, which bounds the loop the same way as in parseVideos.
        int depth = pullParser.getDepth();

        VideoEntry video = new VideoEntry();
        video.mTags = new ArrayList<String>();

        while (true) {
            eventType = pullParser.next();

            if (eventType == XmlPullParser.END_TAG && pullParser.getDepth() <= depth)
                break;

            if (eventType == XmlPullParser.END_DOCUMENT)
                break;

            if (eventType == XmlPullParser.START_TAG) {
                String tag = pullParser.getName();

                if (RESPONSE_TAG_CONTENT.equals(tag)) {
                    if (pullParser.next() == XmlPullParser.TEXT)
                    	video.mDescription = pullParser.getText();
                } else if (RESPONSE_TAG_TITLE.equals(tag)) {
                    if (pullParser.next() == XmlPullParser.TEXT)
                    	video.mTitle = pullParser.getText();
                } else if (RESPONSE_TAG_PUBLISHED.equals(tag)) {
                	if (pullParser.next() == XmlPullParser.TEXT)
                		video.mDate = pullParser.getText();
                } else if (RESPONSE_TAG_CATEGORY.equals(tag)) {
                	// Each category element adds its term attribute, so an entry with three
                	// categories gets three tags. A missing term adds null.
                	String t = pullParser.getAttributeValue(null, RESPONSE_ATTR_TERM);
                	video.mTags.add(t);
                } else if (RESPONSE_TAG_LINK.equals(tag)) {
                	String rel = pullParser.getAttributeValue(null, RESPONSE_ATTR_REL);
                	// Only the link whose rel is "alternate" becomes the URL. Others, such as self
                	// links, are ignored, and a later alternate link overwrites an earlier one.
                	if(rel != null && rel.equals("alternate")) {
                		video.mUrl = pullParser.getAttributeValue(null, RESPONSE_ATTR_HREF);
                	}
                } else if (RESPONSE_TAG_DURATION.equals(tag)) {
                	String secs = pullParser.getAttributeValue(null, RESPONSE_ATTR_SECONDS);
                	video.mDurationSeconds = Integer.parseInt(secs);
                } else if (RESPONSE_TAG_THUMBNAIL.equals(tag)) {
                	String width = pullParser.getAttributeValue(null, RESPONSE_ATTR_WIDTH);
                	// Any thumbnail wider than 120 becomes the large one, and later matches
                	// overwrite earlier ones. Widths of 320 then 480 leave the 480 URL.
                	if(width != null && Integer.parseInt(width) > 120) {
                		video.mThumbnailLarge = pullParser.getAttributeValue(null, RESPONSE_ATTR_URL);
                	}
                	// The small thumbnail must be exactly 120 wide and have a URL containing
                	// "2.jpg". Of several 120-wide thumbnails, only one whose URL contains that
                	// text is kept.
                	if(width != null && width.equals("120")) {
                		if(pullParser.getAttributeValue(null, RESPONSE_ATTR_URL).contains("2.jpg")) {
                		video.mThumbnailSmall = pullParser.getAttributeValue(null, RESPONSE_ATTR_URL);
                		}
                	}
                } else if (RESPONSE_TAG_STATISTICS.equals(tag)) {
                	String plays = pullParser.getAttributeValue(null, RESPONSE_ATTR_VIEWCOUNT);
                	String favs = pullParser.getAttributeValue(null, RESPONSE_ATTR_FAVCOUNT);
                	video.mPlays = Integer.parseInt(plays);
                	video.mFavs = Integer.parseInt(favs);
                } else if (RESPONSE_TAG_RATING.equals(tag)) {
                	String rating = pullParser.getAttributeValue(null, RESPONSE_ATTR_AVERAGE);
                	video.mRating = Float.parseFloat(rating);
                }
            }
        }

        return video;
    }
    
    /**
     * Skips comments and other events up to the first start tag. Missing root: throws
     * InflateException. Wrong root: throws IOException. Parser errors are rethrown as IOException
     * with the original as cause.
     */
    private void parseFeedResponse(InputStream in, ResponseParser responseParser) throws IOException {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // Uses InputStreamReader with the platform default charset, not an encoding declared
            // in the XML.
            parser.setInput(new InputStreamReader(in));

            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ; // Empty loop
            }

            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }

            String tagName = parser.getName();
            if (!RESPONSE_TAG_FEED.equals(tagName)) {
                throw new IOException("Wrong start tag: " + tagName);
            }
            
            responseParser.parseResponse(parser);
        } catch (XmlPullParserException e) {
            IOException ioException = new IOException("Could not parser the response");
            ioException.initCause(e);
            throw ioException;
        }
    }
    
    /**
     * Any status other than 200 returns quietly without calling the handler, so the caller cannot
     * tell an error status from an empty feed.
     */
    private void executeRequestBetter(IgnitedHttpRequest req, ResponseHandler responseHandler) throws IOException {

    	IgnitedHttpResponse response = req.send();

    	if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
    		InputStream responseBody = response.getResponseBody();
    		try {
    			responseHandler.handleResponse(responseBody);
    		} finally {
    			responseBody.close();
    		}
    	}
    }
	    
    
    /**
     * Holds one parsed entry. Numeric fields default to 0 and strings to null when the feed omits
     * the element.
     */
    public static class VideoEntry implements Parcelable{

		private int mPlays;
		private float mRating;
    	private String mDate;
    	private String mTitle;
		private String mDescription;
		private String mUrl;
		private String mThumbnailSmall;
		private String mThumbnailLarge;
		private int mFavs;
		private int mDurationSeconds;
		private ArrayList<String> mTags;

		private VideoEntry() {
		}

		/**
		 * Must read values in the same order writeToParcel writes them. Plays, rating and
		 * favourites travel as strings and are parsed back here, while duration travels as an int.
		 */
		private VideoEntry(Parcel in) {
			mPlays = Integer.parseInt(in.readString());
			mRating = Float.parseFloat(in.readString());
			mFavs = Integer.parseInt(in.readString());
			mDate = in.readString();
			mTitle = in.readString();
			mDescription = in.readString();
			mUrl = in.readString();
			mThumbnailSmall = in.readString();
			mThumbnailLarge = in.readString();
			mDurationSeconds = in.readInt();
			mTags = new ArrayList<String>();
			in.readStringList(mTags);
		}
		
		public ArrayList<String> getTags() {
			return mTags;
		}
		
		/**
		 * Returns false when no tag list exists, as well as when the tag is absent.
		 */
		public boolean hasTag(String tag) {
			return(mTags != null && mTags.contains(tag));
		}

		public int getPlays() {
			return mPlays;
		}

		public void setPlays(int mPlays) {
			this.mPlays = mPlays;
		}

		public float getRating() {
			return mRating;
		}

		public void setRating(float mRating) {
			this.mRating = mRating;
		}

		public String getDate() {
			return mDate;
		}

		public void setDate(String mDate) {
			this.mDate = mDate;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String mTitle) {
			this.mTitle = mTitle;
		}

		public String getDescription() {
			return mDescription;
		}

		public void setDescription(String mDescription) {
			this.mDescription = mDescription;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String mUrl) {
			this.mUrl = mUrl;
		}

		public String getThumbnailSmall() {
			return mThumbnailSmall;
		}

		public void setThumbnailSmall(String mThumbnailSmall) {
			this.mThumbnailSmall = mThumbnailSmall;
		}

		public String getThumbnailLarge() {
			return mThumbnailLarge;
		}

		public void setThumbnailLarge(String mThumbnailLarge) {
			this.mThumbnailLarge = mThumbnailLarge;
		}

		public int getFavs() {
			return mFavs;
		}

		public void setFavs(int mFavs) {
			this.mFavs = mFavs;
		}

		public int getDurationSeconds() {
			return mDurationSeconds;
		}

		public void setDurationSeconds(int mDurationSeconds) {
			this.mDurationSeconds = mDurationSeconds;
		}

		public static final Parcelable.Creator<VideoEntry> CREATOR = new Parcelable.Creator<VideoEntry>() {
			@Override
			public VideoEntry createFromParcel(Parcel in) {
				return new VideoEntry(in);
			}
			
			@Override
			public VideoEntry[] newArray(int size) {
				return new VideoEntry[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writing plays as 42 produces the string "42", which the Parcel constructor reads
			// back with Integer.parseInt. Reordering these writes would break that constructor.
			dest.writeString(""+mPlays);
			dest.writeString(""+mRating);
			dest.writeString(""+mFavs);
			dest.writeString(mDate);
			dest.writeString(mTitle);
			dest.writeString(mDescription);
			dest.writeString(mUrl);
			dest.writeString(mThumbnailSmall);
			dest.writeString(mThumbnailLarge);
			dest.writeInt(mDurationSeconds);
			dest.writeStringList(mTags);
		}
	}
    
	/**
	 * Filled only by parseVideos. start, total and items mirror the feed's counters and stay 0
	 * when the feed lacks them.
	 */
	public static class VideoList {

		private int mStart;
		private int mTotal;
		private int mItems;

		private ArrayList<VideoEntry> mVideos;
		
		private void add(VideoEntry vid) {
			mVideos.add(vid);
		}
		
		
		public VideoEntry get(int index) {
			return mVideos.get(index);
		}
		
		/**
		 * Assumes the list exists. Before parsing, or after a non-200 response, it is null, so
		 * check hasVideos first.
		 */
		public int getCount() {
			return mVideos.size();
		}
		
		
		/**
		 * Use this first, because it is the only member here that tolerates the null list left by
		 * a failed or non-200 request.
		 */
		public boolean hasVideos() {
			return mVideos != null && !mVideos.isEmpty();
		}

		public int getStart() {
			return mStart;
		}


		public int getTotal() {
			return mTotal;
		}


		public int getItems() {
			return mItems;
		}
		
	}
    
    
}
