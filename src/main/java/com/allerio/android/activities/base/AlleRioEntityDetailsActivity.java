/*
 * Base detail screen for one entity, built on the view-pager activity base. Subclasses record the
 * shown entity's id, name, share URL and logo URL through the setters, and those values must be
 * set before onStart, which logs an open event with the name, and onResume, which records a
 * details breadcrumb with the id and name. The logo URL also feeds the full-screen carousel. List
 * item clicks are routed by the clicked row's view id to a details intent for the matching entity
 * type.
 */
package com.allerio.android.activities.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.products.FullScreenCarousel;
import com.allerio.android.container.Param;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;

public abstract class AlleRioEntityDetailsActivity extends AlleRioViewPagerActivity implements AdapterView.OnItemClickListener{
    public static final String ANALYTICS_KEY = "YOU FORGOT TO OVVERIDE";

    public static final String ANALYTICS_WIDGET = "YOU FORGOT TO OVVERIDE";

    public static final String ANALYTICS_WIDGET_FAV = "YOU FORGOT TO OVVERIDE";

    public static final String ENTITY_KIND = "YOU FORGOT TO OVVERIDE";

    public static final String MIXPANEL_KEY = "YOU FORGOT TO OVVERIDE";

    public static final String ENTITY_NOUN = "YOU FORGOT TO OVVERIDE";

    public static final String ENTITY_WIDGET = "YOU FORGOT TO OVVERIDE";
    /**
     * Stays -1 until setEntityId is called, and that -1 is what onResume would pass to the
     * breadcrumb.
     */
    private long mCurrentEntityId = -1;
    private String mCurrentEntityName;
    private String mCurrentShareUrl;
    private String mLogoUrl;
    public long getEntityId()
    {
        return mCurrentEntityId;
    }
    public String getEntityName()
    {
        return mCurrentEntityName;
    }
    public String getLogoUrl()
    {
        return mLogoUrl;
    }

    /**
     * The logo as a carousel photo list: one URL, or empty when there is no logo.
     */
    public ArrayList<String> getLogoUrlForFullScreenView()
    {
        // A new list is built on every call, so callers can change it without affecting mLogoUrl.
        final ArrayList<String> urls = new ArrayList<String>();
        if (StringUtils.has(mLogoUrl))
        {
            urls.add(mLogoUrl);
        }
        return urls;
    }

    public String getShareUrl()
    {
        return mCurrentShareUrl;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id)
    {
        // Routing uses only the clicked row's view id and the item id; av and position are passed
        // along but not used for the choice.
        onEntityItemClick(this, av, v, position, id);
    }

    public void onMugshotClick(View v)
    {
         // The logo is shown with the entity name as the first description and an empty second
         // one; nothing opens if no logo URL is set.
         showFullScreenImage(getLogoUrl(), getEntityName(),"");
    }

    @Override
    protected void onResume()
    {

        // Both branches make the same breadcrumb call, so every resume records a details
        // breadcrumb for the current widget before super.onResume runs.
        if (MixPanel.breadCrumb.getWidget().equals(getCurrentWidget())) {
            MixPanel.breadCrumbUpdate(getCurrentWidget(), "details", Long.valueOf(getEntityId()), new Param("entity_name",getEntityName()));
        } else {
            MixPanel.breadCrumbUpdate(getCurrentWidget(), "details", Long.valueOf(getEntityId()), new Param("entity_name",getEntityName()));
        }
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs after super.onStart, so an entity name not yet set by the subclass is logged as
        // null.
        AlleRioApplication.analyticsEvent(getCurrentWidget(), "open", getEntityName());
    }



    protected void setEntityId(long id)
    {
        this.mCurrentEntityId = id;
    }
    protected void setEntityName(String name)
    {
        this.mCurrentEntityName = name;
    }
    public void setLogoUrl(String url)
    {
        mLogoUrl = url;
    }
    protected void setShareUrl(String url)
    {
        this.mCurrentShareUrl = url;
    }

   protected void showFullScreenImage(String url, String description1, String description2)
   {
       if(StringUtils.has(url))
       {
           // Null descriptions are replaced with empty strings so the carousel always gets string
           // extras.
           if(description1 == null){description1 = "";}

           if(description2 == null){description2 = "";}

           final Intent fullScreenIntent = new Intent(this, FullScreenCarousel.class);
           final ArrayList<String> photos = new ArrayList<String>();
           photos.add(url);
           // A one-photo list with photo_number 0 makes the carousel open on that single photo.
           fullScreenIntent.putExtra("photo", photos);
           fullScreenIntent.putExtra("photo_number", 0);
           fullScreenIntent.putExtra("photoset_desc_1", description1);
           fullScreenIntent.putExtra("photoset_desc_2", description2);

            startActivity(fullScreenIntent); // Start full screen activity
       }

   }

    /*
     * --------------- Static methods ---------------
     */
    /**
     * Static Method variant of onEntityItemClick
     *
     * @param context the context to open the activity from
     * @param av the adapter view in which the click happened
     * @param v the view that was clicked
     * @param position the position of the entity in the list
     * @param id the id of the entity
     */
    public static void onEntityItemClick(final Context context, final AdapterView<?> av, final View v, final int position, final long id)
    {
        // Row ids are tested in order and each match opens details for its entity type with the
        // item id. A row whose id matches none of these does nothing. startActivityCarefully logs,
        // rather than throws, when the intent is null or no activity can handle it.
        if (v.getId() == R.id.speaker_row)
        {
            final Intent i = IntentFactory.getEntityDetailsIntent(context, "speakers", id, null);
            AlleRioEntityDetailsActivity.startActivityCarefully(context, i);
        }
        else if (v.getId() == R.id.exhibitor_row)
        {
            final Intent i = IntentFactory.getEntityDetailsIntent(context, "exhibitors", id, null);
            AlleRioEntityDetailsActivity.startActivityCarefully(context, i);
        }
        else if (v.getId() == R.id.session_row)
        {
            final Intent i = IntentFactory.getEntityDetailsIntent(context, "sessions", id, null);
            AlleRioEntityDetailsActivity.startActivityCarefully(context, i);
        }
        else if (v.getId() == R.id.product_row)
        {
            final Intent i = IntentFactory.getEntityDetailsIntent(context, "products", id, null);
            AlleRioEntityDetailsActivity.startActivityCarefully(context, i);
        }
        else if (v.getId() == R.id.poi_row)
        {
            final Intent i = IntentFactory.getEntityDetailsIntent(context, "poi", id, null);
            AlleRioEntityDetailsActivity.startActivityCarefully(context, i);
        }
        else if (v.getId() == R.id.subsession_row)
        {
            final Intent i = IntentFactory.getEntityDetailsIntent(context, "subsessions", id, null);
            AlleRioEntityDetailsActivity.startActivityCarefully(context, i);
        }
    }

}
