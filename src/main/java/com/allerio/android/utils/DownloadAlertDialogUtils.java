package com.allerio.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.allerio.android.R;
import com.allerio.android.container.Param;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.db.datastore.acl.AclPermissionGroup;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.string.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helpers class for downloadables files.
 */
public class DownloadAlertDialogUtils {

	// Misc params
	Context context;
	String mId;
	Cursor mAsset;
	Cursor mDownloadables;
	private final Datastore mDatastore;
	private final AlleRioDatabase db;

	// Downloads params
	String mDownloadUrl;
	File file;
	String mFileName;
	String mFileSize;
	String mAssetId;
	ProgressDialog progressDialog;
    String mMimeType;
    String mFileType;
	
	// Permission stuff
	Long mPermissionGroupId;
	
	/**
	 * Constructor for class that helps on downloadables popup for 
	 * opening/deleting/download and email files.
	 * @param id Entity id.
	 * @param context Context in witch it is needed to give alert. 
	 * @param downloadables Downloadables Cursor to refresh after action.
	 */
	public DownloadAlertDialogUtils(String id, Context context, Cursor downloadables){
		mId = id;
		
		// Get the database
		mDatastore = DataStoreSingleton.getInstance(context);
		this.context = context;
        db = mDatastore.getDB();
		
        // Get interesting info from the DB
        mAsset = db.getDownloadable(id);
		
	    // Store useful info we'll be needing
        mMimeType = null;
		mFileType = DbHelper.getStringFromDb(mAsset,"fileType");
        mFileName = DbHelper.getStringFromDb(mAsset, "fileName");
        mAssetId = DbHelper.getStringFromDb(mAsset, "id");
        mDownloadUrl = DbHelper.getStringFromDb(mAsset, "downloadUrl");
        mFileSize = DbHelper.getStringFromDb(mAsset, "size");
        mPermissionGroupId = DbHelper.getLongFromDb(mAsset, "permissionGroup");
        mDownloadables = downloadables;
	}
	
	/**
	 * Calculate alert dialog
	 * @return Popup with options according users rights and downloaded state.
	 */
	public AlertDialog getProperAlertDialog(){
		LoginManager.LoginCredentials creds = LoginManager.getVisitorCredentials(context);
		AclPermissionGroup permissionGroup = Acl.getInstance(context).getPermissionGroup(mPermissionGroupId);
		// Action 1 is open, action 4 is favourite
		Boolean canOpen = Acl.getInstance(context).canPerformAction(creds, AclPermissionGroup.ACTION_OPEN, permissionGroup);
		Boolean canFavourite = Acl.getInstance(context).canPerformAction(creds, AclPermissionGroup.ACTION_FAVOURITE, permissionGroup);
		
		return (canOpen && canFavourite) ?
					(fileExist()? getOpenAlertDialog() : getDownloadAlertDialog()) 
				: getUserNotAllowedDialg(permissionGroup.getPermissionFailureMessage());
	}
	
	/**
	 * Get alert dialog with alert that user not allowed to open file
	 * @param failureMessage In case user not allowed - this text will explain reason.
	 * @return
	 */
	public AlertDialog getUserNotAllowedDialg(String failureMessage){
		
		// Fetch our text
		AppConfig config = DataStoreSingleton.getInstance(context).getConfig(context, false);
		String message = context.getString(R.string.msg_no_permissions_to_access, config.getNoun("downloadables", 0)) + "\n" + failureMessage;
		
		// Build the dialog
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
		myAlertDialog.setMessage(message);
		myAlertDialog.setPositiveButton(context.getString(android.R.string.ok),			
						new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});	
		return myAlertDialog.create();
	}
	
	/**
	 * Get download alert dialog. For file that was not downloaded. Download or email options.
	 * @return
	 */
	public AlertDialog getDownloadAlertDialog(){

		// The item order must match the switch in the listener: index 0 downloads and index 1
		// emails.
		final CharSequence[] items = {context.getString(R.string.downloadables_download_file), 
				context.getString(R.string.downloadables_email_file)};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: 
					// The progress dialog must exist before the task starts, because DownloadAsset
					// dismisses and updates it.
					showProgressDialog();
					new DownloadAsset().execute();
					break;
				case 1: sendEmail();	
					break;
				}

			}
		});
		return builder.create();

	}
	
	/**
	 * Get open alert dialog. For file that was already downloaded. Open, email or delete options.
	 * @return
	 */
	public AlertDialog getOpenAlertDialog(){

		// The item order must match the switch cases: 0 opens, 1 emails, 2 deletes.
		final CharSequence[] items = {
				context.getString(R.string.downloadables_open_file), 
				context.getString(R.string.downloadables_email_file),
				context.getString(R.string.downloadables_delete_file)};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
			
				switch (item) {
				case 0:
					openFile();
					break;
				case 1:
					sendEmail();
					break;
				case 2:
					deleteFile();
					break;
				}

			}
		});
		return builder.create();

	}
	
	/**
	 * Task that gets data from database about a downloadable. Should work at background.
	 */
	public class getAssetFromDb extends AsyncTask<String, Integer, Cursor>{

		/**
		 * Runs the query off the UI thread. onPostExecute then replaces mAsset on the UI thread,
		 * so later getFile and DownloadAsset calls read the new cursor.
		 */
		@Override
		protected Cursor doInBackground(String... params) {
			return (db.getDownloadable(params[0]));
		}
		
		@Override
		protected void onPostExecute(Cursor result) {			
			super.onPostExecute(result);
			mAsset = result;
		}
		
	}
	
	/**
	 * Show progress dialog for download.
	 */
	public void showProgressDialog(){
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage( context.getString(R.string.downloadables_progress_text));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	/**
	 * Checks if file exists on sdcard
	 * @return true if file already downloaded.
	 */
	public boolean fileExist(){
    	return getFile().exists();
    }
    
    /**
     * Get File object with path to file.  
     * @return
     */
    public File getFile(){
		// Reads the name from the current mAsset rather than the mFileName field, so a cursor
		// replaced by getAssetFromDb is honoured.
		String fileName = DbHelper.getStringFromDb(mAsset, "fileName");
		File file = new File(Environment.getExternalStorageDirectory() + "/MyEvent/");
		Log.d("MitaTia", "^ DOWNLOADS: Filename: '" + fileName + "' Path:" + file);
		file = getFileInDirectory(file, fileName);
		return file;
    }

    /**
     * Resolves a downloadable's file name to a file directly inside the given directory.
     * Any directory components in the name are ignored.
     */
    private static File getFileInDirectory(File directory, String fileName) {
		// Only the last path segment is kept, e.g. "docs/2/report.pdf" becomes "report.pdf" inside
		// the given directory.
		return new File(directory, new File(fileName).getName());
    }
	
	/**
	 * Do things that needed to open a downloadable 
	 * @return
	 */
	public boolean openFile(){
         // Determine what we need to open
         Intent viewFile = new Intent(android.content.Intent.ACTION_VIEW);
         Uri uri = Uri.fromFile(getFile());
         
         // Build the intent
         if (mMimeType == null) {
        	 MimeTypeMap myMime = MimeTypeMap.getSingleton();
        	 // The extension comes from the file URI, e.g. ".../MyEvent/report.pdf" gives "pdf".
        	 // The stored fileType is used as an extension only when the name has none.
        	 String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        	 
        	 // Use the file's extension if we have one, the stored file type otherwise
        	 if (StringUtils.has(extension)) {
        		 mMimeType = myMime.getMimeTypeFromExtension(extension);
        	 } else {
        		 mMimeType = myMime.getMimeTypeFromExtension(mFileType);
        	 }
        	 
        	 // Set either the mime-type for this file or just the raw data
        	 if (mMimeType != null) {
        		 viewFile.setDataAndType(uri, mMimeType);
        	 } else {
        		 // With no known MIME type the intent carries only the URI, and the system picks a
        		 // handler from that.
        		 viewFile.setData(uri);
        	 }
         }
         Log.d("MitaTia", "^ DOWNLOADS: Mimetype is '" + mMimeType + "'");
         
         // Launch the intent
         try{
            context.startActivity(viewFile);
         } catch (Exception e) { 
        	 UserNotifications.showDefaultToast(context, context.getString(R.string.downloadables_no_file_handler), true);
         }	    		
         return true;
    }
	
	/**
	 * Send file to email.
	 * @return
	 */
	public boolean sendEmail(){		
		boolean sent = true;

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		// Only the download URL is shared, as plain text, not the file itself. The method returns
		// false only when no activity can handle the chooser.
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, mDownloadUrl);
		try {
			context.startActivity(Intent.createChooser(i, "Send via mail..."));
		} catch(ActivityNotFoundException e){
			UserNotifications.showDefaultToast(context, context.getString(R.string.downloadables_no_mail_client), true);
			sent = false;
		}
		return sent;   
	}
	
	/**
	 * Delete downloaded file
	 * @return
	 */
	public boolean deleteFile(){
		boolean deleted = false;
		
		// The file is removed and the list refreshed only when the un-favourite succeeds, since
		// that entry is what marks the asset as downloaded. A non-numeric mId throws
		// NumberFormatException here.
		if (db.favorite(context, "downloadables", Long.parseLong(mId), mDatastore.getConfig(context, false).getNamespace(), false)){
			MixPanel.favourite(false, "mydownloads", null, mAssetId, new Param("entity_name", mFileName));
			getFile().delete();
			UserNotifications.showDefaultToast(context, "Deleted", false);
			requery(mDownloadables);
			deleted = true;
		}
		
		return deleted;
	}
	
	/**
	 * Method tries to requery cursor after some changes occurs.
	 * Should not change reference to cursor, because it also used in adapter.
	 */
	private void requery(Cursor cursor){
		if (cursor != null){
			cursor.requery();
		}
	}
	
	/**
	 * Downloads asset from internet and saves it to the SD card.
	 */
	public class DownloadAsset extends AsyncTask<Object, Integer, Boolean> {
		
		private String TAG;
		Boolean isDownloaded;
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// isDownloaded is set to true or false on every path, so the Boolean handed to
			// onPostExecute is never null.
			TAG = "Download assets task";			
			File outputFile = null;
            try {
                URL url = new URL(DbHelper.getStringFromDb(mAsset, "downloadUrl"));
                URLConnection conn = url.openConnection();
                conn.connect();

                // this will be useful so that we can show a typical 0-100% progress bar
                int lenghOfFile = conn.getContentLength();

                String fileName = DbHelper.getStringFromDb(mAsset, "fileName");
                Log.i(TAG, "^ Downloading: '" + fileName + "' from '" + url + "'");
                
                File extStore = new File(Environment.getExternalStorageDirectory() + "/MyEvent/");
                // mkdir creates only the final directory level and returns false if it already
                // exists. Either way the code goes on.
                extStore.mkdir(); // Make sure we have a directory
                outputFile = getFileInDirectory(extStore, fileName);
                
                // Check the sdcard status
                String state = Environment.getExternalStorageState();
                // The storage state is only logged. The download goes ahead whatever it is.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                	Log.i(TAG, "SDcard is mounted and writable");
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    Log.i(TAG, "SDcard is ReadOnly");
                } else {
                    Log.i(TAG, "Something wrong with SDcard");
                }

                // Download the file from the network
                InputStream is = new BufferedInputStream(url.openStream());
                try {
                    OutputStream os = new FileOutputStream(outputFile);
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = is.read(data)) != -1) {
                            total +=count;
                            os.write(data, 0, count);
                            // Percent done, e.g. 512 of 2048 bytes gives 512*100/2048 = 25.
                            onProgressUpdate( (int) total*100/lenghOfFile);
                        }
                        os.flush();
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
        		isDownloaded = true;
            } catch (Exception e) {
                Log.e(TAG, "^ DOWNLOADS: Error while downloading : " + e.getMessage());
                e.printStackTrace();     
                // A part-written file would be offered for opening as if downloaded
                if (outputFile != null) {
                    outputFile.delete();
                }
        		isDownloaded = false;
            } 
            
            return isDownloaded;
		}
		
		/**
		 * When we sure file exist, and download progress over - show that order download done.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				// The spinner is dismissed before the open menu is shown. The favourite write
				// records the asset as downloaded before the list is requeried, mirroring deleteFile.
				progressDialog.dismiss();
				AlertDialog afterDownload = getOpenAlertDialog();		
				MixPanel.favourite(true, "mydownloads", null, mAssetId, new Param("entity_name", mFileName));
				db.favorite(context, "downloadables", Long.parseLong(mId), mDatastore.getConfig(context, false).getNamespace(), true);
				requery(mDownloadables);			
				afterDownload.show();
			} else {
				UserNotifications.showDefaultToast(context, R.string.downloadables_error_while_downloading_file, true);
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
		
		
		/**
		 * Method is invoked every time asynctask gets new percent of loading a file.
		 */
		@Override
		public void onProgressUpdate(Integer... args) {
			progressDialog.setProgress(args[0]);
		}
	}

}
