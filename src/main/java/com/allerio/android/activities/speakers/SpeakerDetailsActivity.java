/*
 * Shows the details screen for one speaker, whose id comes from the "entity_id" extra. onCreate
 * loads the speaker row and downloadables, reads the speaker widget config and calls populateUI.
 * populateUI fills the header, loads the mugshot through the ImageLoader, queries related sessions
 * and downloadables when the config enables them, and then calls setupTabs. Toggling a favourite
 * writes to the database and reports to MixPanel and to the application analytics. onDestroy
 * closes the cursors and stops the image loader thread.
 */
package com.allerio.android.activities.speakers;

import android.app.AlertDialog;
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
import com.allerio.android.activities.products.FullScreenCarousel;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.SpeakerConfig;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class SpeakerDetailsActivity extends AlleRioEntityDetailsActivity {
    
    private static final String ANALYTICS_KEY = "Speaker";
    public static final String ENTITY_NOUN_KEY = "speakers";
    public static final String ENTITY_WIDGET = "speakers";
    public static final String ENTITY_WIDGET_FAV = "myfavouritespeakers";
    public static final String ENTITY_KIND = "speakers";

    public static final String ANALYTICS_WIDGET = "speakers";
    public static final String ANALYTICS_WIDGET_FAV = "myfavouritespeakers";

    private AlleRioDatabase mDb;
    /**
     * Despite the plural name, holds the single speaker row for getEntityId(), and is also handed
     * to the info tab.
     */
    private Cursor speakers;
    /**
     * The sessions and subsessions cursors are queried only when showRelatedSessions is enabled,
     * and stay null otherwise.
     */
    private Cursor sessions;
    private Cursor subsessions;
    private Cursor downloadables;

    private TextView name;
    private TextView company;
    private ImageView photo;
    private ImageLoader imageLoader;

    private MergeAdapter downloadablesMergeAdapter;
    private MergeAdapter infoMergeAdapter;
    private MergeAdapter sessionMergeAdapter;

    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    private SpeakerConfig cfg;

    private boolean isFavourite = false;

    @Override
    public String getCurrentWidget() {
        return ENTITY_WIDGET;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_entity);
        
        // Extras must be present, because getExtras() returning null throws here. A missing key
        // reads as 0.
        setEntityId(getIntent().getExtras().getLong("entity_id"));

        getActionbar().setTitle(getConfig().getNoun(ENTITY_NOUN_KEY, 0));

        // The image loader is keyed by the config namespace as a string. Its thread is stopped in
        // onDestroy.
        imageLoader = new ImageLoader(getApplicationContext(), String.valueOf(getConfig().getNamespace()));

        mDb = getDataStore(this).getDB();
        speakers = mDb.getSpeaker(getEntityId(), null, false);
        // A column value of 1 marks a favourite. A missing column throws IllegalArgumentException.
        isFavourite = speakers.getInt(speakers.getColumnIndexOrThrow("isFavourite")) == 1;

        // Loaded here unconditionally. When showRelatedDownloadables is on, populateUI closes this
        // cursor and queries it again.
        downloadables = mDb.getDownloadableForEntity(getEntityId(), ENTITY_KIND);

        cfg = getWidgetConfig().getSpeakers();
        infoMergeAdapter = new MergeAdapter();
        sessionMergeAdapter = new MergeAdapter();
        downloadablesMergeAdapter = new MergeAdapter();

        populateUI();
    }
    
    @Override
    protected void onDestroy() {
    	close(speakers);
    	close(sessions);
    	close(subsessions);
    	close(downloadables);
        imageLoader.stopThread();
    	super.onDestroy();
    }

    public void onFavouriteClick(View v) {
        setFavourite(!isFavourite);
    }
    
    public void onFeedbackClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (v.getId() == R.id.downloadable_row) {
            DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(v.getTag().toString(), this, downloadables);
            AlertDialog dialog = utils.getProperAlertDialog();
            dialog.show();
        } else {
            super.onItemClick(l, v, position, id);
        }
    }

    public void onShareClick(View v) {
        // Build the intent parameters
        MixPanel.action("shared", new Param("entity_name", getEntityName()));
        // The text is share_noun_format_2 filled with the speaker noun and the name, then a space
        // and the short event name. It is used as the subject, and as the body with two newlines
        // and the share URL appended.
        String text = getString(R.string.share_noun_format_2, getConfig().getNoun(ENTITY_NOUN_KEY, 0), getEntityName())+ " " + getConfig().getEventNameShort();

        Intent intent = IntentFactory.newShareIntent(this, text, text + "\n\n" + getShareUrl());

        startActivityCarefully(this, Intent.createChooser(intent, getString(R.string.share_title)));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs "open" each time the activity starts, including returns from other screens, so one
        // visit can count more than once.
        AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "open", getEntityName());
    }

    /**
     * Populate the UI components with data from the result cursor.
     */
    private void populateUI() {
        // The speaker's display name comes from fullTitleNames. The share and mugshot URLs are
        // stored for later use by share and image clicks.
        setEntityName(speakers.getString(speakers.getColumnIndex("fullTitleNames")));
        setShareUrl(speakers.getString(speakers.getColumnIndex("shareUrl")));
        setLogoUrl(speakers.getString(speakers.getColumnIndex("mugShotUrl")));

        View speaker_header = findViewById(R.id.header_speaker);
        speaker_header.setVisibility(View.VISIBLE);

        name = (TextView) speaker_header.findViewById(R.id.speaker_name);
        company = (TextView) speaker_header.findViewById(R.id.speaker_company);
        photo = (ImageView) speaker_header.findViewById(R.id.photo);

        name.setText(getEntityName());
        company.setText(speakers.getString(speakers.getColumnIndex("companyName")));

        // The photo loads only when a mugshot URL exists and mugshots are enabled. Otherwise the
        // logo URL is cleared, so later full-screen requests get null instead of an unused URL.
        if(StringUtils.has(getLogoUrl()) && cfg.showMugshot()){
        	photo.setTag(getLogoUrl());
            imageLoader.displayImage(getLogoUrl(), photo);
        } else {
            setLogoUrl(null);
        }
        
        if (!cfg.showMugshot()) {
            photo.setVisibility(View.GONE);
        }
        
        // The share action appears only when there is a share URL and sharing is enabled.
        if(StringUtils.has(getShareUrl()) && cfg.enableSharing()) {
            getActionbar().displayShare(true);
        }

        getBottomActionbar().displayFavourite(true, isFavourite);

        //fetch related sessions
        if (cfg.showRelatedSessions()) {
            sessions = mDb.getSessionsForKeySpeaker(getEntityId());
            subsessions = mDb.getSubSessionsForKeySpeaker(getEntityId());
        }
        if (cfg.showRelatedDownloadables()) {
            // Closed before being replaced, so the cursor opened in onCreate is not left open.
            close(downloadables);
            downloadables = mDb.getDownloadableForEntity(getEntityId(), ENTITY_KIND);
        }

        // Must follow the queries above, because setupTabs reads the sessions, subsessions and
        // downloadables cursors.
        setupTabs();
    }

    private void setFavourite(boolean fav) {
        // Only the login check guards this. On success the change is written at once, so for
        // example fav true logs "add_favourite" and fav false logs "remove_favourite".
        if (LoginManager.doCheckFavouriteSecurity(this)) {
            mDb.favorite(this, ENTITY_KIND, getEntityId(), getConfig().getNamespace(), fav);
            isFavourite = fav;
            // MixPanel receives the entity id as a string along with the entity name.
            MixPanel.favourite(isFavourite, ENTITY_KIND, null, getEntityId() + "", new Param("entity_name", getEntityName()));
            getBottomActionbar().toggleFavourite(isFavourite);

            if (fav) {
                AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "add_favourite", getEntityName());
            } else {
                AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "remove_favourite", getEntityName());
            }
        }
    }

    /**
     * The info tab is always added. The sessions tab (sessions and subsessions in one list) and
     * the downloads tab follow only when their config flags are on. Each flag is the same one that
     * decided in populateUI whether the matching cursor was loaded.
     */
    protected void setupTabs() {
        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();

        DetailsViewHelper helper = new DetailsViewHelper(this);
        
        mViewAdapter.addView(helper.addSpeakerDetailsView(speakers, 
                   getString(R.string.info), infoMergeAdapter), getString(R.string.info));
        
        if (cfg.showRelatedSessions()) {
        	Log.d("MitaTia", "^ showRelatedSessions: " + cfg.showRelatedSessions());
            mViewAdapter.addView(helper.addSessionAndSubsessionList(sessions, subsessions, 
                       getConfig().getNoun("sessions",1), getConfig().getNoun("subsessions", 1), sessionMergeAdapter),
                       getConfig().getNoun("sessions", 1));
        }
        
        if(cfg.showRelatedDownloadables()) {
            mViewAdapter.addView(helper.addDownloadableList(
                    downloadables, getString(R.string.downloads), downloadablesMergeAdapter),
                    getString(R.string.downloads));
        }
        
        mViewPager.setAdapter(mViewAdapter);
        mIndicator.setViewPager(getViewPager());
        if (mViewAdapter.shouldHideIndicator()) {
            mIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMugshotClick(View v) {
        // Uses the logo URL as left by populateUI, which is null when no mugshot is shown, plus
        // the name and the company text.
        showFullScreenImage(getLogoUrl(), getEntityName(), company.getText().toString());
    }

    /**
     * Opens the full-screen carousel at the first image, with the name and company as captions.
     * Nothing happens when getLogoUrlForFullScreenView returns an empty list.
     */
    protected class SpeakerPhotoOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ArrayList<String> images = getLogoUrlForFullScreenView();
            if (images.size() > 0) {
                Intent intent = new Intent(SpeakerDetailsActivity.this, FullScreenCarousel.class);
                intent.putExtra("photo", images);
                intent.putExtra("photo_number", 0);
                intent.putExtra("photoset_desc_1", name.getText().toString());
                intent.putExtra("photoset_desc_2", company.getText().toString());
                startActivity(intent);
            }
        }
    }
}
