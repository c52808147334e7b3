/*
 * Keeps the namespace's navigation file in the app data directory matched to the MD5 and file ID
 * given in the app config. doUpdate first asks isUpdateNeeded, which compares the configured MD5
 * with the local copy and falls back to the bundled asset. Only on a mismatch or missing data does
 * it download the file by ID into getLocalFilePath. Nothing is extracted or deleted here.
 */
package com.allerio.android.net.updaters;

import android.content.Context;
import android.content.res.AssetManager;

import com.allerio.android.crypt.Md5;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.ValueCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NavigationUpdater extends BaseUpdater
{
    private final Context mContext;
    private final long mNamespace;
    private final String mConfigFileMd5;
    private final String mConfigFileId;
    private static final String BASE_DIRECTORY = "map2D/";

    /**
     * Creates a new Navi updater that is used to check for updates to the
     * navigation file and to download it when needed.
     *
     * @param context
     *            Current application context.
     */
    public NavigationUpdater(Context context, AppConfig config)
    {
        mContext = context;

        // Null config values become empty strings, so the trim and comparisons below need no null
        // checks.
        mConfigFileMd5 = ValueCheck.checkForNull(
                config.getWidgets().getMapping().getAndroidMappingNavFileMd5(),
                "");
        mConfigFileId = ValueCheck.checkForNull(config.getWidgets().getMapping().getAndroidMappingNavFileId(),
                "");

        mNamespace = config.getNamespace();
    }

    @Override
    public boolean doUpdate()
    {
        Log.i("MitaTia", "^ UPDATER_NAV: Checking for NAVI update...");
        boolean result = isUpdateNeeded();

        Log.i("MitaTia", "^ UPDATER_NAV: Do we update? " + result);

        if(result)
        {
            result = performUpdate();
        }

        return result;
    }

  @Override
    public String getLocalBaseDirectory()
    {
        return mContext.getApplicationInfo().dataDir + "/" +
               BASE_DIRECTORY;
    }

  @Override
    public String getLocalFilePath()
    {
        // Example: namespace 42 gives <dataDir>/map2D/42.navi.
        final String naviFileName  = mNamespace + ".navi";

        return getLocalBaseDirectory() + naviFileName;
    }


    private boolean isUpdateNeeded()
    {
        boolean result = false;

        Log.d("MitaTia", "^ UPDATER_NAV: Navi md5: '" + mConfigFileMd5 + "'");
        Log.d("MitaTia", "^ UPDATER_NAV: Navi Id : '" + mConfigFileId + "'");

        // A blank configured MD5 means no update is needed, and the existing local file is left in
        // place.
        if(mConfigFileMd5.trim().length() > 0)
        {
            AssetManager assetManager = mContext.getAssets();

            String naviFileName = mNamespace + ".navi";
            String assetsNaviFile = BASE_DIRECTORY + naviFileName;
            // Built the same way as getLocalFilePath, so the file checked here is the one a
            // download writes.
            String dataNaviFile = mContext.getApplicationInfo().dataDir + "/" +
                    BASE_DIRECTORY + naviFileName;


            Log.i("MitaTia", "^ UPDATER_NAV: addNavi() Try 1 - Data file (" + dataNaviFile + ").");

            File f= new File(dataNaviFile);

            // Try 1: a local file decides on its own. A matching hash returns false and a
            // different one returns true, without looking at the asset.
            if(f.exists())
            {
                try
                {
                    InputStream is = new FileInputStream(f);
                    String md5value = Md5.md5(is);

                    result = !compareMd5(md5value, mConfigFileMd5);

                    return result;
                }
                catch(FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }

            Log.i("MitaTia", "^ UPDATER_NAV: addNavi() Try 2 - Asset file (" + assetsNaviFile + ").");

            // Try 2, reached only without a local file: the bundled asset's hash is compared. A
            // match returns false, and this method copies nothing to disk. A different hash
            // requests a download.
            try
            {
                InputStream is = assetManager.open(assetsNaviFile);

                String md5value = Md5.md5(is);

                result = !compareMd5(md5value, mConfigFileMd5);
            }
            catch(IOException e)
            {
                Log.w("MitaTia", "^ UPDATER_NAV: addNavi() Try 2 - Could not open navi file in assets");
                Log.w("MitaTia", "^ UPDATER_NAV: addNavi() Could not get any navi data...");

                // If the asset cannot be opened and there is no local file, a download is
                // requested.
                result = true;
            }
        }

        return result;

    }

    private boolean performUpdate()
    {
        // Returns the downloader's success flag, which doUpdate passes on as its own result.
        return downloadFile(mContext, mConfigFileId, getLocalFilePath());
    }

}
