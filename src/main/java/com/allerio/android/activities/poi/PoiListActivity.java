/*
 * Lists points of interest, either all of them or only the user's favourites, chosen by an intent
 * extra. Favourites are queried at once on the main thread. The full list is queried in
 * QueryDatabaseTask while a loading indicator is shown, and updateUI then binds the cursor to the
 * list. Tapping a row opens the details screen for that row's id, and onResume requeries the
 * cursor each time the list comes back into view.
 */
package com.allerio.android.activities.poi;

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
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;

/**
 * Displays a list of points of interest.
 */
public class PoiListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {
    /**
     * Boolean parameter to filter list to only those in user's favourites
     */
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";

    /**
     * Defaults to true when absent, so the action bar is hidden unless the caller passes false.
     */
    public static final String HIDE_ACTIONBAR_EXTRA = "hide_actionbar";

    /**
     * Opens the search UI once on the first onResume.
     */
    public static final String REQUEST_SEARCH_EXTRA = "request_search";

    private AlleRioDatabase db;

    private Cursor mCursorPois;

    private boolean hideActionBar = true;

    private boolean searchRequested = false;

    /**
     * Set in onDestroy so a query that finishes later closes its cursor instead of touching the
     * dead UI.
     */
    private boolean mDestroyed = false;

    /**
     * Breadcrumb name reported to analytics; switched to the favourites name in onCreate.
     */
    private String mixPanelWidget = "poi";

    boolean isFavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_category_list);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            isFavorite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);
            hideActionBar = b.getBoolean(HIDE_ACTIONBAR_EXTRA, true);
            searchRequested = b.getBoolean(REQUEST_SEARCH_EXTRA, false);
        }

        if(hideActionBar) {
            // remove the action bar
            findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
        else {
            getActionbar().setTitle(getWidgetConfig().getPoi().getTitle());
            getActionbar().displaySearch(true);
        }

        // The favourites view replaces the layout set above with a generic list layout and sets
        // the title again.
        if (isFavorite) {
            // Using a different layout from exhibitor list
            setContentView(R.layout.generic_list);
            getActionbar().setTitle(getWidgetConfig().getPoi().getTitle());
            mixPanelWidget = "myfavouritepoi";
        }

        db = getDataStore(this).getDB();

        final boolean fav = isFavorite;
        if(isFavorite){
            mCursorPois = db.getPois(null, null, false, null, false, null, true);
            updateUI(isFavorite);
        }
        else{
            showIndicator();
            setEmptyListText(getString(R.string.loading_format, getConfig().getNoun("poi", 1)));
            new QueryDatabaseTask() {
                @Override
                protected void onPostExecute(Boolean success) {
                    // The activity has already gone, and onDestroy may have run before the cursor
                    // was assigned, so the new cursor is closed here.
                    if (mDestroyed) {
                        close(mCursorPois);
                        return;
                    }
                    hideIndicator();
                    updateUI(fav);
                    setEmptyListText(R.string.no_data);
                }
            }.execute(isFavorite);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the data on return, for example after a favourite was changed on the details
        // screen.
        if(mCursorPois != null) {
            requery(mCursorPois);
        }

        if(searchRequested) {
            // Cleared first so the search is only opened once per launch.
            searchRequested = false;
            onSearchRequested();
        }

        MixPanel.breadCrumbUpdate(mixPanelWidget, "list");

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        close(mCursorPois);
        super.onDestroy();
    }

    private void updateUI(boolean fav){
        // An empty favourites list closes the screen with a notice, except when the app is secured
        // and the user is not logged in.
        if (fav && mCursorPois.getCount() == 0 && (!isSecure() || isAuthenticated()) ) {
            UserNotifications.showDefaultToast(this, getString(R.string.msg_no_favorites_format, getConfig().getNoun("poi", 1)), false);
            finish();
        }

        ListAdapter adapter = AdapterManager.getPoiListAdapter(this,
                getConfig(),
                mCursorPois);

        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(this);

        // Adverts are shown only in the full list, not in favourites.
        if(!fav) {
            showAdvert(getWidgetConfig().getPoi());
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // List positions map one-to-one onto cursor rows, so moving the cursor selects the tapped
        // entity's id.
        mCursorPois.moveToPosition(position);

        Intent i = IntentFactory.getEntityDetailsIntent(this, "poi", mCursorPois.getLong(mCursorPois
                .getColumnIndexOrThrow("id")), null);

        startActivityCarefully(this, i);
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appDataBundle = new Bundle();
        // Search target 7 restricts the search to points of interest
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_POI);
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    /**
     * When the list is hosted inside PoiWidgetActivity the parent shows the indicator; otherwise
     * this activity shows its own.
     */
    public void showIndicator() {
        PoiWidgetActivity parentActivity = (PoiWidgetActivity) getParent();
        if(parentActivity != null) {
            parentActivity.showIndicator(true);
        }
        else {
            showIndicator(true, false);
        }
    }

    public void hideIndicator() {
        PoiWidgetActivity parentActivity = (PoiWidgetActivity) getParent();
        if(parentActivity != null) {
            parentActivity.showIndicator(false);
        }
        else {
            showIndicator(false, false);
        }
    }

    @Override
    public String getCurrentWidget() {
        return isFavorite ? "myfavouritepoi":"poi";
    }

    /**
     * The last argument is the favourites flag passed to execute; the cursor is assigned to the
     * field from the background thread and used in onPostExecute.
     */
    class QueryDatabaseTask extends AsyncTask<Boolean, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(Boolean... arg0) {
            mCursorPois = db.getPois(null, null, false, null, false, null, arg0[0]);
            return true;
        }
    }

}
