package com.allerio.android.activities.exhibitors;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.ExhibitorConfig;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;

public class ExhibitorListActivity extends AlleRioListActivity implements
        AdapterView.OnItemClickListener
{
    /**
     * These are the extras keys callers use to configure the list. All of them are optional.
     */
    public static final String REQUEST_SEARCH_EXTRA = "request_search";
    public static final String HIDE_ACTIONBAR_EXTRA = "hide_actionbar";
    public static final String FILTER_FEATURED_EXTRA = "is_featured";
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";
    public static final String ROUTE_RESULT_EXTRA = "route_result";
    public static final String DISPLAY_EXPANDED_LOCATION = "expanded_location";

    private AlleRioDatabase db;
    private Cursor mExhibitorsCursor;
    private boolean mDestroyed = false;

    /**
     * Defaults apply when there are no extras: action bar hidden, no search, and routeResult -1,
     * meaning the list is for browsing rather than for returning a result.
     */
    private boolean hideActionBar = true;
    private boolean searchRequested = false;
    private int routeResult = -1;
    private boolean mDisplayExpandedLocation = false;

    private String mixPanelWidget = ExhibitorDetailsActivity.ANALYTICS_WIDGET;

    private boolean isFeatured = false;
    private boolean isFavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_category_list);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        if (b != null)
        {
            isFeatured = b.getBoolean(FILTER_FEATURED_EXTRA, false);
            isFavorite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);

            hideActionBar = b.getBoolean(HIDE_ACTIONBAR_EXTRA, true);
            searchRequested = b.getBoolean(REQUEST_SEARCH_EXTRA, false);
            routeResult = b.getInt(ROUTE_RESULT_EXTRA, -1);
            mDisplayExpandedLocation = b.getBoolean(DISPLAY_EXPANDED_LOCATION, false);
        }

        if (hideActionBar)
        {
            findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
        else
        {
            getActionbar().setTitle(getWidgetConfig().getExhibitors().getTitle());
            getActionbar().displaySearch(true);
        }

        // Favourites replace the category layout with a plain list and take the favourites widget
        // title.
        if (isFavorite)
        {
            // No category. And is favorites
            setContentView(R.layout.generic_list);
            getActionbar().setTitle(getWidgetConfig().getMyFavouriteExhibitors().getTitle());
        }

        db = getDataStore(this).getDB();

        // Favourites are queried on the main thread so updateUI can check for an empty list at
        // once. Other lists load in QueryDatabaseTask.
        if (isFavorite)
        {
            mExhibitorsCursor = db.getExhibitorsPlainList(null, null, false, null, false,
                    null, null, null, isFeatured, isFavorite);
            updateUI(isFavorite);
            mixPanelWidget = ExhibitorDetailsActivity.ANALYTICS_WIDGET_FAV;
        }
        else
        {
            // Captured for the anonymous task. In this branch it is always false.
            final boolean fav = isFavorite;
            showIndicator();
            setEmptyListText(getString(R.string.loading_format, getConfig()
                    .getNoun("exhibitors", 1)));
            new QueryDatabaseTask()
            {
                /*
                 * Main thread. Fires after background task completes
                 */
                @Override
                protected void onPostExecute(Boolean result)
                {
                    if (mDestroyed)
                    {
                        close(mExhibitorsCursor);
                        return;
                    }
                    hideIndicator();
                    updateUI(fav);
                    setEmptyListText(R.string.no_data);
                }
            }.execute(new Boolean[] { isFeatured, isFavorite });
        }
    }

    /**
     * When we resume the activity we can determine whether a search was ever requested
     * and - if so - we then start the default search at the application level.
     * 
     * When resuming we can reload our data from the source. This is important given this
     * cursor could have been invalidated in the time we were asleep.
     */
    @Override
    protected void onResume()
    {
        // The cursor is still null on the first resume if the background query has not finished.
        if (mExhibitorsCursor != null)
        {
            requery(mExhibitorsCursor);
        }

        if (searchRequested)
        {
            // The flag is cleared first, so the search opens only on the first resume.
            searchRequested = false;
            onSearchRequested();
        }

        super.onResume();

        MixPanel.breadCrumbUpdate(mixPanelWidget, "list");
    }

    @Override
    protected void onDestroy()
    {
        mDestroyed = true;
        close(mExhibitorsCursor);
        super.onDestroy();
    }

    private void updateUI(boolean fav)
    {

        // if it is a favourite then extract contents if there are
        // no items
        if (fav)
        {
            // if booted for not being logged in we'll be trying to get
            // this list
            // again. So things become dangerous if not secured.
            if (mExhibitorsCursor.getCount() == 0
                    && (!isSecure() || (isSecure() && isAuthenticated())))
            {
                UserNotifications.showDefaultToast(this, getString(
                        R.string.msg_no_favorites_format,
                        getConfig().getNoun("exhibitors", 1)), false);
                finish();
            }
        }

        // mDisplayExpandedLocation picks the adapter layout; the task also picks the matching
        // query for it.
        ListAdapter adapter = AdapterManager.getExhibitorListAdapter(this, getConfig(),
                mExhibitorsCursor, mDisplayExpandedLocation);

        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(this);

        // An advert is shown only on non-favourite lists that were not opened to pick a result.
        if (!fav && routeResult < 0)
        {
            // Show a banner only if we're not already a favourites list
            // and not expecting a result
            ExhibitorConfig cfg = getWidgetConfig().getExhibitors();
            showAdvert(cfg);
        }
    }

    /**
     * Determines what we do with the click. If this is a return result then we send
     * information about the exhibitor back to the calling activity and finish. If we are
     * to display the exhibitor details then we do that.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        // just want to this done once
        mExhibitorsCursor.moveToPosition(position);

        // A non-negative routeResult means the caller is waiting for a pick. It gets ex_id,
        // ex_location and ex_name with RESULT_OK.
        if (routeResult >= 0)
        {
            // We are working in reserve and so prepare a response and then finish with
            // the activity result.
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putLong(
                    "ex_id",
                    mExhibitorsCursor.getLong(mExhibitorsCursor
                            .getColumnIndexOrThrow("id")));
            b.putString(
                    "ex_location",
                    mExhibitorsCursor.getString(mExhibitorsCursor
                            .getColumnIndexOrThrow("locations")));
            b.putString(
                    "ex_name",
                    mExhibitorsCursor.getString(mExhibitorsCursor
                            .getColumnIndexOrThrow("name")));

            intent.putExtras(b);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            Intent intent = IntentFactory.getEntityDetailsIntent(this,
                    "exhibitors", mExhibitorsCursor
                            .getLong(mExhibitorsCursor
                                    .getColumnIndexOrThrow("id")),
                    null);
            startActivityCarefully(this, intent);
        }
    }

    /**
     * Enable search now we are here. don't want search on exhibitor until deep in the
     * widget.
     */
    @Override
    public boolean onSearchRequested()
    {
        Bundle appDataBundle = new Bundle();
        // search_target 1 is sent as app data to the search that is started.
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_EXHIBITORS);

        startSearch(null, false, appDataBundle, false);
        return true;
    }

    public void showIndicator()
    {
        // getParent is null when this list is not hosted in a tab activity. Any other parent type
        // makes this cast throw.
        ExhibitorTabsActivity parentActivity = (ExhibitorTabsActivity) this.getParent();
        if (parentActivity != null)
        {
            parentActivity.showIndicator(true);
        }
        else
        {
            showIndicator(true, false);
        }
    }

    public void hideIndicator()
    {
        ExhibitorTabsActivity parentActivity = (ExhibitorTabsActivity) this.getParent();
        if (parentActivity != null)
        {
            parentActivity.showIndicator(false);
        }
        else
        {
            showIndicator(false, false);
        }
    }

    class QueryDatabaseTask extends AsyncTask<Boolean, Integer, Boolean>
    {
        @Override
        protected Boolean doInBackground(Boolean... arg0)
        {
            // The field is assigned on the background thread. onPostExecute runs later on the main
            // thread, so updateUI sees the new cursor.
            if (mDisplayExpandedLocation)
            {
                mExhibitorsCursor = db.getExhibitors(null, null, false, null, false, null, null,
                        arg0[0], arg0[1]);
            }
            else
            {
                mExhibitorsCursor = db.getExhibitorsPlainList(null, null, false, null, false,
                        null, null, null, arg0[0], arg0[1]);
            }
            return true;
        }
    }

    @Override
    public String getCurrentWidget()
    {
        // Favourites and the full list report different widget names, matching the mixPanelWidget
        // choice in onCreate.
        return (isFavorite) ? ExhibitorDetailsActivity.ANALYTICS_WIDGET_FAV
                : ExhibitorDetailsActivity.ANALYTICS_WIDGET;
    }
}
