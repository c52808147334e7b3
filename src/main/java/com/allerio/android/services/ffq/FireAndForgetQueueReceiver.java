package com.allerio.android.services.ffq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FireAndForgetQueueReceiver extends BroadcastReceiver {

	public static final String FILTER = "com.allerio.android.ffq.FIRE";
	
	// Handle system alarm to fire the 'fire and forget' queue.
    @Override
    public void onReceive(Context context, Intent intent){
    	boolean isFireable=false; 
    	 
    	// Alarms arriving while offline are dropped without starting the service.
    	if(FireAndForgetQueueNetwork.isConnected(context)){ //If there is no network - dont launch the service. On network restored we will process the queue
    		isFireable=true; 
    	}
    	
		// Only run if conditions allow.
		if(isFireable){
			
			// Create a new Intent to launch the service
			Intent myIntent = new Intent(context,FireAndForgetQueueService.class); 
			// Sent without a payload. Only the stored queue is processed.
			myIntent.putExtra(FireAndForgetQueueService.EXTRA_ACTION, FireAndForgetQueueService.ACTION_FIRE_QUEUE);
			
			// Start the service
			context.startService(myIntent);
		}
		
    }
   
}
