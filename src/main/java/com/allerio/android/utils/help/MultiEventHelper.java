package com.allerio.android.utils.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.multievent.AppsCategoryListActivity;
import com.allerio.android.activities.multievent.AppsMultiEventResetActivity;
import com.allerio.android.activities.multievent.HolderPageActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.widgets.MultiEventSelectorConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.db.model.AppRef;
import com.allerio.android.db.model.AppRefCategory;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.services.ServiceHelper;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;

import org.json.JSONObject;

/**
 * Switches the app between events listed in data instance 0; a confirmed event is fetched and then
 * activated as data instance 1.
 */
public class MultiEventHelper {

	private final Activity mActivity;
	private final Datastore mDataStore;
	/**
	 * Set when an available event is picked and read later by the async tasks, so picking again
	 * before they finish changes what they fetch.
	 */
	private long mSelectedAppId;

	public MultiEventHelper(Activity activity) {
		mActivity = activity;
		mDataStore = DataStoreSingleton.getInstance(activity);
	}

	/**
	 * Accepts null or already-closed cursors, so every branch can call it unconditionally.
	 */
	private void close(Cursor c) {
		if (c != null && ! c.isClosed()) {
			c.close();
		}
	}

	public MultiEventSelectorConfig getParentMultiEventSelectorConfig() {
		return mDataStore.getPrimaryConfig(mActivity, false).getWidgets().getMultiEventSelector();
	}

	/**
	 * Start the app reset activity, which reinitialises the app data
	 */
	private void startAppInitService(final String pPendingVersion) {
		Intent intent = new Intent(mActivity, AppsMultiEventResetActivity.class);
		Bundle b = new Bundle();
		b.putString(AppsMultiEventResetActivity.DATAVERSION_TO_SWITCH_TO_EXTRA, pPendingVersion);
		b.putInt(AppsMultiEventResetActivity.RESET_MODE_EXTRA, AppsMultiEventResetActivity.MODE_INIT);
		intent.putExtras(b);
		mActivity.startActivity(intent);
		// Finishing after starting the reset activity means back does not return to this screen.
		mActivity.finish();
	}

	/**
	 * Try to apply the event change, first checking if the passed Cursor points to a valid, available
	 * event or not. Note, this method assumes the Cursor is valid, not that the event is available!
	 * @param appsCursor cursor of the event to open
	 */
	public void tryToChangeEvent(Cursor appsCursor) {
		// The cursor must already sit on a row. Only the value 1 counts as available, and a
		// missing column throws IllegalArgumentException.
		boolean isValid = (appsCursor.getInt(appsCursor.getColumnIndexOrThrow("isAvailable")) == 1) ? true : false;

		if (!isValid) {
			boolean showHtml = (appsCursor.getInt(appsCursor.getColumnIndexOrThrow("isUsingHoldingPage")) == 1) ? true : false ;
			if (showHtml) {
				// The HTML is read before the cursor is closed, because a closed cursor cannot be
				// read.
				String html = appsCursor.getString(appsCursor.getColumnIndexOrThrow("holdingPageHTML"));
				close(appsCursor);

				Intent i = new Intent(mActivity, HolderPageActivity.class);
				i.putExtra("extra_html", html);
				mActivity.startActivity(i);
			} else {
				// Show alert dialog
				new AlertDialog.Builder(mActivity)
						.setMessage(mDataStore.getPrimaryConfig(mActivity, false).
								getWidgets().
								getMultiEventSelector().
								getUnavailableMessage())
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create().show();
			}
		} else {
			// Happy path...
			mSelectedAppId = appsCursor.getLong(appsCursor.getColumnIndexOrThrow("app"));
			// The caller must not use the cursor after this point.
			close(appsCursor);
			if (mDataStore.isMultiEventActive()) {
				AppConfig configSecondaryDB = mDataStore.getSecondaryConfig(mActivity, false);
				// If the secondary instance already holds this event, it is activated directly and
				// no download or confirmation happens.
				if (configSecondaryDB != null && (configSecondaryDB.getNamespace() == mSelectedAppId)) {
					mDataStore.setActiveDataInstance(mActivity, Datastore.DATA_INSTANCE_SECONDARY, false);
					Intent finishHome = new Intent();
					// Broadcast before goHome so existing home screens close and only the fresh
					// one remains.
					finishHome.setAction("com.allerio.android.FINISH_HOME");
					mActivity.sendBroadcast(finishHome);
					AlleRioActivity.goHome(mActivity);
					mActivity.finish();
					return;
				}
			}
			// Show alert dialog
			new AlertDialog.Builder(mActivity)
					.setMessage(mDataStore.getPrimaryConfig(mActivity, false).
							getWidgets().
							getMultiEventSelector().
							getConfirmMessage())
					.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							MixPanel.action("multievent_transform",
									new Param("enabled", "true"),
									new Param("event_namespace", "" + mSelectedAppId));
							// Instance 0 stays active while ApplyEventTask fetches; the task moves
							// to instance 1 only after a successful response.
							mDataStore.setActiveDataInstance(mActivity, Datastore.DATA_INSTANCE_PRIMARY, false);
							new ApplyEventTask().execute();
						}
					})
					.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create().show();
		}
	}

	/**
	 * Attempt to switch the app using the apprefid as the parameter
	 * @param appRefId
	 */
	private void tryToChangeEvent(final long appRefId) {
		// App refs are always looked up in DB 0, whichever instance is active, which is why the
		// warning logs the active instance.
		Cursor appsCursor = mDataStore.getDB(Datastore.DATA_INSTANCE_PRIMARY).getAppRef(appRefId);
		if (appsCursor != null && appsCursor.getCount() >= 1) {
			tryToChangeEvent(appsCursor);
		} else {
			// A null or empty cursor only logs; the user gets no feedback.
			Log.w("MitaTia", "^ MULTI: AppsList onItemClick db cursor is invalid!");
			Log.w("MitaTia", "^ MULTI: getActiveDataInstance(): "+mDataStore.getActiveDataInstance());
		}
		close(appsCursor);
	}

	/**
	 * Check if an app can be switched to currently, returns false if any data services are running
	 * @param context
	 * @return
	 */
	public static boolean isAppSwitchableNow(Context context) {
		// Blocks changing event if any data services are running
		if(ServiceHelper.areAnyDataServicesRunning(context)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 *
	 * Event handler for clicking on items in an activity with a list of apps or app categories.
	 *
	 * @param activity
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	public static void onItemClick(Activity activity, AdapterView<?> l, View v, int position, long id) {
		// Dispatch is by the row view's id; rows that are neither app nor category rows are
		// ignored.
		if(v.getId()== R.id.app_row) {
			if(MultiEventHelper.isAppSwitchableNow(activity)) {
				// The user has selected a different event to view
				MultiEventHelper multiEventHelper = new MultiEventHelper(activity);
				// The adapter row id is used as the app ref id.
				multiEventHelper.tryToChangeEvent(id);
			} else {
				//App database is busy, wait.
				UserNotifications.showDefaultToast(activity, R.string.please_wait, false);
			}
		} else {
			if (v.getId()== R.id.exhibitor_category_row) {
				Bundle b = new Bundle();
				Intent intent = new Intent(activity, AppsCategoryListActivity.class);
				// Category rows must contain a TextView with id android.R.id.text1 holding the
				// category name.
				b.putString("parent_category", ((TextView)v.findViewById(android.R.id.text1)).getText().toString());
				intent.putExtras(b);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 *
	 * When navigating back to the Multi-Event Home Activity, resets the multi-event state.
	 *
	 */
	public static void onMultiEventReturnClick(Activity activity) {
		MultiEventHelper.resetMultiEvent(activity);
	}

	/**
	 *
	 * Opens the multi-event reset activity
	 *
	 * @param a
	 */
	private static void resetMultiEvent(Activity a) {
		final Intent intent = new Intent(a, AppsMultiEventResetActivity.class);

		Analytics.notifyWidgetOpen(a, "multieventselector");

		// No extras are passed, unlike startAppInitService, which supplies a version and reset
		// mode.
		a.startActivity(intent);
	}

	/**
	 * Updates the config with the latest remote config for the selected app.
	 */
	private class UpdateConfigTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			Log.i("MitaTia", "^ Getting cofig for namespace "+mSelectedAppId+"...");
			// Writes config for mSelectedAppId into whichever instance is active; ApplyEventTask
			// activates instance 1 before starting this.
			return AppConfig.updateRemoteConfig(mActivity, mDataStore.getActiveDataInstance(), mSelectedAppId, null);
		}
	}

	/**
	 * {@link AsyncTask} for retrieving appsref and appcategories from the server.
	 *
	 */
	public class GetAppRefsTask extends AsyncTask<Void, Integer, Boolean> {
		private final NetworkDownloader net;

		public GetAppRefsTask() {
			// The primary namespace is read once, when the task is constructed on the calling
			// thread.
			net = new NetworkDownloader(mActivity, mDataStore.getPrimaryConfig(mActivity, false).getNamespace());
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Log.i("MitaTia", "starting GetAppRefsTask...");
			boolean allSuccesfull=false;
			SQLiteDatabase egdb = mDataStore.getDB(Datastore.DATA_INSTANCE_PRIMARY).getWritableDatabase();
			// The deletes and both downloads share one transaction, so unless both downloads
			// succeed the old lists are kept.
			egdb.beginTransaction();
			try {
				{
					AppRef apps = new AppRef();
					apps.doSQLiteDeleteAll(egdb);
					AppRefCategory cats = new AppRefCategory();
					cats.doSQLiteDeleteAll(egdb);
				}

				final boolean apprefResponse = net.downloadLiveData("apprefs", null, null, false, null, egdb).isSuccesfull();
				final boolean appcategoryrefResponse = net.downloadLiveData("apprefcategories", null, null, false, null, egdb).isSuccesfull();

				if (apprefResponse && appcategoryrefResponse) {
					egdb.setTransactionSuccessful();

				} else {
					Log.w("MitaTia", "^ MULTI: GetAppRefsTask() Transaction not succesful: "+apprefResponse);
					Log.w("MitaTia", "^ MULTI: GetAppRefsTask() Transaction not succesful: "+appcategoryrefResponse);
				}

			} finally {
				// In finally so an exception still ends, and rolls back, the transaction.
				egdb.endTransaction();
			}
			allSuccesfull=true;
			return allSuccesfull;
		}
    }

	/**
	 * An {@link AsyncTask} that downloads details about the selected app id, then updates its configuration.
	 */
	class ApplyEventTask extends AsyncTask<Void, Integer, NetworkResultJsonContent> {

		@Override
		protected NetworkResultJsonContent doInBackground(Void... arg0) {
			NetworkDownloader net = new NetworkDownloader(mActivity, "Basic YW5vbnltb3VzOmd1ZXN0", mSelectedAppId);
			Log.i("MitaTia", "^ starting GetAppLiveVersionTask...");
			return net.getEntity("apps", mSelectedAppId);
		}

		@Override
		protected void onPostExecute(NetworkResultJsonContent result) {
			// On failure the active instance remains 0, as set before this task ran.
			if (result.isSuccesfull()) {
				String v = null;
				// If liveVersion is absent, v stays null.
				JSONObject liveVersion = result.getJsonObject().optJSONObject("liveVersion");
				if (liveVersion != null) {
					v = UIUtils.optString(liveVersion, "name");
				} 
				boolean isInDemoMode = !LoginManager.canRecieveUpdates(mActivity);
				// When the app cannot receive updates, a null version is passed to the reset
				// activity.
				final String versionName = isInDemoMode ? null : v;
				// Change the local DB to secondary DB.
				mDataStore.setActiveDataInstance(mActivity, Datastore.DATA_INSTANCE_SECONDARY, false);

				new UpdateConfigTask() {
					protected void onPostExecute(Boolean result) {
						// On failure, switching back to instance 0 keeps the user on the original
						// event.
						if (result) { //Set as current and carry on, else stay on the original APP.
							// Reset the local data
							LoginManager.resetLocalData(mActivity);
							mDataStore.getConfig(mActivity, true);
							startAppInitService(versionName);
						} else {
							// set the active data instance back to the original db
							mDataStore.setActiveDataInstance(mActivity, Datastore.DATA_INSTANCE_PRIMARY, false);
						}
					}
				}.execute();

			} else {
				UserNotifications.showNoNetworkToast(mActivity);
			}
		}
	}
}
