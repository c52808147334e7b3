/*
 * Picks the REST server base URL the app talks to and keeps that choice for up to an hour. For the
 * selected server set, populateServerList loads a primary and a secondary URL from string
 * resources. doCheck then probes each one by fetching the ping page and comparing the trimmed body
 * with the agreed text. selectServer, reached through getServer, runs that check on first use,
 * after reset, or once the choice has lapsed, caches the winner in mCurrentServer, marks the
 * manager ready and broadcasts locally when a probe ran. useServerSet stores a new set id and
 * resets, so the next getServer probes that set.
 */
package com.allerio.android.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.R;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.SharedPreferencesCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MyReachabilityManager {

    // Hook to determine which set of servers are to be targetted
    public static final int SERVER_SET_PRODUCTION = 0;
    public static final int SERVER_SET_TEST = 1;
    public static final int SERVER_SET_SYSTEST = 2;
    public static final int SERVER_SET_CLIENTTEST = 3;
    public static final int SERVER_SET_DEMO = 4;
    public static final int SERVER_SET_LOCAL = 5;
    /**
     * Holds all six set ids in their numeric order; getServerName and populateServerList switch on
     * these same values.
     */
    public static final int[] SERVER_LIST_ORDER = {SERVER_SET_PRODUCTION, SERVER_SET_TEST, SERVER_SET_SYSTEST, SERVER_SET_CLIENTTEST, SERVER_SET_DEMO, SERVER_SET_LOCAL};

    // HTTP Timeout
    public static final int HTTP_TIMEOUT = 5000;

    // Server validity
    public static final int MAX_SERVER_VALIDITY_IN_MINUTES = 60;

    // Ping pages
    public static final String PRE_AGGREED_CONTENT_PAGE = "/login/ping.jsp";
    /**
     * tryServer accepts a server only when the whole body equals this text after getPageContent
     * trims it, so "helloworld\n" passes but any extra content fails.
     */
    public static final String PRE_AGGREED_CONTENT = "helloworld";

    // Locking objects
    private static volatile MyReachabilityManager mInstance = null;
    /**
     * Guards creation of the single instance and the write of mLastCheck in doCheck.
     */
    private static final Object mLockObject = new Object();

    // Server names
    private volatile String mCurrentServer = "";
    /**
     * Refilled by populateServerList on every probe; for every set except production both fields
     * get the same resource, so a failed first probe is simply repeated against the same URL.
     */
    private volatile String mServer1 = "";
    private volatile String mServer2 = "";
    
    // Settings
    private volatile AtomicInteger mSelectedServerSet = new AtomicInteger(SERVER_SET_PRODUCTION);

    // Whether a server has been selected
    private volatile AtomicBoolean mIsReady = new AtomicBoolean(false);

    // Timing
    private volatile Calendar mLastCheck;

    /**
     * reset leaves a new instance with no current server, no last check and not ready, so the
     * first getServer always probes.
     */
    protected MyReachabilityManager() {
        Log.i("MitaTia", "^ REACH: new Reachability Manager");
        reset();
    }

    /**
     * Returns the single shared instance, creating it on first use.
     */
    public static MyReachabilityManager getInstance() {
        // Double-checked locking: the volatile mInstance makes the fully built object visible to
        // threads that skip the synchronized block.
        if (mInstance == null) {
            synchronized (mLockObject) {
                if (mInstance == null) {
                    mInstance = new MyReachabilityManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * mLastCheck is stamped before probing, so validity counts from the start of the check. If
     * both probes fail, the result falls back to mServer1 anyway, and selectServer then caches it
     * for the full hour. For an unknown set id, populateServerList leaves the old values, which
     * start as "", and selectServer then substitutes the production resource.
     */
    private String doCheck(Context context) {
        synchronized (mLockObject) {
            mLastCheck = Calendar.getInstance();
        }

        populateServerList(context);

        String tmpServer = mServer1;

        // Server 1
        if (tryServer(mServer1, PRE_AGGREED_CONTENT_PAGE)) {
            tmpServer = mServer1;
        } else if (tryServer(mServer2, PRE_AGGREED_CONTENT_PAGE)) {
            tmpServer = mServer2;
        } else {
            // Fallback
            tmpServer = mServer1;
        }
        
        return tmpServer;
    }

    /**
     * Returns the start time of the last probe, or null before the first probe and after reset.
     */
    public Calendar getLastCheck() {
        return mLastCheck;
    }

    /**
     * Uses 5000 ms connect and read timeouts, so one probe can block for several seconds. Lines
     * are joined with "\n" and the result is trimmed. Any failure is rethrown as a
     * RuntimeException, which tryServer catches and turns into false. The reader and the
     * connection are released in finally on both paths.
     */
    private String getPageContent(String targetURL) {
        StringBuffer returnSb = new StringBuffer();
        HttpURLConnection httpURLConnection = null;
        InputStreamReader isr = null;

        try {
            URL url = new URL(targetURL);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(HTTP_TIMEOUT);
            httpURLConnection.setReadTimeout(HTTP_TIMEOUT);
            httpURLConnection.connect();
            isr = new InputStreamReader((InputStream) httpURLConnection.getContent());
            BufferedReader buff = new BufferedReader(isr);
            String line;

            while ((line = buff.readLine()) != null) {
                returnSb.append(line).append("\n");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return returnSb.toString().trim();
    }

    public int getSelectedServerSet() {
        return mSelectedServerSet.get();
    }

    /**
     * May run the network probes of selectServer, so the call can block until they finish or time
     * out.
     */
    public String getServer(Context context, String from) {
        return selectServer(context);
    }

    /**
     * Maps a set id to a display label; any other value gives "UNKNOWN".
     */
    public String getServerName(int serverId) {
        String serverName;

        switch (serverId) {
            case SERVER_SET_PRODUCTION:
                serverName = "Production Server";
                break;
            case SERVER_SET_TEST:
                serverName = "Test Server";
                break;
            case SERVER_SET_SYSTEST:
                serverName = "System Test Server";
                break;
            case SERVER_SET_CLIENTTEST:
                serverName = "Client Test Server";
                break;
            case SERVER_SET_DEMO:
                serverName = "Demo Server";
                break;
            case SERVER_SET_LOCAL:
                serverName = "Local Test Server";
                break;
            default:
                serverName = "UNKNOWN";
                break;
        }

        return serverName;
    }
    
    /**
     * Treats a null mLastCheck as lapsed. selectServer only calls this after checking it. Minutes are
     * truncated: 59 min 59 s gives 59, which has not lapsed, while 60 min has.
     */
    private boolean hasServerValidityLapsed() {
        boolean hasLapsed;

        Calendar now = Calendar.getInstance();

        // Reads the volatile field once, so a concurrent reset cannot null it between the null
        // test and its use.
        Calendar lastCheck = mLastCheck;
        if (lastCheck == null) {
            return true;
        }

        long milisThen = lastCheck.getTimeInMillis();
        long milisNow = now.getTimeInMillis();
        long diffInMins = (milisNow - milisThen) / 60000;

        if (diffInMins >= MAX_SERVER_VALIDITY_IN_MINUTES) {
            hasLapsed = true;
        } else {
            hasLapsed = false;
        }

        return hasLapsed;
    }

    /**
     * Only the production set has a distinct secondary URL. The default branch leaves mServer1 and
     * mServer2 unchanged.
     */
    private void populateServerList(Context context) {
        switch(mSelectedServerSet.get()) {
            case SERVER_SET_PRODUCTION:
                mServer1 = context.getString(R.string.rest_server);
                mServer2 = context.getString(R.string.rest_server_secondary);
                break;

            case SERVER_SET_TEST:
                mServer1 = context.getString(R.string.rest_server_url_test_2);
                mServer2 = context.getString(R.string.rest_server_url_test_2);
                break;

            case SERVER_SET_SYSTEST:
                mServer1 = context.getString(R.string.rest_server_url_systest);
                mServer2 = context.getString(R.string.rest_server_url_systest);
                break;

            case SERVER_SET_CLIENTTEST:
                mServer1 = context.getString(R.string.rest_server_url_clienttest);
                mServer2 = context.getString(R.string.rest_server_url_clienttest);
                break;

            case SERVER_SET_DEMO:
                mServer1 = context.getString(R.string.rest_server_url_demo);
                mServer2 = context.getString(R.string.rest_server_url_demo);
                break;

            case SERVER_SET_LOCAL:
                mServer1 = context.getString(R.string.rest_server_url_local);
                mServer2 = context.getString(R.string.rest_server_url_local);
                break;

            default:
                break;
        }
    }

    /**
     * Clearing mLastCheck and mCurrentServer forces the next selectServer to probe; the selected
     * set and the mServer1 and mServer2 values are kept.
     */
    public void reset() {
        mIsReady =  new AtomicBoolean(false);
        mLastCheck = null;
        mCurrentServer = "";
    }

    /**
     * Returns false without network access when not ready or when no server is cached. Otherwise
     * it pings the cached server afresh, without changing the selection or mLastCheck.
     */
    public boolean tryCurrentServer() {
    	boolean result = false;
    	
    	if (!mIsReady.get()) {
            Log.e("MitaTia", "^ REACH: Network layer not ready!");
        } else if (mCurrentServer != null && mCurrentServer.length() >= 1) {
        	result = tryServer(mCurrentServer, PRE_AGGREED_CONTENT_PAGE);
        }
    	
    	return result;
    }
    
    /**
     * Trace: the first call probes; a call 30 minutes later returns the cached URL; a call 61
     * minutes later probes again. The broadcast goes out after every probe, even when the chosen
     * server is unchanged.
     */
    private String selectServer(Context context) {
        String server;
        boolean didWeCheck = false;

        if (mLastCheck == null || mCurrentServer.length() <= 0) {
            Log.i("MitaTia", "^ REACH: First run.");
            server = doCheck(context);
            didWeCheck = true;
        } else if (hasServerValidityLapsed()) {
            Log.i("MitaTia", "^ REACH: Server validity has expired (" + MAX_SERVER_VALIDITY_IN_MINUTES + ").");
            server = doCheck(context);
            didWeCheck = true;
        } else {
            server = mCurrentServer;
        }

        // An empty result, for example from an unknown set id, is replaced by the production
        // primary resource.
        if (server == null || server.length() < 1) {
            server = context.getString(R.string.rest_server);
        }

        mCurrentServer = server;
        // This is the only place readiness is set, so isReady and tryCurrentServer report not
        // ready until getServer has run once.
        mIsReady = new AtomicBoolean(true);

        if (didWeCheck) {
            Log.i("MitaTia", "^ REACH: Notifying App of Server Update");
            Intent broadcast = new Intent("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
        
        return server;
    }

    /**
     * The ping page path is appended directly to server, so server strings must be base URLs.
     * Timeouts, bad URLs and I/O errors are logged and give false, never an exception.
     */
    private boolean tryServer(String server, String page) {
        String res;

        try {
            res = getPageContent(server + PRE_AGGREED_CONTENT_PAGE);

            if (PRE_AGGREED_CONTENT.equals(res)) {
                Log.d("MitaTia", "^ REACH: " + server + " response ok!");
                return true;
            } else {
                Log.w("MitaTia", "^ REACH: " + server + " response invalid");
            }
        } catch (Exception ex) {
            Log.e("MitaTia", "^ REACH: Error when trying server: " + server + " - " + ex, ex);
        }

        return false;
    }

    /**
     * Writes the id under "seleceted_server_set" through SharedPreferencesCompat.apply, switches
     * the in-memory set, then resets. The log line reads the value back from the same prefs.
     */
    public void useServerSet(Context context, int serverSet) {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor= prefs.edit();
        editor.putInt("seleceted_server_set", serverSet);
        SharedPreferencesCompat.apply(editor);
        
        mSelectedServerSet = new AtomicInteger(serverSet);
        Log.i("MitaTia", "^ REACH: Using Server Set: " + prefs.getInt("seleceted_server_set", -1));

        // Do a reset to get new server
        reset();
    }

    public boolean isReady() {
        return mIsReady.get();
    }

}
