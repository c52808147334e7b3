package com.allerio.android.services.ffq;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.services.ffq.container.FfQueueItem;
import com.allerio.android.utils.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FireAndForgetQueueNetwork {

	private static final String TAG = "MitaTia";

	private final FfQueueItem mItem;
	private final Context mContext;
	
	
	public FireAndForgetQueueNetwork(Context context, FfQueueItem item){
		mItem=item;
		mContext=context;
	}
	
	
	
	/** Interrogates the OS and attempts to establish if we currently have a network connection.
	 * @param c Application Context.
	 * @return True if connected and ready, False otherwise.
	 */
	public static boolean isConnected(Context c){
		// Reports only that some network is connected, not that the server is reachable. Any error
		// counts as not connected.
		boolean res=false;
		try {
			ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    	if(activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED){ //If there is -> ok - But we dont know if its the server we need...
		    		res=true;
		    	} else {
		    		Log.d(TAG, "^ FFQNET: isConnected() = false");
		    	}
		    } else {
		    	Log.e(TAG, "^ FFQNET: isConnected() = false - cm is null!");
		    }
		} catch (Exception e) {
			Log.e(TAG, "^ FFQNET: isConnected() = false - error!", e);
		}
		return res;
	}
	
	
	
	
	
	public boolean send(){
		boolean res=false;
		
		// POST is the only method sent. Any other method returns false, which callers treat as a
		// failed attempt.
		if("POST".equals(mItem.getRequestMethod())){
			res=methodPost();
		}
		
		return res;
	}
	
	
	
	
	private boolean methodPost(){
		boolean res=false;
		
		// Only exactly 200 counts as delivered. 201 or 204 return false.
		final int OKAY=200;
		HttpClient httpclient = null;
			
			try {
				String targetUrl;
				
				// Relative paths get the REST server prepended. The check ignores case, so https
				// URLs are used unchanged.
				if(!mItem.getRequestTargetUrl().toLowerCase().startsWith("http")){
					targetUrl = NetworkDownloader.getRestServer(mContext, "FFQ") + mItem.getRequestTargetUrl();
				} else {
					//It looks like the request contains a HTTP(S) prefix so use as is. 
					targetUrl = mItem.getRequestTargetUrl();
				}
				Log.d(TAG, "^ FFQNET: POST URL : " + targetUrl);
				
				httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(targetUrl);
			    
			    //Headers
			    addRequestHeaders(httppost);
			
			    //Body
			    httppost.setEntity( new StringEntity(mItem.getRequestBody(), "UTF-8") );

				//! Execute the request!
				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				
				if (statusLine != null) {
	
			    	int responseCode = statusLine.getStatusCode();
			    	if(responseCode == OKAY){
			    		res=true;
			    	} else {
			    		Log.w(TAG, "^ FFQNET: RESULT: " + responseCode);
			    	}
			    }
			} catch (Exception e) {
				Log.e(TAG, "^ FFQNET: methodPost(): " + e);
				e.printStackTrace();
		    } finally {
		    	if(httpclient != null) {
		    		httpclient.getConnectionManager().shutdown();
		    	}
		    }
			
		return res;
	}
	
	private void addRequestHeaders(HttpRequest req){
		if(req!=null){
			final String lineSeparator=":"; //line separator
			final String fieldSeparator="\n"; //name/value separator
			
			String headers = mItem.getRequestHeaders();
			
			// Matches the layout from getHeaders. Each header is name\nvalue, ended by ':'.
			// Splitting on ':' yields the headers, then '\n' splits name from value. A value
			// containing ':' or '\n' does not split into exactly two parts and is dropped.
			if(headers!=null && headers.length()>0 && headers.contains(fieldSeparator) && headers.contains(lineSeparator)){
				String[] headerArray = headers.split(lineSeparator);
				for(String line:headerArray){
					if(line!=null && line.trim().length()>0){
						String[] lineArray = line.split(fieldSeparator);
						if(lineArray.length==2){
							req.addHeader(lineArray[0], lineArray[1]);
						}
					}
				}
			}
		} else {
			Log.e(TAG, "^ FFQNET: addRequestHeaders() INVALID REQUEST");
		}
	}
	
	
	
	
	/** Creates request headers for the current application environment.
	 * @param context context used to retrieve details of the current application environment.
	 * @param namespace namespace id to authenticate against.
	 * @return Request headers as a String of name, value pairs delimited with a : colon and a "\n" newline, otherwise returns null. 
	 */
	public static synchronized String getHeaders(Context context, long namespace){
		String res = null;
		//Do Network headers
		String guid = NetworkDownloader.getGmUuid(context);
		// Without a UUID this returns null, and addRequestHeaders then adds no headers.
		if(guid!=null && guid.length()>=1){ //Ensure we have a valid AND NOT NULL gmUUID
			
			StringBuffer buffer = new StringBuffer();

			buffer.append(formatHeader("Authorization",     NetworkDownloader.getAuth(context))); //retrieve Authorization string from the NetworkDownloader
			
			buffer.append(formatHeader("EGNamespace",		String.valueOf(namespace)));
			buffer.append(formatHeader("Accept-Encoding",	"gzip"));
			buffer.append(formatHeader("X-GM-Platform",		"android"));
			buffer.append(formatHeader("X-GM-User-Agent",	NetworkDownloader.getGmUserAgent(context)));
			buffer.append(formatHeader("X-GM-UUID",			guid));
						

			// trim strips only whitespace. The result still ends with ':', which the split in
			// addRequestHeaders ignores.
			res = buffer.toString().trim();
			

		} else {
			Log.w(TAG, "^ FFQNET: Invalid setup. Aborting header compilation");
		}
		return res;
	}
	private static synchronized String formatHeader(String name, String value){
		final String fieldSeparator="\n";
		final String lineSeparator=":";
		// Example: ("X-GM-Platform", "android") gives X-GM-Platform\nandroid:. value must be
		// non-null.
		return name + fieldSeparator + value.trim() + lineSeparator;
	}
}
