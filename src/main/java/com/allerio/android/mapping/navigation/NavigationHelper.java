/*
 * Decides whether map navigation can be offered: the config must name a navigation file checksum,
 * and a per-namespace .navi file must exist either in the app data directory or among the bundled
 * assets.
 */
package com.allerio.android.mapping.navigation;

import android.content.Context;
import android.content.res.AssetManager;

import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.ValueCheck;

import java.io.File;
import java.io.IOException;

/**
 * Helper class for Navigation
 */
public class NavigationHelper {

    public static boolean isNavigationAvailable(final Context context) {
        final long namespace = DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace();
        final String naviMd5 = ValueCheck.checkForNull(DataStoreSingleton.getInstance(context).getConfig(context, false).getWidgets().getMapping().getAndroidMappingNavFileMd5(), "");
        // An empty checksum disables navigation before any file is checked.
        if (naviMd5 == null || naviMd5.length() < 1) {
            Log.w("MitaTia", "^ NAVI: Navigation disabled - No navi file in config");
            return false;
        }

        boolean res = true;
        final String dataNaviFile = context.getApplicationInfo().dataDir + "/map2D/" + namespace + ".navi";
        final AssetManager assetManager = context.getAssets();

        final File naviFile = new File(dataNaviFile);
        // A missing data file, or one of 50 bytes or fewer, falls back to the bundled asset; only
        // an IOException on opening that asset makes the result false.
        if (!naviFile.exists() || naviFile.length() <= 50) {
            try {
                // Only checks that the file exists in the APK
                assetManager.open("map2D/" + namespace + ".navi").close();
            } catch (final IOException e) {
                // Not in the data dir nor in the APK
                res = false;
            }
        }
        return res;
    }
}
