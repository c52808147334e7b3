/*
 * Shows the details of one session, found by the "entity_id" extra. onCreate loads the session row
 * and its related cursors (key speakers, lead chair, co-chairs, speakers, subsessions, exhibitors,
 * downloadables). populateUI fills the header and the Info tab, then setupTabs builds the pager
 * tabs from merge adapters over those cursors. Toggling the favourite goes through a login check,
 * then an ACL permission check, then an optional confirmation dialog, and finally
 * actuallySetFavourite writes to the database and updates the bar and analytics. Every cursor
 * lives as long as the activity and is closed in onDestroy, and subsessions is requeried each time
 * the screen resumes.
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
import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioDialogActivity;
import com.allerio.android.activities.base.AlleRioEntityDetailsActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.config.widgets.ScheduleConfig;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.db.datastore.acl.AclPermissionGroup;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.FeedbackManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.help.SessionUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.TimeZone;

/**
 * Screen showing details for a single session
 *
 */
public class SessionDetailsActivity extends AlleRioEntityDetailsActivity {

	/* Analytics */
	public static final String ANALYTICS_KEY = "Session";
	
	public static final String ANALYTICS_WIDGET = "schedule";
	public static final String ANALYTICS_WIDGET_FAV = "myagenda";
	
	/* Entity control */
	
	public static final String ENTITY_KIND = "sessions";
	public static final String ENTITY_NOUN_KEY = "sessions";
	public static final String ENTITY_WIDGET = "schedule";
	public static final String ENTITY_WIDGET_FAV = "myagenda";
	
	public static final String ASSETS_FOLDER = "sessions/";
	
	/**
	 * Stays -1 until onCreate reads the session's "leadChair" column.
	 */
	private long leadChairId = -1;
	/**
	 * Each cursor is opened in onCreate, read by the list sections built in setupTabs and closed
	 * in onDestroy.
	 */
	private Cursor speakersKey, speakersChair, speakersLeadChair,speakers, subsessions;
	private Cursor exhibitors;
	private Cursor sessionCursor;
	private Cursor downloadables;
	private ScheduleConfig cfgSchedule;
	/**
	 * When not blank, this is shown in a confirmation dialog before the session is added to the
	 * agenda.
	 */
	private String addToAgendaMessage = "";
	private boolean isFavourite = false;
	private TextView name, day, start, end;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private ViewPagerAdapter mViewAdapter;
	private String sessionTrack;
	/**
	 * The merge adapters are created in onCreate before populateUI runs, because populateUI adds
	 * the details view to infoMergeAdapter before calling setupTabs.
	 */
	private MergeAdapter infoMergeAdapter, subsessionMergeAdapter, speakersMergeAdapter, downloadableMergeAdapter;

	private AclPermissionGroup mPermissionGroup;
	private LoginManager.LoginCredentials creds;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_details_entity);
		
		getActionbar().setTitle(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY, 0));
		
		// Requires the launching intent to carry extras; an absent "entity_id" reads as 0.
		setEntityId(getIntent().getExtras().getLong("entity_id"));
		Log.d("MitaTia", "^ SESSIONS: Opening session: " + getEntityId());
		
		sessionCursor = getDataStore(this).getDB().getSession(getEntityId());
		
		// The permission group is looked up once here and reused by every later favourite attempt.
		mPermissionGroup = Acl.getInstance(this).getPermissionGroup(DbHelper.getLongFromDb(sessionCursor, "permissionGroup"));
		
		// The column holds an int, and only the value 1 counts as favourited.
		isFavourite = sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("isFavourite")) == 1;
		leadChairId = sessionCursor.getLong(sessionCursor.getColumnIndexOrThrow("leadChair"));
		
		cfgSchedule = getWidgetConfig().getSchedule();
		
		speakersKey = getDataStore(this).getDB().getSpeakers(getEntityId(), ENTITY_KIND, "keySpeakers");
		// The lead chair is fetched by its own id from the session row, not by role link like the
		// three other speaker lists.
		speakersLeadChair = getDataStore(this).getDB().getSpeaker(leadChairId, null, false);
		speakersChair = getDataStore(this).getDB().getSpeakers(getEntityId(), ENTITY_KIND, "coChairs");
		speakers = getDataStore(this).getDB().getSpeakers(getEntityId(), ENTITY_KIND, "speakers");
		
		subsessions = getDataStore(this).getDB().getSubSessions(getEntityId(), null);
		exhibitors = getDataStore(this).getDB().getExhibitorsPlainList(null, null, false, null, false, null,null, getEntityId(), false, false);
		
		downloadables = getDataStore(this).getDB().getDownloadableForEntity(getEntityId(), ENTITY_KIND);
		
		infoMergeAdapter = new MergeAdapter();
		speakersMergeAdapter = new MergeAdapter();
		downloadableMergeAdapter = new MergeAdapter();
		subsessionMergeAdapter = new MergeAdapter();
		
		// Runs only after every cursor and adapter above exists, since it and setupTabs read them
		// all.
		populateUI();
	}

	@Override
	protected void onDestroy() {
		
		// All eight cursors opened in onCreate are released before the base class teardown.
		close(sessionCursor);
		close(speakersKey);
		close(speakersChair);
		close(speakersLeadChair);
		close(speakers);
		close(subsessions);
		close(exhibitors);
		close(downloadables);

		super.onDestroy();
	}

	public void onFavouriteClick(View v) {
		// Asks for the opposite state; setFavourite may still block the change or wait for a
		// confirmation.
		setFavourite(!isFavourite);
	}

	public void onFeedbackClick(View v) {
		MixPanel.action("feedback", new Param("entity_name", getEntityName()));
		// sessionTrack is set in populateUI, so the feedback carries the session's track.
		FeedbackManager manager = new FeedbackManager(this, getConfig(), "sessions", getEntityId(), getEntityName(), sessionTrack);
		manager.showFeedback();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// Downloadable rows carry their identifier in the view tag, which the dialog helper
		// resolves against the downloadables cursor; every other row goes to the base handling.
		if(v.getId() == R.id.downloadable_row) {
			
			DownloadAlertDialogUtils dd = new DownloadAlertDialogUtils(v.getTag().toString(), this, downloadables);
			AlertDialog al = dd.getProperAlertDialog();
			al.show();
		} else {
			 super.onItemClick(parent, v, position, id);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		
		// Refreshes the subsession rows each time the screen returns to the front, so the tab
		// reflects data changed while it was away.
		if (subsessions != null) {
			requery(subsessions);
		}
		
		super.onResume();
	}

	public void onShareClick(View v) {
		
		// Builds the formatted noun and session name followed by the short event name; the share
		// URL is added only to the second, longer text after a blank line.
		String msg = String.format(getString(R.string.share_noun_format), getConfig().getNoun(ENTITY_NOUN_KEY, 0), getEntityName()) + " " + getConfig().getEventNameShort();
		
		Intent i = IntentFactory.newShareIntent(this, msg, msg + "\n\n" + getShareUrl());
		
		startActivityCarefully(this, Intent.createChooser(i, getString(R.string.share_title)));
	}

	
	/**
	 * Setup views
	 */
	private void populateUI() {
		
		View session_header = findViewById(R.id.header_session);
				session_header.setVisibility(View.VISIBLE);
		
		View details = SessionUtils.getDetailsView(
				sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("fullDescription")),
				sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("location")),
				getConfig().getNoun("tracks", 0),
				sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("track")),
				this);
		
		name = (TextView)session_header.findViewById(R.id.session_name);
		day = (TextView)session_header.findViewById(R.id.day);
		start = (TextView)session_header.findViewById(R.id.start);
		end = (TextView)session_header.findViewById(R.id.end);
		
		// getColumnIndex is used for these columns, while "track" and the description fields use
		// getColumnIndexOrThrow.
		addToAgendaMessage = sessionCursor.getString(sessionCursor.getColumnIndex("addToAgendaMessage"));
		sessionTrack =  sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("track"));
		
		setShareUrl(sessionCursor.getString(sessionCursor.getColumnIndex("shareUrl")));
		setEntityName(sessionCursor.getString(sessionCursor.getColumnIndex("name")));
		
		
		name.setText(getEntityName());
		// Start and end times are formatted in the event's configured time zone, while the day
		// line uses doFormat with no time zone.
		TimeZone confTimeZone = TimeZone.getTimeZone(getConfig().getEventTimeZone());
		
		start.setText(ScheduleUtils.doFormatTime(getApplicationContext(), sessionCursor.getString(sessionCursor.getColumnIndex("runningTime_from")), confTimeZone));
		end.setText(getString(R.string.schedule_end_formatter, ScheduleUtils.doFormatTime(getApplicationContext(), sessionCursor.getString(sessionCursor.getColumnIndex("runningTime_to")), confTimeZone)));

		day.setText(ScheduleUtils.doFormat(ScheduleUtils.dayFormat, sessionCursor.getString(sessionCursor.getColumnIndex("runningTime_from"))));
		
		getBottomActionbar().displayFavourite(true, isFavourite);
		 
		// Sharing appears only when the session has a share URL and the schedule config enables
		// sharing.
		if (StringUtils.has(getShareUrl()) && cfgSchedule.enableSharing()) {
			getActionbar().displayShare(true);
		}
		
		getBottomActionbar().displayFeedback(true);
		
		
		// Info tab 
		infoMergeAdapter.addView(details, false);
		
		setupTabs();
	}

	private void setFavourite(final boolean fav) {
		
		// If the login check fails, nothing changes.
		if (!LoginManager.doCheckFavouriteSecurity(this)) {
			return;
		}
		creds = LoginManager.getVisitorCredentials(this);
		// 4 is the add-favourite permission
		boolean isAllowed = Acl.getInstance(this).canPerformAction(creds, AclPermissionGroup.ACTION_FAVOURITE, mPermissionGroup);
		// When denied, the generic message is followed on a new line by the group's own failure
		// text and shown in the dialog activity.
		if (!isAllowed) {
			Intent i = new Intent(this, AlleRioDialogActivity.class);
			Bundle b = new Bundle();
			String m  = getString(R.string.msg_no_permissions_to_favourite, getConfig().getNoun(ENTITY_NOUN_KEY, 0));
			m += "\n" + mPermissionGroup.getPermissionFailureMessage();
			b.putString("message",  m);
			i.putExtras(b);
			startActivityCarefully(this, i);
			return;
		}
		
		
		// Confirmation is asked only when adding and the message is non-blank; Cancel leaves
		// everything unchanged, and removing a favourite never asks.
		if (!isFavourite && (addToAgendaMessage != null) && (addToAgendaMessage.trim().length() > 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(addToAgendaMessage);
	
			builder.setPositiveButton(getString(android.R.string.ok), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						actuallySetFavourite(fav);
					}
				});
				
			builder.setNegativeButton(getString(android.R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			
			builder.show();
		} else {
			actuallySetFavourite(fav);		
		}
	}

	private void actuallySetFavourite(final boolean fav) {
		// The database write comes first, then the local flag, then the bar toggle, so the UI
		// follows the stored state.
		getDataStore(this).getDB().favorite(this, ENTITY_KIND, getEntityId(), getConfig().getNamespace(), fav);
		isFavourite = fav;
		
		// Always reports ENTITY_WIDGET, including when the screen was reached from the agenda.
		MixPanel.favourite(isFavourite, ENTITY_WIDGET, null, "" + getEntityId(), new Param("entity_name", getEntityName()));
		
		getBottomActionbar().toggleFavourite(isFavourite);
		
		if (fav) {
        	AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "add_favourite", getEntityName());
        } else {
        	AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "remove_favourite", getEntityName());	
        }
	}


	/**
	 * Builds four tabs in a fixed order: Info, speakers (with exhibitors), subsessions and
	 * downloads.
	 */
	protected void setupTabs() {

		mViewAdapter = new ViewPagerAdapter();

		mViewPager = getViewPager();
		mIndicator = getTabPageIndicator();
		
		DetailsViewHelper helper = new DetailsViewHelper(this);
		mViewAdapter.addView(helper.createListView(infoMergeAdapter, getString(R.string.info)) , getString(R.string.info));
		
		
		//speakersMergeAdapter
		SessionUtils.addSpeakerListSection(speakersKey, getConfig().getNoun("keyspeakers", 1), speakersMergeAdapter, this, getConfig());
		SessionUtils.addSpeakerListSection(speakersLeadChair, getConfig().getNoun("chairs", 1), speakersMergeAdapter, this, getConfig());
		SessionUtils.addSpeakerListSection(speakersChair, getConfig().getNoun("cochairs", 1), speakersMergeAdapter, this, getConfig());
		SessionUtils.addSpeakerListSection(speakers, getConfig().getNoun("speakers", 1), speakersMergeAdapter, this, getConfig());
		// Exhibitors go into the speakers tab, after the four speaker sections.
		SessionUtils.addExhibitorListSection(exhibitors, getConfig().getNoun("exhibitors", 1), speakersMergeAdapter, this, getConfig());
		
		//subsession merge adapter
		SessionUtils.addSubSessionListSection(subsessions, getConfig().getNoun("subsessions", 1), subsessionMergeAdapter, this, getConfig());

		mViewAdapter.addView(helper.createListView(speakersMergeAdapter, getConfig().getNoun("speakers", 1) ), getConfig().getNoun("speakers", 1) );
		mViewAdapter.addView(helper.createListView(subsessionMergeAdapter, getConfig().getNoun("subsessions", 1) ), getConfig().getNoun("subsessions", 1) );
		mViewAdapter.addView(helper.addDownloadableList(downloadables, getString(R.string.downloads), downloadableMergeAdapter), getString(R.string.downloads));
		
		mViewPager.setAdapter(mViewAdapter);
		mIndicator.setViewPager(getViewPager());
		// The tab strip is hidden whenever the pager adapter reports that it should be.
		if (mViewAdapter.shouldHideIndicator()) {
			mIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public String getCurrentWidget() {
		return ENTITY_WIDGET;
	}
}
