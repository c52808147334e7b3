package com.allerio.android.db.config.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allerio.android.R;
import com.allerio.android.activities.dashboard.DashboardGridActivity;
import com.allerio.android.activities.dashboard.DashboardSplitBackgroundActivity;
import com.allerio.android.activities.dashboard.DashboardTabsActivity;
import com.allerio.android.activities.dashboard.DashboardTileActivity;
import com.allerio.android.activities.downloads.MyDownloadsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;
import com.allerio.android.activities.findpeople.FindPeopleFragmentActivity;
import com.allerio.android.activities.infopages.InfoPageActivity;
import com.allerio.android.activities.infopages.NavigationListActivity;
import com.allerio.android.activities.mapping.MapLandingActivity;
import com.allerio.android.activities.multievent.AppsMultiEventResetActivity;
import com.allerio.android.activities.multievent.MultiEventSelectorActivity;
import com.allerio.android.activities.networking.MyInboxActivity;
import com.allerio.android.activities.newsandsocial.FlickrPhotosetListActivity;
import com.allerio.android.activities.newsandsocial.NewsBlogActivity;
import com.allerio.android.activities.newsandsocial.SocialTabsActivity;
import com.allerio.android.activities.newsandsocial.TwitterActivity;
import com.allerio.android.activities.newsandsocial.YouTubeListActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.activities.others.ProoferAppSelection;
import com.allerio.android.activities.poi.PoiListActivity;
import com.allerio.android.activities.poi.PoiWidgetActivity;
import com.allerio.android.activities.products.ProductListActivity;
import com.allerio.android.activities.products.ProductTabsActivity;
import com.allerio.android.activities.qrcodes.MyQRCodesActivity;
import com.allerio.android.activities.qrcodes.QRReaderActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.activities.speakers.SpeakerListActivity;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.WidgetLink;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.LoginManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Parsed configuration of every widget in the app, plus the infopages collected from the
 * dashboard, My Event and News & Social widgets. It maps widget links to modules that carry launch
 * intents.
 */
public class WidgetConfig extends BaseConfig{

	public static final String TYPE_LIST = "list";
	public static final String TYPE_GRID = "grid";
	public static final String TYPE_TABS = "tabs";
	
	//Widget configurations
	private DashboardConfig mDashboardWidget;
	private NewsConfig mNewsWidget;
	private FlickrConfig mFlickrWidget;
	private YouTubeConfig mYoutubeWidget;
	private TwitterConfig mTwitterWidget;
	private ExhibitorConfig mExhibitorsWidget;
	private ScheduleConfig mScheduleWidget;
	private SpeakerConfig mSpeakersWidget;
	private MappingConfig mMappingWidget;
    private BaseConfig mQrReaderWidget; //No options means we just need to know if theres a config
    private BaseConfig mMyQRCodesWidget; //No options means we just need to know if theres a config
    private BaseConfig mMyDownloadsWidget; //No options means we just need to know if theres a config
    private BaseConfig mMyAgendaWidget;
    private BaseConfig mMyFavouriteSpeakersWidget;
    private BaseConfig mMyFavouriteExhibitorsWidget;
    private BaseConfig mMyFavouriteProductsWidget;
    private MyInboxConfig mMyInboxWidget;
    private BaseConfig mSettingsWidget;
    private MyEventConfig mMyEventWidget;
    private ProductConfig mProductsWidget;
    private NewsSocialConfig mNewsAndSocialWidget;
    private AppLaunchConfig mAppLaunchConfig;
    private FindPeopleConfig mFindPeopleWidget;
    private MultiEventSelectorConfig mMultiEventSelectorWidget;
    private BaseConfig mMultiEventGoBackWidget;
    private RssFeedConfig mRssFeedWidget;
    private PoiConfig mPoiConfig;

	
	//Parsed infopage elements are stored here.
	private HashMap<Long, InfoPageConfig> mInfoPages;
	private long mNamespace;
	private boolean mUseEventSelectorAsDash;

	/**
	 * Parses immediately, so all state is ready once the constructor returns.
	 */
	public WidgetConfig(JSONObject object, boolean useEventSelectorAsDash, long namespace) {
		super("widget", object);
		fromJSON(object, useEventSelectorAsDash, namespace);
	}
	
	/**
	 * Only ever sets is_secure to true; a missing key means not secure.
	 */
	private void addSecurity(Context context, android.os.Bundle extras, com.allerio.android.db.config.BaseConfig config){
		if ((config != null) && (config.isSecure())){
			extras.putBoolean("is_secure", true);
		}
	}
	/**
	 * Same rule as the BaseConfig overload, for infopage elements.
	 */
	private void addSecurity(Context context, android.os.Bundle extras, com.allerio.android.db.config.widgets.InfoPageConfig infoPage){
		if ((infoPage != null) && (infoPage.isSecure())){
			extras.putBoolean("is_secure", true);
		}
	}

	public void fromJSON(JSONObject object, boolean useEventSelectorAsDash, long namespace) {
		mNamespace = namespace;
		mUseEventSelectorAsDash = useEventSelectorAsDash;
		// Rebuilt on every parse so pages from an earlier config do not remain.
		mInfoPages = new HashMap<Long, InfoPageConfig>(10);
		
		// Without a "widgets" object every widget field keeps its earlier value (null on first
		// parse) and only the infopage map is emptied.
		JSONObject data = object.optJSONObject("widgets");
		if (data != null){
			// These configs are built even when their key is absent (optJSONObject gives null), so
			// their getters are non-null whenever "widgets" exists.
			mDashboardWidget = new DashboardConfig(data.optJSONObject("dashboard"));
			mNewsWidget = new NewsConfig(data.optJSONObject("news"));
            mRssFeedWidget = new RssFeedConfig(data.optJSONObject("rssfeed"));
			mFlickrWidget = new FlickrConfig(data.optJSONObject("flickr"));
			mYoutubeWidget = new YouTubeConfig(data.optJSONObject("youtube"));
			mTwitterWidget = new TwitterConfig(data.optJSONObject("twitter"));
			mExhibitorsWidget = new ExhibitorConfig(data.optJSONObject("exhibitors"));
			mScheduleWidget = new ScheduleConfig(data.optJSONObject("schedule"));
			mSpeakersWidget = new SpeakerConfig(data.optJSONObject("speakers"));
			mMappingWidget = new MappingConfig(data.optJSONObject("mapping"));
            //These widgets are only configured when their JSON object is present.
            if (data.optJSONObject("qrreader") != null) {
                mQrReaderWidget = new BaseConfig("qrreader", data.optJSONObject("qrreader"));
            }
            if (data.optJSONObject("myqrcodes") != null) {
                mMyQRCodesWidget = new BaseConfig("myqrcodes", data.optJSONObject("myqrcodes"));
            }
            if (data.optJSONObject("mydownloads") != null) {
                mMyDownloadsWidget = new BaseConfig("mydownloads", data.optJSONObject("mydownloads"));
            }
			if (data.optJSONObject("products") != null) {
				mProductsWidget = new ProductConfig(data.optJSONObject("products"));
			}
			mAppLaunchConfig = new AppLaunchConfig(data.optJSONObject("applaunch"));
			mNewsAndSocialWidget = new NewsSocialConfig(data.optJSONObject("newssocial"));
			mMyEventWidget = new MyEventConfig(data.optJSONObject("myevent"));
			mMyAgendaWidget = new BaseConfig("myagenda", data.optJSONObject("myagenda"));
			mMyInboxWidget = new MyInboxConfig(data.optJSONObject("myinbox"));
			mSettingsWidget = new BaseConfig("mysettings", data.optJSONObject("mysettings"));
			mMyFavouriteSpeakersWidget = new BaseConfig("myfavouritespeakers", data.optJSONObject("myfavouritespeakers"));
			mMyFavouriteExhibitorsWidget = new BaseConfig("myfavouriteexhibitors", data.optJSONObject("myfavouriteexhibitors"));
			mMyFavouriteProductsWidget = new BaseConfig("myfavouriteproducts", data.optJSONObject("myfavouriteproducts"));
			mFindPeopleWidget = new FindPeopleConfig(data.optJSONObject("findpeople"));
			mPoiConfig = new PoiConfig(data.optJSONObject("poi"));
			if (data.optJSONObject("multieventselector") != null){
				//Check for existence first, if it doesnt exist then dont add a selector.
				mMultiEventSelectorWidget = new MultiEventSelectorConfig(data.optJSONObject("multieventselector"));
			}
			if (data.optJSONObject("multieventgoback") != null) {
				//Check for existence first, if it doesnt exist then dont add a go-back option.
				mMultiEventGoBackWidget = new BaseConfig("multieventgoback", data.optJSONObject("multieventgoback"));
			}
			
			//For easy and global access in this app infopage config elements are stored here during widget object setup
			// this is to ensure the app can easily 'find' infopage config objects for Widgets at runtime, 
			// infopages are re-used all over the place within this file.
			mInfoPages.putAll(mDashboardWidget.getWidgetInfoPages());
			mInfoPages.putAll(mMyEventWidget.getWidgetInfoPages());
			mInfoPages.putAll(mNewsAndSocialWidget.getWidgetInfoPages());

		}
		
	}
	
	public AppLaunchConfig getAppLaunch() {
		return mAppLaunchConfig;
	}
	
	/**
	 * Utility method that builds the {@link MitaTiaModule} for an infopage element,
	 * linking it to a navigation list, an infopage detail screen or a remote url page.
	 * @param context
	 * @param infoPage the infopage element to render
	 * @param type the config type of the module
	 * @param configBaseName the icon set of the module
	 * @return
	 */
	private MitaTiaModule getInfoModule(Context context, InfoPageConfig infoPage, String type, String configBaseName)
	{
		Intent dashlet = null;

		// A list page rebuilds its children as modules through getInfoModules, so nesting is
		// resolved fresh on every call.
		if (TYPE_LIST.equals(infoPage.getType())) {
			//the tapped dashboard button links to a container of infopage elements
			//the target is the next dashboard. ** pass in the children of the infopage parent/container.
			dashlet = getNavIntent(context, this.getInfoModules(context, infoPage), infoPage.getName());
			{
				Bundle extras = new Bundle();
				extras.putString("widget_type", "info");
				dashlet.putExtras(extras);
			}
		}
		else if ("page".equals(infoPage.getType())){
			//the tapped dashboard button links to an infopage element directly
			//the target is and infopage detail screen. ** pass infopage element as-is
			dashlet = IntentFactory.getEntityDetailsIntent(context, "infopages", infoPage.getId(), null, false);
		}
		else
		{
			//the tapped dashboard button links to an infopage element directly with a remote url
			//the target is an infopage webcontent screen. ** pass remote url infopage element.
			if (infoPage.getUrl() != null && infoPage.getUrl().trim().length() > 0) {
				dashlet = WidgetConfig.getInfopageRemoteURLIntent(context, infoPage.getId(), infoPage.getName(), infoPage.getUrl());
			}
		}

		if (dashlet != null){
			// Merges the security flag into the extras already set on the intent, such as
			// widget_type, rather than replacing them.
			android.os.Bundle extras = dashlet.getExtras();
			if (extras == null){
				extras = new android.os.Bundle();
			}
			
			addSecurity(context, extras, infoPage);
			dashlet.putExtras(extras);
		}
		
		return new MitaTiaModule(context, infoPage.getName(), dashlet, infoPage.getName(), infoPage.getIcon(), configBaseName, type, mNamespace, "info");
	}
	
	/**
	 * Utility method that will iterate over a dashboard (infopage) container object (InfoPageConfig) 
	 * and render a {@link MitaTiaModule} for each child element of the supplied container,
	 * the children can be of any type supported at the infopage (list) level.
	 * @param context
	 * @param infoContainer the infopage container with pre-configured infopage elements
	 * @return
	 */
	public ArrayList<MitaTiaModule> getInfoModules(Context context, InfoPageConfig infoContainer) {
		ArrayList<MitaTiaModule> infopageElements = new ArrayList<MitaTiaModule>();
		
		for (int i = 0; i < infoContainer.getChildren().length; ++i) {
			// Each child id is expected to resolve in mInfoPages; getInfoPage returns null for ids
			// that were never collected.
			InfoPageConfig child = getInfoPage(infoContainer.getChildren()[i]);
			// Children always get TYPE_LIST and no config base name, whatever the parent module
			// used.
			MitaTiaModule infoModule = getInfoModule(context, child, TYPE_LIST, null);
			infopageElements.add(infoModule);
		}
		
		return infopageElements;
	}

	/**
	 * Infopage elements can be nested, so we collect them up and refer to them always with this method.
	 * @param infopageId
	 * @return infopage element OR null.
	 */
	public InfoPageConfig getInfoPage(long infopageId){
		return mInfoPages.get(infopageId);
	}
	
	public DashboardConfig getDashboard(){
		return mDashboardWidget;
	}
	
	public MyEventConfig getMyEvent(){
		return mMyEventWidget;
	}

	public NewsSocialConfig getNewsAndSocial() {
		return mNewsAndSocialWidget;
	}

	public TwitterConfig getTwitter() {
		return mTwitterWidget;
	}
	
	public FlickrConfig getFlickr() {
		return mFlickrWidget;
	}
	
	public YouTubeConfig getYouTube() {
		return mYoutubeWidget;
	}
	
	public ExhibitorConfig getExhibitors(){
		return mExhibitorsWidget;
	}
	
	public ScheduleConfig getSchedule(){
		return mScheduleWidget;
	}
	
	public SpeakerConfig getSpeakers(){
		return mSpeakersWidget;
	}
	
	public NewsConfig getNews(){
		return mNewsWidget;
	}

    public RssFeedConfig getRssFeed(){
        return mRssFeedWidget;
    }
	
	public MappingConfig getMapping(){
		return mMappingWidget;
	}
	
	public ProductConfig getProducts(){
		return mProductsWidget;
	}

	public BaseConfig getQRReader(){
		return mQrReaderWidget;
	}

	public BaseConfig getMyQRCodes(){
		return mMyQRCodesWidget;
	}

	public MyInboxConfig getMyInbox(){
		return mMyInboxWidget;
	}
	
	public BaseConfig getMyAgenda(){
		return mMyAgendaWidget;
	}
	
	public BaseConfig getMyFavouriteSpeakers() {
		return mMyFavouriteSpeakersWidget;
	}
	
	public BaseConfig getMyFavouriteExhibitors() {
		return mMyFavouriteExhibitorsWidget;
	}
	
	public BaseConfig getMyFavouriteProducts() {
		return mMyFavouriteProductsWidget;
	}
	
	public FindPeopleConfig getFindPeople() {
		return mFindPeopleWidget;
	}

	public MultiEventSelectorConfig getMultiEventSelector() {
		return mMultiEventSelectorWidget;
	}

	public BaseConfig getMultiEventGoBack() {
		return mMultiEventGoBackWidget;
	}
	
	public PoiConfig getPoi() {
		return mPoiConfig;
	}
	
	public BaseConfig getSettings(){
		return mSettingsWidget;
	}
	
	/**
	 * The module list travels as a parcelable list under "config" for NavigationListActivity to
	 * render.
	 */
	public static Intent getNavIntent(Context context, ArrayList<MitaTiaModule> dashletConfig, String title){
		Bundle extras = new Bundle();
		extras.putParcelableArrayList("config", dashletConfig);
		extras.putString("window_title", title);
		extras.putString("infopage_type", "list");
		Intent nav = new Intent(context, NavigationListActivity.class);
		nav.putExtras(extras);
		
		return nav;
	}

    /**
     * Centralised choice of the home (dashboard) activity.
     *
     * @param context Context
     * @return Intent to launch the next page
     */
    public Intent getHomeActivityIntent(Context context){
        return getHomeActivityIntent(context, false);
    }
    public Intent getHomeActivityIntent(Context context, boolean openMultiEventWidget){
        Intent activity = null;

        //Test if this is a proofer first, and insert the appropriate Activity if needed
        if (context.getResources().getBoolean(R.bool.proofer_available) && !LoginManager.isCMSUserAuthenticated(context)){
        	activity = new Intent(context, ProoferAppSelection.class);
            Bundle extras = new Bundle();
            extras.putBoolean("is_home", true);
            activity.putExtras(extras);
        }
        else if (mMultiEventSelectorWidget != null && mUseEventSelectorAsDash) {
            //The multi-event selector is used as the home screen.
            activity = new Intent(context, MultiEventSelectorActivity.class);
            Bundle extras = new Bundle();
            extras.putBoolean("is_home", true);
            activity.putExtras(extras);
        }
        else{
            //Choose based on the configured layout which dashboard we are using.
            int dashboardStyle = mDashboardWidget.getLayout();
            //This namespace always uses the tile layout.
            if (mNamespace == 2244141) {
                // The layout value is replaced before the switch, so this namespace ignores the
                // configured dashboard layout.
                dashboardStyle = 1007;
            }
            switch (dashboardStyle) {
                case 1 :
                case 3 :
                    activity = new Intent(context, DashboardGridActivity.class);
                    break;
                case 2 :
                case 4 :
                    activity = new Intent(context, DashboardTabsActivity.class);
                    break;
                case 5:
                    activity = new Intent(context, DashboardSplitBackgroundActivity.class);
                    break;
                case 1007: //Tile layout.
                    activity = new Intent(context, DashboardTileActivity.class);
                    break;
                default:
                    // Layouts without their own case fall back on parity: 6 opens the tabs
                    // dashboard and 7 the grid dashboard. A negative odd value such as -3 gives -1
                    // here and opens the grid.
                    if (dashboardStyle % 2 == 0) {
                        activity = new Intent(context, DashboardTabsActivity.class);
                    }
                    else {
                        activity = new Intent(context, DashboardGridActivity.class);
                    }
                    break;
            }

            Bundle data = new Bundle();
            data.putBoolean("is_home", true);
            // Only this branch passes openMultiEventWidget on; the proofer and selector-as-home
            // intents ignore it.
            data.putBoolean("open_multievent_selector", openMultiEventWidget);

            activity.putExtras(data);
        }

        return activity;
    }

	/**
	 * Opens the infopage screen in remote HTML mode with the given url; the id is sent as
	 * entity_id.
	 */
	private static Intent getInfopageRemoteURLIntent(Context context, long infoPageParentId, String title, String remoteUrl) {
		Intent intent = new Intent(context, InfoPageActivity.class);
		Bundle extras = new Bundle();
		extras.putLong("entity_id", infoPageParentId);
		extras.putString("window_title", title);
		extras.putString("remote_html", remoteUrl);
		extras.putString("infopage_type", "link");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Take the Widget type in the data model and translate (map) it to the activity that displays it.
	 * @param w A WidgetLink from DB
	 * @return The Module container object understood by the UI, or null if the widget is not available
	 */
	private MitaTiaModule getModule(Context context, WidgetLink w, String type, String configBaseName) 
	{
		Intent dashlet = null;
		BaseConfig config = null;
		//Used as a default, create one here and add to it as necessary.
		//We pass that Bundle into the intent below, that way there is always one present.

		Bundle extras = new Bundle();
		extras.putString("window_title", w.getName());
		
		if ("info".equals(w.getType())){
            // An unknown infopage id falls through with a null intent. The module is still built
            // and getModules then drops it.
            InfoPageConfig infopage = getInfoPage(w.getInfoPage());

            if (infopage != null){
                return getInfoModule(context, infopage, type, configBaseName);
            }
		}
		else if ("speakers".equals(w.getType())){
			dashlet = new Intent(context, SpeakerListActivity.class);
			config = mSpeakersWidget;
		}
		else if ("schedule".equals(w.getType())) {
			dashlet = new Intent(context, CalendarTabsActivity.class);
			// A display_mode of 2 is sent when the schedule defaults to list view; otherwise the
			// activity picks its own default.
			if (mScheduleWidget.defaultToList()) {
				extras.putInt("display_mode", 2);
			}
			config = mScheduleWidget;
		}
		else if ("exhibitors".equals(w.getType())){
			dashlet = new Intent(context, ExhibitorTabsActivity.class);
			config = mExhibitorsWidget;
		}
		else if ("myfavouriteexhibitors".equals(w.getType())){
			dashlet = new Intent(context, ExhibitorListActivity.class);
			extras.putBoolean("is_favorite", true);
			config = mMyFavouriteExhibitorsWidget;
		}
		else if ("myfavouritespeakers".equals(w.getType())){
			dashlet = new Intent(context, SpeakerListActivity.class);
			extras.putBoolean("is_favorite", true);
			config = mMyFavouriteSpeakersWidget;
		}
		else if ("myagenda".equals(w.getType())){
			dashlet = new Intent(context, CalendarTabsActivity.class);
			extras.putBoolean("is_favorite", true);
			config = mMyAgendaWidget;
		}
		else if ("news".equals(w.getType())){
			dashlet = new Intent(context, NewsBlogActivity.class);
            extras.putBoolean("extra_rssfeed_widget", false);
			config = mNewsWidget;
		}
		else if ("mapping".equals(w.getType())){
			dashlet = new Intent(context, MapLandingActivity.class);
			config = mMappingWidget;
		}
		else if ("newssocial".equals(w.getType())){
			dashlet = new Intent(context, SocialTabsActivity.class);
			config = mNewsAndSocialWidget;
		}
		else if ("twitter".equals(w.getType())){
			dashlet = new Intent(context, TwitterActivity.class);
			config = mTwitterWidget;
		}
		else if ("flickr".equals(w.getType())){
			dashlet = new Intent(context, FlickrPhotosetListActivity.class);
			config = mFlickrWidget;
		}
		else if ("youtube".equals(w.getType())){
			dashlet = new Intent(context, YouTubeListActivity.class);
			config = mYoutubeWidget;
		}
		else if ("myinbox".equals(w.getType())){
			dashlet = new Intent(context, MyInboxActivity.class);
			config = mMyInboxWidget;
		}
		else if ("mysettings".equals(w.getType())){
			dashlet = new Intent(context, PreferencesActivity.class);
			config = mSettingsWidget;
		}
		else if ("myevent".equals(w.getType())){
			//Nested menus map into a navigation list of the My Event widgets.
			dashlet = WidgetConfig.getNavIntent(context, this.getModules(context, mMyEventWidget.getWidgets(), WidgetConfig.TYPE_LIST), w.getName());

			{
				extras.putString("widget_type", "myevent");
			}

			config = mMyEventWidget;
		}
		else if ("findpeople".equals(w.getType())){
			dashlet = new Intent(context, FindPeopleFragmentActivity.class);
			config = mFindPeopleWidget;
		}
		else if ("products".equals(w.getType())){
			dashlet = new Intent(context, ProductTabsActivity.class);
			config = mProductsWidget;
		}
		else if ("multieventselector".equals(w.getType())){
			dashlet = new Intent(context, MultiEventSelectorActivity.class);
			config = mMultiEventSelectorWidget;
		}
		else if ("multieventgoback".equals(w.getType())){
			Datastore ds = DataStoreSingleton.getInstance(context);
			// When no multi-event is active this widget yields no module at all; getModules skips
			// the null.
			if (!ds.isMultiEventActive()){
				//Not in a multi-event so bail.
				return null;
			}
			//Was in a different event selector, need to give an option to go back.
			dashlet = new Intent(context, AppsMultiEventResetActivity.class);
			config = mMultiEventGoBackWidget;
		}
		else if ("qrreader".equals(w.getType())) {
			dashlet = new Intent(context, QRReaderActivity.class);
			config = mQrReaderWidget;
		}
		else if ("myqrcodes".equals(w.getType())) {
			dashlet = new Intent(context, MyQRCodesActivity.class);
			config = mMyQRCodesWidget;
		}
		else if ("myfavouriteproducts".equals(w.getType())) {
			dashlet = new Intent(context, ProductListActivity.class);
			extras.putBoolean("is_favorite", true);
			config = mMyFavouriteProductsWidget;
		}
		else if ("mydownloads".equals(w.getType())) {
			dashlet = new Intent(context, MyDownloadsActivity.class);
			config = mMyDownloadsWidget;
		}
		else if ("applaunch".equals(w.getType())){
			// The app launch intent comes from IntentFactory; if it is null, the module is
			// filtered out.
			dashlet = IntentFactory.getIntent(context, mAppLaunchConfig);
			config = mAppLaunchConfig;
		}
        else if ("rssfeed".equals(w.getType())){
            // Shares the news activity; the boolean extra tells it to use the RSS feed widget
            // instead of news.
            dashlet = new Intent(context, NewsBlogActivity.class);
            extras.putBoolean("extra_rssfeed_widget", true);
            config = mRssFeedWidget;
        }
		else if ("poi".equals(w.getType())){
			dashlet = new Intent(context, PoiWidgetActivity.class);
			config = mPoiConfig;
		}
		else if ("myfavouritepoi".equals(w.getType())){
			dashlet = new Intent(context, PoiListActivity.class);

			extras.putBoolean("is_favorite", true);
			
			// Favourite POIs share the POI widget config, so both follow the same secure flag.
			config = mPoiConfig;
		}
		else {
			//Unknown widget type
			Log.w("MitaTia", "^ Unhandled Widget is: " + w.getType());
			dashlet = null;
		}

		// Extras are attached only when an intent exists. The early return for info pages means
		// those modules never receive this window_title.
		if (dashlet != null){
			this.addSecurity(context, extras, config);
			dashlet.putExtras(extras);
		}

		return new MitaTiaModule(context, w.getName(), dashlet, w.getName(), w.getIcon(), configBaseName, type, mNamespace, w.getType());
	}
	
	public ArrayList<MitaTiaModule> getModules(Context context, List<WidgetLink> dashlets, String type){
		return getModules(context, dashlets, type, null);
	}

    /**
     * @param context
     * @param w : The List of widgets to render out
     * @param configBaseName : The accompanying base name that was found in configurations to change the titles on the
     * tab screen to reflect an i18n name.
     * @return The list of modules to render out as intents
     */
	public ArrayList<MitaTiaModule> getModules(Context context, List<WidgetLink> w, String type, String configBaseName){
		ArrayList<MitaTiaModule> configured = new ArrayList<MitaTiaModule>();
		for(int i=0; i<w.size(); i++){
			MitaTiaModule module = getModule(context, w.get(i), type, configBaseName);
			//If none was found we don't add it to the new list so that the list above works correctly.
			if ((module != null) && (module.getIntent() != null)){
				configured.add(module);
			}
		}
		return configured;

	}

}
