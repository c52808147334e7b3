/*
 * Shows a progress screen while DataSyncService runs, and leaves once that sync has started and
 * then stopped. On first creation it asks for the service to start with the action, version and
 * multi-event flag from the intent, and a background thread polls until the service reports
 * running, then sets serviceStarted. While resumed, a receiver applies progress broadcasts to the
 * bar and description. onResume finishes the screen when the service has started and is no longer
 * running. serviceStarted, inForeground and the progress state are saved in the bundle, so a
 * recreated screen does not request the service again once the start has been seen.
 */
package com.allerio.android.activities.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.multievent.MultiEventTransformErrorActivity;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.services.ServiceHelper;
import com.allerio.android.utils.ImageLoader;

public class DataUpdateWaitActivity extends AlleRioActivity {
	
	/**
	 * Sync action from the intent, defaulting to DataSyncService.ACTION_INIT when the extra is
	 * absent.
	 */
	private int action;
	private boolean inForeground = true;
	/**
	 * Set from the polling thread and from the saved bundle; it gates both the service start in
	 * onCreate and the auto-finish in onResume.
	 */
	private boolean serviceStarted = false;
    private IntentFilter filter;
    private TextView mTvDescription;
    private ProgressBar mProgressBar;
    private Button mCancelButton;
    private TextView mTvMessage;
    private ImageView mIvSplash;
    private String newVersion;
	private boolean isMultiEventSelect = false;
	private ImageLoader mImageLoader;

	private static final String ICICLE_PROGRESS_CURRENT = "icicle_progress_current";
	private static final String ICICLE_PROGRESS_MAX = "icicle_progress_max";
	private static final String ICICLE_PROGRESS_DESC = "icicle_progress_description";
	private static final String ICICLE_IS_IN_FOREGROUND = "icicle_service_inforeground";
	private static final String ICICLE_SERVICE_STARTED = "icicle_service_started";
    
    /**
     * Registered only between onResume and onPause, so broadcasts sent while the screen is paused
     * are not applied.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int mode = intent.getIntExtra("com.allerio.android.SYNC_MESSAGE_TYPE", 0);
		
			// type 1 carries only a description, otherwise progress values as well
			if(mode == 1) {
				String desc = intent.getStringExtra("com.allerio.android.SYNC_DESCRIPTION");
				mTvDescription.setText(desc);
			} else {
				// The maximum defaults to 10 here but to 100 when restored from the bundle.
				int max = intent.getIntExtra("com.allerio.android.SYNC_MAX", 10);
				int progress = intent.getIntExtra("com.allerio.android.SYNC_PROGRESS", 0);
				String desc = intent.getStringExtra("com.allerio.android.SYNC_DESCRIPTION");
	
				mProgressBar.setMax(max);
				mProgressBar.setProgress(progress);
				mTvDescription.setText(desc);
			}
		}
	};
	
	 // waits in the background until the sync service reports running, then flags it as started
    private void waitForSyncServiceStart() {
    	// The loop polls without pausing until isRunning returns true, and only then sets the
    	// flag.
    	new Thread(new Runnable(){
			@Override
			public void run() {
				while(!DataSyncService.isRunning());
				serviceStarted = true;
			}}).start();
	}
    
    
   /**
    * True between onResume and onPause, and restored from the saved bundle.
    */
   public boolean isInForeground() {
		return inForeground;
	}
   
    @Override
    protected void onCreate( final Bundle icicle ) {
    	super.onCreate( icicle );
		setContentView(R.layout.activity_data_update_progress);

        mTvDescription = (TextView) findViewById(R.id.description);
        mProgressBar = (ProgressBar) findViewById(R.id.sync_progress);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mTvMessage = (TextView) findViewById(R.id.message);
        mIvSplash = (ImageView) findViewById(R.id.bg_image);
   		mImageLoader = new ImageLoader(this, "");

        filter = new IntentFilter();
        filter.addAction("com.allerio.android.BROADCAST_SYNC_PROGRESS");

		// Restores the last displayed progress so a rotation does not reset the bar while the
		// service keeps running.
		if(icicle != null) {
			serviceStarted = icicle.getBoolean(ICICLE_SERVICE_STARTED, false);
			inForeground = icicle.getBoolean(ICICLE_IS_IN_FOREGROUND, true);
			mProgressBar.setMax(icicle.getInt(ICICLE_PROGRESS_MAX, 100));
			mProgressBar.setProgress(icicle.getInt(ICICLE_PROGRESS_CURRENT, 0));
			String desc = icicle.getString(ICICLE_PROGRESS_DESC);
			if(desc != null) {
				mTvDescription.setText(desc);
			} else {
				mTvDescription.setText("");
			}
		}

		// check artwork
        if(getResources().getBoolean(R.bool.proofer_available)) {
    		final float scale =  getResources().getDisplayMetrics().density;
    		// The density and long-screen flag are passed to getLoadingScreen to pick the loading
    		// artwork.
    		boolean lng = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == 
    		         Configuration.SCREENLAYOUT_LONG_YES; 
    		String url = getDataStore(this).getPrimaryConfig(this, false).getArtwork().getLoadingScreen(scale, lng);
    		mIvSplash.setTag(url);
    		mImageLoader.displayImage(url, mIvSplash);
    	} else {
    		mIvSplash.setBackgroundResource(R.drawable.custom_splash);
    	}

		Bundle b = getIntent().getExtras();
		// With no extras, nothing is started and the screen only shows restored or broadcast
		// progress.
		if(b != null) {
			action = b.getInt("com.allerio.android.EXTRA_ACTION", DataSyncService.ACTION_INIT);
			newVersion = b.getString("com.allerio.android.EXTRA_VERSION");
		    isMultiEventSelect = b.getBoolean("com.allerio.android.IS_MULTI_EVENT_SELECT",false); 
			
			// The cancel button stays visible only for a multi-event switch; a plain sync hides
			// it.
			if(isMultiEventSelect) { 
			    mTvMessage.setText(R.string.notify_multievent_switch_msg);
			} else {
	            mCancelButton.setVisibility(View.GONE);
	            mTvMessage.setText(R.string.notify_sync_msg);
			}
			
			// Skipped after recreation once the start has been seen, so the service is not
			// requested twice.
			if(!serviceStarted) {
				serviceIntent(this, action, newVersion, isMultiEventSelect);
				waitForSyncServiceStart();
			}
		}
    }
    
    @Override
    protected void onDestroy() {
		mImageLoader.stopThread();
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	unregisterReceiver(receiver);
    	inForeground = false;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	registerReceiver(receiver, filter);
    	inForeground = true;
    	
    	// Covers a sync that finished while the screen was in the background, whose end this
    	// screen did not see.
    	if(serviceStarted && !DataSyncService.isRunning()) {
			finish();
		}	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	outState.putBoolean(ICICLE_SERVICE_STARTED, serviceStarted);
    	outState.putBoolean(ICICLE_IS_IN_FOREGROUND, inForeground);
    	
    	if(mProgressBar != null) {
	    	outState.putInt(ICICLE_PROGRESS_CURRENT, mProgressBar.getProgress());
	    	outState.putInt(ICICLE_PROGRESS_MAX, mProgressBar.getMax());
	    	outState.putString(ICICLE_PROGRESS_DESC, mTvDescription.getText().toString());
    	}
    }
    
    //------------------------------------ CLICK EVENTS ---------------------------------------
    
    public void onCancelClick(View v) {
    	// Disabling the button means repeated taps do not send repeated cancel requests.
    	v.setEnabled(false);
    	ServiceHelper.cancelDataSyncService(this);
    }
    
	@Override
	protected void doSecureCheck() {}

	@Override
    public String getCurrentWidget() {
	    return null;
	}

	/**
	 * Back does nothing while the service runs, and super is never called, so leaving only happens
	 * through finish.
	 */
	@Override
	public void onBackPressed() {
		if(!DataSyncService.isRunning()) {
			finish();
		}
	}

	/**
	 * Despite its name, this opens MultiEventTransformErrorActivity with a fixed connection
	 * message, marked as not reportable, rather than showing a dialog.
	 */
	public void displaySimpleErrorDialog() {
		
		Intent i = new Intent(this,MultiEventTransformErrorActivity.class);
		Bundle e = new Bundle();
		e.putString("message_extra", "We don't seem to be able to download the information with your current data connection. " +
				"Please check your connection and try again.");
		e.putBoolean("reportable_extra", false);
		i.putExtras(e);
		startActivityCarefully(this,i);	
		
	}
}
