package com.allerio.android.net.updaters;

import android.content.Context;
import android.content.res.AssetManager;

import com.allerio.android.crypt.Md5;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.ValueCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Feedback-Form updating class. Used to handle the Feedback-Form and its updates.
 * All updaters extend the BaseUpdater. i recommend you look at that class
 * for a better understanding of the flow of updater checker/download/extractor
 * @see BaseUpdater
 *
 */
public class FeedbackFormUpdater extends BaseUpdater
{
    private final Context mContext;

    /**
     * Namespace of the current application. Used to find files and folders.
     */
    private final long mNamespace;
    /**
     * A String containing the data found in the config.json regarding the md5 of the Feedback file chain.
     */
    private final String mConfigFileMd5;
    /**
     * A String containing the data found in the config.json regarding the FileID of the Feedback file chain.
     */
    private final String mConfigFileId;

    /**
     * Used both for the asset path "feedback/<namespace>.zip" and for the local folder under
     * dataDir.
     */
    public final static String BASE_DIRECTORY = "feedback/";

    /**
     * Creates a new Feedback-Form updater that is used to check for updates to the
     * feedback zip file and to download and extract it when needed.
     *
     * @param context
     *            Current application context.
     */
    public FeedbackFormUpdater(Context context, AppConfig config)
    {
        mContext = context;

        // Missing config values become "", so the MD5 checks never see null. An empty MD5 means no
        // feedback form is configured.
        mConfigFileMd5 = ValueCheck.checkForNull(
                config.getWidgets().getSchedule().getFeedbackZipFileMd5(),
                "");

        mConfigFileId = ValueCheck.checkForNull(config.getWidgets().getSchedule().getFeedbackZipFileId(),
                "");

        mNamespace = config.getNamespace();
    }
    /**
     * Method to unpack the Feedback Form that is shipped in default in the assets folder
     * @return true or false depending on the result of the call
     */
    public boolean copyAndExtractAssetsFile()
    {
        boolean succes = false;
        AssetManager assetManager = mContext.getAssets();
        String assetsFile = BASE_DIRECTORY + mNamespace + ".zip";
        try{

            //Clear
            removeDirectory(new File(getLocalBaseDirectory()));
            // Throws if the asset is missing
            assetManager.open(assetsFile).close();

            // copyAssetToDisk and extractZip report errors without throwing, so succes becomes
            // true once the asset opens, even if the copy or extraction failed. The zip is kept so
            // isUpdateNeeded can hash it later.
            copyAssetToDisk(mContext, assetsFile, getLocalFilePath());
            extractZip(getLocalFilePath(), getLocalBaseDirectory());
            succes = true;
        }catch(Exception e){
            Log.w("MitaTia", "^ UPDATER_FB: Error extracting AssetsFile.");
        }
        return succes;
    }

    @Override
    public boolean doUpdate()
    {
        Log.i("MitaTia", "^ UPDATER_FB: Checking for Feedback form update...");
        boolean result = isUpdateNeeded();

        Log.i("MitaTia", "^ UPDATER_FB: Do we update? " + result);

        // The old folder is cleared before the download, so a failed download leaves no local form
        // behind.
        if(result)
        {
            // Clear it
            removeDirectory(new File(getLocalBaseDirectory()));

            result = performUpdate();

            if(result)
            {
                // The extraction result is ignored; doUpdate reports success as soon as the
                // download succeeds.
                extractZip(getLocalFilePath(), getLocalBaseDirectory());
            }
        }

        return result;
    }

	@Override
	public String getLocalBaseDirectory() 
	{
		// For example, namespace 42 gives "<dataDir>/feedback/42/". The trailing slash is required
		// because extractZip appends entry names directly.
		return mContext.getApplicationInfo().dataDir + "/" + BASE_DIRECTORY + mNamespace + "/";
	}

	@Override
	public String getLocalFilePath() 
	{
		// TODO Check if we need a version in the Feedback stuff
	    final String fileName = mNamespace + ".zip";
	    
	    // For example, "<dataDir>/feedback/42/42.zip". The zip sits inside the extraction folder,
	    // so clearing that folder deletes the zip too.
	    return getLocalBaseDirectory() + fileName;
	}

    /**
     * * checks if an update is needed towards the feedback form
     * @return update needed: true false
     */
    private boolean isUpdateNeeded()
    {
        boolean result = false;

        Log.d("MitaTia", "^ UPDATER_FB: File md5: '" + mConfigFileMd5 + "'");
        Log.d("MitaTia", "^ UPDATER_FB: File Id : '" + mConfigFileId 	+ "'");

        // An empty configured MD5 removes any local form and reports that no update is needed.
        if(mConfigFileMd5.trim().length() <= 0)
        {
            removeDirectory(new File(getLocalBaseDirectory()));
        }
        else
        {
            AssetManager assetManager = mContext.getAssets();
            String assetsFile = BASE_DIRECTORY + mNamespace + ".zip";
            String dataFile = getLocalFilePath();
            Log.i("MitaTia", "^ UPDATER_FB: isUpdateNeeded() Try 1 - Data file (" + dataFile + ").");

            File f= new File(dataFile);

            // Try 1: when the local zip exists, its hash alone decides. An exception falls through
            // to the asset check.
            if(f.exists())
            {
                try
                {
                    InputStream is = new FileInputStream(f);
                    String md5value = Md5.md5(is);

                    result = !compareMd5(md5value, mConfigFileMd5);
                    return result;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            Log.i("MitaTia", "^ FBKUP: isUpdateNeeded() Try 2 - Asset file (" + assetsFile + ").");

            try
            {
                InputStream is = assetManager.open(assetsFile);
                String md5value = Md5.md5(is);

                // Try 2: a matching bundled zip is copied to the local path and extracted, and
                // no download is requested. A mismatch or a missing asset requests a download.
                if(compareMd5(md5value, mConfigFileMd5))
                {
                    copyAssetToDisk(mContext, assetsFile, getLocalFilePath());
                    extractZip(getLocalFilePath(), getLocalBaseDirectory());
                }
                else
                {
                    result = true;
                }
            }
            catch(Exception e)
            {
                Log.w("MitaTia",
                        "^ UPDATER_FB: isUpdateNeeded() Try 2 - Could not open feedback file in assets");
                Log.w("MitaTia", "^ UPDATER_FB: isUpdateNeeded() Could not get any feedback data...");
                result = true;
            }
        }

        return result;

    }


    /**
     * Perform the update
     *
     * @return True if downloaded, false if not
     */
    private boolean performUpdate()
    {
        return downloadFile(mContext, mConfigFileId, getLocalFilePath());
    }

    /**
     * Removes the locally stored Feedback files of the namespace. It will NOT remove the file in assets.
     * @param context Context of the execution
     * @param namespace the namespace of the app
     */
    public static void clearDirectory(Context context, long namespace)
    {
        // Builds the same path as getLocalBaseDirectory, minus the trailing slash, without needing
        // an instance or an AppConfig.
        String path = context.getApplicationInfo().dataDir + "/" +
                BASE_DIRECTORY + namespace;

        File dir = new File(path);

        removeDirectory(dir);
    }

}
