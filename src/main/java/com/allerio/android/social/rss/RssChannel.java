/*
 * Holds a parsed channel: its title, link, description and thumbnail URL, plus the items found in
 * it in document order.
 */
package com.allerio.android.social.rss;

import java.util.ArrayList;

public class RssChannel
{

    private String            mThumbnailUrl;
    private String            mTitle;
    private String            mLink;
    private String            mDescription;
    /**
     * Stays null until init runs, so add must not be called before init. getCount and hasItems
     * treat a null list as empty.
     */
    private ArrayList<RssItem> mItems;

    public void add(RssItem item)
    {
        this.mItems.add(item);
    }

    public RssItem get(int position)
    {
        // Expects a position from 0 to getCount() - 1, after init has run.
        return this.mItems.get(position);
    }

    public int getCount()
    {
        return hasItems() ? mItems.size() : 0;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getLink()
    {
        return mLink;
    }

    public String getThumbnail()
    {
        return mThumbnailUrl;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public boolean hasItems()
    {
        return (mItems != null && !mItems.isEmpty());
    }

    public void init()
    {
        // Replaces any earlier list and drops the items already added.
        mItems = new ArrayList<RssItem>();
    }

    public void setDescription(String description)
    {
        this.mDescription = description;
    }

    public void setLink(String link)
    {
        this.mLink = link;
    }

    public void setThumbnailUrl(String url)
    {
        mThumbnailUrl = url;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

}
