/*
 * Stores fire-and-forget request items in a SQLite table named queue, whose database is copied
 * from a bundled asset on first use. Callers pass items to updateQueue, which validates each one
 * and, depending on whether it already has a row id and still has attempts left, inserts it,
 * updates it or deletes it. getQueueItems returns every stored row ordered by next attempt time,
 * for the caller to walk and close. The insert, update and remove helpers each open a writable
 * database through the helper and share no other state.
 */
package com.allerio.android.services.ffq;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.allerio.android.services.ffq.container.FfQueueItem;
import com.allerio.android.utils.Log;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Provides persistent storage of 'fire and forget' queue items.
 */
public class FireAndForgetQueueDatabase extends SQLiteAssetHelper
{	
	private static final String TAG = "MitaTia";
	
	private static final int DATABASE_FORCE_UPGRADE_VERSION = 1;
	private static final int DATABASE_VERSION 				= 1;
	
    
    public static final String DATABASE_NAME_PRIMARY 			= "ffqueue.db";
    
    //Database Tables
    private static final String TABLE_QUEUE 	    = "queue";
    
    //Database Fields
    private static final String FIELD_ROWID 	    = "_id";
    
    
    /*
    NOTE: Assets must be in 'assets/databases/[filename]' eg 'assets/databases/ffqueue.db'
    */
	  

    protected FireAndForgetQueueDatabase(Context context) {
    	this(context, DATABASE_NAME_PRIMARY);
    }
    
    
	protected FireAndForgetQueueDatabase(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        
        // The asset helper replaces a database at or below this version with a fresh copy of the
        // bundled asset instead of upgrading it.
        setForcedUpgradeVersion(DATABASE_FORCE_UPGRADE_VERSION); 
	}

	
	
	/** Closes a cursor if it is not null and open
	 * @param c Cursor to close
	 */
	private void close(Cursor c){
		if(c != null && ! c.isClosed()){
			c.close();
		}
	}
    
    
	/**
	 * Returns the Queue items as a Cursor Object
	 */
	protected Cursor getQueueItems() 
	{
	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        
	        // The id column is selected twice, once aliased as _id for cursor consumers that
	        // expect that column name and once under its own name.
	        String[] sqlSelect = 
	        	{
	        	 		"id " + FIELD_ROWID, //Store the _id
	        			"id", "requestBody", "requestHeaders", "requestMethod", "requestTargetUrl", 
	        			"requestUserAgent", "requestNamespace", 
	        			"createdDate", "attemptTtl", "attemptEvery", "attemptNext", "attemptLast"
	                };
	        
	        String sqlTables = "queue";
	        // Rows come back soonest-due first, so callers walking the cursor meet the items that
	        // are due earliest first.
	        String orderBy = "attemptNext"; 
	        qb.setDistinct(true);
	        qb.setTables(sqlTables);
	  
	        // Make the query.
	        Cursor cursor;
			try {
				cursor = qb.query(getReadableDatabase(),
				    sqlSelect, 
				    null,     //No selection - return all rows
				    null,     //We don't care about selection arguments
				    null, null, orderBy);
				
				// The cursor starts on its first row; if the query throws, null is returned, so
				// callers must check for null before using it.
				cursor.moveToFirst(); 
			} catch (Exception e) {
				cursor = null;
			}           
	       
	        return cursor;
	}
	
	
	private boolean queueItemAdd(FfQueueItem item){
			
		boolean inserted = false;
		
		SQLiteDatabase db = getWritableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sqlTable = "queue";
        String[] sqlSelect = {"id"};
        Cursor c;
        
        //Ensure we dont have the item already
        qb.setTables(sqlTable);
        String where = "id =?";
		String[] sqlWhereArgs = {""+item.getId()};
		c = qb.query(db, sqlSelect, where, sqlWhereArgs, null, null, null);
		
		// A row with the same id blocks the insert, so the same item is never stored twice.
		if(c.getCount()<1){
			//Not already present
			long res;
			qb = new SQLiteQueryBuilder();
			try {
				// insert returns -1 on failure, which is logged and leaves inserted false.
				res = db.insert(TABLE_QUEUE, null, item.getContentValues());
				if(res != -1){
					Log.d(TAG, "^ FFQ: addQueueItem - Item inserted. row: " + res);
					inserted = true;
				} else {
					Log.w(TAG, "^ FFQ: addQueueItem - Item NOT inserted: " + res);
				}
			} catch (Exception e) {
				Log.e(TAG, "^ FFQ: addQueueItem - Item NOT inserted!");
			} 
		} else {
			Log.w(TAG, "^ FFQ: addQueueItem - Item NOT inserted as it exists!: " + item.getId());
		}
		
		// The lookup cursor is closed on every path, because any insert exception is caught above.
		close(c);
		
		return inserted;
	}
	
	
	protected boolean queueItemRemove(FfQueueItem item){
		boolean removed;
		// A null item or one with no row id has nothing stored, so it is reported as removed.
		if(item==null || item.getId() == FfQueueItem.NO_ID){
			Log.w(TAG, "^ FFQ: removeQueueItem - Item invalid.");
			removed = true;
		} else {
			removed = queueItemRemove(item.getId());
		}
		return removed;
	}
	
	
	
	
	protected boolean queueItemRemove(long id){
		boolean removed;
		
			SQLiteDatabase db = getWritableDatabase();
			
			//Delete all matching entries from the database
			int res = db.delete(TABLE_QUEUE, "id= ?", new String[]{""+id});
			if(res!=-1){
				removed=true;
				Log.d(TAG, "^ FFQ: removeQueueItem - Items removed: " + res);
			} else {
				removed=false;
				Log.w(TAG, "^ FFQ: removeQueueItem - Items NOT removed: " + res);
			}
			
		return removed;
	}
	
	
	
	private void queueItemUpdate(FfQueueItem item){
		if(item!=null){
			if(item.getId()!=FfQueueItem.NO_ID){
				SQLiteDatabase db = getWritableDatabase();
				// Specify the ROW to UPDATE
				String strFilter = "id="+item.getId();
				db.update(TABLE_QUEUE, item.getContentValues() , strFilter ,null);
			}
		}
	}
	
	
	/**
	 * Routing example: a new item with TTL 3 is inserted, a new item with TTL 0 is dropped, an
	 * existing item with TTL 2 is updated, and an existing item with TTL 0 is deleted.
	 */
	protected void updateQueue(FfQueueItem item){
		if(validateItem(item)){
			if(item.getId()==FfQueueItem.NO_ID){
				//NEW item
				if(item.getAttemptTtl()>0){
					queueItemAdd(item);
				}
			} else {
				//EXISTING item
				if(item.getAttemptTtl()>0){
					queueItemUpdate(item);
				} else {
					queueItemRemove(item);
				}
			}
		}
	}
	
	
	
	private boolean validateItem(FfQueueItem item){
		boolean valid=false;
		if(item!=null && item.getRequestTargetUrl()!=null){
			// Whitespace-only URLs such as "  " trim to length 0 and are rejected.
			if(item.getRequestTargetUrl().trim().length()>=1){
				valid = true;
			}
		}
		return valid;
	}
	
	
}
