/*
 * Fetches data from the REST server for one namespace and stores it in the local SQLite database
 * or in files. Most requests join getRestServer with a path, are sent through mIgnitedHttp after
 * addRequestHeaders, and have their bodies used only on HTTP 200; downloadGmFile instead opens a
 * plain URLConnection with its own headers. Delta sync runs downloadDeltasSince, which records
 * each data version inside one transaction and fetches each delta file through downloadDeltaFile
 * and downloadStream into the namespace's deltas directory. downloadLiveData pages through entity
 * collections, while the other get methods share getLiveData or getLiveDataArray and report
 * failures as null, false, an empty list or an error code.
 */
package com.allerio.android.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.allerio.android.container.gson.AppsGsonModel;
import com.allerio.android.container.gson.GsonModel;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.entityfactory.EGEntity;
import com.allerio.android.db.entityfactory.EGEntityFactory;
import com.allerio.android.db.model.DataVersion;
import com.allerio.android.net.container.DeltaReturn;
import com.allerio.android.net.container.NetworkResult;
import com.allerio.android.net.container.NetworkResultGsonContent;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.utils.GsonHelper;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.string.StringUtils;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDownloader extends NetworkBase
{
    /**
     * One tag for every log line written by this class, so the whole download flow can be filtered
     * together.
     */
    private static final String LOG_TAG = "MitaTia";

    /**
     * Progress form: first argument ACTION_CHECK with a current and maximum value.
     */
    private void broadcastSyncUpdateMessage(int currentValue, int maxValue, String message)
    {
        DataSyncService.sendSyncUpdateBroacast( mContext, 
                                                DataSyncService.ACTION_CHECK, 
                                                currentValue, 
                                                maxValue, 
                                                message );
    }

    /**
     * Message-only form: first argument ACTION_SYNC with -1 for both the current and maximum value.
     */
    private void broadcastSyncUpdateMessage(String message)
    {
        DataSyncService.sendSyncUpdateBroacast( mContext, 
                                                DataSyncService.ACTION_SYNC, 
                                                -1, 
                                                -1, 
                                                message );
    }
    

    /**
     * Downloads all delta files generated after the given timestamp.
     * The deltas *MUST* be applied in delta order.
     * @param timestamp 
     * @return the downloaded deltas and the delta parser to use, or null on error
     */
    public DeltaReturn downloadDeltasSince(String timestamp)
    {
        // The parser version is set on every non-null return, but the delta list is set only when
        // the method runs to its end; the early parser returns leave it unset.
        DeltaReturn returnValue = new DeltaReturn();
        ArrayList<Pair<String, Integer>> deltas = new ArrayList<Pair<String, Integer>>();
        
        // Make sure the output directory exists.
        if (!new File( getFullDeltasDirectory(mContext, mNamespace) ).exists()) {
            new File( getFullDeltasDirectory(mContext, mNamespace)).mkdirs();
        }
        
        logMemClass( mMemClass );

        // The writable database is taken up front because the DataVersion rows for every listed
        // delta are written inside one transaction further down.
        AlleRioDatabase egdb = mDatastore.getDB();
        SQLiteDatabase db = egdb.getWritableDatabase();

        // %3E is the URL-encoded '>', so the server is asked only for versions newer than the
        // given timestamp. sort(timestamp) returns them oldest first, which gives the delta order
        // the deltas must be applied in.
        String url = getRestServer(mContext, "downloadDeltasSince()") + "/secure/rest/" + "dataversions" + "?liveStatus=" + NetConstants.DATA_LIVE_STATUS + "&timestamp=%3E" + timestamp + "&sort(timestamp)";
        Log.d(LOG_TAG, "^ NET: getDeltasSince(): " + url);
                
        IgnitedHttpRequest req = mIgnitedHttp.get( url, false );
        addRequestHeaders( req, null );

        Log.i(LOG_TAG, "^ NET: Getting deltas since " + timestamp + "..." );
        
        // clean up the deltas folder before the download starts
        clearDirectory( mContext, getFullDeltasDirectory( mContext, mNamespace ));
        
        DeltaUtils deltaUtils = new DeltaUtils( mContext );
        
        try
        {
            IgnitedHttpResponse res = req.send();
            int responseCode = res.getStatusCode();
            
            if (responseCode == HttpURLConnection.HTTP_OK) {
                JSONArray jsonArray = new JSONArray( res.getResponseBodyAsString() );
                
                // The parser is chosen from the full version list and the device memory class
                // before anything is written. The live and don't-parse choices return at once,
                // with no DataVersion rows written and no files downloaded.
                final int checkParser = deltaUtils.getDeltaParserToUse( jsonArray, mMemClass );
                if (checkParser == DeltaReturn.DELTA_PARSER_LIVE)
                {
                    Log.w( LOG_TAG, "^ NET: Using Live Parser" );
                    returnValue.setDeltaParserVersion( checkParser );
                    return returnValue;
                }
                else if (checkParser == DeltaReturn.DELTA_PARSER_DONT_PARSE)
                {
                    Log.e( LOG_TAG, "^ NET: SHOULD NOT PARSE!" );
                    returnValue.setDeltaParserVersion( checkParser );
                    return returnValue;
                }
                
                try {                    
                    // From here until endTransaction, every DataVersion write is committed or
                    // rolled back together.
                    db.beginTransaction();
                    
                    final int count = jsonArray.length();
                    
                    for (int i =0; i < count; i++) 
                    {
                        JSONObject o = jsonArray.getJSONObject(i);
                        
                        // keep deltas version up to date
                        EGEntity e = new DataVersion();
                        // Each listed version is stored as a DataVersion row before its file is
                        // fetched, so the local record follows the server list.
                        e.fromJSON( o );
                        e.doSQLiteUpdates( db, mContext );
                        
                        String deltaName = o.optString("name");
                        // The timestamp is taken with an empty default, so an element without one
                        // still yields a string for building the file name.
                        String deltaDate = o.optString("timestamp","");
                        // Deltas that do not state fileFormatVersionJson are treated as format
                        // version 1.
                        int deltaVersion = o.optInt( "fileFormatVersionJson", 1 );
                        
                        if ( deltaName != null && deltaDate != null ) 
                        {
                            // Spaces and colons in the timestamp become underscores, and %%%
                            // separates the timestamp from the delta name. For example, a
                            // timestamp "x y:z" with name "d1" gives "x_y_z%%%d1", so file names
                            // keep timestamp order.
                            String localDeltaFileName = deltaDate.replace(" ", "_").replace(":", "_").trim() + "%%%" + deltaName;

                            // The loop index and element count are passed on only to drive the
                            // progress broadcast, as in 0 of 3, then 1 of 3, then 2 of 3.
                            boolean result = downloadDeltaFile( 
                                    i,
                                    count,
                                    deltaName, 
                                    localDeltaFileName );
                            
                            // A single failed file stops the sync. Because this return comes
                            // before setTransactionSuccessful, the finally block's endTransaction
                            // rolls back every DataVersion row written so far. The caller gets the
                            // live parser with a null delta list.
                            if (!result) {
                                returnValue.setDeltas( null );
                                returnValue.setDeltaParserVersion( DeltaReturn.DELTA_PARSER_LIVE );
                                return returnValue;
                            } else {                                
                                deltas.add( new Pair<String, Integer>(localDeltaFileName, deltaVersion) );
                                // Overwritten on each success, so with the ascending sort it ends
                                // as the name of the newest delta downloaded.
                                returnValue.setLatestVersionName( deltaName );
                            }
                        }
                    }
                    
                    // Reached only when every listed delta was downloaded, so the version rows are
                    // kept only for a complete set.
                    db.setTransactionSuccessful();
                } catch (SQLiteException sqlex) {
                    sqlex.printStackTrace();
                    // A database error gives null, like the network and JSON errors below, and the
                    // finally block still ends the transaction.
                    return null;
                } finally {
                    db.endTransaction();
                }
                
                // Only the parser versions other than live and don't-parse get here, together with
                // the full list of downloaded files.
                returnValue.setDeltaParserVersion( checkParser );
                
                Log.i(LOG_TAG, "^ NET: Got deltas." );
            } else {
                Log.e(LOG_TAG, "^ NET: getDeltasSince( "+timestamp+") HTTP " + responseCode);
                return null;
            }
        } catch (ConnectException e) {
            Log.e(LOG_TAG, "^ NET: getDeltasSince( "+timestamp+") ConnectException.", e);
            return null;
        } catch (JSONException e) {
            Log.e(LOG_TAG, "^ NET: getDeltasSince( "+timestamp+") JSONException.", e);
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "^ NET: getDeltasSince( "+timestamp+") IOException.", e);
            return null;
        }
        
        returnValue.setDeltas( deltas );
        return returnValue;
    }
    
    
    /**
     * Fetches one delta body and writes it to the deltas directory under the given local name. It
     * returns true only when the server answers HTTP 200, the target path stays inside that
     * directory and the stream is fully written; every other outcome, including exceptions,
     * returns false.
     */
    private boolean downloadDeltaFile(
                            int currentDelta,
                            int rangeMax,
                            final String deltaName, 
                            final String localDeltaFileName) 
    {
        
        
        String url = getRestServer(mContext, "downloadDeltaFile()") + "/secure/rest/dataversions/" + deltaName + "/rpc/delta";
        IgnitedHttpRequest req = mIgnitedHttp.get( url );
        addRequestHeaders( req, null );
        
        Log.i(LOG_TAG, "^ NET: Getting delta " + deltaName + "..." );

        // Each file sends a progress update with its 0-based index and the total count, for
        // example 1 of 4 for the second file.
        broadcastSyncUpdateMessage( currentDelta, rangeMax, "Downloading update " + deltaName );

        try
        {
            IgnitedHttpResponse res = req.send();
            
            if ( res.getStatusCode() == HttpURLConnection.HTTP_OK )
            {
                String localDeltaFile = getFullDeltasDirectory( mContext, mNamespace ) + localDeltaFileName; 
                
                // The local name includes the server-supplied delta name, so the resolved path is
                // checked before writing. An IOException from resolving canonical paths is caught
                // below and also gives false.
                if ( !isInsideDirectory( new File( getFullDeltasDirectory( mContext, mNamespace ) ), new File( localDeltaFile ) ) )
                {
                    Log.e( LOG_TAG, "^ NET: getDelta() file name outside deltas directory for " + deltaName );
                    return false;
                }
                
                boolean result = downloadStream( res.getResponseBody(), localDeltaFile );
                
                if ( result )
                    Log.i( LOG_TAG, "^ NET: getDelta() Got delta " + deltaName + "( " +localDeltaFileName + ")" );
                else
                    Log.e( LOG_TAG, "^ NET: getDelta() error getting " + deltaName ); 

                return result;
            }
        } catch (ConnectException e) {
            Log.e(LOG_TAG, "^ NET: getDelta( "+ deltaName +") ConnectException.", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "^ NET: getDelta( "+ deltaName +") IOException.", e);
        }

        return false;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A separator is added to
     * the base so that a sibling such as "/a/deltas2/x" does not pass as inside "/a/deltas": it
     * does not start with "/a/deltas/". The directory itself does not count as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
        return target.startsWith( prefix );
    }
    
    /**
     * Accepts null and discards close errors, so cleanup after a failure never hides the error
     * already logged.
     */
    private static void closeQuietly(Closeable c) {
        if ( c == null ) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
    
    /**
     * Copies the whole stream into saveFile through NIO channels, returning true on completion. On
     * any exception it closes the file stream and deletes the partly written file, so no truncated
     * file is left behind.
     */
    private boolean downloadStream(InputStream inStream, String saveFile) {
        
        ReadableByteChannel rbc;
        WritableByteChannel wbc;
        FileOutputStream fos = null;
        final File fOut = new File(saveFile);

        Log.i(LOG_TAG, "^ NET: writeStreamToFile() - Saving: " + saveFile + " ms");

        try {
            long start = System.currentTimeMillis();
            
            fos = new FileOutputStream(fOut);
            rbc = Channels.newChannel(inStream);
            wbc = Channels.newChannel(fos);
            
            // A single 64 KB (65536-byte) direct buffer is reused for every read.
            ByteBuffer buffMax = ByteBuffer.allocateDirect(1024 * 64);    // allocate in terms of KB                    
            while( rbc.read(buffMax) != -1) 
            {
                // flip makes the bytes just read available to the write; clear then empties the
                // buffer for the next read.
                buffMax.flip();
                wbc.write(buffMax);
                buffMax.clear();
            }

            // Closing the channel made by Channels.newChannel also closes the FileOutputStream
            // underneath it.
            wbc.close();

            long stop = System.currentTimeMillis();
            
            Log.i(LOG_TAG, "^ NET: writeStreamToFile() - Time taken: " + (stop-start) + " ms");     // this does not count checksum... or anything.  just saving.
            
            return true;
            
        } catch (Exception e) {
            Log.e(LOG_TAG, "^ NET: writeStreamToFile() - Error: ", e );
            
            // clean up
            closeQuietly( fos );
            if ( fOut.exists() ) fOut.delete();
        }
        
        return false;
    }
    
    
    
    /**
     * Download all live records of an entity, optionally only those modified since a given date.
     * @param entityName 
     * @param entityId a single record to download, or null for all records
     * @param versionName
     * @param useCache whether to download the latest version or use the local cached version 
     * @param modifiedSince lower bound of the modified date, or null
     * @param db 
     * @return
     */

    public NetworkResult downloadLiveData( String entityName, 
                                           String entityId,
                                           String versionName, 
                                           boolean useCache,
                                           String modifiedSince,
                                           SQLiteDatabase db )
    {
        // Delegates with progress broadcasts turned off.
        return downloadLiveData(entityName, 
                                entityId, 
                                versionName, 
                                useCache, 
                                modifiedSince, 
                                db, 
                                false);
    }
    
    /**
     * Requests entity pages until the server stops giving a next range start or a request fails.
     * Each record is built by EGEntityFactory and written to db when db is not null; with a null
     * db the records are parsed and then dropped. This method opens no transaction, so pages
     * applied before a failure stay in the database.
     */
    public NetworkResult downloadLiveData( String entityName, 
                                           String entityId,
                                           String versionName, 
                                           boolean useCache,
                                           String modifiedSince,
                                           SQLiteDatabase db,
                                           boolean broadCastUpdate )
    {
        Log.i(LOG_TAG, "^ NET: Getting Live " + entityName + " for app (" + mNamespace + ")..." );
        
        if (useCache) mIgnitedHttp.enableResponseCache( mContext, 100, 43200, 5, 0 );
        
        // A rangeStart of 0 requests the first page. The loop runs again only while
        // getNextRangeStart gives a value of 0 or more.
        int rangeStart = 0;
        int rangeMax = -1;
        boolean greenFlag = true;
        int httpResponseCode = -1;

        // ask gc to do it's nasty thing
        System.gc();
        
        NetworkResult networkResults = new NetworkResult();
        // The result starts as successful with code -1. Each loop pass overwrites it with the real
        // code, and any failure replaces it and ends the loop.
        networkResults.setIsSuccesfull( greenFlag, httpResponseCode, null );

        EGEntityFactory entityFactory = new EGEntityFactory();
        
        while ( greenFlag && rangeStart >= 0 )
        {
            String urlData = "?_full&liveStatus=" + NetConstants.DATA_LIVE_STATUS;
            urlData += (modifiedSince != null ? "&modifiedDate=%3E" + modifiedSince : "");
            // Each page asks for mDeviceAppropriateOffset records starting at rangeStart, for
            // example offsets 0, then whatever start the server reports next.
            urlData += "&_offset=" + rangeStart + "&_limit=" + mDeviceAppropriateOffset;
            
            // a single record is requested without any query parameters
            String url = getRestServer(mContext, "downloadLiveData()") + "/secure/rest/" + entityName + (entityId != null ? "/" + entityId : urlData);
    
            IgnitedHttpRequest req = mIgnitedHttp.get( url, useCache );
            addRequestHeaders( req, versionName );
            
            try
            {
                IgnitedHttpResponse res = req.send();
                httpResponseCode = res.getStatusCode();
                
                if ( httpResponseCode == HttpURLConnection.HTTP_OK )
                {
                    // The next start and the total are read from the response itself and drive
                    // both the loop and the progress text.
                    rangeStart = getNextRangeStart( res );
                    rangeMax = getRangeMax( res );
                    
                    Log.i(LOG_TAG, "^ NET: HTTP code " + httpResponseCode + " for " + entityName + " (" + rangeStart + " / " + rangeMax + ")");

                    networkResults.setIsSuccesfull( greenFlag, httpResponseCode, null );

                    // A collection request returns a JSON array and a single-record request
                    // returns one object, so the body is parsed to match.
                    if ( entityId == null )
                    {
                        JSONArray jsonArray = new JSONArray(res.getResponseBodyAsString());
                        final int count = jsonArray.length();
                        
                        for (int i =0; i < count; i++) 
                        {
                            EGEntity e = entityFactory.createInstance( entityName );
                            e.fromJSON( jsonArray.getJSONObject(i) );
                            
                            if (db != null) 
                                e.doSQLiteUpdates( db, mContext );
                        }                    
                    }
                    else {
                        JSONObject jsonObject = new JSONObject(res.getResponseBodyAsString());
                        
                        EGEntity e = entityFactory.createInstance( entityName );
                        e.fromJSON( jsonObject );
                        
                        if (db != null)
                            e.doSQLiteUpdates( db, mContext );
                    }
                   
                    // don't broadcast message if download complete.
                    if (broadCastUpdate && (rangeStart != -1 && rangeMax != -1))
                        broadcastSyncUpdateMessage( entityName + " (" + rangeStart + " / " + rangeMax + ")");
                    
                } else {
                    Log.w(LOG_TAG, "^ NET: HTTP code " + httpResponseCode + " for " + entityName );
                    greenFlag = false;
                    networkResults.setIsSuccesfull( greenFlag, httpResponseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200 );
                }
            } 
            catch (ConnectException e) {
                Log.e(LOG_TAG, "^ NET: downloadLiveData() for '" + entityName + "' ConnectException: " + e.getMessage());
                e.printStackTrace();
                greenFlag = false;
                networkResults.setIsSuccesfull( greenFlag, httpResponseCode, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION );
            }
            catch (JSONException e) {
                Log.e(LOG_TAG, "^ NET: downloadLiveData() for '" + entityName + "' JSONException: " + e.getMessage());
                e.printStackTrace();
                greenFlag = false;
                networkResults.setIsSuccesfull( greenFlag, httpResponseCode, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION );
            }
            catch (IOException e) {
                Log.e(LOG_TAG, "^ NET: downloadLiveData() for '" + entityName + "' IOException: " + e.getMessage());
                e.printStackTrace();
                greenFlag = false;
                networkResults.setIsSuccesfull( greenFlag, httpResponseCode, NetworkResult.EgInternalErrorCode.IO_EXCEPTION );
            }
        }
        
        System.gc();
        
        return networkResults;
    }
    
    /**
     * The namespace is read from the stored config, and the authorization comes from getAuth.
     */
    public NetworkDownloader(Context context)
    {
        super(context, 
                getAuth( context ), 
                DataStoreSingleton.getInstance( context ).getConfig( context, false ).getNamespace());
    }
    
    /**
     * Uses the given namespace with the stored authorization.
     */
    public NetworkDownloader(Context context, long namespace)
    {
        super(context, 
                getAuth( context ), 
                namespace );
    }
    
    /**
     * Uses the given authorization string with the stored namespace.
     */
    public NetworkDownloader(Context context, String authString)
    {
        super(context, 
                authString, 
                DataStoreSingleton.getInstance( context ).getConfig( context, false ).getNamespace());
    }
    
    public NetworkDownloader(Context context, String authString, long namespace)
    {
        super(context, 
              authString, 
              namespace);
    }
    
    /**
     * The file id is added to the download URL as given and the result of downloadGmFile is passed
     * straight back.
     */
    public Boolean downloadFileByFileId(String dataFileId, String downloadPathFile) 
    {
        final String url = getRestServer(mContext, "downloadFileByFileId()") + "/secure/download/?dataFileId=" + dataFileId;
        return downloadGmFile( url, downloadPathFile );
    }
    
    /**
     * @param httpUrl the HTTP/HTTPS URL to download
     * @param downloadPathFile the local file to save to
     * @return
     */
    public Boolean downloadGmFile(String httpUrl, String downloadPathFile) 
    {        
        // Downloads through a plain URLConnection rather than mIgnitedHttp, setting the
        // Authorization and namespace headers itself, and copies the body 1 KB at a time into
        // downloadPathFile.
        Log.i(LOG_TAG, "^ NET: downloadFile() - donwloading " + httpUrl);
        
        InputStream in = null;
        FileOutputStream fos = null;
        File f = null;
        
        try {
            URL url;
            url = new URL(httpUrl);
        
            URLConnection uc = url.openConnection();
            uc.setRequestProperty("Authorization", mAuthString );
            uc.setRequestProperty("EGNamespace", String.valueOf( mNamespace ) );
            
            in = uc.getInputStream();
            
            // create any directory structure to the file.
            f = new File(downloadPathFile);
            // Missing parent folders are created first, so a nested target path can be opened for
            // writing.
            if ( f.getParent() != null ) {
                File d = new File( f.getParent() );
                d.mkdirs();
            }
            
            fos = new FileOutputStream( f );
            final BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);

            byte[] data = new byte[1024];
            int x = 0;
            
            while ((x = in.read(data, 0, 1024)) >= 0) {
                bout.write(data, 0, x);
            }
            // Closing the BufferedOutputStream flushes it and closes the FileOutputStream below
            // it.
            bout.close();
            in.close();
        } catch (MalformedURLException mue) {
            Log.e(LOG_TAG, "^ NET: downloadFile() - MalformedURLException: " + mue.getMessage());
            mue.printStackTrace();
            return false;
        } catch (IOException ioe) {
            Log.e(LOG_TAG, "^ NET: downloadFile() - IOException: " + ioe.getMessage());
            ioe.printStackTrace();
            closeQuietly( fos );
            closeQuietly( in );
            // A non-null fos means the target file was created, so a failed copy removes the
            // partial file. f is always set before fos.
            if ( fos != null && f.exists() ) f.delete();
            return false;
        }
               
        Log.i(LOG_TAG, "^ NET: downloadFile() - donwload completed.");
        return true;
    }
    
    public NetworkResultJsonContent getCMSUserApps( boolean useCache )
    {
        // Asks for up to 1000 apps in one request, with no paging loop.
        String url = getRestServer(mContext, "getCMSUserApps()") + "/secure/rest/apps?_limit=1000";
        Log.i(LOG_TAG, "^ NET: Getting apps...");
        return getLiveData( url, useCache );
    }
    
    
    public NetworkResultGsonContent getCMSUserAppsArray( boolean useCache )
    {
        String url = getRestServer(mContext, "getCMSUserApps()") + "/secure/rest/apps?_limit=1000";
        Log.i(LOG_TAG, "^ NET: Getting apps...");
        // Same request as getCMSUserApps, but the body is read by Gson into a list of
        // AppsGsonModel.
        return getLiveDataArray( AppsGsonModel.class, url, useCache );
    }
    
    public NetworkResultJsonContent getEntity(String entityName, long entityId)
    {
        // Never uses the response cache.
        return getEntity( entityName, entityId, false );
    }
    
    public NetworkResultJsonContent getEntity(String entityName, long entityId, boolean useCache)
    {
        // _full is added to the query for a single record.
        String url = getRestServer(mContext, "getEntity()") + "/secure/rest/" + entityName + "/" + entityId + "?_full";
        Log.i(LOG_TAG, "^ NET: getting " + entityId + " from " + entityName + "...");
        return getLiveData( url, useCache );
    }
    
    public NetworkResultJsonContent getEntityCollection( String entityName )
    {
        return getEntityCollection( entityName, false );
    }
    
    public NetworkResultJsonContent getEntityCollection( String entityName, boolean useCache )
    {
        // Returns the whole collection in one request, without offset or limit parameters.
        String url = getRestServer(mContext, "getVisitorGroups()") + "/secure/rest/" + entityName;
        Log.i(LOG_TAG, "^ NET: getting EntityCollection: " + entityName);
        return getLiveData( url, useCache );
    }
    
    
    /**
     * Returns the name of the newest data version after the timestamp. Because the list is sorted
     * oldest first, that is the last element. It returns null on an empty list, a non-200 response
     * or any error, and an element without a name gives an empty string.
     */
    public String getLatestDataVersion(String timestamp)
    {
        // sort 'ascending'
        String url = getRestServer(mContext, "getLatestDataVersion()") + "/secure/rest/" + "dataversions" + "?liveStatus=" + NetConstants.DATA_LIVE_STATUS + "&timestamp=%3E" + timestamp + "&sort(timestamp)";
        Log.i(LOG_TAG, url);
        
        IgnitedHttpRequest req = mIgnitedHttp.get( url, false );
        addRequestHeaders( req, null );
        
        Log.i(LOG_TAG, "^ NET: Getting dataversions since " + timestamp + "..." );
        
        try {
            IgnitedHttpResponse res = req.send();
            
            if ( res.getStatusCode() == HttpURLConnection.HTTP_OK )
            {
                final JSONArray jsonArray = new JSONArray(res.getResponseBodyAsString());
                
                if (jsonArray.length() > 0) 
                {
                    JSONObject jsonObject = jsonArray.getJSONObject( jsonArray.length()-1 );
                    final String dataVersion = jsonObject.optString("name");
                    
                    Log.i(LOG_TAG, "^ NET: Got dataversion=" + dataVersion );

                    return dataVersion;
                }
            }
        } catch (ConnectException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public NetworkResultJsonContent getLiveCategory(String categoryName, String entityName, boolean useCache)
    {                
        // The category name is URL-encoded because it forms a path segment.
        String url = getRestServer(mContext, "getLiveCategory()") + "/secure/rest/" + entityName + "/" + StringUtils.urlEncode( categoryName );
        return getLiveData( url, useCache );
    }
    
    /**
     * Sends one GET and, on HTTP 200, stores the body as a JSON array or, if it is not an array,
     * as a JSON object, together with the paging values from the response. Failures are recorded
     * as an unsuccessful result with an error code, not thrown.
     */
    private NetworkResultJsonContent getLiveData( String url, boolean useCache )
    {        
        IgnitedHttpRequest req = mIgnitedHttp.get( url, useCache );
        addRequestHeaders( req, null );
        
        Log.i(LOG_TAG, "^ NET: getLiveData() - " + url);

        NetworkResultJsonContent networkResults = new NetworkResultJsonContent();
        int httpResponseCode = -1;
        
        try {
            IgnitedHttpResponse res = req.send();
            httpResponseCode = res.getStatusCode();

            if ( httpResponseCode == HttpURLConnection.HTTP_OK )
            {
                // Some requests will return JSONArray, others will return JSONObject.
                // e.g. getVisitor          One list of visitors (JSONArray)
                //      getCurrentVisitor   One current visitor  (JSonObject)
                
                try
                {
                    // The array parse is tried first. If the fallback object parse also fails, its
                    // JSONException reaches the outer catch and the result is marked
                    // JSON_EXCEPTION.
                    networkResults.setJsonArray( new JSONArray( res.getResponseBodyAsString() ));
                } catch (JSONException e) {
                    networkResults.setJsonObject( new JSONObject( res.getResponseBodyAsString() ));
                }
                
                networkResults.setNextRangeStart( getNextRangeStart( res ));
                networkResults.setRangeMax( getRangeMax( res ));

                networkResults.setIsSuccesfull( true, httpResponseCode, null );

                Log.i(LOG_TAG, "^ NET: HTTP code: " + httpResponseCode + " (" + networkResults.getNextRangeStart() + " / " + networkResults.getRangeMax() + ")");
            } else {
                Log.w(LOG_TAG, "^ NET: HTTP code: " + httpResponseCode);
                networkResults.setIsSuccesfull( false, httpResponseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200 );
            }
        } catch (ConnectException e) {
            networkResults.setIsSuccesfull( false, httpResponseCode, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION );
            e.printStackTrace();
        } catch (JSONException e) {
            networkResults.setIsSuccesfull( false, httpResponseCode, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION );
            e.printStackTrace();
        } catch (IOException e) {
            networkResults.setIsSuccesfull( false, httpResponseCode, NetworkResult.EgInternalErrorCode.IO_EXCEPTION );
            e.printStackTrace();
        }
        return networkResults;
    }
    
    /**
     * Works like getLiveData, but Gson reads the response stream straight into a list of the given
     * model class, built through GsonHelper.getListTypeForClass.
     */
    private NetworkResultGsonContent getLiveDataArray( Class<? extends GsonModel> clazz, String url, boolean useCache )
    {        
        IgnitedHttpRequest req = mIgnitedHttp.get( url, useCache );
        addRequestHeaders( req, null );
        
        Log.i(LOG_TAG, "^ NET: getLiveData() - " + url);

        NetworkResultGsonContent networkResults = new NetworkResultGsonContent();
        int httpResponseCode = -1;
        
        Gson gson = new GsonBuilder().create();
        
        try {
            IgnitedHttpResponse res = req.send();
            httpResponseCode = res.getStatusCode();

            if ( httpResponseCode == HttpURLConnection.HTTP_OK )
            {
                networkResults.setEntityList( gson.fromJson( new InputStreamReader( res.getResponseBody() ), 
                                                             GsonHelper.getListTypeForClass( clazz )));
                
                networkResults.setNextRangeStart( getNextRangeStart( res ));
                networkResults.setRangeMax( getRangeMax( res ));

                networkResults.setIsSuccesfull( true, httpResponseCode, null );

                Log.i(LOG_TAG, "^ NET: HTTP code: " + httpResponseCode + " (" + networkResults.getNextRangeStart() + " / " + networkResults.getRangeMax() + ")");
            } else {
                Log.w(LOG_TAG, "^ NET: HTTP code: " + httpResponseCode);
                networkResults.setIsSuccesfull( false, httpResponseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200 );
            }
        } catch (ConnectException e) {
            networkResults.setIsSuccesfull( false, httpResponseCode, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION );
            e.printStackTrace();
        } catch (IOException e) {
            networkResults.setIsSuccesfull( false, httpResponseCode, NetworkResult.EgInternalErrorCode.IO_EXCEPTION );
            e.printStackTrace();
        }
        return networkResults;
    }
    
    
    /**
     * Fetches deletion log entries for one entity type, newer than modifiedSince when it is given.
     * With a db, each entry's deletes are applied to it and the returned list stays empty. Without
     * one, the entries are returned for the caller to handle. Errors leave the list as far as it
     * was built.
     */
    public ArrayList<EGEntity> getLiveDeletes(String entityName, String modifiedSince, SQLiteDatabase db)
    {
        ArrayList<EGEntity> entities = new ArrayList<EGEntity>();
        EGEntityFactory entityFactory = new EGEntityFactory();

        String urlData = "?entityName=" + entityName;
        urlData += (modifiedSince != null ? "&timestamp=%3E" + modifiedSince : "");
        String url = getRestServer(mContext, "getLiveDeletes()") + "/secure/rest/" + "logdelete" + urlData;
        
        IgnitedHttpRequest req = mIgnitedHttp.get( url );
        addRequestHeaders( req, null );
        
        Log.i(LOG_TAG, "^ NET: Getting deletions for " + entityName + "..." );
        Log.i(LOG_TAG, url );
        
        try {
            IgnitedHttpResponse res = req.send();
            
            if ( res.getStatusCode() == HttpURLConnection.HTTP_OK )
            {
                final JSONArray jsonArray = new JSONArray( res.getResponseBodyAsString() );
                final int count = jsonArray.length();
                
                for (int i =0; i < count; i++) 
                {
                    EGEntity e = entityFactory.createInstance( entityName );
                    e.fromJSON( jsonArray.getJSONObject(i) );
                    
                    if (db != null) {
                        e.doSQLiteDeletes( db );
                    } else {
                        entities.add( e );
                    }
                }
                
                Log.i(LOG_TAG, "^ NET: Got deletions for " + entityName + "." );
            }
        } catch (ConnectException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entities;
    }
        
    /**
     * Download all recommended visitors (of all types/groups)
     * @return
     */
    public NetworkResultJsonContent getRecommendedVisitors()
    {
        String url = getRestServer(mContext, "getRecommendedVisitors()") + "/secure/rest/" + "visitors/rpc/recommend" + "?_full";
        Log.i(LOG_TAG, "^ NET: recommendedvisitors...");
        return getLiveData( url, false );
    }

    public String getRemoteConfigJSON(long namespace, String dataVersion) 
    {
        // Always requests config id 1, and passes the namespace argument to addRequestHeaders
        // instead of using the instance namespace.
        String url = getRestServer(mContext, "getRemoteConfigJSON()") + "/secure/rest/" + "configs/1";            // <- config id always 1.
        
        Log.i(LOG_TAG, url);
        
        IgnitedHttpRequest req = mIgnitedHttp.get( url, false );
        addRequestHeaders( req, dataVersion, namespace );
        
        Log.i(LOG_TAG, "^ NET: Getting app config ...");
        
        try {
            IgnitedHttpResponse res = req.send();
            
            if ( res.getStatusCode() == HttpURLConnection.HTTP_OK )
            {
                Log.i(LOG_TAG, "^ NET: Got app config." );
                // The raw config JSON is returned unparsed; null means a non-200 response or a
                // network error.
                return res.getResponseBodyAsString();
            }
        } catch (ConnectException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**  
     * /rest/visitors/{id}/rpc/getmugshotuploadurl
     * @param visitorId
     * @return
     */
    public NetworkResultJsonContent getUserMugshotUpload(long visitorId)
    {
        String url = getRestServer(mContext, "getUserMugshotUpload()") + "/secure/rest/" + "visitors/" + visitorId + "/rpc/getmugshotuploadurl";
        Log.i(LOG_TAG, "^ NET: Getting image upload path...");
        return getLiveData( url, false );
    }
    
    public NetworkResultJsonContent getUserProfile()
    {
        String url = getRestServer(mContext, "getUserProfile()") + "/secure/rest/" + "visitors/rpc/whoami";
        Log.i(LOG_TAG, "^ NET: whoami?...");
        return getLiveData( url, false );
    }
    
    public NetworkResultJsonContent getVisitors(String searchParams, int offset)
    {
        // searchParams is added to the query exactly as given, so the caller must pass
        // already-encoded parameters.
        String url = getRestServer(mContext, "getVisitors()") + "/secure/rest/" + "visitors/rpc/search?_full&" + searchParams;
        // Paging uses the caller's offset with mDeviceAppropriateOffset as the page size. The
        // caller moves to the next page itself.
        url += "&_offset=" + offset + "&_limit=" + mDeviceAppropriateOffset;
        
        Log.i(LOG_TAG, "^ NET: searching visitors...");
        Log.d(LOG_TAG, "^ NET: url:" + url);
        return getLiveData( url, false );
    }
}
