package com.allerio.android.net.updaters;

import android.content.Context;
import android.content.res.AssetManager;

import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Base class for all updaters to extend. Contains common code and methods.
 * 
 */
public abstract class BaseUpdater
{
    /**
     * In the updaters shown, this returns true only when an update was needed and the download
     * succeeded.
     */
    public abstract boolean doUpdate();

    /**
     * Case-insensitive, so upper- and lower-case hex digests match. A null argument throws
     * NullPointerException, which is why the updaters replace null config values with "".
     */
    protected boolean compareMd5(String aCurrentMd5, String aMd5ToCompare)
    {
        return aCurrentMd5.toLowerCase().equals(aMd5ToCompare.toLowerCase());
    }

    /**
     * Copy a file from assets to a disk-file.
     * 
     * @param inctx
     *            Context in which to work
     * @param assetPath
     *            Path to the file: For example "someFolder/fileName.java"
     * @param targetPath
     *            Filesystem path to where the file should be copied to
     */
    protected void copyAssetToDisk(Context inctx, String assetPath, String targetPath)
    {

        Log.d("MitaTia", "^ UPDATER: Copying asset: " + assetPath + " to " + targetPath);
        try
        {
            File fileTarget = new File(targetPath);

            // An existing target is deleted first, so the copy always starts from a new file.
            if(fileTarget.exists())
            {
                fileTarget.delete();
            }

            // Creates missing parent folders under the data directory before the FileOutputStream
            // opens the target.
            if(!fileTarget.exists())
            {
                File directory = new File(fileTarget.getParent());
                directory.mkdirs();
            }

            AssetManager assetManager = inctx.getAssets();

            InputStream istr = assetManager.open(assetPath);
            try {
                OutputStream ostr = new FileOutputStream(fileTarget);
                try {
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];

                    int length;

                    while((length = istr.read(buffer)) > 0)
                        ostr.write(buffer, 0, length);

                    ostr.flush();
                } finally {
                    ostr.close();
                }
            } finally {
                istr.close();
            }
        }
        catch(Exception e)
        {
            // Errors are not rethrown. The user sees a long toast naming the asset, and callers
            // get no result.
            UserNotifications.showLongToast(inctx, "File-Copy Error: " + assetPath, true);
            e.printStackTrace();
        }
    }

    /**
     * Get the base directory for the current files
     * 
     * @return path to the basefolder
     */
    public abstract String getLocalBaseDirectory();

    /**
     * Get the local path to the datafile
     * 
     * @return path to the main datafile
     */
    public abstract String getLocalFilePath();

    /**
     * Download a file and store it locally. Depends on the FileID
     * @param inctx Context in which to work
     * @param fileId FileID for the remote file.
     * @param localFile Path to local filename
     * @return True on succes, false otherwise.
     */
    protected boolean downloadFile(Context inctx, String fileId, String localFile)
    {
        Log.i("MitaTia", "^ UPDATER: Downloading file: " + localFile);
        NetworkDownloader net = new NetworkDownloader(inctx);
        return net.downloadFileByFileId(fileId, localFile);
    }

    /**
     * 
     * @param zip Path to the ZipFile
     * @param destination Path to the target folder
     * @return True on success, false otherwise
     */
    protected boolean extractZip(String zip, String destination)
    {
        // A missing zip makes FileInputStream throw, and that is reported as false.
        boolean succesfull = true;

        try
        {
            FileInputStream is = new FileInputStream(zip);

            succesfull = extractZip(is, destination);
        }
        catch(Exception e)
        {
            succesfull = false;
            Log.e("MitaTia" , "^ UPDATER: Error extracting ZIP: " + e);
        }
        
        return succesfull;
    }
    
    /**
     * Extract the zip to the specified location
     * @param zipFile Input stream to zip data
     * @param destination Path to the target folder
     * @return True on success, false otherwise
     */
    protected boolean extractZip(FileInputStream zipFile, String destination)
    {
        Log.i("MitaTia", "^ UPDATER: Extracting Zip: " + destination);

        // destination must end with a separator, because entry names are appended to it directly.
        // For example, "…/feedback/42/" plus "form.html".
        File targetDirectory = new File(destination);

        boolean succesfull = true;

        ZipInputStream zis = null;
        FileOutputStream fout = null;

        try
        {
            zis = new ZipInputStream(new BufferedInputStream(zipFile));

            ZipEntry ze;

            byte[] buffer = new byte[1024];

            int count;

            while((ze = zis.getNextEntry()) != null)
            {
                // The added separator stops a sibling such as "…/42x/…" from passing as a prefix
                // of "…/42". Skipped entries do not make the result false.
                String filename = ze.getName();

                // Skip entries that would end up outside the target folder
                if(!new File(destination + filename).getCanonicalPath()
                        .startsWith(targetDirectory.getCanonicalPath() + File.separator))
                {
                    continue;
                }

                // Directory entries are only created. A file entry gets its parent folder created
                // before it is written.
                if(ze.isDirectory())
                {
                    File f = new File(destination + filename);
                    f.mkdirs();
                    continue;
                }

                new File(destination + filename).getParentFile().mkdirs();
                fout = new FileOutputStream(destination + filename);

                // Here read returns -1 at the end of the current entry, not the end of the whole
                // archive.
                while((count = zis.read(buffer)) != -1)
                    fout.write(buffer, 0, count);

                fout.close();
                zis.closeEntry();
            }

            zis.close();
        }
        catch(IOException e)
        {
            succesfull = false;
            Log.e("MitaTia" , "^ UPDATER: Error extracting ZIP: " + e);
        }
        finally
        {
            try { if(fout != null) fout.close(); } catch(IOException e) {}
            try { if(zis != null) zis.close(); else zipFile.close(); } catch(IOException e) {}
        }

        return succesfull;
    }
    
    /*
     * Method to "delete" a directory and all its contents
     */
    protected static boolean removeDirectory(final File aDirectory) 
    {
        boolean directoryDeleted = false;

        // Check valid directory
        if(aDirectory != null)
        {
            // Nothing to delete if it does not exist
            if(!aDirectory.exists())
            {
                directoryDeleted = true;
            }
            else if(aDirectory.isDirectory())
            {
                Log.d("MitaTia", "^ UPDATER: Cleaning directory: " + aDirectory.getAbsolutePath());
                
                // list returns null on an I/O error. In that case only the folder delete is tried,
                // and it fails while contents remain.
                String[] files = aDirectory.list();

                if(files != null)
                {
                    for(int i=0; i<files.length; i++) 
                    {
                        File childFile = new File(aDirectory, files[i]);

                        if(childFile.isDirectory()) 
                        {
                            // Iterate down
                            if(!removeDirectory(childFile))
                            {
                                return false;
                            }
                        }
                        else 
                        {
                            // Just delete the file as no more children
                            if(!childFile.delete())
                            {
                                return false;
                            }
                        }
                    }
                }

                // All files and directories deleted from this folder,
                // so we can now delete the folder itself
                directoryDeleted = aDirectory.delete();
            }
        }

        return directoryDeleted;
    }
}
