/*
 * Static helpers for the two data sync services. The cancel methods send system-wide broadcasts
 * whose actions only take effect if a receiver is registered; `LiveSyncService` registers one in
 * `onStartCommand`. The running checks compare class names against the `ActivityManager`'s list of
 * running services, and `areAnyDataServicesRunning` first consults the services' static flags.
 */
package com.allerio.android.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.allerio.android.utils.Log;

public class ServiceHelper {

    public static void cancelDataSyncService(Context context) {
        Log.w("MitaTia", "^ SERVICEHELPER: Request DSS cancelation.");
        Intent intent = new Intent();
        intent.setAction("com.allerio.android.BROADCAST_DSS_CANCEL");
        context.sendBroadcast(intent);
    }

    public static void cancelLiveSyncService(Context context) {
        Log.w("MitaTia", "^ SERVICEHELPER: Request LSS cancelation.");
        Intent intent = new Intent();
        intent.setAction("com.allerio.android.BROADCAST_LSS_CANCEL");
        context.sendBroadcast(intent);
    }

    /**
     * Returns true as soon as either static flag is set or either class name appears among running
     * services; returns false only after the whole list has been scanned.
     */
    public static boolean areAnyDataServicesRunning(Context context) {
        if (LiveSyncService.isRunning() || DataSyncService.isRunning()) {
            return true;
        }

        // the static flags may not cover every case, so also ask the
        // ActivityManager whether either service is still running
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // `Integer.MAX_VALUE` puts no limit on the number of entries returned.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (LiveSyncService.class.getName().equals(service.service.getClassName())) {
                Log.d("MitaTia", "^ SERVICEHELPER: LSS is running! "
                        + "Asked by " + context);
                return true;
            } else if (DataSyncService.class.getName().equals(service.service.getClassName())) {
                Log.d("MitaTia", "^ SERVICEHELPER: DSS is running! "
                        + "Asked by " + context);
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the fully qualified class name of `m_service` exactly, so a subclass or a different
     * service class does not match.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> m_service) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (m_service.getName().equals(service.service.getClassName())) {
                Log.d("MitaTia", "^ SERVICEHELPER: " + m_service.getName()
                        + " is running! Asked by " + context);
                return true;
            }

        }
        return false;
    }

}
