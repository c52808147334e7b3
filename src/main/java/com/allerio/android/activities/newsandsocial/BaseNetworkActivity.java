package com.allerio.android.activities.newsandsocial;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.social.NetworkResult;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base class for non blocking network widgets
 *
 */
public abstract class BaseNetworkActivity extends AlleRioActivity {

	protected static final String TAG = "PSX";
	protected String url;
	
	//Flags for loading from the cache or the network
	public static final String FLAG_PREFER_CACHE = "1";
	public static final String FLAG_PREFER_NETWORK = "2";
	public static final String FLAG_DEFAULT = "0";
	
	protected String flag = FLAG_DEFAULT;
	protected SharedPreferences prefs;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	@Override
	public void onStop() {
		// A cancelled AsyncTask does not reach onPostExecute, so updateDisplay is not called for a
		// fetch that finishes after the activity has stopped.
		cancelTasks();
		hideIndicator();
		super.onStop();
	}
	    
    public void showIndicator() {
    	getActionbar().displayRightIndicator(true);
    }
    
    public void hideIndicator() {	
    	getActionbar().displayRightIndicator(false);
    }
     
    @Override
    public void onHomeClick(View v) {
    	goHome(this);
    }
    
    /**
     * Set the url for the asynctask to fetch
     * @param url
     */
    protected void setUrl(String url) {
    	this.url = url;
    }
    
    /**
     * Executes the fetch
     * @param flag - FLAG_PREFER_NETWORK, FLAG_PREFER_CACHE, FLAG_DEFAULT
     */
    protected void doFetch(String flag) {
    	// Kept in a field so subclasses can read the mode of the last fetch.
    	this.flag = flag;
		showIndicator();
		// An AsyncTask can run only once, so each fetch gets a new one. Only the latest is held in
		// task, so cancelTasks cancels only that one.
		task = new FetchFeedTask();
		task.execute(new String[] {url, flag});
	}
	   
	protected void cancelTasks() {
		hideIndicator();
		if (task != null) {
			task.cancel(true);
		}
	}
    
    private FetchFeedTask task;
    private class FetchFeedTask extends AsyncTask<String, Integer, NetworkResult>  {		

		@Override
		protected NetworkResult doInBackground(String... urls) {
			NetworkResult networkResult;
			try {
				// urls[0] is the url and urls[1] the flag, in the order doFetch builds the array.
				// A malformed url is passed on as null instead of failing the fetch.
				networkResult = doInBackgroundThread(new URL(urls[0]), urls[1]);
			} catch (MalformedURLException e) {
				networkResult = doInBackgroundThread(null, urls[1]);
			} catch (Exception e) {
				e.printStackTrace();
				// Other failures become an unsuccessful NetworkResult instead of ending the task
				// with an exception.
				networkResult = new NetworkResult(false);
			}
			return networkResult;
		}
		
		@Override
		protected void onPostExecute( NetworkResult result ) {

			// Runs on the UI thread, so the indicator and display can be touched here.
			hideIndicator();
			updateDisplay( result );
		}
	 }
	
    /**
     * doInBackground - doInBackgroundThread is to be overriden by the calling activity.
     * It receives the url to fetch (null if it is malformed) and the flags.
     * @param url
     * @param flags
     */
    protected abstract NetworkResult doInBackgroundThread(URL url, String flags);
    
    // onPostExecute - override this to updateDisplay after fetch. This should check
    // for errors in the networkresult, and also whether the activity and display still exists
    protected abstract void updateDisplay(NetworkResult result);

}
