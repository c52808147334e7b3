/*
 * Shows the details screen for one subsession, whose id comes from the "entity_id" extra. onCreate
 * opens four cursors: the subsession row, its key speakers, its speakers and its downloadables.
 * populateUI then fills the session header and the info adapter, and setupTabs turns the adapters
 * into pager tabs. A favourite toggle must pass the login check and then the ACL check for the
 * row's permission group. It may also wait for the user to confirm the addToAgendaMessage dialog
 * before actuallySetFavourite writes to the database. onDestroy closes all four cursors.
 */
package com.allerio.android.activities.sessions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioDialogActivity;
import com.allerio.android.activities.base.AlleRioEntityDetailsActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.db.datastore.acl.AclPermissionGroup;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.FeedbackManager;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.help.SessionUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.TimeZone;

public class SubSessionDetailsActivity extends AlleRioEntityDetailsActivity {
    

    public static final String ENTITY_NOUN_KEY = "subsessions";
    public static final String ENTITY_WIDGET = "schedule";
    public static final String ENTITY_WIDGET_FAV = "myagenda";
    public static final String ENTITY_KIND = "subsessions";

    public static final String ANALYTICS_WIDGET = "schedule";
    public static final String ANALYTICS_WIDGET_FAV = "myagenda";
    
    /**
     * Filled from the row in populateUI. When it is null or blank, adding a favourite skips the
     * confirmation dialog.
     */
    private String addToAgendaMessage = "";

    // DB data access objects etc.
    private AlleRioDatabase mDb;
    /**
     * Columns are read from this cursor in onCreate and populateUI, and this class never moves it
     * to another row.
     */
    private Cursor subsession;
    private Cursor speakers;
    private Cursor speakersKey;
    private Cursor downloadables;

    private TextView name;
    private TextView day;
    private TextView start;
    private TextView end;

    private MergeAdapter infoMergeAdapter;
    private MergeAdapter speakerMergeAdapter;
    private MergeAdapter downloadableMergeAdapter;

    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    
    /**
     * Mirrors the row's isFavourite column. After onCreate, only actuallySetFavourite changes it,
     * and only after the database write.
     */
    private boolean isFavourite = false;

    // Permissions Credentials Blob for this user/device
    private LoginManager.LoginCredentials creds;
    /**
     * Looked up once in onCreate from the row's permissionGroup column. Each favourite attempt is
     * checked against it, and it supplies the text shown when that check fails.
     */
    private AclPermissionGroup mPermissionGroup;

    @Override
    public String getCurrentWidget() {
        return ENTITY_WIDGET;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_entity);

        // The launching intent must carry extras: getExtras() returning null throws here, and a
        // missing key reads as 0.
        setEntityId(getIntent().getExtras().getLong("entity_id"));

        getActionbar().setTitle(R.string.details_title_format, getConfig()
                .getNoun(ENTITY_NOUN_KEY, 0));

        mDb = getDataStore(this).getDB();

        subsession = mDb.getSubSessions(null, getEntityId());
        // A column value of 1 means favourite, and any other value means not.
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing.
        isFavourite = subsession.getInt(subsession.getColumnIndexOrThrow("isFavourite")) == 1;

        mPermissionGroup = Acl.getInstance(this).getPermissionGroup(DbHelper.getLongFromDb(subsession, "permissionGroup"));

        infoMergeAdapter = new MergeAdapter();
        speakerMergeAdapter = new MergeAdapter();
        downloadableMergeAdapter = new MergeAdapter();

        // Key speakers and speakers are queried separately so that setupTabs can add them as two
        // sections of the same speakers tab.
        speakersKey = mDb.getSpeakers(getEntityId(), ENTITY_KIND, "keySpeakers");
        speakers = mDb.getSpeakers(getEntityId(), ENTITY_KIND, "speakers");
        downloadables = mDb.getDownloadableForEntity(getEntityId(), ENTITY_KIND);

        // Must run last, because populateUI reads the subsession cursor and its setupTabs call
        // uses the speaker and downloadable cursors and all three adapters created above.
        populateUI();
    }
    
    @Override
    protected void onDestroy() {
    	close(subsession);
    	close(speakersKey);
    	close(speakers);
    	close(downloadables);
    	super.onDestroy();
    }

    /**
     * Handler method for favourite click event.
     *
     * @param v
     */
    public void onFavouriteClick(View v) {
        // Asks for the opposite of the current state. setFavourite may refuse, or wait for a
        // dialog, so isFavourite is not flipped here.
        setFavourite(!isFavourite);
    }

    public void onFeedbackClick(View v) {
        // Logs the feedback action with the entity name, then passes "sessions" rather than
        // ENTITY_KIND to FeedbackManager as the feedback kind.
        MixPanel.action("feedback", new Param("entity_name", getEntityName()));
        FeedbackManager manager = new FeedbackManager(this, getConfig(), "sessions", getEntityId(), getEntityName(), null);
        manager.showFeedback();
    }

    /**
     * @see AlleRioEntityDetailsActivity#onItemClick
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Downloadable rows carry a tag whose string form, together with the downloadables cursor,
        // lets DownloadAlertDialogUtils choose the dialog. All other rows fall through to the base
        // class.
        if (v.getId() == R.id.downloadable_row) {
            DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(v.getTag().toString(), this, downloadables);
            AlertDialog dialog = utils.getProperAlertDialog();
            dialog.show();
        } else {
            super.onItemClick(l, v, position, id);
        }
    }

    @Override
    protected void onResume() {
        // Records the breadcrumb with widget, kind and id before the base class resumes.
        MixPanel.breadCrumbUpdate(ENTITY_WIDGET, ENTITY_KIND, getEntityId());
        super.onResume();
    }

    /**
     * Populate the UI components with data from the result cursor.
     */
    private void populateUI() {
        addToAgendaMessage = subsession.getString(subsession.getColumnIndex("addToAgendaMessage"));

        View session_header = findViewById(R.id.header_session);
        session_header.setVisibility(View.VISIBLE);

        setEntityName(subsession.getString(subsession.getColumnIndex("name")));
        name = (TextView) session_header.findViewById(R.id.session_name);
        name.setText(getEntityName());

        day = (TextView) session_header.findViewById(R.id.day);
        start = (TextView) session_header.findViewById(R.id.start);
        end = (TextView) session_header.findViewById(R.id.end);

        final String startTime = subsession.getString(subsession.getColumnIndex("runningTime_from"));
        final String endTime = subsession.getString(subsession.getColumnIndex("runningTime_to"));

        TimeZone confTimeZone = TimeZone.getTimeZone(getConfig().getEventTimeZone());

        // Times are shown only when both ends are present. If either is null, the day, start and
        // end views keep their layout text.
        if(startTime != null && endTime != null) {
            start.setText(ScheduleUtils.doFormatTime(getApplicationContext(), startTime, confTimeZone));
            // Both times are formatted in the event's configured time zone, and the end time is
            // then wrapped in schedule_end_formatter.
            end.setText(getString(R.string.schedule_end_formatter, ScheduleUtils.doFormatTime(getApplicationContext(), endTime, confTimeZone)));

            day.setText(ScheduleUtils.doFormat(ScheduleUtils.dayFormat, startTime));
        }

        //check as favourite
        getBottomActionbar().displayFavourite(true, isFavourite);

        String details = subsession.getString(subsession.getColumnIndexOrThrow("fullDescription"));
        // A null or empty description is replaced by the localized description_not_available text,
        // so the info tab is never blank.
        if (details == null || details.length() <= 0) {
            details = getString(R.string.description_not_available);
        }

        // Only the description is passed to the details view; its other three inputs are null.
        View detailsView = SessionUtils.getDetailsView(details, null, null, null, this);
        infoMergeAdapter.addView(detailsView, false);

        // Called after detailsView is added, because setupTabs builds the info tab from
        // infoMergeAdapter.
        setupTabs();

    }
    
    private void setFavourite(boolean fav) {
    	// If the login check fails, nothing else happens and isFavourite keeps its value.
    	if (LoginManager.doCheckFavouriteSecurity(this)) {
    	
    		creds = LoginManager.getVisitorCredentials(this);
            // Fetches the visitor credentials fresh on each attempt and checks ACTION_FAVOURITE
            // against the permission group loaded in onCreate.
            boolean isAllowed = Acl.getInstance(this).canPerformAction(creds, AclPermissionGroup.ACTION_FAVOURITE, mPermissionGroup);
            
            if (!isAllowed) {
                Intent intent = new Intent(this, AlleRioDialogActivity.class);
                Bundle b = new Bundle();
                
                String message = getString(R.string.msg_no_permissions_to_favourite, getConfig().getNoun("sessions", 0));
                // The dialog text is the localized refusal, a newline, then the group's own
                // failure message.
                message += "\n" + mPermissionGroup.getPermissionFailureMessage();
                
                b.putString("message", message);
                intent.putExtras(b);
                startActivityCarefully(this, intent);
                
            } else if (isFavourite || (addToAgendaMessage == null || addToAgendaMessage.trim().length() <= 0)) { //If the item is already a favourite, just set it as non-favourite, also Don't show the dialog if there's no need to
                actuallySetFavourite(fav);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(addToAgendaMessage);
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actuallySetFavourite(fav);
                    }});
    
                builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	//do nothing
                    }});
    
                builder.show();
           }
        }
    }
    
    private void actuallySetFavourite(boolean fav) {
        // The database write comes first, then the in-memory flag, then the bottom action bar, so
        // the bar always reflects what was stored.
        mDb.favorite(this, ENTITY_KIND, getEntityId(), getConfig().getNamespace(), fav);
        isFavourite = fav;
        getBottomActionbar().toggleFavourite(isFavourite);

    }

    
    /**
     * Builds three tabs in this order: info, speakers (key speakers section first) and downloads.
     * The tab indicator is hidden when the adapter reports it should be.
     */
    protected void setupTabs() {
        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();


        DetailsViewHelper helper = new DetailsViewHelper(this);
        
        mViewAdapter.addView(helper.createListView(infoMergeAdapter, getString(R.string.info)),
                getString(R.string.info));
        
        // Both speaker sections go into the same speakerMergeAdapter, so they share one list and
        // one tab.
        SessionUtils.addSpeakerListSection(speakersKey, getConfig().getNoun("keyspeakers", 1), speakerMergeAdapter, this, getConfig());
        SessionUtils.addSpeakerListSection(speakers, getConfig().getNoun("speakers", 1), speakerMergeAdapter, this, getConfig());

        mViewAdapter.addView(helper.createListView(speakerMergeAdapter, getConfig().getNoun("speakers", 1)),
                getConfig().getNoun("speakers", 1));
        
        mViewAdapter.addView(helper.addDownloadableList(downloadables, getString(R.string.downloads), downloadableMergeAdapter), getString(R.string.downloads));

        mViewPager.setAdapter(mViewAdapter);
        // getViewPager() is called again here and is the pager the adapter was just set on.
        mIndicator.setViewPager(getViewPager());
        if (mViewAdapter.shouldHideIndicator()) {
            mIndicator.setVisibility(View.GONE);
        }

    }
}
