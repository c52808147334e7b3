/*
 * Runs a local user data sync on a background thread, but only when the device reports a network
 * connection. The sync helper is built in the constructor, and doInBackground returns true whether
 * or not a sync ran.
 */
package com.allerio.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.help.LocalUserDataSyncHelper;

public class SyncLocalUserDataTask extends AsyncTask<Void,Integer,Boolean> {
    
    private final Context context;
    
    private final LocalUserDataSyncHelper mLocalSync;
    
    public SyncLocalUserDataTask(Context context) {
        super();
        this.context = context;
        
        mLocalSync = new LocalUserDataSyncHelper(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        
        if (NetworkDownloader.isConnected(context)) {
            
            mLocalSync.sync();
           
        }
        
        return true;
    }

}
