/*
 * Shared base for the feed and item parsers. It holds the tag names they compare, ignoring case,
 * with the pull parser's current element name, and two helpers both subclasses use while walking a
 * document. getAttributes turns the current start tag's attributes into a map keyed by lower-cased
 * name, so callers can look up "url" or "type" however a feed capitalises them. isMediaNamespace
 * decides whether a tag belongs to the media RSS namespace. dumpMap only writes a map's entries to
 * the debug log.
 */
package com.allerio.android.social.rss;

import com.allerio.android.utils.Log;
import com.allerio.android.utils.string.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

abstract class BaseRssParser {
    
    /* Contants for supported media tags */ 
    public static final String RESPONSE_TAG_ITEM     = "item";
    /**
     * Root tags the feed parser accepts. A document whose first element is neither of these is
     * rejected before any parsing starts.
     */
    static final String RESPONSE_TAG_FEED        = "rss";
    static final String RESPONSE_TAG_FEED_ALT    = "RDF";
    static final String RESPONSE_TAG_CHANNEL     = "channel";
    static final String RESPONSE_TAG_IMAGE       = "image";
    static final String RESPONSE_TAG_URL         = "url";
    static final String RESPONSE_TAG_TITLE       = "title";
    static final String RESPONSE_TAG_LINK        = "link";
    static final String RESPONSE_TAG_DESCRIPTION = "description";
    static final String RESPONSE_TAG_PUBDATE     = "pubDate";
    static final String RESPONSE_TAG_PUBDATE_ALT = "date";
    static final String RESPONSE_TAG_GUID        = "guid";
    static final String RESPONSE_TAG_CONTENT_ENCODED = "encoded";
    static final String RESPONSE_TAG_COMMENTS        = "comments";
    static final String RESPONSE_TAG_CONTENT         = "content";
    static final String RESPONSE_TAG_GROUP           = "group";
    static final String RESPONSE_TAG_THUMBNAIL       = "thumbnail";
    static final String RESPONSE_TAG_TYPE            = "type";  
    
    static final String PHOTO_NAMESPACE = "http://schemas.google.com/photos/2007";
    private static String MEDIA_NAMESPACE_VALID   = "http://search.yahoo.com/mrss/"; 
    /**
     * Both spellings are compared ignoring case, so any capitalisation of either form matches.
     */
    private static String MEDIA_NAMESPACE_INVALID = "http://search.yahoo.com/mrss"; //Same namespace without the trailing slash.
    
    static final String LOG_TAG = "MitaTia.RSS";
    
    /**
     * Logs one debug line per entry, showing the key and value text. A null map logs nothing.
     */
    protected void dumpMap(Map<?, ?> map) {
        if (map != null) {
            @SuppressWarnings("rawtypes")
            Set keys = map.keySet();
            
            @SuppressWarnings("rawtypes")
            Iterator iter = keys.iterator();
            
            while (iter.hasNext()) {
                String key = iter.next().toString();
                String value = map.get(key).toString();
                
                Log.d("MitaTia", "^ RSS : MAP ITEM - "+key+" "+value);
            }
            
        }
        
    }

    
    protected HashMap<String, String> getAttributes(XmlPullParser parser) {
        HashMap<String, String> ret = null;
        
        // The pull parser reports -1 when it is not on a start tag, and then null is returned. A
        // start tag with no attributes yields an empty map instead.
        int acount = parser.getAttributeCount();
        
        if (acount != -1) {
           ret = new HashMap<String, String>(acount);
           for (int x=0; x < acount; x++) {
               
               String attrName = parser.getAttributeName(x).toLowerCase(); //Attribute names are stored in lower case.
                   
               String attrVal = parser.getAttributeValue(x);
               
               // If two attribute names differ only in case, the later one overwrites the earlier
               // under the shared lower-case key.
               ret.put(attrName, attrVal);
                            
           }            
        }
        
        return ret;
    }
    
    /** Checks the namespace against the media namespace, with or without the trailing slash.
     * 
     * @param namespace The namespace to check against the list of valid namespaces.
     * @return          true If it matches the valid namespace, false for all others.
     */
    protected boolean isMediaNamespace(String namespace) {
        boolean ret = false;
        
        // A namespace that fails StringUtils.has returns false without being compared.
        if (StringUtils.has(namespace)) {

            if (MEDIA_NAMESPACE_VALID.equalsIgnoreCase(namespace)) {
                ret = true;
                
            } else if (MEDIA_NAMESPACE_INVALID.equalsIgnoreCase(namespace)) {
                ret = true;
                
            }
        }
        
        return ret;
    }

}
