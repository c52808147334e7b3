package com.allerio.android.push;

import android.content.Context;

import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.LoginManager;
import com.allerio.android.utils.Log;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * Starts and stops Urban Airship push, and keeps its alias in step with the active event and the
 * signed-in visitor. Does nothing while Urban Airship is not flying (no key in the config).
 */
public class UrbanAirshipControl {

    public static void startUrbanAirship(Context context) {
        if (!UAirship.shared().isFlying()) {
            return;
        }
        Log.d("MitaTia", "^ PUSH: starting Urban Airship");
        PushManager.enablePush();
        updateUrbanAirshipAlias(context);
    }

    public static void stopUrbanAirship(Context context) {
        if (!UAirship.shared().isFlying()) {
            return;
        }
        Log.d("MitaTia", "^ PUSH: stopping Urban Airship");
        PushManager.disablePush();
    }

    /**
     * Sets the alias for the active event and visitor, so pushes can be sent to them.
     */
    public static void updateUrbanAirshipAlias(Context context) {
        if (!UAirship.shared().isFlying()) {
            return;
        }
        String alias = getUrbanAirshipAlias(context);
        Log.d("MitaTia", "^ PUSH: alias '" + alias + "'");
        PushManager.shared().setAlias(alias);
    }

    /**
     * @return the alias: the active event's namespace, followed by "_" and the visitor's user id
     *         when a visitor is signed in, e.g. "2244141" or "2244141_1234"
     */
    public static String getUrbanAirshipAlias(Context context) {
        AppConfig config = DataStoreSingleton.getInstance(context).getConfig(context, false);
        String alias = String.valueOf(config.getNamespace());
        LoginManager.LoginCredentials credentials = LoginManager.getVisitorCredentials(context);
        if (credentials != null && credentials.getUserId() != 0) {
            alias += "_" + credentials.getUserId();
        }
        return alias;
    }
}
