/*
 * Shows a blocking progress screen while a background task waits until the app can be switched.
 * The task then either reverts to the primary data instance or leaves the work to
 * re-initialisation at a given data version. onCreate reads the mode and version from the extras,
 * shows a splash image and reuses a task kept across configuration changes, or builds a new one.
 * It connects the task and executes it only if it has not run yet. Success and failure both pass
 * through finishReset, which routes to home or to initialiseData and then finishes the activity.
 */
package com.allerio.android.activities.multievent;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.LoginManager;
import com.allerio.android.push.UrbanAirshipControl;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.services.ServiceHelper;
import com.allerio.android.services.SyncUpdateCheckHandler;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.MultiEventHelper;
import com.github.ignition.core.tasks.IgnitedAsyncTask;
import com.github.ignition.core.tasks.IgnitedAsyncTaskContextHandler;

public class AppsMultiEventResetActivity extends AlleRioActivity implements IgnitedAsyncTaskContextHandler<Integer, Integer> {

	public static final String RESET_MODE_EXTRA = "extra_reset_mode";
	/**
	 * Mode values: run returns the mode it was built with, and finishReset switches on that value.
	 */
	public static final int MODE_REVERT = 0;
	public static final int MODE_INIT = 1;

	/**
	 * Extra holding the target data version, which only MODE_INIT uses.
	 */
	public static final String DATAVERSION_TO_SWITCH_TO_EXTRA = "extra_dataversion";

	private TextView mTvDescription;
	private ProgressBar mProgressBar;
	private Button mCancelButton;
	private TextView mTvMessage;
	private ImageView mIvSplash;
	private ProgressBar mProgressBarIndeterminate;

	/**
	 * Kept through onRetainNonConfigurationInstance, so a rotation reconnects to the running task
	 * instead of starting a second reset.
	 */
	private MultiEventResetTask task;

	/**
	 * Stays MODE_REVERT when there are no extras or the mode key is missing.
	 */
	private int mSwichMode = MODE_REVERT;
	private String mDataVersion = null;
	private ImageLoader mImageLoader;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_data_update_progress);

		mTvDescription = (TextView) findViewById(R.id.description);
		mProgressBar = (ProgressBar) findViewById(R.id.sync_progress);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mTvMessage = (TextView) findViewById(R.id.message);
		mIvSplash = (ImageView) findViewById(R.id.bg_image);
		mProgressBarIndeterminate = (ProgressBar) findViewById(R.id.sync_progress_indeterminate);

		mImageLoader = new ImageLoader(this, "");

		// Only the indeterminate spinner and the message are visible; the determinate bar, cancel
		// button and description stay hidden, because the progress callbacks here do nothing.
		mTvMessage.setText("Saving current application state");
		mProgressBar.setVisibility(View.GONE);
		mCancelButton.setVisibility(View.GONE);
		mTvDescription.setVisibility(View.GONE);
		mProgressBarIndeterminate.setVisibility(View.VISIBLE);

		// Populate the vars from the parameters we have been passed
		Bundle b = this.getIntent().getExtras();

		if (b != null) {
			// A missing mode key gives MODE_REVERT, and a missing version leaves mDataVersion
			// null.
			mSwichMode = b.getInt(RESET_MODE_EXTRA, MODE_REVERT);
			mDataVersion = b.getString(DATAVERSION_TO_SWITCH_TO_EXTRA);
		}

		Log.d("MitaTia", "^ MULTIRESET: Bundle null? " + (b == null));
		Log.d("MitaTia", "^ MULTIRESET: Mode       ? " + mSwichMode);
		Log.d("MitaTia", "^ MULTIRESET: Version    ? " + mDataVersion);

		// With the proofer flag set, the loading screen URL comes from the primary config's
		// artwork; otherwise a bundled drawable is used.
		if (getResources().getBoolean(R.bool.proofer_available)) {
			final float scale = this.getResources().getDisplayMetrics().density;
			// lng is true only when the screenLayout long bits equal SCREENLAYOUT_LONG_YES;
			// together with density it selects the artwork variant.
			final boolean lng = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES;

			String splashUrl = getDataStore(this).getPrimaryConfig(this, false).getArtwork().getLoadingScreen(scale, lng);
			mIvSplash.setTag(splashUrl);
			mImageLoader.displayImage(splashUrl, mIvSplash);
		}
		else {
			mIvSplash.setBackgroundResource(R.drawable.custom_splash);
		}

		// Returns the task from the previous instance after a configuration change, or null on a
		// fresh start.
		task = (MultiEventResetTask) getLastNonConfigurationInstance();
		if (task == null)
			task = new MultiEventResetTask(mSwichMode, mDataVersion);

		startPendingTask(null);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning the task keeps it alive while the activity is recreated.
		return task;
	}

	@Override
	public String getCurrentWidget() {
		// A progress screen, like DataUpdateWaitActivity; it belongs to no widget
		return null;
	}

	@Override
	public boolean onTaskCompleted(Integer arg0) {
		return false;
	}

	@Override
	public boolean onTaskFailed(Exception arg0) {
		// A failure is routed through the revert branch, so the user still ends up at home and
		// this screen finishes.
		Log.e("MitaTia", "^ MULTIRESET: task failed - Error: " + arg0.getMessage(), arg0);
		return finishReset(MODE_REVERT);
	}

	@Override
	public boolean onTaskProgress(Integer... values) {
		return false;
	}

	@Override
	public boolean onTaskStarted() {
		return false;
	}

	@Override
	public boolean onTaskSuccess(Integer result) {
		// result is the mode returned by run.
		return finishReset(result);
	}

	/**
	 * mode is the value returned by run. A value matching neither case still reaches finish.
	 */
	private boolean finishReset(Integer mode) {
		// Revert updates the push alias and goes home; init calls initialiseData with the version
		// read in onCreate.
		switch (mode) {
			case MODE_REVERT:
				Log.i("MitaTia", "^ MULTIRESET: task succeeded - reverting");
				UrbanAirshipControl.updateUrbanAirshipAlias(this); // Update for
																	// active
																	// event
																	// with
																	// logged
																	// in
																	// visitor
																	// (or for
																	// no
																	// visitor)
				goHome(this, true);
				break;
			case MODE_INIT:
				Log.i("MitaTia", "^ MULTIRESET: task succeeded - initialising to dataversion " + mDataVersion);
				initialiseData(this, mDataVersion, true);
				break;

		}
		// Called after either branch, so this screen never stays on the back stack.
		finish();
		return false;

	}

	/**
	 * Back is ignored so the reset cannot be left partway through.
	 */
	@Override
	public void onBackPressed() {
		// User cannot back out of this activity
	}

	public void startPendingTask(View startButton) {
		// connect comes before execute so the callbacks reach the current activity; after a
		// recreation isPending is false, so the task is only reconnected.
		this.task.connect(this);
		if (this.task.isPending()) {
			this.task.execute();
		}
	}

	/**
	 * Make sure the app is restartable and it is safe to reset now!
	 * 
	 */
	private static class MultiEventResetTask extends IgnitedAsyncTask<AppsMultiEventResetActivity, Void, Integer, Integer> {

		/**
		 * Milliseconds slept between switchability checks.
		 */
		private static final int DELAY = 1000;
		private int mMode;
		private String mDataversion;

		public MultiEventResetTask(int mode, String dataVersion) {
			this.mMode = mode;
			this.mDataversion = dataVersion;
		}

		@Override
		public boolean onTaskCompleted(AppsMultiEventResetActivity context, Integer result) {
			Log.d("MitaTia", "^ MULTIRESET: task completed");
			return true;
		}

		@Override
		public boolean onTaskStarted(AppsMultiEventResetActivity context) {
			Log.d("MitaTia", "^ MULTIRESET: task started");
			// Progress 0 is published on start, but the activity's onTaskProgress ignores it.
			publishProgress(0);
			return true;
		}

		@Override
		public boolean onTaskSuccess(AppsMultiEventResetActivity context, Integer result) {
			return true;
		}

		/**
		 * Runs off the main thread; the loop exits only once isAppSwitchableNow returns true,
		 * cancelling the live sync service and sleeping DELAY on each pass.
		 */
		@Override
		public Integer run(Void... params) throws Exception {

			Log.d("MitaTia", "^ MULTIRESET: task running");
			// Wait until the app can be switched safely
			while (!MultiEventHelper.isAppSwitchableNow(getContext())) {
				Log.d("MitaTia", "^ MULTIRESET: there are tasks running - waiting for " + DELAY);
				// Cancel the live sync service
				ServiceHelper.cancelLiveSyncService(getContext());
				SystemClock.sleep(DELAY);
			}
			switch (mMode) {
				case MODE_REVERT:
					Log.d("MitaTia", "^ MULTIRESET: it seems clear to start the switch.");
					// The primary instance becomes active before notifications are cleared and
					// other screens are finished.
					DataStoreSingleton.getInstance(getContext()).setActiveDataInstance(getContext(), Datastore.DATA_INSTANCE_PRIMARY, false);

					// Ensure guest mode is switched off
					LoginManager.setGuestModeEnabled(false);

					// Abort any notifications
					NotificationManager mgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels the three sync-related notifications by their ids.
					mgr.cancel(SyncUpdateCheckHandler.NOTIFY_ID);
					mgr.cancel(DataSyncService.NOTIFY_ID);
					mgr.cancel(DataSyncService.NOTIFY_ID_SUCCESS);

					// Ensure that all activities etc. running for the previous app
					// are cleaned up, before actually starting the new app
					Intent broadcast = new Intent();
					// MultiEventSelectorActivity registers for this action and finishes itself
					// when it arrives.
					broadcast.setAction("com.allerio.android.FINISH_HOME");
					getContext().sendBroadcast(broadcast);

					//attempt background update start 
					//only if fully authenticated or not secured
					//otherwise we will just spam the server (as we will get 403)
					boolean isSecure = DataStoreSingleton.getInstance(getContext()).getConfig(getContext(), false).isSecureApp();
					// shouldUpdate is false only for a secure app with an unauthenticated visitor;
					// for example, secure and authenticated gives true.
					boolean shouldUpdate = (!isSecure || LoginManager.isVisitorAuthenticated(getContext()));
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					// The auto_update preference defaults to true when it was never set.
					if (prefs.getBoolean("auto_update", true) && shouldUpdate ) {
						if(LoginManager.canRecieveUpdates(getContext())){
							if(!DataSyncService.isRunning()){
								// serviceIntent makes a Handler, which needs a Looper: start it from the main thread
								final Context context = getContext();
								// The service start is posted to the main looper because run
								// executes on a background thread.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										serviceIntent(context, DataSyncService.ACTION_CHECK, null);
									}
								});
							}
						}
					}
					break;
				case MODE_INIT:
					Log.d("MitaTia", "^ MULTIRESET: it seems clear to re-initialise.");
					// Nothing runs in the background for init; finishReset calls initialiseData
					// afterwards.
					break;
				default:
					// Any other mode throws, which leads to onTaskFailed and the revert branch.
					throw new UnsupportedOperationException("Unknown action " + mMode + " on " + mDataversion);
			}

			return mMode;
		}

	}
}
