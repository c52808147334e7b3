/*
 * Shared base for tabbed screens built on TabActivity. Its lifecycle callbacks apply the
 * configured locale, run the secure check, create the action bars and drive an optional advert,
 * and much of the work is passed to static helpers on AlleRioActivity. onCreate must run before
 * the tab and badge helpers, because it creates the tag set used by uniquifyTag and the badge
 * holder list filled by the module form of buildBottomIndicator. Subclasses add tabs through
 * addTab and the build*Indicator methods, then call hideUnusedTabs to drop tabs whose label is the
 * hidden marker. Badge counts are worked out off the main thread by RefreshBadgeCountOnTabs and
 * then drawn with the fade-in animation loaded in onCreate.
 */
package com.allerio.android.activities.base;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.analytics.IAnalytics;
import com.allerio.android.ui.actionbar.MitaTiaActionbar;
import com.allerio.android.ui.actionbar.MitaTiaBottomActionbar;
import com.allerio.android.ui.actionbar.IMitaTiaActionbarControls;
import com.allerio.android.ui.actionbar.IMitaTiaBottomActionbarControls;
import com.allerio.android.ui.badgecount.BadgeViewHolder;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.PersistentStringCache;
import com.allerio.android.utils.advertisement.AdvertisementAbstract;
import com.allerio.android.utils.advertisement.AdvertisingCampaign;
import com.allerio.android.utils.advertisement.AdvertisingSponsorship;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class AlleRioTabActivity extends TabActivity implements IMitaTiaActivity, IMitaTiaActionbarControls, IMitaTiaBottomActionbarControls, IAnalytics, IActivityFields {
	
	/**
	 * Loaded once in onCreate and given to every badge holder when RefreshBadgeCountOnTabs
	 * finishes.
	 */
	private Animation mAnimation;
	
	/**
	 * Taken from DEFAULT_TAB_TAG_EXTRA in onCreate; it stays null when the intent has no extras or
	 * no such key.
	 */
	private String mDefaultTabTag = null;
	
	/**
	 * Set from the IS_SECURE_EXTRA intent extra in onCreate, before doSecureCheck reads it.
	 */
	private boolean isSecure = false;
	/**
	 * Becomes true only when onActivityResult accepts a login result, or when a subclass calls
	 * setIsAuthenticated.
	 */
	private boolean isAuthenticated = false;
	
	/**
	 * Both bars are created lazily by their getters, so read them through getActionbar and
	 * getBottomActionbar, since the fields may still be null.
	 */
	private MitaTiaActionbar mActionBar;
	private MitaTiaBottomActionbar mBottomActionBar;
	/**
	 * Null until showAdvert runs; the pause, resume and click handlers do nothing while it is
	 * null.
	 */
	private AdvertisementAbstract ad;
	
	// Tags already used by tabs
	private HashSet<String> mTabTags;
	
	/**
	 * Filled only by the module form of buildBottomIndicator, in the order the tabs are built;
	 * onCreate replaces it with an empty list, so build indicators only after onCreate.
	 */
	protected ArrayList<BadgeViewHolder> mViewHolders;
	
	private boolean mIsHome = false;

	/**
	 * Writes this screen's home flag and the action bar's hide-home state into the given bundle
	 * and returns that same bundle; a null bundle comes back as null with nothing written.
	 */
	public Bundle addInheritedExtras(Bundle extras) {
		if (extras != null) {
			extras.putBoolean(IS_HOME_ACTIVITY_EXTRA, mIsHome);

			// Also add in if we are hiding the home button or not
			extras.putBoolean(HIDE_HOME_EXTRA, getActionbar().isHideHome());
		}
		return extras;
	}

	/**
	 * Add a new tab with the specified attributes.
	 * 
	 * @param tabHost
	 * @param tabSpec
	 * @param title
	 * @param contentId
	 */
	public void addTab(TabHost tabHost, String tabSpec, String title, final int contentId) {
		// Tabs backed by a content id get the plain narrow top indicator, while the factory
		// overload below uses the scrollable one.
		tabHost.addTab(tabHost.newTabSpec(tabSpec).setIndicator(buildTopNarrowIndicator(title)).setContent(contentId));
	}
	
	/**
	 * Add a new tab with the specified attributes.
	 * 
	 * @param tabHost
	 * @param tabSpec
	 * @param title
	 * @param factory
	 */
	public void addTab(TabHost tabHost, String tabSpec, String title, final TabHost.TabContentFactory factory) {
		tabHost.addTab(tabHost.newTabSpec(tabSpec).setIndicator(buildTopScrollableNarrowIndicator(title)).setContent(factory));
	}
	
	// Link to static method
	public void advertBarProcess() {
		AlleRioActivity.advertBarProcess(this);
	}

	/**
	 * Builds a two-label bottom tab that looks unavailable: it has a fixed grey background and the
	 * view tag string disabled, so code holding the view can tell it apart.
	 */
	protected View buildBottomDisabledIndicator(String title, String title2) {
		LinearLayout tab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_bottom, this.getTabWidget(), false);
			
		TextView tv = (TextView)tab.findViewById(R.id.tab_label);
		tv.setText(title);
		tv.setTextColor(getResources().getColorStateList(R.drawable.tab_text_selector));
		
		TextView tv2 = (TextView)tab.findViewById(R.id.tab_label2);
		tv2.setText(title2);
		tv2.setTextColor(getResources().getColorStateList(R.drawable.tab_text_selector));
		
		tab.setBackgroundColor(Color.rgb(120, 120, 120));
		tab.setTag("disabled");
		
		return tab;
	}

	/**
	 * Builds an icon-and-label bottom tab for a module and places an empty BadgeView in its badge
	 * frame. The badge and its module are paired in a holder appended to mViewHolders, which
	 * RefreshBadgeCountOnTabs later fills in. If this runs before onCreate, mViewHolders is still
	 * null and the call fails.
	 */
	protected View buildBottomIndicator(MitaTiaModule gmm) {
		LinearLayout tab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_bottom_icon_label_new, this.getTabWidget(), false);

		ImageView iv = (ImageView)tab.findViewById(R.id.tab_icon);
		iv.setImageResource(gmm.getIconDrawable());
		
		TextView tv = (TextView)tab.findViewById(R.id.tab_label);
		tv.setText(gmm.getLabelString());
		tv.setTextColor(getResources().getColorStateList(R.color.vpi__dark_theme));
		
		// Badge View fun
		FrameLayout layout = (FrameLayout) tab.findViewById(R.id.badgeLayout);
		BadgeView badge = new BadgeView(this);
		badge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(badge);
		
		BadgeViewHolder holder = new BadgeViewHolder();
		holder.badge = badge;
		holder.module = gmm;
		
		mViewHolders.add(holder);
		
		return tab;
	}
	
	/**
	 * Uses the same layout as the module form but adds no badge holder, so this tab never takes
	 * part in badge refreshes.
	 */
	protected View buildBottomIndicator(int iconResource, String title) {
		LinearLayout tab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_bottom_icon_label_new, this.getTabWidget(), false);

		ImageView iv = (ImageView)tab.findViewById(R.id.tab_icon);
		iv.setImageResource(iconResource);
		
		TextView tv = (TextView)tab.findViewById(R.id.tab_label);
		tv.setText(title);
		tv.setTextColor(getResources().getColorStateList(R.color.vpi__dark_theme));

		return tab;
	}

	/**
	 * Two text lines on a bottom tab, with no icon and no badge.
	 */
	protected View buildBottomIndicator(String title, String title2) {
		LinearLayout tab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_bottom_new, this.getTabWidget(), false);
			
		TextView tv = (TextView)tab.findViewById(R.id.tab_label);
		tv.setText(title);
		tv.setTextColor(getResources().getColorStateList(R.color.vpi__dark_theme));
		
		TextView tv2 = (TextView)tab.findViewById(R.id.tab_label2);
		tv2.setText(title2);
		tv2.setTextColor(getResources().getColorStateList(R.color.vpi__dark_theme));
		
		return tab;
	}

	protected View buildTopNarrowIndicator(String title) {
		// The tab widget is passed only for layout parameters; attachToRoot is false, so the tab
		// host attaches the view when addTab runs.
		TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_top_narrow, this.getTabWidget(), false);
			
		tab.setText(title);
		tab.setTextColor(getResources().getColorStateList(R.drawable.top_tab_text_selector));
		return tab;
	}
	
	protected View buildTopScrollableNarrowIndicator(String title) {
		TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_top_narrow_scrollable, this.getTabWidget(), false);
			
		tab.setText(title);
		tab.setTextColor(getResources().getColorStateList(R.drawable.top_tab_text_selector));
		return tab;
	}
	
	@Override
	public void checkForNotifications() {
		// An unset preference counts as false, so the notification is cleared unless the flag was
		// stored as true; onResume calls this each time the screen returns.
		boolean updateAvailable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("data_update_available", false);
		getActionbar().displayNotification(updateAvailable);
	}

	@Override
	public void close(Cursor c) {
		// Null or already closed cursors are skipped, so closing the same cursor twice is
		// harmless.
		if( c != null && !c.isClosed() ) c.close();
	}

	/**
	 * Perform secure activity check.
	 */
	private void doSecureCheck() {
		// Called last in onCreate, after isSecure has been read from the extras; the false
		// argument is passed unchanged to the shared helper.
		AlleRioActivity.doSecureCheck(this, isSecure, false);
	}

	@Override
	public MitaTiaActionbar getActionbar() {
		// The first call creates the bar for this activity and later calls return the same
		// instance; onStart calls this so the bar exists before the advert bar is processed.
		if( mActionBar == null ) mActionBar = new MitaTiaActionbar(this);
		return mActionBar;
	}
	
	@Override
	public int getActivityType() {
		return ACTIVITY_TYPE_EG_TAB_ACTIVITY;
	}

	@Override
	public MitaTiaBottomActionbar getBottomActionbar() {
		if( mBottomActionBar == null ) mBottomActionBar = new MitaTiaBottomActionbar(this);
		return mBottomActionBar;
	}

	@Override
	public AppConfig getConfig() {
		// Fetched from the shared datastore on every call, with no copy kept in this activity.
		return getDataStore(this).getConfig(this, false);
	}
	
	@Override
	public Activity getCurrentActivity() {
		return super.getCurrentActivity();
	}

	protected String getDefaultTabTag() {
		return mDefaultTabTag;
	}
	
	@Override
	public Object getLastNonConfigurationInstance() {
		return super.getLastNonConfigurationInstance();
	}
	
	@Override
	public PersistentStringCache getStringCache() {
		return PersistentStringCache.getInstance(this);
	}
	
	@Override
	public TabHost getTabHost() {
		return super.getTabHost();
	}
	
	@Override
	public WidgetConfig getWidgetConfig() {
		return getDataStore(this).getConfig(this, false).getWidgets();
	}

	@Override
	public void hideAdvert() {
		UIUtils.displayAdvert(this, false);
	}

	/**
	 * Hides tabs labelled with the hidden marker, selects the first visible tab and hides the
	 * whole tab strip when only one tab remains. Every tab view must contain a tab_label TextView,
	 * or the first loop fails.
	 */
	protected void hideUnusedTabs() {
		int count = getTabWidget().getChildCount();
		int firstShown = -1;
		
		// First, hide the 'hideme' labelled tabs
		for (int i = 0; i < count; i++) {
			View tabView = getTabWidget().getChildAt(i);
			TextView labelText = (TextView) tabView.findViewById(R.id.tab_label);
			String labelValue = labelText.getText().toString();
			
			// Only visible tabs are checked for the marker; tabs already hidden are left as they
			// are but still counted below.
			if (tabView.getVisibility() == View.VISIBLE) {
				if (labelValue.equals(HIDDEN_TAB_INDICATOR)) {
					tabView.setVisibility(View.GONE);
				}
			}
			
			// The check comes after the hiding step, so a tab hidden just now is never picked as
			// the first shown.
			if (tabView.getVisibility() == View.VISIBLE && firstShown == -1) {
				firstShown = i;
			}
		}
				
		int hiddenTabs = 0;
		
		// Now do the check for any 'hidden' tabs
		for (int j = 0; j < count; j++) {
			View tabView = getTabWidget().getChildAt(j);
			
			if (tabView.getVisibility() != View.VISIBLE) {
				hiddenTabs++;
			}
		}
		
		// When every tab is hidden, firstShown stays at -1 and the current tab is left unchanged.
		if (firstShown != -1) {
			getTabHost().setCurrentTab(firstShown);
		}
		
		// Example: labels A, hideme, B give count 3 and hiddenTabs 1, so two tabs show and the
		// strip stays; labels A, hideme give one visible tab, so the strip is hidden. With no
		// visible tabs the else branch only logs.
		if (((count - hiddenTabs) == 1)) {
			getTabHost().getTabWidget().setVisibility(View.GONE);
		}
		else {
			Log.i("MitaTia", "^ TABS: Invisible tabs: " + hiddenTabs);
		}
	}
	
	@Override
	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	@Override
	public boolean isInsideTab() {
		return AlleRioActivity.isInsideTab(this);
	}
	
	@Override
	public boolean isSecure() {
		return isSecure;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shared helper decides whether this result is a successful login; only then are the
		// flag and the subclass hook updated, and both happen before the framework handler runs.
		if (AlleRioActivity.doLoginActivityResult(this, requestCode, resultCode)) {
			isAuthenticated = true;
			// After processing on the result above, let the subclasses perform their work
			onLoginSuccess();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onAdClick(View v) {
		if( ad != null ) ad.adClick();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Puts the app's configured locale back on the new configuration after every change.
		LocaleManager.updateLocale(newConfig, getConfig(), getBaseContext());
	}
	
	public void onContactItemClick(View v) {
		// The contact details intent is built from the clicked view and started through the
		// careful start helper.
		Intent intent = IntentFactory.getContactDetailsIntent(this, v);
		startActivityCarefully(this, intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	
		// The configured locale is applied right after super.onCreate, before the rest of the
		// setup here.
		Configuration config = getBaseContext().getResources().getConfiguration();
		LocaleManager.updateLocale(config, getConfig(), getBaseContext());

		// Setup animation for this session
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		
		// Create the tag set
		mTabTags = new HashSet<String>();

		// Extras are optional; without them the screen is not secure and has no default tab tag.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isSecure = extras.getBoolean(IS_SECURE_EXTRA, false);
			mDefaultTabTag = extras.getString(DEFAULT_TAB_TAG_EXTRA);
		}		

		// Reset the collection 
		mViewHolders = new ArrayList<BadgeViewHolder>();
		
		// Check the secure state of the activity
		doSecureCheck();
	}
		
	public void onHomeClick(View v) {
		AlleRioActivity.goHome(this);
	}

	// Hook for subclasses, called after a successful login
	protected void onLoginSuccess() {}

	public void onMultiEventReturnClick(View v) {
		MultiEventHelper.onMultiEventReturnClick(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The advert, if one exists, is paused and resumed together with the activity.
		if( ad != null ) ad.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The update notification is checked again each time the screen comes back into view.
		checkForNotifications();
		if( ad != null ) ad.resume();
	}

	public void onSearchClick(View v) {
		onSearchRequested();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Creates the lazy action bar before the advert bar is processed.
		getActionbar();
		advertBarProcess();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void requery(Cursor c) {
		if( c != null ) c.requery();
	}
	
	protected void setIsAuthenticated(boolean value) {
		isAuthenticated = value;
	}
	
	protected void showAdvert() {
		showAdvert(null);
	}
	
	/**
	 * Chooses the advert type from the app config: AdvertisingCampaign when new sponsorship is on,
	 * AdvertisingSponsorship otherwise. A null cfg makes the dashboard widget config the source.
	 * The new advert replaces the field, so pause, resume and clicks go to it from then on.
	 */
	protected void showAdvert(BaseConfig cfg) {
		if (getConfig().isNewSponsorship()) {
			if (cfg == null) {
				ad = new AdvertisingCampaign(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
			}
			else {
				ad = new AdvertisingCampaign(this, cfg, getConfig().getNamespace());
			}
		}
		else {
			if (cfg == null) {
				ad = new AdvertisingSponsorship(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
			}
			else {
				ad = new AdvertisingSponsorship(this, cfg, getConfig().getNamespace());
			}
		}
		
		ad.setup();
	}
	
	@Override
	public void showIndicator(boolean visible, boolean refreshActive) {
		getActionbar().displayAppropriateIndicator(visible, refreshActive);
	}
	
	/**
	 * Uniquify the provided tag.
	 * The returned string is guaranteed to be unique.
	 * 
	 * @param tag
	 * @return
	 */
	protected String uniquifyTag(final String tag) {
		String tmpTag = tag;
		int count = 0;
		// Check if the tag exists in the tag set
		while (mTabTags.contains(tmpTag)) {
			count++;
			tmpTag = tag + count;
		}
		
		mTabTags.add(tmpTag);
		return tmpTag;
	}
	
	// Link to static method
	public static Datastore getDataStore(Context c) {
		// The static helpers below forward straight to AlleRioActivity, so these screens share its
		// datastore and launch behaviour.
		return AlleRioActivity.getDataStore(c);
	}
	
	protected static void initialiseData(Context context, String version) {
		AlleRioActivity.initialiseData(context, version, false);
	}
	
	public static boolean isDataServiceUpdating() {
		return AlleRioActivity.isDataServiceUpdating();
	}
	
	protected static void openWidget(Context context, MitaTiaModule module) {
		AlleRioActivity.openWidget(context, module);
	}
	
	public static void startActivityCarefully(Context context, Intent intent) {
		AlleRioActivity.startActivityCarefully(context, intent);
	}
	
	/**
	 * Asynchronous task which refreshes the badge counts shown on the tabs.
	 *
	 */
	public class RefreshBadgeCountOnTabs extends AsyncTask<ArrayList<BadgeViewHolder>, Integer, ArrayList<BadgeViewHolder>> {
		@Override
		protected ArrayList<BadgeViewHolder> doInBackground(ArrayList<BadgeViewHolder>... holders) {
			// Only the first list passed to execute is used; calling execute with no list fails
			// here.
			ArrayList<BadgeViewHolder> viewHolders = holders[0];
			Log.d("MitaTia", "^ BADGE: TAB - Number of holders: " + viewHolders.size());
			for (BadgeViewHolder viewHolder : viewHolders) {
				viewHolder.module.performBadgeCount();
			}
			
			return viewHolders;
		}
	    
		@Override
		protected void onPostExecute(ArrayList<BadgeViewHolder> viewHolders) {
			// The myinbox check on the dashboard is made once per refresh and passed to every
			// holder.
			boolean isOnDash = getWidgetConfig().getDashboard().hasWidget("myinbox");
			
			for (BadgeViewHolder viewHolder : viewHolders) {
				viewHolder.process(AlleRioTabActivity.this, mAnimation, isOnDash);
			}
		}   
	}
	
	/**
	 * An onTabChange listener which helps to toggle the 'holo style' hilight of the active tab.
	 *
	 */
	protected class HoloTabOnClickListener implements TabHost.OnTabChangeListener {
		
		List<String> tabsList;

		public HoloTabOnClickListener(List<String> tabsList) {
			this.tabsList = tabsList;
		}
		
		@Override
		public void onTabChanged(String tabId) {
			int tabCount = getTabWidget().getChildCount();

			for (int i = 0; i < tabCount; i++) {
				View tabView = getTabWidget().getChildAt(i);
				TextView labelText = (TextView) tabView.findViewById(R.id.tab_label);
				
				// Only apply the typeface to the visible tabs.
				if (tabView.getVisibility() == View.VISIBLE) {
					// Example: with tabsList a, b, c and b selected, child 1 is set to bold and
					// children 0 and 2 to normal; hidden tabs keep their current typeface.
					int typeface = tabId.equals(tabsList.get(i)) ? Typeface.BOLD : Typeface.NORMAL;
					labelText.setTypeface(null, typeface);
				}
			}			
		}
	}
}
