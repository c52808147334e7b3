/*
 * Downloads an RSS or RDF feed and builds an RssChannel from it. getFeed checks the URL, decides
 * whether the request may use cached results and sends it through the shared HTTP client. On a 200
 * response the body passes through two callbacks: parseFeedResponse skips any byte order mark,
 * finds the root tag and checks it, then parseFeed walks the document. parseFeed fills the channel
 * fields itself and hands each item to RssItemParser and each image block to parseFeedImageTag.
 * getFeed logs and catches failures and returns the channel even when the request or parsing
 * fails.
 */
package com.allerio.android.social.rss;

import android.content.Context;
import android.util.Xml;
import android.view.InflateException;

import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UnicodeBOMInputStream;
import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssFeedParser extends BaseRssParser {
    private IgnitedHttp mHttp;
    
    /**
     * Created once when the class loads. get() returns this instance, so every caller shares one
     * HTTP client.
     */
    private static final RssFeedParser sInstance = new RssFeedParser();
    
    private RssFeedParser() {
        mHttp = NetworkDownloader.getHttpClient(null, false);
    }


    private static interface ResponseHandler {
        /** Processes the body of a successful response. */
        public abstract void handleResponse(InputStream response) throws IOException;
    }
    
    private static interface ResponseParser {
        /** Parses the document, positioned on its root tag. */
        public abstract void parseResponse(XmlPullParser parser) throws XmlPullParserException, IOException;
    }
    
    
    private void executeRequestBetter(IgnitedHttpRequest get, ResponseHandler responseHandler) throws IOException {
        IgnitedHttpResponse res = get.send();

        // Any status other than 200 is dropped without an error, so getFeed returns a channel with
        // no items.
        if (res.getStatusCode() == HttpURLConnection.HTTP_OK) {
            InputStream in = res.getResponseBody();
            
            try {
                responseHandler.handleResponse(in);
            } finally {
                // Closed in finally so the body stream is released even when parsing throws.
                in.close();
            }
        }
    }
        
    public RssChannel getFeed(String url, Context context, boolean forceCache)  {
        boolean cacheResults = true; 
        final RssChannel feed = new RssChannel();

        // A null, blank or literal "null" URL skips the request. The channel returned then has an
        // item list that was never created, so getCount() is 0.
        if (   url != null 
            && url.trim().length() > 0 
            && ! url.equalsIgnoreCase("null")) {
    
            String feedUrl = sanitiseUrl(url);
            
            // Worked cases: forceCache false and connected gives false; forceCache false and
            // offline gives true; forceCache true gives true whatever the connection.
            if ((! forceCache) && (NetworkDownloader.isConnected(context))) {
                //Only use the cache when it is forced or there is no connection.
                cacheResults = false;            
            }
                
            Log.i("MitaTia", "^ RSS: opening feed '" + feedUrl + "'. Cached? = "+cacheResults);
                        
            try {
                IgnitedHttpRequest get = mHttp.get(feedUrl, cacheResults);
                
                if (get.unwrap() != null) {
                    //Browser-like user agent.
                  get.unwrap().addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.13 (KHTML, like Gecko) Chrome/24.0.1290.1 Safari/537.13");                    
                }
                
                // The nested callbacks carry the same channel object down to parseFeed, which
                // fills it in place. That is why feed is final, and why a failure part way through
                // still leaves the items parsed so far.
                executeRequestBetter(get,
                    new ResponseHandler() {
                        public void handleResponse(InputStream in) throws IOException {
                            parseFeedResponse(in, new ResponseParser() {
                                public void parseResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
                                    parseFeed(parser, feed);
                                }
                            });
                        }
                    }
                );
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "^ RSS: IllegalArgumentException: Could not parse feed for: " + feedUrl);
            } catch (IOException e) {
                Log.e(LOG_TAG, "^ RSS: IOException: Could not parse feed for: " + feedUrl);
                e.printStackTrace();
            } catch (Exception e) {
                // This branch also receives the InflateException that parseFeedResponse throws
                // when the body holds no start tag, because that exception is unchecked.
                Log.e(LOG_TAG, "^ RSS: Exception: Could not parse feed for: " + feedUrl);
                e.printStackTrace();
            }
        } else {
            Log.w("MitaTia", "^ RSS: Feed url is empty!");
        }
            
        return feed;          
    }
    

    private void parseFeed(XmlPullParser xmlParser, RssChannel feed) throws XmlPullParserException, IOException {
        RssItemParser itemParser = new RssItemParser();
        
        // Depth of the root tag. The loop runs until the end tag at this depth, so it visits every
        // nested element, including those inside channel.
        int depth = xmlParser.getDepth();
        int eventType = -1;
        String tagName;

        // The item list is created only once a valid root has been found.
        feed.init();

        while (((eventType = xmlParser.next()) != XmlPullParser.END_TAG || xmlParser.getDepth() > depth)
                && eventType != XmlPullParser.END_DOCUMENT) {            
            if (eventType == XmlPullParser.START_TAG) {
                tagName = xmlParser.getName();

                // Title and link are trimmed; description is kept as is. A later match overwrites
                // an earlier one, and an empty element, where next() is not TEXT, leaves the field
                // unchanged.
                if (RESPONSE_TAG_TITLE.equalsIgnoreCase(tagName)) {
                    if (xmlParser.next() == XmlPullParser.TEXT) {
                        feed.setTitle(xmlParser.getText().trim());
                    }
                } else if (RESPONSE_TAG_LINK.equalsIgnoreCase(tagName)) {
                    if (xmlParser.next() == XmlPullParser.TEXT) {
                        feed.setLink(xmlParser.getText().trim());
                    }
                } else if (RESPONSE_TAG_DESCRIPTION.equalsIgnoreCase(tagName)) {
                    if (xmlParser.next() == XmlPullParser.TEXT) {
                        feed.setDescription(xmlParser.getText());
                    }
                } else if (RESPONSE_TAG_ITEM.equalsIgnoreCase(tagName)) {                    
                    // parseItem moves the parser up to the item's end tag, so titles and links
                    // inside items never reach the channel branches above.
                    RssItem item = itemParser.parseItem(xmlParser);
                    
                    feed.add(item);
                    
                } else if (RESPONSE_TAG_IMAGE.equalsIgnoreCase(tagName)) {
                    // Likewise consumes the whole image block, which keeps its title and link from
                    // overwriting the channel's own.
                    parseFeedImageTag(feed, xmlParser);
                } else if (isMediaNamespace(xmlParser.getNamespace())  &&  RESPONSE_TAG_GROUP.equalsIgnoreCase(xmlParser.getName())) {
                    //For media/group hierarchy.
                    
                    int groupDepth = xmlParser.getDepth();
                    eventType = xmlParser.next();
                    
                    // This scan is limited to the group. It stops at the first media thumbnail
                    // inside it, or at the group's end tag.
                    while ( eventType != XmlPullParser.END_DOCUMENT
                            && (eventType != XmlPullParser.END_TAG || xmlParser.getDepth() > groupDepth)) {
                        
                        if (eventType == XmlPullParser.START_TAG  && isMediaNamespace(xmlParser.getNamespace())  &&  RESPONSE_TAG_THUMBNAIL.equalsIgnoreCase(xmlParser.getName())) {
                            // Looks up "url" in any case, like the item parser.
                            String thumbUrl = getAttributes(xmlParser).get(RESPONSE_TAG_URL);
                            if (thumbUrl != null) {
                                // This set is unconditional, while the image url only fills an
                                // empty thumbnail. So a group thumbnail wins over an image url
                                // whichever comes first.
                                feed.setThumbnailUrl(thumbUrl.trim());
                            }
                            Log.d(LOG_TAG, "^ RSSPARSER-FEED: MEDIA Thumbnail url = " + feed.getThumbnail());
                            
                            // The outer loop resumes from this start tag and walks the rest of the
                            // group. It has no thumbnail branch, so later thumbnails in the group
                            // are ignored.
                            break; //Found what we want!
                        }
                        
                        eventType = xmlParser.next();
                    }                                           
                }
            }
        }
    }

    private void parseFeedImageTag(RssChannel feed, XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        
        int eventType = -1;
        String tagName;
        
        while (((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
    
                if (RESPONSE_TAG_URL.equalsIgnoreCase(tagName)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // Only the first non-empty url is kept. A thumbnail already set, by an
                        // earlier image or a media group, is not replaced.
                        if (   feed.getThumbnail() == null
                            || (feed.getThumbnail() != null && feed.getThumbnail().length() < 1)
                            ) {
                            
                            feed.setThumbnailUrl(parser.getText().trim());

                        }
                    }
                }
            }
        }
    }

    private void parseFeedResponse(InputStream in, ResponseParser responseParser) throws IOException {
        XmlPullParser parser = Xml.newPullParser();
        
        try {
            UnicodeBOMInputStream ubsi = new UnicodeBOMInputStream(in);
            
            if (ubsi.getBOM() != UnicodeBOMInputStream.BOM.NONE) {
                //Skip the byte order mark before parsing.
                ubsi.skipBOM();
            }
            
            // No charset is given, so the parser takes it from the document. The mark is skipped
            // first so that it is not read as a character before the document.
            parser.setInput(ubsi, null);            
            
            // Search for a feed/channel start tag
            int type;
            // next() does not report comments or processing instructions, so this loop stops at
            // the first element or at the end of input.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }
    
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }
    
            String name = parser.getName();
            
            // Compared ignoring case. For example, an Atom document whose root is feed is rejected
            // here.
            if ( ! RESPONSE_TAG_FEED.equalsIgnoreCase(name) && !RESPONSE_TAG_FEED_ALT.equalsIgnoreCase(name)) {
                throw new IOException("Wrong start tag: " + name);
            }
    
            // The parser is handed over positioned on the root start tag, which parseFeed relies
            // on for its depth bound.
            responseParser.parseResponse(parser);
        } catch (XmlPullParserException e) {
            // Parse errors are rewrapped as an IOException with the original as its cause, so the
            // callback chain only declares IOException.
            IOException ioe = new IOException("Could not parse the response");
            ioe.initCause(e);
            throw ioe;
        }
    }
    
    private String sanitiseUrl(String url) {
        // Only the pipe is encoded: "a|b" becomes "a%7Cb", and all other characters pass through
        // unchanged.
        return url.replace("|", "%7C");
    }
    
    public static RssFeedParser get() {
        return sInstance;
    }

}
