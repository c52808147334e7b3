/*
 * Shows the details of the one exhibitor whose id arrives in the "entity_id" extra. onCreate opens
 * cursors for the exhibitor row, its sessions, its products, and downloadables for the exhibitor
 * and for its products. When the exhibitor row is valid, populateUI fills the header and action
 * bars, and setupTabs builds pager tabs for info, sessions, products and downloads. The cursors
 * stay open for the activity's life because they are handed to the tab helper and the download
 * dialog; onDestroy closes them. The click handlers for favourite, message, meeting, share and map
 * act on state loaded here: isFavourite, visitorId and mInteractiveMapsPresent.
 */
package com.allerio.android.activities.exhibitors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioEntityDetailsActivity;
import com.allerio.android.activities.mapping.Map2DActivity;
import com.allerio.android.activities.networking.MeetingComposeActivity;
import com.allerio.android.activities.networking.MessageComposeActivity;
import com.allerio.android.activities.products.FullScreenCarousel;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.ExhibitorConfig;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/***
 * 
 * ExhibitorDetailsActivity
 * 
 *         This activity handles the display of information about a single exhibitor. It
 *         injects a number of lists into this display based on the content that is provided
 *         by the activity that launches it, such as the sessions that a exhibitor is
 *         presenting at.
 * 
 */
public class ExhibitorDetailsActivity extends AlleRioEntityDetailsActivity
{

    /**
     * Category name passed to the application-level analytics events when the favourite state
     * changes.
     */
    private static final String ANALYTICS_KEY = "Exhibitor";
    public static final String ANALYTICS_WIDGET = "exhibitors";
    public static final String ANALYTICS_WIDGET_FAV = "myfavouriteexhibitors";
    public static final String ENTITY_KIND = "exhibitors";
    public static final String ENTITY_WIDGET = "exhibitors";
    public static final String ENTITY_WIDGET_FAV = "myfavouriteexhibitors";
    public static final String ENTITY_NOUN_KEY = "exhibitors";

    /**
     * Set once in onCreate from the data store and reused by populateUI for the visitor lookup and
     * by setFavourite for the write.
     */
    private AlleRioDatabase db;

    // List header (logo)
    private ImageView mLogo;
    private TextView name;

    // Tabs
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private ViewPagerAdapter mViewAdapter;

    // Cursors
    private Cursor exhibitors;
    private Cursor sessions;
    private Cursor products;
    private Cursor exhDownloadable;
    private Cursor exhProdDownloadable;

    // Adapters
    private ImageLoader imageLoader;
    private MergeAdapter infoMergeAdapter;
    private MergeAdapter sessionMergeAdapter;
    private MergeAdapter productsMergeAdapter;
    private MergeAdapter downloadableMergeAdapter;

    // Faviourites
    private boolean isFavourite = false;

    // Message Exhibitor's Visitor
    private long visitorId = -1;

    /**
     * Filled in onCreate from whether db.getMaps(1) returns any row. onViewMapClick uses it to
     * choose between opening the map and showing an alert.
     */
    private boolean mInteractiveMapsPresent = false;

    @Override
    public String getCurrentWidget()
    {
        return ENTITY_WIDGET;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_entity);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing entity_id key reads as 0.
        setEntityId(extras.getLong("entity_id"));

        getActionbar().setTitle(getString(R.string.details_title_format,
                getConfig().getNoun(ENTITY_NOUN_KEY, 0)));

        // Concatenating with "" turns the namespace into a String whatever its declared type.
        imageLoader = new ImageLoader(getApplicationContext(), ""
                + getConfig().getNamespace());

        db = getDataStore(this).getDB();

        /*
         * See whether we have 2D map information available. Will display this or inform
         * user we don't have it
         */
        Cursor maps = db.getMaps(1);
        // Only the row count is needed, so the maps cursor is closed at once.
        mInteractiveMapsPresent = (maps.getCount() > 0);
        maps.close();

        exhibitors = db.getExhibitor(getEntityId());
        sessions = db.getSessionsForExhibitor(getEntityId());
        products = db.getProducts(null, null, null, getEntityId(), false);

        // Get any downloadables that might be associated with this
        // exhibitor
        exhDownloadable = db.getDownloadableForEntity(getEntityId(),
                ExhibitorDetailsActivity.ENTITY_KIND);

        exhProdDownloadable = db.getDownloadablesForExhibitorProducts(getEntityId());

        // An empty cursor, one with no columns, or one already past its end has no exhibitor row
        // to read, so the activity logs and finishes without calling populateUI. imageLoader and
        // the cursors are created above this check, so onDestroy can still close and stop them.
        if (exhibitors.getCount() < 1 || exhibitors.getColumnCount() < 1
                || exhibitors.isAfterLast())
        {
            Log.w("MitaTia", "EXHIBITOR: Was asked to open invalid exhibitor: "
                    + getEntityId());
            finish();
        }
        else
        {
            // A stored 1 means favourite; any other value means not.
            isFavourite = exhibitors.getInt(exhibitors
                    .getColumnIndexOrThrow("isFavourite")) == 1 ? true
                    : false;

            populateUI();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases every cursor opened in onCreate, then stops the image loader's thread before
        // the superclass teardown.
        close(exhibitors);
        close(sessions);
        close(products);
        close(exhDownloadable);
        close(exhProdDownloadable);
        imageLoader.stopThread();
        super.onDestroy();
    }

    /**
     * The flipped value only takes effect if setFavourite's login check passes.
     */
    public void onFavouriteClick(View v)
    {
        setFavourite(!isFavourite);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // A download row's tag, converted to text, is given to the dialog helper together with
        // exhDownloadable. Every other row falls through to the base class handling.
        if (v.getId() == R.id.downloadable_row)
        {
            DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(v.getTag()
                    .toString(), this, exhDownloadable);
            AlertDialog dialog = utils.getProperAlertDialog();
            dialog.show();
        }
        else
        {
            super.onItemClick(parent, v, position, id);
        }
    }

    public void onMeetingClick(View v)
    {
        ExhibitorConfig cfg = getWidgetConfig().getExhibitors();

        // This is the same guard populateUI uses to show the button. visitorId stays -1 when the
        // exhibitor has no visitor row, and networking must be enabled in the exhibitor config.
        if (visitorId > 0 && cfg.enableNetworking())
        {
            Intent intent = new Intent(this, MeetingComposeActivity.class);
            Bundle b = new Bundle();
            b.putLong("message_to_id", visitorId);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    public void onMessageClick(View v)
    {
        ExhibitorConfig cfg = getWidgetConfig().getExhibitors();

        // Same guard as onMeetingClick; only the target compose screen differs.
        if (visitorId > 0 && cfg.enableNetworking())
        {
            Intent intent = new Intent(this, MessageComposeActivity.class);
            Bundle b = new Bundle();
            b.putLong("message_to_id", visitorId);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    public void onShareClick(View v)
    {
        MixPanel.action("shared", new Param("entity_name",
                getEntityName()));

        // The subject is the share format applied to the exhibitor name, then a space and the
        // short event name. The body repeats it, adds a blank line, then the share URL.
        String msg = String.format(getString(R.string.share_exhibitor_format),
                getEntityName()) + " " + getConfig().getEventNameShort();
        Intent intent = IntentFactory.newShareIntent(this, msg, msg + "\n\n"
                + getShareUrl());
        // Wrapped in a chooser so the user picks the receiving app; the base class helper starts
        // it.
        startActivityCarefully(this, Intent.createChooser(intent,
                getString(R.string.share_title)));
    }

    public void onViewMapClick(View v)
    {
        if (mInteractiveMapsPresent)
        {
            Intent intent = new Intent(this, Map2DActivity.class);
            Bundle b = new Bundle();
            b.putString("window_title", getConfig().getNoun("floorplans", 1));
            // The clicked view's tag must be a String holding the location to focus; any other tag
            // type fails the cast.
            b.putString("location_focus", (String) v.getTag());

            intent.putExtras(b);
            startActivity(intent);
        }
        else
        {
            // With no 2D map data, an informational alert is shown instead; its OK button only
            // dismisses it.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(getConfig().getNoun("floorplans", 1))
                    .setMessage(R.string.maps_uninimplemented_msg)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    /* Do nothing */
                                }
                            }).create().show();
        }

    }

    /**
     * Runs only after onCreate has validated the exhibitor cursor, and reads from that cursor's
     * current row. It sets the share URL, name and logo, looks up the networking visitor, switches
     * on action bar buttons, then builds the tabs last.
     */
    private void populateUI()
    {
        // One merge adapter per tab, each passed to the helper in setupTabs;
        // downloadableMergeAdapter receives two lists.
        infoMergeAdapter = new MergeAdapter();
        sessionMergeAdapter = new MergeAdapter();
        productsMergeAdapter = new MergeAdapter();
        downloadableMergeAdapter = new MergeAdapter();

        // Display the title and logo
        View header = findViewById(R.id.header_logo);
        header.setVisibility(View.VISIBLE);
        mLogo = ((ImageView) header.findViewById(R.id.logo));
        name = ((TextView) header.findViewById(R.id.title));

        // Obtain share url and entity name
        setShareUrl(exhibitors.getString(exhibitors
                .getColumnIndex("shareUrl")));
        setEntityName(exhibitors.getString(exhibitors
                .getColumnIndex("name")));

        // Obtain configuration
        ExhibitorConfig cfg = getWidgetConfig().getExhibitors();

        setLogoUrl(exhibitors.getString(exhibitors
                .getColumnIndex("logoUrl")));
        // With no logo, both the image and its parent container are hidden. The URL is also reset
        // to null, so later getLogoUrl calls see null rather than the stored empty value.
        if (StringUtils.has(getLogoUrl()))
        {
            mLogo.setTag(getLogoUrl());
            imageLoader.displayImage(getLogoUrl(), mLogo);
        }
        else
        {
            mLogo.setVisibility(View.GONE);
            ((View) mLogo.getParent()).setVisibility(View.GONE);
            setLogoUrl(null);
        }

        PersonContactUtils.setText(this.name, getEntityName());

        /*
         * Obtain the visitor ID associated with this exhibitor, which is the one used
         * for networking.
         */
        Cursor visitors = db.getExhibitorVisitors(this.getEntityId());
        // Only the value at the cursor's current row is used. With no rows, visitorId stays -1,
        // which keeps the message and meeting buttons hidden and their handlers inert.
        if (visitors.getCount() > 0)
        {
            visitorId = visitors.getLong(visitors
                    .getColumnIndexOrThrow("visitors"));
        }
        visitors.close();

        // Message and meeting
        if (visitorId > 0 && cfg.enableNetworking())
        {
            getBottomActionbar().displayMeeting(true);
            getBottomActionbar().displayMessage(true);
        }

        // Share is offered only when a share URL exists and sharing is enabled in config.
        if (StringUtils.has(getShareUrl()) && cfg.enableSharing())
        {
            getActionbar().displayShare(true);
        }

        // Favourite button
        getBottomActionbar().displayFavourite(true, isFavourite);

        // Main Activity - Info section
        setupTabs();

    }

    /**
     * Everything here depends on LoginManager.doCheckFavouriteSecurity passing; otherwise nothing
     * is written and isFavourite is unchanged. On success, the database is written first, then
     * MixPanel is told. After that the local flag and the bottom bar toggle are updated, and
     * finally an add or remove analytics event is recorded.
     */
    private void setFavourite(boolean fav)
    {
        if (LoginManager.doCheckFavouriteSecurity(this))
        {

            db.favorite(this, ENTITY_KIND, getEntityId(), getConfig().getNamespace(),
                    fav);

            MixPanel.favourite(fav, ANALYTICS_WIDGET, null, "" + getEntityId(),
                    new Param("entity_name", getEntityName()));

            isFavourite = fav;

            getBottomActionbar().toggleFavourite(isFavourite);

            if (fav)
            {
                AlleRioApplication.analyticsEvent(ANALYTICS_KEY,
                        "add_favourite", getEntityName());
            }
            else
            {
                AlleRioApplication.analyticsEvent(ANALYTICS_KEY,
                        "remove_favourite", getEntityName());
            }
        }
    }

    /**
     * Sets up the tabs and content
     */
    protected void setupTabs()
    {
        final DetailsViewHelper helper;
        View view;

        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();

        helper = new DetailsViewHelper(this);

        // Add the info view
        view = helper.addExhibitorDetailsView(exhibitors, getString(R.string.info),
                infoMergeAdapter);
        mViewAdapter.addView(view, getString(R.string.info));

        // Add the sessions list
        view = helper.addSessionList(sessions, getConfig().getNoun("sessions", 1),
                sessionMergeAdapter);
        mViewAdapter.addView(view, getConfig().getNoun("sessions", 1));

        // Add the products list
        view = helper.addProductList(products, getConfig().getNoun("products", 1),
                productsMergeAdapter);
        mViewAdapter.addView(view, getConfig().getNoun("products", 1));

        // Add to an existing adapter for all downloadables
        helper.addDownloadableList(exhDownloadable, getConfig().getNoun("exhibitors", 0)
                + " " + getString(R.string.downloads), downloadableMergeAdapter);
        view = helper.addDownloadableList(exhProdDownloadable, getConfig().getNoun(
                "products", 0)
                + " " + getString(R.string.downloads), downloadableMergeAdapter);

        // Add the downloadables tab
        mViewAdapter.addView(view, getString(R.string.downloads));

        mViewPager.setAdapter(mViewAdapter);
        // The indicator is bound only after the pager has its adapter, because TabPageIndicator
        // requires a pager that already has one.
        mIndicator.setViewPager(getViewPager());

        // The adapter decides whether the tab strip is worth showing; if not, it is removed from
        // layout.
        if (mViewAdapter.shouldHideIndicator())
        {
            mIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the logo full screen as a one-photo carousel at index 0, with the displayed exhibitor
     * name as the first caption and an empty second caption. It reads name and the logo URL, so it
     * depends on populateUI having run.
     */
    protected class ExhibitorLogoOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            final Intent intent = new Intent(ExhibitorDetailsActivity.this,
                    FullScreenCarousel.class);
            final ArrayList<String> urls = new ArrayList<String>();
            urls.add(getLogoUrl());

            intent.putExtra("photo", urls);
            intent.putExtra("photo_number", 0);
            intent.putExtra("photoset_desc_1", name.getText().toString());
            intent.putExtra("photoset_desc_2", "");

            ExhibitorDetailsActivity.this.startActivity(intent);
        }
    }

}
