package com.allerio.android.services.ffq;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.services.ffq.container.FfQueueItem;
import com.allerio.android.utils.Log;

import java.util.ArrayList;

public class FireAndForgetQueueService extends IntentService{ 
	
	private static final String TAG = "MitaTia";
		
	private FireAndForgetQueueNetwork  net;
	private FireAndForgetQueueDatabase db;
	
	public static final String EXTRA_ACTION   = "com.allerio.android.EXTRA_ACTION";	// Action to perform
	public static final String EXTRA_MESSENGER= "com.allerio.android.EXTRA_MESSENGER";
	public static final String EXTRA_PAYLOAD  = "com.allerio.android.EXTRA_PAYLOAD";
	
	public static final int ACTION_NONE     	   = -1;
	public static final int ACTION_FIRE_QUEUE      = 1;
	public static final int ACTION_ADD_TO_QUEUE    = 2;
	
	/**
	 * Static, so it is shared by all instances. It is true only while an intent is being handled.
	 */
	private static boolean isRunning = false; 

	
	public FireAndForgetQueueService(){
		super("AlleRio-" + "FireAndForget");
	}
	

	
	private void addToQueue(FfQueueItem item){
		if(item!=null){
			db.updateQueue(item);
		}
	}
	
	
	/**
	 * Returns null only when sent. When offline or the server is unreachable, the item comes back
	 * with TTL unchanged. A failed or throwing send decreases TTL first.
	 */
	private FfQueueItem attemptToSend(FfQueueItem item){
		if(item!=null){
			if(FireAndForgetQueueNetwork.isConnected(this)){ //If there is no network - dont launch. On network restored we will process the queue...
	    		if(MyReachabilityManager.getInstance().tryCurrentServer()){
	    			try {
						net = new FireAndForgetQueueNetwork(this,item);
						boolean res = net.send();
						if(res){
							item=null; //Sent
						} else {
							item.decreaseTtl();
						}
					} catch (Exception e) {
						item.decreaseTtl();
					}
	    		}
			}
		}
		return item;
	}
	
	
	private void close(Cursor c){
		if(c!=null){
			if(!c.isClosed()){
				c.close();
			}
		}
	}
	
	
	private void fireQueue(){
		Cursor cur = db.getQueueItems();
		if(cur != null){
			// Iterate over the cursor and process...
			cur.moveToFirst();
			
			// We'll keep a list of those we've sent so they can be deleted in one action
			ArrayList<Long> idsToRemove = new ArrayList<Long>();
	    	
			Log.d(TAG, "^ FFQ: FireAndForgetService: queued items: " +cur.getCount());
			// Stops at the first loss of network or server. Remaining rows stay queued untouched.
			while( !cur.isAfterLast() ){
				FfQueueItem item = new FfQueueItem(cur);

				// Kept because attemptToSend returns null on success, losing the id.
				long tmpId = item.getId(); //Kept so the sent item can be removed afterwards.
					
				if(FireAndForgetQueueNetwork.isConnected(this)){ //Stop processing once the network is gone
		    		if(MyReachabilityManager.getInstance().tryCurrentServer()){
		    			if(item.isFireable()){ //If this request should be fired yet...
				    		item = attemptToSend(item);
					    	if(item==null){
					    		//Sent!
					    		idsToRemove.add(tmpId);
					    	} else {
					    		// Writes the reduced TTL back. updateQueue deletes the row once
					    		// TTL reaches 0.
					    		addToQueue(item);
					    	}
		    			}
		    			// Items not yet due are skipped without changes.
		    			cur.moveToNext(); //Move to the next record...
		    		} else {
		    			break; //Cant reach server...
		    		}
				} else {
					break;
				}				
    		}
			close(cur);
			
			
			// Deletions happen after the cursor is closed, so rows are not removed while being
			// iterated.
			for(Long id:idsToRemove){
				db.queueItemRemove(id);
			}
			
		} else {
			Log.e(TAG, "^ FFQ: fireQueue() cursor is null!");
		}
	}
	
	
	private void fireAsNeeded(){
		if(db!=null){
			// Fire the queue if due to do so...
			Cursor c = db.getQueueItems();
			if(c!=null){
				// Example: 20 or 40 queued items fire, 21 does not. An empty queue (0) also fires.
				if(c.getCount()%20==0){ //Fire whenever the queue size is a multiple of 20
					fireQueue();
				}
			}
			close(c);
		}
	}
	

	private void reschedule(){
		//TODO:Support rescheduling. 
	}
	
	
	public static boolean isRunning(){
		return isRunning;
	}


	@Override
	public void onDestroy(){
		isRunning = false;
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent){
		
		Log.d(TAG, "^ FFQ: FireAndForgetService starting");
		isRunning	   = true;
		
		
		
		FfQueueItem item = null;
		
		db = new FireAndForgetQueueDatabase(this);
		
		// An intent without extras is logged as ACTION_NONE and only triggers fireAsNeeded.
		Bundle extras = intent.getExtras();
		int action    = ACTION_NONE;
		if(extras!=null){
			action = extras.getInt(EXTRA_ACTION, ACTION_NONE);
			item   = extras.getParcelable(EXTRA_PAYLOAD);
		}
		Log.i(TAG, "^ FFQ: FireAndForgetService action = " + action);
		
		
		//Decide how to action this request..
		switch (action) {
	    	case ACTION_FIRE_QUEUE:{
	    		//Fire the entire queue
	    		fireQueue();
	    	} break;
	    	
	    	case ACTION_ADD_TO_QUEUE:{
	    		
	    		// Try to send the item but if it will not send, we can still fire it off later so add it to the queue for processing if needed
	    		FfQueueItem res = attemptToSend(item);
	    		// res and item are the same object when not sent. A missing payload gives null, so
	    		// nothing is queued.
	    		if(res!=null){
	    			addToQueue(item);
	    		}

	    	} break;
    	}
    	
    	
		// Avoids firing the queue a second time in one run when this run was already a fire
		// request.
		if(action != ACTION_FIRE_QUEUE){
		  	//Not from a queue fire request so try to trigger the queue in case there is anything waiting. 
			// Otherwise, we were launched from a queue fire request so just schedule the next queue fire. 
			fireAsNeeded();
		} else {
			reschedule();
		}

		isRunning = false;
		
		
		try {
			db.close();
		} catch (Exception e) {
			//DB close exception - swallow
			Log.e(TAG, "^ FFQ: FireAndForgetService - Error closing db: " + e.getMessage());
			e.printStackTrace();
		}

		Log.d(TAG, "^ FFQ: FireAndForgetService done");
	}
	
}
