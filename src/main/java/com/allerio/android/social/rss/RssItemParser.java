/*
 * Reads one item element into an RssItem. It starts with the parser on the item start tag and
 * leaves it on the matching end tag, so the feed parser can continue after it. Text children such
 * as title, link, description, encoded content, comments, dates and guid are read from the text
 * that follows their start tag. Media thumbnail and content tags are read from their attributes,
 * both directly under the item and inside a media group. Later tags overwrite earlier ones, except
 * where RssItem's setters ignore empty values.
 */
package com.allerio.android.social.rss;

import com.allerio.android.utils.string.StringEscapeUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class RssItemParser extends BaseRssParser {

    // <item></item> block
    RssItem parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth of the item start tag. The loop stops at the end tag with this depth, so nested
        // elements at any depth are visited.
        int depth = parser.getDepth();
        String tagName;
        int eventType = -1;

        RssItem item = new RssItem();

        while (((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                
                if (RESPONSE_TAG_TITLE.equalsIgnoreCase(tagName)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        // Title, description and encoded content are unescaped again after the
                        // parser has already decoded entities. Source text "&amp;amp;" arrives as
                        // "&amp;" and ends up as "&".
                        item.setTitle(StringEscapeUtils.unescapeXml(parser.getText().trim()));
                    }
                } else if (RESPONSE_TAG_LINK.equalsIgnoreCase(tagName)) {
                    // Only title and link are trimmed. Description, encoded content, comments,
                    // dates and guid keep their surrounding whitespace.
                    if (parser.next() == XmlPullParser.TEXT) {
                        item.setLink(parser.getText().trim());
                    }
                } else if (RESPONSE_TAG_DESCRIPTION.equalsIgnoreCase(tagName)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        item.setDescription(StringEscapeUtils.unescapeXml(parser.getText()));
                    }
                } else if (RESPONSE_TAG_CONTENT_ENCODED.equalsIgnoreCase(tagName)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        item.setContentEncoded(StringEscapeUtils.unescapeXml(parser.getText()));
                    }
                } else if (RESPONSE_TAG_COMMENTS.equalsIgnoreCase(tagName)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        item.setComments(parser.getText());
                    }
                } else if (RESPONSE_TAG_PUBDATE.equalsIgnoreCase(tagName)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        item.setPubDate(parser.getText());
                    }
                } else if (RESPONSE_TAG_PUBDATE_ALT.equalsIgnoreCase(tagName)) {
                    // Both pubDate and date fill the same field, so whichever appears last in the
                    // item wins.
                    if (parser.next() == XmlPullParser.TEXT) {
                        item.setPubDate(parser.getText());
                    }
                } else if (RESPONSE_TAG_GUID.equalsIgnoreCase(tagName)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        item.setGuid(parser.getText());
                    }
                } else if (    isMediaNamespace(parser.getNamespace())
                            && RESPONSE_TAG_THUMBNAIL.equalsIgnoreCase(parser.getName())) {
    
                    // On a start tag the attribute map is never null. The size check skips tags
                    // that carry no attributes.
                    HashMap<String, String> attr = getAttributes(parser);
                    
                    if (attr != null && attr.size() > 0) {
                        item.setThumbnailUrl(attr.get(RESPONSE_TAG_URL.toLowerCase())); //Hash keys are converted to lowercase in @getAttributes()
                    }
    
                } else if (    isMediaNamespace(parser.getNamespace())
                            && RESPONSE_TAG_CONTENT.equalsIgnoreCase(parser.getName())) {
    
                    HashMap<String, String> attr = getAttributes(parser);
                    
                    if (attr != null && attr.size() > 0) {
                        // Each media content tag sets URL and type separately. Content url=a
                        // type=video/mp4 followed by content url=b with no type leaves url b with
                        // type video/mp4, because setContentType ignores the missing value.
                        item.setContentUrl(attr.get(RESPONSE_TAG_URL.toLowerCase()));
                        item.setContentType(attr.get(RESPONSE_TAG_TYPE.toLowerCase()));
                    }
    
                } else if (isMediaNamespace(parser.getNamespace()) && 
                            RESPONSE_TAG_GROUP.equalsIgnoreCase(parser.getName())) {
                    //For media/group hierarchy.
                    int groupDepth = parser.getDepth();
    
                    // Moves past the group start tag so the loop below begins at the group's first
                    // child.
                    eventType = parser.next();
    
                    // This scan stops at the group's end tag. It stops at the first media
                    // thumbnail or content tag, so only whichever comes first is taken from a
                    // group.
                    while (eventType != XmlPullParser.END_DOCUMENT
                            && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == groupDepth)) {
    
                        if (eventType == XmlPullParser.START_TAG) {
                            if (   isMediaNamespace(parser.getNamespace())
                                && RESPONSE_TAG_THUMBNAIL.equalsIgnoreCase(parser.getName())) {

                                // Looked up by "url", as outside a group.
                                HashMap<String, String> attr = getAttributes(parser);
                                
                                if (attr != null && attr.size() > 0) {
                                    // A thumbnail without a url attribute still ends the scan and
                                    // leaves any earlier thumbnail in place.
                                    item.setThumbnailUrl(attr.get(RESPONSE_TAG_URL.toLowerCase()));
                                }
    
                                // The outer loop resumes from this start tag, so a content or
                                // thumbnail tag later in the same group is still handled by the
                                // ungrouped branches above. A group holding a thumbnail then a
                                // content tag therefore sets both.
                                break; //Found what we want!
                            } else if (   isMediaNamespace(parser.getNamespace())
                                       && RESPONSE_TAG_CONTENT.equalsIgnoreCase(parser.getName())) {
                             
                                HashMap<String, String> attr = getAttributes(parser);
                                
                                if (attr != null && attr.size() > 0) {
                                    item.setContentUrl(attr.get(RESPONSE_TAG_URL.toLowerCase()));
                                    item.setContentType(attr.get(RESPONSE_TAG_TYPE.toLowerCase()));
                                }
                                
                                break;
                            } 
                        }
    
                        eventType = parser.next();
                    }
                }
            }
        }
    
        // Fields whose tags were absent stay null.
        return item;
    }
}
