package com.allerio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A named queue of request URLs waiting to be sent, e.g. "fav_sessions" for favourite changes made
 * offline. The queue is loaded from the preferences when created and kept there by save(), so it
 * survives restarts.
 */
public class RequestQueue {

    private static final String PREFS_NAME = "request_queues";

    private final Context mContext;
    private final String mName;
    private ArrayList<String> mUrls = new ArrayList<String>();

    public RequestQueue(Context context, String name) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mName = name;
        String stored = getPrefs().getString(mName, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    mUrls.add(array.getString(i));
                }
            } catch (JSONException e) {
                Log.e("MitaTia", "^ REQUESTQUEUE: could not read queue " + mName + ": " + e.getMessage());
            }
        }
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void add(String url) {
        mUrls.add(url);
    }

    public synchronized void removeAll() {
        mUrls.clear();
    }

    public synchronized boolean isEmpty() {
        return mUrls.isEmpty();
    }

    public synchronized int getCount() {
        return mUrls.size();
    }

    /**
     * Hands over the queued URLs, oldest first, and empties the queue, stored copy included:
     * the caller puts back (setUrls, save) whatever it could not send.
     */
    public synchronized ArrayList<String> getUrls() {
        ArrayList<String> urls = mUrls;
        mUrls = new ArrayList<String>();
        save();
        return urls;
    }

    public synchronized void setUrls(ArrayList<String> urls) {
        mUrls = urls == null ? new ArrayList<String>() : new ArrayList<String>(urls);
    }

    /**
     * Stores the queue (an empty queue removes the stored entry).
     */
    public synchronized void save() {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (mUrls.isEmpty()) {
            editor.remove(mName);
        } else {
            editor.putString(mName, new JSONArray(mUrls).toString());
        }
        editor.commit();
    }
}
