/*
 * Shows the user's downloadable items from the local database as a list, and a tap opens a dialog
 * built from the tapped row's tag and the same cursor. The cursor is opened in onCreate, requeried
 * on each resume and closed on destroy, so it lives as long as the activity does.
 */
package com.allerio.android.activities.downloads;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.adapters.entity.DownloadableAdapter;
import com.allerio.android.db.config.widgets.SpeakerConfig;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.UserNotifications;

public class MyDownloadsActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

    /**
     * Use this extra in the intent to filter displayed contents.
     */
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";

    public static final String FILTER_FEATURED_EXTRA = "is_featured";
    private DownloadableAdapter downloadableAdapter;
    private Cursor downloadables;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_downloads_list);

        final Intent intent = getIntent();
        // Extras may be absent, so the favourite flag defaults to false; it only changes the
        // action bar title.
        final Bundle b = intent.getExtras();
        boolean isFavorite = false;
        if (b != null) {
            isFavorite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);
        }

        if (isFavorite) {
            getActionbar().setTitle(getWidgetConfig().getMyFavouriteSpeakers().getTitle());
        }

        this.downloadables = getDataStore(this).getDB().getDownloadables();

        // With no rows, the user is told and the activity finishes, except when the app is secure
        // and the user has not signed in; finish() does not return early, so the adapter below is
        // still set up.
        if ((downloadables.getCount() == 0 && (!isSecure() || isAuthenticated()))) {
            UserNotifications
                    .showDefaultToast(this, getString(R.string.msg_no_favorites_format, getString(R.string.downloads)), false);
            finish();
        }
        final SpeakerConfig cfg = getWidgetConfig().getSpeakers();
        showAdvert(cfg);

        this.downloadableAdapter = AdapterManager.getDownloadableListAdapter(this, getConfig(), downloadables);
        setListAdapter(downloadableAdapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        // Requerying before super.onResume lets the list show downloads that changed while the
        // activity was in the background.
        requery(this.downloadables);
        MixPanel.breadCrumbUpdate(getCurrentWidget(), "list");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        close(this.downloadables);
        super.onDestroy();
    }

    /**
     * Starts the search with a search target in the app data bundle for the searchable activity.
     */
    @Override
    public boolean onSearchRequested() {
        final Bundle appDataBundle = new Bundle();
        // Tells the search results screen to look in speakers.
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_SPEAKERS);
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // The row view's tag identifies the tapped item, and the dialog gets the same cursor the
        // adapter shows.
        final DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(v.getTag().toString(), this, downloadables);
        final AlertDialog dialog = utils.getProperAlertDialog();
        dialog.show();
    }

    @Override
    public String getCurrentWidget() {
        return "mydownloads";
    }
}
