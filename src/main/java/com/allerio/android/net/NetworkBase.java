/*
 * Base for REST network classes. The constructors capture the context, an Authorization value
 * (visitor auth or the anonymous fallback) and a namespace, by default read from the datastore
 * config. They also derive a page-size limit from the device memory class, build the user agent
 * and create a non-caching IgnitedHttp client. Subclasses call addRequestHeaders for each request
 * and use getNextRangeStart and getRangeMax to page through responses carrying the x-jrs-range
 * header. Static helpers report connectivity, resolve the REST server through
 * MyReachabilityManager, build a device telemetry string and clear the deltas download directory
 * under the app data dir.
 */
package com.allerio.android.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.allerio.android.R;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.MultiEvent;
import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.File;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public abstract class NetworkBase  {

    protected static final String TEMP_DELTA_DIRECTORY = "deltas/";
    public static final String HEADER_XJRS_RANGE = "x-jrs-range";

    /**
     * MED equals HIGH, so memory classes 33 to 48 get the same 200 as larger ones.
     */
    public static final int REST_OFFSET_HIGH = 200;
    public static final int REST_OFFSET_MED = REST_OFFSET_HIGH;
    public static final int REST_OFFSET_LOW = 100;
    public static final int REST_OFFSET_VERY_LOW = 50;

    protected final int mMemClass;
    protected final int mDeviceAppropriateOffset;
    protected final Context mContext;
    protected final String mAuthString;
    protected final long mNamespace;
    protected final IgnitedHttp mIgnitedHttp;
    protected final Datastore mDatastore;
    /**
     * Built once in the constructor; getUserAgent returns this cached value afterwards.
     */
    private final String mUserAgent;

    public NetworkBase(Context context) {
        // Every shorter constructor chains to the four-argument one, filling in getAuth and/or the
        // datastore config namespace.
        this(context, getAuth(context), DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
    }

    public NetworkBase(Context context, long namespace) {
        this(context, getAuth(context), namespace);
    }

    public NetworkBase(Context context, String authorization) {
        this(context, authorization, DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
    }

    @SuppressWarnings("deprecation")
    public NetworkBase(Context context, String authorization, long namespace) {
        this.mContext = context;
        this.mAuthString = authorization;
        this.mNamespace = namespace;
        this.mDatastore = DataStoreSingleton.getInstance(context);

        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mMemClass = actvityManager.getMemoryClass();
        mDeviceAppropriateOffset = getAppropriateOffsetLimit(mMemClass);

        // Get Ready for User Agent
        mUserAgent = getUserAgent();

        // Init Http
        this.mIgnitedHttp = getHttpClient(context, false);
    }

    /**
     * The -1 tells the overload below to use mNamespace.
     */
    protected void addRequestHeaders(IgnitedHttpRequest req, String dataVersion) {
        addRequestHeaders(req, dataVersion, -1);
    }

    /**
     * Adds nothing when unwrap returns null. EGNamespace is the namespace plus "#" and the data
     * version when one is given: namespace 12 with "4" gives "12#4", with null gives "12".
     * X-GM-UUID comes from the "user_session_uid" preference and is "" if that was never stored.
     */
    protected void addRequestHeaders(IgnitedHttpRequest req, String dataVersion, long namespace) {
        if (req.unwrap() != null) {
            req.unwrap().addHeader("Authorization", this.mAuthString);
            long effectiveNamespace = (namespace == -1) ? this.mNamespace : namespace;

            req.unwrap().addHeader("User-Agent", getUserAgent());

            req.unwrap().addHeader("EGNamespace", effectiveNamespace + ((dataVersion != null) ? "#" + dataVersion : ""));
            req.unwrap().addHeader("Accept-Encoding", "gzip");
            req.unwrap().addHeader("X-GM-Platform", "android");
            req.unwrap().addHeader("X-GM-User-Agent", getGmUserAgent(this.mContext));

            String gmUuid = getGmUuid(this.mContext);
            req.unwrap().addHeader("X-GM-UUID", gmUuid);
        }
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next returns the whole stream as
     * one token. An empty stream throws NoSuchElementException, which yields "".
     */
    protected String convertStreamToString(InputStream is) {
        String s = "";

        try {
            s = new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            // Do nothing...
        }

        return s;
    }

    /**
     * The memory class is in megabytes. For example, 24 gives 50, 32 gives 100, 48 gives 200 and
     * 64 gives 200.
     */
    private int getAppropriateOffsetLimit(int memClass) {
        int res;
        if (memClass <= 24) {
            res = REST_OFFSET_VERY_LOW;
        } else if (memClass <= 32) {
            res = REST_OFFSET_LOW;
        } else if (memClass <= 48) {
            res = REST_OFFSET_MED;
        } else {
            res = REST_OFFSET_HIGH;
        }

        Log.i("MitaTia", "^ NET: getAppropriateOffsetLimit(): " + res);

        return res;
    }

    public long getNamespace() {
        return this.mNamespace;
    }

    /**
     * The result looks like "app_name library_build rv:version (Android; Android OS release; API
     * n; manufacturer model; locale)". The version stays "-1" if the package lookup fails.
     */
    protected String getUserAgent() {
        String userAgent;

        if (this.mUserAgent != null) {
            userAgent = this.mUserAgent;
        } else {
            StringBuffer sb = new StringBuffer();
            String appVersion = "-1";

            try {
                PackageInfo pi = this.mContext.getApplicationContext().getPackageManager().getPackageInfo(this.mContext.getApplicationContext().getApplicationInfo().packageName, PackageManager.GET_META_DATA);
                appVersion = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {}

            sb.append(this.mContext.getString(R.string.app_name));
            sb.append(" ");
            sb.append(this.mContext.getString(R.string.library_build));
            sb.append(" rv:");
            sb.append(appVersion);
            sb.append(" (Android; Android OS ");
            sb.append(Build.VERSION.RELEASE);
            sb.append("; API ");
            sb.append(Build.VERSION.SDK_INT);
            sb.append("; ");
            sb.append(Build.MANUFACTURER);
            sb.append(" ");
            sb.append(Build.MODEL);
            sb.append("; ");
            sb.append(LocaleManager.getCurrentConfigLocale());
            sb.append(")");
            userAgent = sb.toString();
        }

        return userAgent;
    }

    /**
     * Only writes log lines; the limits it prints are not used anywhere in this class.
     */
    protected void logMemClass(int memClass) {
        Log.d("MitaTia", "& NET: MEM CLASS: " + memClass);

        if (memClass <= 32 ) {
            Log.d("MitaTia", "^ NET: LOW PARSE LIMIT: 1000000");
        } else if (memClass <= 48 ) {
            Log.d("MitaTia", "^ NET: MED PARSE LIMIT: 2000000");
        } else {
            Log.d("MitaTia", "^ NET: HIGH PARSE LIMIT: 3000000");
        }
    }

    /**
     * A null version targets the top deltas directory; otherwise it targets that version's
     * subdirectory.
     */
    public static boolean clearDeltasDirectory(Context context, Long version) {
        return clearDirectory(context, getFullDeltasDirectory(context, version));
    }

    /**
     * Deletes only the direct children. File.delete fails on a non-empty subdirectory, which makes
     * the result false. A missing directory makes listFiles return null, which yields true.
     */
    protected static boolean clearDirectory(Context context, String directoryPath) {
        File myDataDir = new File(directoryPath);
        File[] files = myDataDir.listFiles();
        boolean res = true;

        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    res = false;
                }
            }
        }

        return res;
    }

    public static String getAuth(Context context) {
        String auth = LoginManager.getVistiorAuthString(context);

        if (auth == null) {
            auth = NetConstants.REST_AUTHORIZATION_ANON;
        }

        return auth;
    }

    /**
     * Returns "wifi", "other" or "offline"; a missing manager, no connected network and any
     * exception all give "offline".
     */
    public static String getCurrentConnectionType(Context context) {
        String connectionType = "offline";

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    Log.d("MitaTia", "^ NET: isConnected() = true - " + "type = " + activeNetwork.getTypeName());

                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        connectionType = "wifi";
                    } else {
                        connectionType = "other";
                    }

                } else {
                    connectionType = "offline";
                }
            } else {
                connectionType = "offline";
            }
        }catch (Exception ex){
        }

        return connectionType;
    }

    /**
     * Version 7 gives dataDir + "/deltas/7/"; null gives dataDir + "/deltas/".
     */
    public static String getFullDeltasDirectory(Context context, Long version) {
        String deltasDirectory;

        if (version == null) {
            deltasDirectory = context.getApplicationInfo().dataDir + "/" + NetworkBase.TEMP_DELTA_DIRECTORY;
        } else {
            deltasDirectory = context.getApplicationInfo().dataDir + "/" + NetworkBase.TEMP_DELTA_DIRECTORY + version + "/";
        }

        return deltasDirectory;
    }

    /**
     * Produces model;sdk;apkVersion;codeVersion;dataVersion;connection;{WxH}. The data version
     * comes from the primary-instance prefs key, defaulting to the packaged version, when updates
     * are allowed, and is "LIVE" otherwise. Width and height stay -1 if reading the display
     * metrics fails.
     */
    public static String getGmUserAgent(Context context) {
        StringBuffer sb = new StringBuffer();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String apkVersion = "-1";

        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getApplicationInfo().packageName, PackageManager.GET_META_DATA);
            apkVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        String codeVersion = getTidyCodeVersionString(context);

        String dataVersion;
        if (LoginManager.canRecieveUpdates(context)) {
            dataVersion = defaultPrefs.getString(MultiEvent.getCurrentVersionPrefsKey(context, Datastore.DATA_INSTANCE_PRIMARY), context.getString(R.string.event_packaged_data_version));
        } else {
            dataVersion = "LIVE";
        }

        int screenWidth = -1;
        int screenHeight = -1;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }catch (Exception ex){}
        
        // Data
        String modelNumber = Build.MANUFACTURER + " " + Build.MODEL;
        // Stripping ";" keeps the field separator unambiguous, so the string always has seven
        // fields.
        modelNumber = modelNumber.replace(";", "");
        modelNumber = modelNumber.trim();

        // Start Building
        sb.append(modelNumber);
        sb.append(";");
        sb.append(Build.VERSION.SDK_INT);
        sb.append(";");
        sb.append(apkVersion);
        sb.append(";");
        sb.append(codeVersion);
        sb.append(";");
        sb.append(dataVersion);
        sb.append(";");
        sb.append(NetworkDownloader.getCurrentConnectionType(context));
        sb.append(";");
        sb.append("{");
        sb.append(screenWidth);
        sb.append("x");
        sb.append(screenHeight);
        sb.append("}");

        return sb.toString();
    }

    public static String getGmUuid(Context context) {

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultPrefs.getString("user_session_uid", "");
    }

    /**
     * The constructor passes false, so mIgnitedHttp has no response cache; caching is enabled only
     * when it is requested and a context is given.
     */
    public static IgnitedHttp getHttpClient(Context context, boolean addCaching) {
        IgnitedHttp http = new IgnitedHttp();
        http.setConnectionTimeout(NetConstants.CONNECTION_TIMEOUT);

        if (addCaching && context != null) {
            // Big Limit
            http.enableResponseCache(context, REST_OFFSET_HIGH / 2, 43200, 5, Context.MODE_PRIVATE);
        }

        return http;
    }

    /**
     * "0-199/450" gives end 199 and total 450, so the next start is 200. "200-449/450" gives 450,
     * which is not below 450, so the result is -1. A missing header also gives -1, while
     * non-numeric parts throw NumberFormatException.
     */
    protected static int getNextRangeStart(IgnitedHttpResponse res) {
        int nextStart = -1;
        String range = res.getHeader(HEADER_XJRS_RANGE);

        if (range != null) {
            int total = Integer.parseInt(range.substring(range.indexOf("/") + 1));
            int end = Integer.parseInt(range.substring(range.indexOf("-") + 1, range.indexOf("/")));

            if (end + 1 < total) {
                nextStart = end + 1;
            }
        }

        return nextStart;
    }

    /**
     * "0-199/450" gives 450. A missing or empty header, one without exactly one "/", or a
     * non-numeric total gives -1.
     */
    protected static int getRangeMax(IgnitedHttpResponse res) {
        String range = res.getHeader(HEADER_XJRS_RANGE);
        int rangeMax = -1;

        if (range != null && range.length() > 0) {
            String[] rangeArr = range.split("/");

            if (rangeArr.length == 2) {
                try {
                    rangeMax = Integer.valueOf(rangeArr[1]);
                } catch (Exception ex) {
                    // Do Nothing
                }
            }
        }

        return rangeMax;
    }

    /**
     * Goes through getServer, so it may run the reachability probes before returning.
     */
    public static String getRestServer(Context context, String from) {
        return MyReachabilityManager.getInstance().getServer(context, from);
    }

    /**
     * The build string is trimmed and split on newlines; only exactly three lines produce a
     * version. The third line loses "stable", "Path", "rc" and every character that is not a
     * letter, digit or dot, then gets "v" in front, so "rc 1.2.3" becomes "v1.2.3". Any other line
     * count gives "n/a".
     */
    private static final String getTidyCodeVersionString(Context context) {
        String tidyBuildVersion;

        String build = context.getString(R.string.library_build);
        build = build.replace("com_allerio_android_core", "");

        String[] buildArr = build.trim().split("\n");

        if (buildArr.length == 3) {
            String version = buildArr[2];

            version = version.replace("stable", "");
            version = version.replace("Path", "");
            version = version.replace("rc", "");
            version = version.replaceAll("[^A-Za-z0-9\\.]", ""); // removes all non alphanumeric apart from dot

            tidyBuildVersion = "v" + version;
        } else {
            tidyBuildVersion = "n/a";
        }

        return tidyBuildVersion;
    }

    /**
     * True only when the active network reports CONNECTED; a null manager, no network or any
     * exception gives false.
     */
    public static boolean isConnected(Context context) {
        boolean result = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                } else {
                    result = false;
                    Log.w("MitaTia", "^ NET: isConnected() = false");
                }

            } else {
                result = false;
                Log.e("MitaTia", "^ NET: isConnected() = false - cm is null!");
            }
        } catch (Exception ex){
            result = false;
            Log.e("MitaTia", "^ NET: isConnected() = false - error!", ex);
        }

        return result;
    }

}
