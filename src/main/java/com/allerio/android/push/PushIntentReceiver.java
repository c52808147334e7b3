package com.allerio.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allerio.android.utils.Log;
import com.urbanairship.push.PushManager;

/**
 * Receives the intents Urban Airship sends about push messages. Tapping a push notification opens
 * the app at its start screen.
 */
public class PushIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("MitaTia", "^ PUSH: received " + action);

        if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }
}
