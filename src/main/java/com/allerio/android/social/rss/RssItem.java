/*
 * Holds one parsed feed item as ten string fields and can be passed between Android components as
 * a Parcelable. The item parser fills it through the setters. The setters for content type,
 * content URL and thumbnail URL ignore values that fail StringUtils.has, so a later tag with no
 * value does not erase an earlier one. getContent and isPlaybackable derive their results from the
 * stored fields.
 */
package com.allerio.android.social.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.utils.string.StringUtils;

public class RssItem implements Parcelable
{

    public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {
        public RssItem createFromParcel(Parcel in) {
            return new RssItem(in);
        }
        
        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };
    
    private String            mTitle;
    private String            mLink;
    private String            mComments;
    private String            mPubDate;
    private String            mGuid;
    private String            mDescription;
    private String            mContentEncoded;
    private String            mThumbnailUrl;
    private String            mContentUrl;
    private String            mContentType;

    public RssItem()
    {

    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods in step.
     */
    private RssItem(Parcel in) {
        mTitle = in.readString();
        mLink = in.readString();
        mComments = in.readString();
        mPubDate = in.readString();
        mGuid = in.readString();
        mDescription = in.readString();
        mContentEncoded = in.readString();
        mThumbnailUrl = in.readString();
        mContentUrl = in.readString();
        mContentType = in.readString();
    }

    public int describeContents()
    {
        return 0;
    }

    public String getComments()
    {
        return mComments;
    }

    public String getContent()
    {
        // Encoded content is preferred whenever it is non-null, even if empty; otherwise the
        // description is returned.
        return mContentEncoded != null ? mContentEncoded : mDescription;
    }
    
    public String getContentType()
    {
        return mContentType;
    }

    public String getContentUrl()
    {
        return mContentUrl;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getGuid()
    {
        return mGuid;
    }

    public String getLink()
    {
        return mLink;
    }

    public String getPubDate()
    {
        return mPubDate;
    }

    public String getThumbnailUrl()
    {
        return mThumbnailUrl;
    }

    public String getTitle()
    {
        return mTitle;
    }
    
    public boolean isPlaybackable()
    {
        // True when the content type contains "video" or "audio" in any case, e.g. "video/mp4", or
        // when the content URL contains a fixed host name. A missing type and URL gives false.
        return (StringUtils.has(mContentType) && (mContentType.toLowerCase().contains("video")  || mContentType.toLowerCase().contains("audio")))
                || 
               (StringUtils.has(mContentUrl) && (mContentUrl.toLowerCase().contains("yospace.com")));        
    }
    
    public void setComments(String comments)
    {
        this.mComments = comments;
    }

    public void setContentEncoded(String content)
    {
        this.mContentEncoded = content;
    }

    public void setContentType(String type)
    {
        if (StringUtils.has(type)) {
            mContentType = type;            
        }
    }

    public void setContentUrl(String url)
    {
        if (StringUtils.has(url)) {
            mContentUrl = url;            
        }
    }

    public void setDescription(String description)
    {
        // Unlike the three guarded setters, this one and the other plain setters store null
        // exactly as given.
        this.mDescription = description;
    }

    public void setGuid(String guid)
    {
        this.mGuid = guid;
    }

    public void setLink(String link)
    {
        this.mLink = link;
    }

    public void setPubDate(String pubDate)
    {
        this.mPubDate = pubDate;
    }

    public void setThumbnailUrl(String url)
    {
        if (StringUtils.has(url)) {
            mThumbnailUrl = url;            
        }
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }
    
    @Override
    public String toString() {
        // Lists only title, type, content URL, thumbnail and description. Link, date, GUID,
        // comments and encoded content are left out.
        return "TITLE: "+mTitle+" TYPE: "+mContentType+" CURL: "+mContentUrl+" THUMB: "+mThumbnailUrl+" DESC: "+mDescription;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(mTitle);
        dest.writeString(mLink);
        dest.writeString(mComments);
        dest.writeString(mPubDate);
        dest.writeString(mGuid);
        dest.writeString(mDescription);
        dest.writeString(mContentEncoded);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mContentUrl);
        dest.writeString(mContentType);
    }
}
