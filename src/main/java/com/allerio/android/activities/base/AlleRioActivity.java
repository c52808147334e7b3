package com.allerio.android.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.allerio.android.R;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.others.SplashActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.IAnalytics;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.services.LiveSyncService;
import com.allerio.android.services.ServiceHelper;
import com.allerio.android.services.SyncUpdateCheckHandler;
import com.allerio.android.ui.actionbar.MitaTiaActionbar;
import com.allerio.android.ui.actionbar.MitaTiaBottomActionbar;
import com.allerio.android.ui.actionbar.IMitaTiaActionbarControls;
import com.allerio.android.ui.actionbar.IMitaTiaBottomActionbarControls;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.PersistentStringCache;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.advertisement.AdvertisementAbstract;
import com.allerio.android.utils.advertisement.AdvertisingCampaign;
import com.allerio.android.utils.advertisement.AdvertisingSponsorship;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.AppLaunchIntentFactory;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.List;

/**
 * Base activity
 *
 */
public abstract class AlleRioActivity
                    extends
                        Activity
                    implements
                        IMitaTiaActivity,
                        IMitaTiaActionbarControls,
                        IMitaTiaBottomActionbarControls,
                        IAnalytics,
                        IActivityFields
{
    /**
     * Intent extra key read by jumpToMultiEventSelector. When it is true, the screen opens every
     * module whose widget type is "multieventselector".
     */
    public static final String OPEN_MULTIEVENT_SELECTOR = "open_multievent_selector";
    private MitaTiaActionbar mActionBar;
    private MitaTiaBottomActionbar mBottomActionBar;



    /**
     * isSecure and mIsHome come from the "is_secure" and "is_home" extras in onCreate, and stay
     * false when the intent has no extras. isAuthenticated is set true by doSecureCheck or by a
     * successful login result.
     */
    private boolean isSecure = false;
    private boolean isAuthenticated = false;
    private boolean mIsHome = false;
    private AdvertisementAbstract ad;

    public void advertBarProcess()
    {
        advertBarProcess(this);
    }

    @Override
    public  void checkForNotifications()
    {

        // This preference defaults to false when it has never been written, so no notification is
        // shown.
        final boolean dataUpdate = PreferenceManager.getDefaultSharedPreferences(this)
                                                    .getBoolean("data_update_available", false);

        this.getActionbar().displayNotification(dataUpdate);
    }

    /*
     * ----------------------------------------------- Instance methods -----------------------------------------------
     */

    /**
     * Starts the data sync service if this visitor can receive updates and it is not already running.
     */
    protected void checkForUpdates()
    {
        // Action 0 with a null version starts a sync that carries no version extra. The isRunning
        // check stops a second sync from starting while one is active.
        if (LoginManager.canRecieveUpdates(this) && !DataSyncService.isRunning())
        {
            serviceIntent(this, DataSyncService.ACTION_CHECK, null);
        }
    }

    /**
     * Close this cursor
     *
     * @param cursor the cursor to close
     */
    @Override
    public void close(final Cursor cursor)
    {
        // A null cursor is ignored, and a cursor that is already closed is not closed again, so
        // calling this twice is harmless.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

    protected void doSecureCheck()
    {
        doSecureCheck(this, isSecure, mIsHome);
    }

    /** {@inheritDoc} */
    @Override
    public MitaTiaActionbar getActionbar()
    {
        // The action bar is created lazily and reused. onStart calls this so the bar exists before
        // the advert bar colour is applied.
        if (this.mActionBar == null)
        {
            this.mActionBar = new MitaTiaActionbar(this);
        }

        return this.mActionBar;
    }

    /** {@inheritDoc} */
    @Override
    public int getActivityType()
    {
        // The base type is 0. Subclasses may return their own value.
        return ACTIVITY_TYPE_EG_ACTIVITY;
    }

    /** {@inheritDoc} */
    @Override
    public MitaTiaBottomActionbar getBottomActionbar()
    {
        if (this.mBottomActionBar == null)
        {
            this.mBottomActionBar = new MitaTiaBottomActionbar(this);
        }

        return this.mBottomActionBar;
    }

    /** {@inheritDoc} */
    @Override
    public AppConfig getConfig()
    {
        // Each call goes through the datastore singleton rather than keeping a copy in this
        // activity.
        return getDataStore(this).getConfig(this, false);
    }

    @Override
    public Object getLastNonConfigurationInstance()
    {
        return super.getLastNonConfigurationInstance();
    }

    /** {@inheritDoc} */
    @Override
    public PersistentStringCache getStringCache()
    {
        return PersistentStringCache.getInstance(this);
    }

    /** {@inheritDoc} */
    @Override
    public WidgetConfig getWidgetConfig()
    {
        return getDataStore(this).getConfig(this, false).getWidgets();
    }

    @Override
    public void hideAdvert()
    {
        UIUtils.displayAdvert(this, false);
    }

    @Override
    public boolean isAuthenticated()
    {
        return isAuthenticated;
    }

    @Override
    public boolean isInsideTab()
    {
        return isInsideTab(this);
    }

    @Override
    public boolean isSecure()
    {
        return isSecure;
    }

    /**
     * Opens up the multievent selector if the Intent extras demand it.
     * @param availableWidgets a widget list
     */
    protected void jumpToMultiEventSelector(List<MitaTiaModule> availableWidgets)
    {
        Bundle extra = getIntent().getExtras();

        if (extra != null)
        {
            boolean showMultieventSelect = extra.getBoolean(OPEN_MULTIEVENT_SELECTOR, false);

            if (showMultieventSelect)
            {
                // The loop does not stop at the first match. If the list holds several selector
                // modules, each one is opened.
                for (MitaTiaModule widget : availableWidgets)
                {
                    if ("multieventselector".equals(widget.getWidgetType()))
                    {
                        openWidget(this, widget);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // The login result is handled before super. isAuthenticated is set before onLoginSuccess
        // runs so the hook sees true. A failed request-1 login has already finished this activity
        // by the time the call returns.
        if (doLoginActivityResult(this, requestCode, resultCode))
        {
            isAuthenticated = true;
            onLoginSuccess();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAdClick(final View v)
    {
        // ad stays null until showAdvert runs, so clicks before that are ignored.
        if (ad != null)
        {
            ad.adClick();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The app's configured locale is applied again after every configuration change, the same
        // way onCreate applies it.
        LocaleManager.updateLocale(newConfig, getConfig(), getBaseContext());
    }

    public void onContactItemClick(final View v)
    {
        final Intent intent = IntentFactory.getContactDetailsIntent(this, v);
        startActivityCarefully(this, intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // this needs to be called for all activities in order to
        // support the runtime language switching
        final Configuration currentConfig = getBaseContext().getResources().getConfiguration();
        LocaleManager.updateLocale(currentConfig, getConfig(), getBaseContext());

        final Bundle intentExtras = getIntent().getExtras();

        if (intentExtras != null)
        {
            // Missing keys default to false, so the screen is treated as neither home nor secure.
            mIsHome = intentExtras.getBoolean("is_home", false);
            isSecure = intentExtras.getBoolean("is_secure", false);
        }
        // This must run after the extras are read because it uses isSecure and mIsHome. It may
        // start LoginActivity with request code 1 while creation continues.
        doSecureCheck();
    }

    public void onHomeClick(final View v)
    {
        goHome(this);
    }

    /**
     * Hook for subclasses. It is called after a successful login result, once isAuthenticated is
     * already true.
     */
    protected void onLoginSuccess()
    {
        // Do nothing by default
    }

    public void onMultiEventReturnClick(final View v)
    {
        MultiEventHelper.onMultiEventReturnClick(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The advert is paused and resumed with the activity. Nothing happens when no advert was
        // set up.
        if (ad != null)
        {
            ad.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Notifications are refreshed on every resume so an update flag set while the screen was
        // hidden is shown.
        checkForNotifications();

        if (ad != null)
        {
            ad.resume();
        }
    }

    public void onSearchClick(final View view)
    {
        onSearchRequested();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // getActionbar is called for its side effect of creating the bar before the advert bar
        // background is set.
        getActionbar();
        advertBarProcess();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Requery this cursor.
     *
     * @param cursor the cursor to requery
     */
    @Override
    public void requery(final Cursor cursor)
    {
        // A null cursor is ignored.
        if (cursor != null)
        {
            cursor.requery();
        }
    }

    /**
     * Set the authentication state of an activity.
     *
     * @param value the new value to set isAuthenticated to
     */
    protected void setIsAuthenticated(final boolean value)
    {
        isAuthenticated = value;
    }

    /**
     * Sets up the given WebView with some internal default settings.
     *
     * @param view the webview to set up
     */
    protected void setupWebView(final WebView view)
    {
        if (view != null)
        {
            // Caching is disabled, so each load comes from the network.
            view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    protected void showAdvert()
    {
        showAdvert(null);
    }

    protected void showAdvert(final BaseConfig cfg)
    {
        // When new sponsorship is on, the advert is an AdvertisingCampaign; otherwise it is an
        // AdvertisingSponsorship. A null cfg falls back to the dashboard widget config. Each call
        // replaces ad.
        if(getConfig().isNewSponsorship() )
        {
            if( cfg == null )
            {
                ad = new AdvertisingCampaign(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
            }
            else
            {
                ad = new AdvertisingCampaign(this, cfg, getConfig().getNamespace());
            }
        }
        else if(cfg == null )
        {
            ad = new AdvertisingSponsorship(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
        }
        else
        {
           ad = new AdvertisingSponsorship(this, cfg, getConfig().getNamespace());
        }

        // The advert is set up only after construction. Whichever type was chosen, ad is non-null
        // here.
        ad.setup();
    }

    @Override
    public void showIndicator(boolean visible, boolean refreshActive)
    {
        getActionbar().displayAppropriateIndicator(visible, refreshActive);
    }

    /**
     * Starts the LiveSyncService if it's not currently running.
     *
     * @param messageHandler the handler to get new messages from the LiveSyncService
     */
    protected void syncLiveData(Handler messageHandler)
    {
        // The static variant repeats both checks, so a live sync never starts while a data update
        // of action 1 or 2 is running.
        if (!isLiveSyncServiceRunning(this) && !isDataServiceUpdating())
        {
            AlleRioActivity.syncLiveData(this, messageHandler);
        }
    }


    /**
     * Static method version of advertBarProcess
     * @param activity the activity to get config from
     */
    public static void advertBarProcess(final Activity activity)
    {
        final AppConfig config = DataStoreSingleton.getInstance(activity).getConfig(activity, false);
        // The ad bar uses the nav bar's title bar colour from the current config.
        UIUtils.setAdBarBackground(activity, config.getArtwork().getNavBarColour().getTitleBarColour());
    }


    /**
     * Handles activity result, informing user login was successful (if it was)
     * return true - if login was successful
     * return false otherwise
     */
    public static boolean doLoginActivityResult(final Activity activity, final int requestCode, final int resultCode)
    {
        // Request code 1 matches the login started by doSecureCheck. Any result other than 1
        // finishes the calling activity, so a locked-out user never stays on the screen.
        if (requestCode == LoginActivity.LOGIN_REQUEST_ACTIVITY) // login request
        {
            if (resultCode == LoginActivity.LOGIN_RESULT_AUTHENTICATED) // login successful
            {
                UserNotifications.showDefaultToast(activity, activity.getString(R.string.login_success), false);
                return true;
            }
            else
            {
                activity.finish();
            }
        }
        else if (requestCode == LoginActivity.LOGIN_REQUEST_FUNCTION)
        {
            if (resultCode == LoginActivity.LOGIN_RESULT_AUTHENTICATED) // login successful
            {
                UserNotifications.showDefaultToast(activity, activity.getString(R.string.login_success), false);
                return true;
            }
        }

        return false;
    }

    /**
     * Static version of doSecureCheck
     *
     * @param activity the activity to do secure check on
     * @param isSecure whether the activity is secure or not
     * @param isHomeActivity whether the activity is the home activity
     */
    public static void doSecureCheck(final Activity activity, final boolean isSecure, final boolean isHomeActivity)
    {
        final Intent loginActivity = new Intent(activity, LoginActivity.class);

        // The checks run in priority order: the whole app is secure, then this activity is secure,
        // then the guest choice on the home screen. SplashActivity is never sent to login by the
        // first check.
        if (DataStoreSingleton.getInstance(activity).getConfig(activity, false).isSecureApp()
                && !(activity instanceof SplashActivity))
        {
            // is this a secure app?
            if (!LoginManager.isVisitorAuthenticated(activity))
            {
                // this not a logged in user, so call the login activity
                loginActivity.putExtra("is_home", isHomeActivity);
                // Request code 1 means doLoginActivityResult closes this activity if login does
                // not succeed.
                activity.startActivityForResult(loginActivity, LoginActivity.LOGIN_REQUEST_ACTIVITY);
                MixPanel.action("locked_out");
            }
            else // activity is secure, user is logged in
            {
                // allow activity to continue by setting is authenticated to true, user is logged in
                setActivitySecurityFlag(activity, true);
            }
        }
        else if (isSecure)
        {
            // this is a secure activity,
            // this activity will need to perform an extra security check
            if (!LoginManager.isVisitorAuthenticated(activity))
            {
                // this not a logged in user, so call the login activity
                loginActivity.putExtra("is_home", isHomeActivity);
                activity.startActivityForResult(loginActivity, LoginActivity.LOGIN_REQUEST_ACTIVITY);
                MixPanel.action("locked_out");
            }
            else // activity is secure and user is logged in
            {
                // allow activity to continue by setting is authenticated to true, user is logged in
                setActivitySecurityFlag(activity, true);
            }
        }
        else if (DataStoreSingleton.getInstance(activity).getConfig(activity, false).isContinueAsGuestEnabled()
                && isHomeActivity && !LoginManager.isGuestModeEnabled())
        {
            if (!LoginManager.isVisitorAuthenticated(activity))
            {
                // this not a logged in user, user needs to decide what to do
                loginActivity.putExtra("is_home", isHomeActivity);
                activity.startActivityForResult(loginActivity, LoginActivity.LOGIN_REQUEST_ACTIVITY);
                MixPanel.action("locked_out");
            }
            else // user is logged in
            {
                // allow activity to continue by setting is authenticated to true, user is logged in
                setActivitySecurityFlag(activity, true);
            }
        }
        // else allow activity to continue, app is not secure, this is not a secure activity and
        // is not the home activity

    }

    /**
     * Static version of getDataStore
     *
     * @param context the context to get data store for
     * @return the data store
     */
    public static Datastore getDataStore(final Context context)
    {
        // Every caller shares the same datastore instance for a given context.
        return DataStoreSingleton.getInstance(context);
    }

    /**
     * Static version of goHome()
     *
     * @param activity the activity to go home on
     */
    public static void goHome(final Activity activity)
    {
        goHome(activity, false);
    }

    /**
     * Static version of goHome
     *
     * @param activity the activity to go home on
     * @param openMultiEventWidget whether the home activity should open the multievent widget
     */
    public static void goHome(final Activity activity, boolean openMultiEventWidget)
    {
        // The dashboard open is recorded before navigation starts.
        Analytics.notifyWidgetOpen(activity, "dashboard");
        final AppConfig config = getDataStore(activity).getConfig(activity, false);

        Intent goHome = config.getWidgets().getHomeActivityIntent(activity, openMultiEventWidget);

        // With CLEAR_TOP, an existing home activity in the task has the activities above it
        // finished. Back then does not return to the screens that were left.
        goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(goHome);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Leaves the multi-event and returns to the app selection, as the multi-event return button
     * does.
     *
     * @param activity the activity to leave from
     */
    public static void goToAppSelection(final Activity activity)
    {
        MultiEventHelper.onMultiEventReturnClick(activity);
    }

    /**
     * Opens the data update wait screen to get the data version specified.
     */
    protected static void initialiseData(final Context context, final String dataIbecVersion)
    {
        initialiseData(context, dataIbecVersion, false);
    }

    /**
     * Opens the data update wait screen to get the data version specified, unless the data sync service is
     * already running.
     */
    public static void initialiseData(final Context context, final String dataIbecVersion, final boolean isMultiEventSelect)
    {
        // When a sync is already running, nothing is shown and the requested version is not
        // fetched.
        if (!DataSyncService.isRunning())
        {
            final Intent dataWaitIntent = new Intent(context, DataUpdateWaitActivity.class);
            final Bundle data = new Bundle();
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            data.putParcelable("com.allerio.android.EXTRA_MESSENGER", new Messenger(new Handler()));
            // Action 2 is one of the two action types that isDataServiceUpdating counts as an
            // update.
            data.putInt("com.allerio.android.EXTRA_ACTION", DataSyncService.ACTION_INIT);
            data.putString("com.allerio.android.EXTRA_VERSION", dataIbecVersion);
            data.putBoolean("com.allerio.android.IS_MULTI_EVENT_SELECT", isMultiEventSelect);
            dataWaitIntent.putExtras(data);
            context.startActivity(dataWaitIntent);
        }
    }

    /**
     * @return true if the data service is currently updating data
     */
    public static boolean isDataServiceUpdating()
    {
        // Only action types 1 and 2 count as updating. A sync with action 0, as started by
        // checkForUpdates, does not block live sync.
        return DataSyncService.isRunning()
                && (DataSyncService.getCurrentActionType() == DataSyncService.ACTION_INIT || (DataSyncService
                .getCurrentActionType() == DataSyncService.ACTION_SYNC));
    }

    /**
     * Static version of isInsideTab()
     *
     * @param activity the activity to check if it's inside a tab
     * @return true if the activity's parent is an AlleRioTabActivity
     */
    public static boolean isInsideTab(final Activity activity)
    {
        final Activity parent = (activity.getParent());

        return (parent != null && parent instanceof AlleRioTabActivity);
    }

    /**
     * @return true if the LiveSyncService is running
     */
    public static boolean isLiveSyncServiceRunning(Context context)
    {
        // The service counts as running if either its own flag or the system's running-service
        // list says so.
        return (LiveSyncService.isRunning() || ServiceHelper.isMyServiceRunning(context, LiveSyncService.class));
    }

    protected static void openWidget(Context context, MitaTiaModule mi)
    {
        if (mi != null)
        {
            final Intent i = mi.getIntent();

            if (i != null)
            {

                try
                {
                    // Info widgets report a details open only when entity_id is positive. The
                    // default of -1 skips the report when the id is absent.
                    if ("info".equals(mi.getWidgetType()) && i.getExtras() != null)
                    {
                        final long entityId = i.getExtras().getLong("entity_id", -1L);

                        if (entityId > 0)
                        {

                            Analytics.notifyDetailsOpen(context, "infopages", entityId);
                        }
                    }
                    else
                    {
                        Analytics.notifyWidgetOpen(context, mi.getWidgetType());
                    }
                }
                catch (Exception e) // so that if anything goes wrong with any analytics stuff we do not crash
                {

                }

                // applaunch widgets go through AppLaunchIntentFactory instead of starting the
                // module intent directly.
                if ("applaunch".equals(mi.getWidgetType()))
                {
                    AppLaunchIntentFactory.openAppLaunchWidget(context,
                                                               mi,
                                                               getDataStore(context).getConfig(context, false)
                                                                                    .getWidgets().getAppLaunch());
                }
                else
                {
                    context.startActivity(i);
                }
            }
            else
            {
                // A module without an intent shows the not-implemented dialog. A null module does
                // nothing at all.
                showUnimplementedWidgetDialog(context);
            }
        }
    }

    /**
     * Static convenience method for starting the DataSyncService with the given action type
     *
     * @param context the context to use to start the service
     * @param action the data service action to perform
     */
    public static void serviceIntent(final Context context, final int action, final String dataVersion)
    {
        serviceIntent(context, action, dataVersion, false);
    }


    /**
     * Static convenience method for starting the DataSyncService with the given action type
     *
     * @param context the context to use to start the service
     * @param action the data service action to perform
     * @param isMultiEventSelect whether the sync is for a multievent selection
     */
    public static void serviceIntent(final Context context, final int action, final String dataVersion, final boolean isMultiEventSelect)
    {
        final Handler handler = new SyncUpdateCheckHandler(context);
        final Intent dataIntent = new Intent(context, DataSyncService.class);
        final Bundle data = new Bundle();
        // Sync progress messages arrive at SyncUpdateCheckHandler through this Messenger.
        data.putParcelable("com.allerio.android.EXTRA_MESSENGER", new Messenger(handler));
        data.putInt("com.allerio.android.EXTRA_ACTION", action);
        data.putBoolean("com.allerio.android.IS_MULTI_EVENT_SELECT", isMultiEventSelect);

        // The version extra is left out when no version is given.
        if (dataVersion != null)
        {
            data.putString("com.allerio.android.EXTRA_VERSION", dataVersion);
        }

        dataIntent.putExtras(data);

        context.startService(dataIntent);
    }

    /**
     * Static method variant of setIsAuthenticated
     *
     * @param activity the activity to set is authenticated for
     * @param isAuthenticated whether the activity is authenticated or not
     */
    private static void setActivitySecurityFlag(final Activity activity, final boolean isAuthenticated)
    {
        // Callers must pass one of these activity types. Any other Activity is cast to
        // AlleRioActivity and throws ClassCastException.
        if (activity instanceof AlleRioListActivity)
        {
            ((AlleRioListActivity)activity).setIsAuthenticated(isAuthenticated);
        }
        else if (activity instanceof AlleRioTabActivity)
        {
            ((AlleRioTabActivity)activity).setIsAuthenticated(isAuthenticated);
        }
        else if (activity instanceof AlleRioViewPagerActivity)
        {
            ((AlleRioViewPagerActivity)activity).setIsAuthenticated(isAuthenticated);
        }
        else
        {
            ((AlleRioActivity)activity).setIsAuthenticated(isAuthenticated);
        }
    }

    protected static void showUnimplementedWidgetDialog(Context context)
    {
        // The OK listener is empty, so the button only dismisses the dialog.
        new AlertDialog.Builder(context)
                       .setIcon(R.drawable.ic_launcher)
                       .setTitle("Not Implemented")
                       .setMessage("This feature has not been implemented")
                       .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                       {
                           @Override
                           public void onClick(DialogInterface dialog, int whichButton)
                           {}
                       })
                       .create()
                       .show();
    }

    /**
     * Static convenience method for starting an activity carefully
     *
     * @param intent the intent to attempt to start an activity for
     */
    public static void startActivityCarefully(final Context context, final Intent intent)
    {
        // A null intent or a missing target activity is logged instead of thrown. Other exceptions
        // from startActivity still propagate.
        if (intent == null)
        {
            Log.e("MitaTia", "^ ACTIVITY: The requested intent is null!");
        }
        else
        {
            try
            {
                context.startActivity(intent);
            }
            catch (final ActivityNotFoundException e)
            {
                Log.e("MitaTia", "^ ACTIVITY: Could not start intent: " + intent);
                Log.e("MitaTia", "^ ACTIVITY: Could not start intent: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the LiveSyncService
     */
    public static void syncLiveData(Context context, Handler messageHandler)
    {
        // Don't allow any other data service to run at the same time
        // also don't start live service if its already running
        if (!isLiveSyncServiceRunning(context) && !isDataServiceUpdating())
        {
            Log.d("MitaTia", "^ LSS: Starting sync from: " + context);
            final Intent lssIntent = new Intent(context, LiveSyncService.class);

            // The Messenger extra is added only when a handler is given, so the service can also
            // be started without replies.
            if (messageHandler != null)
            {
                final Bundle data = new Bundle();
                data.putParcelable("com.allerio.android.EXTRA_MESSENGER", new Messenger(messageHandler));
                lssIntent.putExtras(data);
            }

            context.startService(lssIntent);
        }
    }
}
