/*
 * Shows a visitor profile that arrives as JSON in the launching Intent and, when the find-people
 * config allows editing, lets the user change it and send it to the server. onCreate parses the
 * profile, and updateUI builds a multiple-choice ListView over a MergeAdapter: a top block of
 * settings and detail tables, then one section per interest parent tag. Pressing OK validates the
 * contact table and builds a JSON payload from the checkbox, bio, tables and checked interests.
 * PostProfileUpdateTask posts that payload, and the outcome goes back to the caller through
 * setResult. A new photo goes from camera or gallery into one JPEG file in the app data directory,
 * then through a crop step and a confirmation dialog, and PostMugshotTask uploads it. The static
 * disableProfileUpload flag, mUserProfile and mMugshotPath are shared by the UI code and both
 * tasks.
 */
package com.allerio.android.activities.myprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android_eg.camera.CropImage;
import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.adapters.entity.CategoryFilterAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.MapUtils;
import com.allerio.android.utils.help.NetworkingUtils;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.help.SessionUtils;
import com.allerio.android.utils.help.VisitorUtils;
import com.allerio.android.utils.intents.IntentCheck;
import com.allerio.android.utils.string.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCheckedChangeListener only for the networking checkbox; each change the user makes
 * is reported to both analytics services.
 */
public class MyProfileActivity extends AlleRioTabActivity implements CompoundButton.OnCheckedChangeListener{
  
  /**
   * Key for the profile JSON in the incoming extras, read in onCreate, and in the RESULT_OK reply,
   * where okCallback stores the server's response JSON.
   */
  public static final String PROFILE_JSON_EXTRA = "profile_json";
  /**
   * Read in onCreate, where it defaults to true when absent. It is echoed back in every cancel
   * reply and set to false after a successful save with networking switched off.
   */
  public static final String IS_MANUAL_EDIT_EXTRA = "is_manual_edit"; 
  
  /* Request codes */
  private static final int REQUEST_CODE_TAKE_PICTURE = 33;
  /**
   * Used only after the camera or gallery result has been written to the mugshot file, so the crop
   * always works on that file.
   */
  private static final int REQUEST_CODE_CROP_PICTURE = 66;
  private static final int REQUEST_CODE_SELECT_PICTURE = 99;
  
  /* Is profile editable? */
  public static boolean disableProfileUpload = false;
  
  /**
   * Local database that supplies the tag parent and child names used to build and group the
   * interest lists.
   */
  private AlleRioDatabase db;
  private ImageLoader mImageLoader;
  /**
   * Taken from the profile's "id" with optLong, so it is 0 when the key is missing. It is the id
   * sent with both the profile update and the mugshot upload request.
   */
  private long visitorId;
  private String mProfileJSON;
  /**
   * Set in onCreate to one fixed file in the app data directory. Capture, crop, the preview dialog
   * and the upload all read or write this same file, and clearMugshot deletes it.
   */
  private String mMugshotPath = "";
  /**
   * Holds the top settings view as its first item, followed by the interest section headers and
   * rows, so list positions mix plain views and checkable interest items.
   */
  private MergeAdapter mMergeAdapter;
  private ListView mListView;
  private ImageView mImageViewMugshot;
  /**
   * Parsed from the launching extras. After a successful mugshot upload it is replaced on the UI
   * thread by the re-fetched profile.
   */
  private JSONObject mUserProfile;
  private TextView mEditBio;
  private Button mButtonOk;
  private CheckBox mCbEnableNetworking;
  /**
   * Read in onCreate; it decides which profile fields are visible, whether editing is allowed and
   * whether interests are shown.
   */
  private FindPeopleConfig mFindPeopleConfig;
  private TextView mEditReasonForAttending;
  private TableLayout tableAddress;
  private TableLayout tableOrganisation;
  private TableLayout tableContact;
  private TextView bioPlaceHolder;
  private boolean isManualEdit;
  /**
   * Set when a dialog option is chosen in onMugshotClick and read by the upload dialog's buttons
   * when they report the result.
   */
  private String mMixPanelsource; // used to record choice of source of mugshots... either camera or gallery

  /**
   * Builds a multiple choice adapter with the child tags of the given parent tag.
   * @param key The parent tag name
   * @return The adapter, or null if the parent has no children
   */
  private ListAdapter addInterestAdapter(String key) {
    ListAdapter a;
    
    // The loop below never calls moveToFirst, so it relies on the returned cursor already being on
    // its first row. For example, children "Java" and "Go" become two checkable rows in cursor
    // order.
    Cursor tagChildren = db.getTagChildren(key);
    if ((tagChildren == null) || (tagChildren.getCount() < 1)) {
      a = null;
      close(tagChildren);
    } else {
      ArrayList<String> names = new ArrayList<String>();
      while (!tagChildren.isAfterLast()) {
        names.add(tagChildren.getString(tagChildren.getColumnIndex("name")));
        tagChildren.moveToNext();
      }
      tagChildren.close();
      a = new CategoryFilterAdapter(this,
                                    android.R.layout.simple_list_item_multiple_choice,
                                    names);
    }
    return a;
  }
  
  /**
   * Adds nothing unless searchByInterest is on. In read-only mode interests are plain text views,
   * so none can be checked. In editable mode each parent tag that has children gets a header and a
   * multiple-choice adapter, and parents with no children are skipped.
   */
  private void addInterests(MergeAdapter adapter, boolean isProfileUploadingDisabled) {
    if (mFindPeopleConfig.searchByInterest()) {
      if (isProfileUploadingDisabled) {
        addInterestsReadonly(mUserProfile, adapter);
      } else {
        // As in addInterestAdapter, the loop assumes the cursor starts on its first row.
        Cursor c = db.getTagParents();
        while (!c.isAfterLast()) {
          final String key = DbHelper.getStringFromDb(c, "name");
          final ListAdapter a = addInterestAdapter(key);
          
          if (a != null) {
            View sectionHead = getLayoutInflater().inflate(R.layout.list_section_header_holo, null, false);
            SessionUtils.setHeaderText(sectionHead, key, this);
            adapter.addView(sectionHead);
            adapter.addAdapter(a);
          }
          c.moveToNext();
        }
        c.close();
      }
    }
  }
  
  /**
   * Emits one header per upper-cased parent name and one text view per interest under it, in the
   * order of mInterestListTree. It shows nothing when the field is hidden, the array is absent or
   * no interest has a known parent.
   */
  private void addInterestsReadonly(final JSONObject visitorObject, final MergeAdapter mergeAdapter) {
    if (PersonContactUtils.isFieldVisible("interests", visitorObject, mFindPeopleConfig)) {
      final JSONArray interests = visitorObject.optJSONArray("interests");
      if (interests != null) {
        populateInternalInterestsListTree(interests);
        if(mInterestListTree != null && mInterestListTree.size() > 0) {
          Iterator<Map.Entry<String, Set<String>>> it = mInterestListTree.entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry<String, Set<String>> pairs = it.next();
            mergeAdapter.addView(SessionUtils.getListSectionHeader(pairs.getKey(), this));
            for (String tagName : pairs.getValue() ) {
              mergeAdapter.addView(SessionUtils.getText(tagName, this));
            }
          }
        }
      }
    }
  }
  
  /**
   * Replies RESULT_CANCELED with the current isManualEdit flag. The bundle is added to the same
   * Intent object handed to setResult, before finish delivers it. This runs from the back button,
   * the cancel button and a successful save with networking switched off.
   */
  private void cancelCallback() {
    Intent intent = new Intent();
    setResult(Activity.RESULT_CANCELED, intent);
    
    // Create a bundle to send back too
    Bundle bundle = new Bundle();
    bundle.putBoolean(IS_MANUAL_EDIT_EXTRA, isManualEdit);
    intent.putExtras(bundle);

    // Send result to the calling activity
    finish();
  }
  
  /**
   * Returns true when no file exists, so it reports false only when an existing file could not be
   * deleted. It runs before each camera or gallery launch and on discard, so an old image is never
   * shown or uploaded for a new pick.
   */
  private boolean clearMugshot() {
    boolean res = true;
    File f = new File(mMugshotPath);
    if (f.exists()) {
      res = f.delete();
    }
    Log.i("MitaTia", "^ clearMugshot(" + mMugshotPath + ") = " + res);
    return res;
  }
  
  /**
   * Crop Picture
   * 
   * @param actionCode The result code
   * @param uri The Path to the image that should be cropped
   */
  private void dispatchCropPictureIntent(int actionCode, Uri uri) {
    Log.i("MitaTia", "^ dispatchCropPictureIntent()");
    if (uri != null && uri.getPath() != null ) {
      // The crop activity is given the same uri as its "output", so the cropped, scaled image
      // overwrites the mugshot file in place; outputX asks for a width of 256.
      final int MAX_WIDTH = 256;
      
      Intent intent = new Intent(this, CropImage.class);
      intent.setData(uri);
      intent.putExtra("scale", true);
      intent.putExtra("outputX", MAX_WIDTH); // We scale this down to 256
      intent.putExtra("output", uri);
      
      startActivityForResult(intent, actionCode);
    } else {
      // With no usable uri no crop starts, so the upload dialog never appears for this pick.
      Log.e("MitaTia", "^ dispatchCropPictureIntent(). Uri or Uri path is null");
    }
  }
  
  /**
   * Select Picture from Gallery
   * @param actionCode The request code
   */
  private void dispatchSelectPictureIntent(int actionCode) {
    Log.i("MitaTia", "^ dispatchSelectPictureIntent()");
    
    // On launching the intent we delete any previous mugshot file
    clearMugshot();
    
    // Do the work
    Intent selectIntent = new Intent(Intent.ACTION_PICK);
    selectIntent.setType("image/*");
    startActivityForResult(selectIntent, actionCode);
  }
 
  /**
   * Take Picture. Launch Capture Intent if a camera is available
   * 
   * @param actionCode The request code
   */
  private void dispatchTakePictureIntent(int actionCode) {
    Log.i("MitaTia", "^ dispatchTakePictureIntent()");
    
    // Without a camera app only a toast is shown, and any existing mugshot file is left in place.
    if ( IntentCheck.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE) ) {
      // On launching the intent we delete any previous mugshot file
      clearMugshot();
      
      // Do the work
      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // No EXTRA_OUTPUT is set, so the camera app returns its small preview bitmap in the "data"
      // extra, which onActivityResult reads.
      startActivityForResult(takePictureIntent, actionCode);
    } else {
      String message = getString(R.string.no_camera_found);
      UserNotifications.showDefaultToast(this, message, true);
    }
  }
  
  /**
   * Validates the contact table first; on failure a toast is shown, focus moves to the bad field
   * and nothing is sent.
   */
  private void doUpdate() {
    // field validation for web & email
    if (validateFields(tableContact)) {
      Analytics.notifyProfileUpdate(this);
      JSONObject payloadJson = new JSONObject();
      VisitorUtils vUtils = new VisitorUtils(this, mFindPeopleConfig);
      try {
        payloadJson.put("showMe", mCbEnableNetworking.isChecked());
        payloadJson.put("fullDescription", mEditBio.getText().toString());
        // Every save marks the profile as set, whatever else changed.
        payloadJson.put("hasSetProfile", true);
        
        // Address Details
        if (PersonContactUtils.isFieldVisible("address", mUserProfile, mFindPeopleConfig)) {
          payloadJson = vUtils.updateJsonPayloadObject(payloadJson, tableAddress, "address");
        }

        // Update Organisation, if available
        if (tableOrganisation.getVisibility() == View.VISIBLE) {
          vUtils.updateJsonPayloadObject(payloadJson, tableOrganisation, null);
        }
        
        // only add reason for attending if it exists
        if(PersonContactUtils.isFieldVisible("reasonForAttending", mUserProfile, mFindPeopleConfig)) {
          payloadJson.put("reasonForAttending", mEditReasonForAttending.getText().toString());
        }
  
        // Fetch all other contact details
        payloadJson = vUtils.updateJsonPayloadObject(payloadJson, tableContact, "contact");
        payloadJson = vUtils.updateJsonPayloadObject(payloadJson, tableOrganisation, null);
        
        // Cycle through all Interests. Their list is shown only with searchByInterest (addInterests);
        // without it nothing can be checked, and the saved interests are left as they are.
        if (mFindPeopleConfig.searchByInterest() && PersonContactUtils.isFieldVisible("interests", mUserProfile, mFindPeopleConfig)) {
          // Walks every list position, including the top view and headers; each checked position's
          // item text is taken as an interest name, the same text that
          // updateUiWithApplicableUiElements matches when restoring checks.
          final int len = mListView.getCount();
          final SparseBooleanArray checked = mListView.getCheckedItemPositions();
          ArrayList<String> myInterests = new ArrayList<String>();
          for (int j = 0; j < len; j++) {
            if (checked.get(j) == true) {
              myInterests.add(mListView.getItemAtPosition(j).toString());
            }
          }

          // Convert to Json
          JSONArray interests = new JSONArray(myInterests);
          payloadJson.put("interests", interests);
        }
        
        // The button stays disabled until PostProfileUpdateTask.onPostExecute enables it again, so
        // a second tap cannot start another post while one is running.
        mButtonOk.setEnabled(false);
        new PostProfileUpdateTask().execute(payloadJson);
        
      } catch (JSONException e) {
        // A JSON error reaches here before the button is disabled, so the user can try again at
        // once.
        UserNotifications.showDefaultToast(this, e.getMessage(), false);
        e.printStackTrace();
      } 
    }
  }
  
  @Override
  public String getCurrentWidget() {
    // Key identifying this screen to the tab activity base class.
    return "myprofile";
  }
  
  /**
   * Read image path and populate image view with ImageLoader
   */
  private void loadPhotoFromProfile(JSONObject profile) {
    // Looks up the photo view on each call. Only a visible, non-empty mugShotUrl changes it;
    // otherwise the view keeps whatever it showed before.
    mImageViewMugshot = (ImageView) findViewById(R.id.photo);
    if (PersonContactUtils.isFieldVisible("mugShotUrl", profile, mFindPeopleConfig)) {
      String url = profile.optString("mugShotUrl");
      if (StringUtils.has(url)) {
        mImageViewMugshot.setTag(url);
        mImageLoader.displayImage(url, mImageViewMugshot);
      }
    }
  }
  
  /**
   * Replies RESULT_OK with the server's response JSON under PROFILE_JSON_EXTRA, then finishes.
   */
  private void okCallback(NetworkResultJsonContent results) {
    Intent intent = new Intent();
    
    // Create a bundle to send back too
    Bundle bundle = new Bundle();
    bundle.putString(MyProfileActivity.PROFILE_JSON_EXTRA, results.getJsonObject().toString());
    intent.putExtras(bundle);
    setResult(Activity.RESULT_OK, intent);
    
    // Send result to the calling activity
    finish();
  }
  
  /**
   * onActivityResult() callback when an intent returns. Depending on the
   * request code we will react differently
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Camera and gallery results are first written as JPEG to the mugshot file and sent to the
    // crop step. The crop result then opens the upload confirmation dialog.
    switch (requestCode) {
      case REQUEST_CODE_TAKE_PICTURE:
        // If onActivityResult contains data we can rely on that it was
        // successful.
        if (resultCode == RESULT_OK) {
          // The camera's preview bitmap from the "data" extra, written to the file at JPEG quality
          // 100.
          Bitmap bitmap = (Bitmap) data.getExtras().get("data");
          FileOutputStream fOut = null;
          try {
              fOut = new FileOutputStream(mMugshotPath);
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
          } catch (Exception e) {
              MixPanel.action("mugshot_upload", new Param("source", "camera"), new Param("status", "failed"));
        	  Log.e("MitaTia", "^ Error compressing mugshot!", e);
              // This break leaves the whole switch, so no crop starts after a write failure.
              break;
          }
          File f = new File(mMugshotPath);
          // The crop starts only if the file now exists; clearMugshot ran before the camera
          // opened, so an existing file is the one just written.
          if (f.exists()) {
            // crop to EG photo black
            dispatchCropPictureIntent(REQUEST_CODE_CROP_PICTURE, Uri.fromFile(new File(mMugshotPath)));
          } else {
            Log.e("MitaTia", "^ Mugshot not found!");
            MixPanel.action("mugshot_upload", new Param("source", "camera"), new Param("status", "failed"));
          }
          }
        break;
      case REQUEST_CODE_CROP_PICTURE:
        if (resultCode == RESULT_OK) {
          // Check mughshot file exists before display upload dialogue
          File f = new File(mMugshotPath);
          // A cancelled crop returns no RESULT_OK, and a missing file also skips the dialog, so
          // nothing is uploaded in either case.
          if (f.exists()) {
            showUploadDialogue();
          }
        }
        break;
      case REQUEST_CODE_SELECT_PICTURE:
        if (resultCode == RESULT_OK) {
          try {
            Uri imageUri = data.getData();
            // Loads the full-size picked image through the content resolver before writing it to
            // the mugshot file.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(mMugshotPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (Exception e) {
            	Log.e("MitaTia", "^ Error compressing mugshot!", e);
                MixPanel.action("mugshot_upload", new Param("source", "gallery"), new Param("status", "failed"));
                // Leaves the switch without starting the crop.
                break;
            }
            File f = new File(mMugshotPath);
            if (f.exists()) {
              // crop to EG photo black
              dispatchCropPictureIntent(REQUEST_CODE_CROP_PICTURE, Uri.fromFile(new File(mMugshotPath)));
            } else {
            	MixPanel.action("mugshot_upload", new Param("source", "gallery"), new Param("status", "failed"));
            	Log.e("MitaTia", "^ Mugshot not found!");
            }
          } catch (Exception e) {
            // Covers failures in reading the picked image; the user sees a toast and nothing is
            // cropped.
            Log.e("MitaTia", "^ Error opening image from gallery.", e);
            UserNotifications.showDefaultToast(this, "There was a problem opening the image", true);
            MixPanel.action("mugshot_upload", new Param("source", "gallery"), new Param("status", "failed"));
          }
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * If the back button is pressed, delegate to the cancel callback.
   */
  @Override
  public void onBackPressed() {
    // Back goes through cancelCallback, so the caller gets RESULT_CANCELED with the is_manual_edit
    // flag.
    cancelCallback();
  }
  
  public void onCancelClick(View view) {
    cancelCallback();
  }
  

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Runs only for user changes, because updateUiWithApplicableUiElements attaches this listener
    // after setting the initial checked state.
    Analytics.notifyNetworkingOptinChanged(this, isChecked);
    MixPanel.action("network_option", new Param("value", String.valueOf(isChecked)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_myprofile);
    
    // Is user profile editable?
    mFindPeopleConfig = getWidgetConfig().getFindPeople();
    // The static flag is overwritten from config on each onCreate, and all instances share it.
    disableProfileUpload = !mFindPeopleConfig.enableMyProfileEditting();
    Log.i("MitaTia", "^ PROFILE: Profile editable? " + disableProfileUpload);

    getActionbar().setTitle(getString(R.string.profile_title));
    
    mImageLoader = new ImageLoader(getApplicationContext(), getConfig().getNamespace() + "");
    db = getDataStore(this).getDB();
    // One fixed path per app install; each new photo replaces the previous file.
    mMugshotPath = getApplicationInfo().dataDir + "/mugshot.jpg";
    
    Bundle extras = this.getIntent().getExtras();
    if (extras != null) {
      mProfileJSON = extras.getString(PROFILE_JSON_EXTRA);
      // A missing flag counts as a manual edit.
      isManualEdit = extras.getBoolean(IS_MANUAL_EDIT_EXTRA, true);
      try {
        // If the JSON fails to parse, the exception is only printed and updateUI never runs, so
        // the screen is not built. The same happens when there are no extras.
        mUserProfile = new JSONObject(mProfileJSON);
        visitorId = mUserProfile.optLong("id");
        updateUI();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  protected void onDestroy() {
    // Stops the image loader's thread before the activity is torn down.
    mImageLoader.stopThread();
    super.onDestroy();
  }
  
  public void onMugshotClick(View v) {
    // Does nothing when profile editing is disabled. Item 0 starts the camera flow and item 1 the
    // gallery flow.
    if (!disableProfileUpload) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      CharSequence[] options = { 
    		  getString(R.string.mugshot_using_camera), 
    		  getString(R.string.mugshot_from_gallery), 
    		  };
      builder.setTitle(R.string.mugshot_update_your_photo);
      builder.setItems(options, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
              dispatchTakePictureIntent(REQUEST_CODE_TAKE_PICTURE);
              mMixPanelsource = "camera";
            } else if (item == 1) {
              dispatchSelectPictureIntent(REQUEST_CODE_SELECT_PICTURE);
              mMixPanelsource = "gallery";
            }
          }
       });
      builder.show();
    }
  }
  
  public void onOKClick(View view) {
    // With networking unchecked the user must confirm first. Cancel does nothing, and OK runs the
    // same doUpdate as the checked path.
    if (!mCbEnableNetworking.isChecked()) {
      new AlertDialog.Builder(MyProfileActivity.this)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.profile_disable_networking)
        .setMessage(R.string.profile_disable_networking_msg)
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        })
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            doUpdate();
          }
        })
        .create().show();
    } else {
      doUpdate();
    }
  }
  
  @Override
  protected void onResume() {
    MixPanel.breadCrumbUpdate("findpeople", "profile");
    super.onResume();
  }
  
  /**
   * Upper-cased parent tag name mapped to its interest names. It is filled only by
   * populateInternalInterestsListTree and used only for the read-only interest display.
   */
  Map<String, Set<String>> mInterestListTree;
  
  /**
   * Groups the profile's interest names under their parent tag from the local database. For
   * example, [{"name":"Java"},{"name":"Go"}] with parent "tech" for both gives {"TECH":
   * ["Go","Java"]}.
   */
  private void populateInternalInterestsListTree(JSONArray array) {
    if (array == null) {
      // we can return early as a null array cannot contain any interests
      return;
    }
    
    
    AlleRioDatabase db = getDataStore(this).getDB();
    mInterestListTree = new LinkedHashMap<String, Set<String>>();
    
    for (int i = 0; i < array.length(); i++) {
      JSONObject tmpObject = array.optJSONObject(i);
      if( tmpObject != null ) {
        // The null fallback means entries without a name are skipped.
        String tmpTag = tmpObject.optString("name", null);
        if (StringUtils.has(tmpTag)) { 
          // Interests whose tag has no parent in the local database are dropped from the display.
          String tmpParent = db.getTagParent(tmpTag);
          if (StringUtils.has(tmpParent) ) {
            tmpParent = tmpParent.toUpperCase();
            if (mInterestListTree.containsKey(tmpParent)) {
              mInterestListTree.get(tmpParent).add(tmpTag);
            } else {
              // A TreeSet keeps the interest names sorted and drops duplicates within each parent.
              SortedSet<String> newSet = new TreeSet<String>();
              newSet.add(tmpTag);
              mInterestListTree.put(tmpParent, newSet);
            }
          }
        }
      }
    }
    // The map is then re-ordered by key through MapUtils.sortByKey.
    mInterestListTree = MapUtils.sortByKey(mInterestListTree, true);
  }
  
  /**
   * Display a dialogue asking user to confirm the photo he just selected
   */
  private void showUploadDialogue() {
    // The preview is read straight from the mugshot file, which by now holds the cropped image.
    BitmapDrawable bitmap = new BitmapDrawable(getResources(), mMugshotPath);
    
    // create the dialog
    final Dialog dlg = new Dialog(this);
    dlg.setTitle(R.string.mugshot_use_this_photo);
    dlg.setContentView(R.layout.mugshot_details);
    // set layout width to match parent
    dlg.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT; 
    ImageView mug = (ImageView) dlg.findViewById(R.id.image);
    Button buttonUpload = (Button) dlg.findViewById(R.id.mugshot_upload);
    Button buttonDiscard = (Button) dlg.findViewById(R.id.mugshot_discard);
    
    // set the image on layout    
    mug.setImageDrawable(bitmap);
    
    // set onclicklisteners on buttons
    buttonUpload.setOnClickListener(new View.OnClickListener(){
    	@Override
		public void onClick(View v) {
    		// fire mixpanel event
            MixPanel.action("mugshot_upload", new Param("source", mMixPanelsource), new Param("status", "ok"));
            Analytics.notifyMugshotUpload(MyProfileActivity.this);
            // start upload task
            new PostMugshotTask(MyProfileActivity.this).execute(mMugshotPath);
            // dismiss dialog
    		dlg.dismiss();
    	}
    });
    buttonDiscard.setOnClickListener(new View.OnClickListener(){
    	@Override
	  	public void onClick(View v) {
    		// fire mixpanel event
            MixPanel.action("mugshot_upload", new Param("source", mMixPanelsource), new Param("status", "failed"));
            // Discard deletes the file, so the next pick starts from nothing.
            clearMugshot();
            // inform user that image has been discarded
            UserNotifications.showDefaultToast(MyProfileActivity.this, "Image discarded", false);
            // dismiss dialog
	  		dlg.dismiss();
	  	}
    });
    dlg.show();
  }
  
  private void updateUI() {
    // Loads the photo and builds the list before the tab is added; the tab shows the view1
    // content.
    loadPhotoFromProfile(mUserProfile);
    updateUiWithApplicableUiElements();
    
    // save button
    mButtonOk = (Button) findViewById(R.id.btn_ok);
    getTabHost().addTab(getTabHost().newTabSpec("tab1").setIndicator(buildTopScrollableNarrowIndicator("Personal Details")).setContent(R.id.view1));
    // The only tab's indicator is hidden, so just its content is visible.
    getTabWidget().setVisibility(View.GONE);
  }
  
  private void updateUiWithApplicableUiElements() {
    mMergeAdapter = new MergeAdapter();
    mListView = (ListView) findViewById(R.id.list_my_profile);
    // Multiple-choice mode makes the interest rows checkable; doUpdate reads them back with
    // getCheckedItemPositions.
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    mListView.setItemsCanFocus(true);
    
    final FindPeopleConfig cfg = getWidgetConfig().getFindPeople();
    VisitorUtils vUtils = new VisitorUtils(this, cfg);
    
    /*** Networking CheckBox ***/
    // Settings
    View topView = getLayoutInflater().inflate(R.layout.section_myprofile_top, null, false);
    mCbEnableNetworking = (CheckBox) topView.findViewById(R.id.enable_networking);
    // A missing "showMe" leaves the box unchecked. The listener is attached after this call, so
    // setting the initial value is not reported to analytics.
    mCbEnableNetworking.setChecked(mUserProfile.optBoolean("showMe"));
    mCbEnableNetworking.setOnCheckedChangeListener(this);
    
    if (disableProfileUpload) {
      // In read-only mode the photo overlay is hidden and list rows do not take focus.
      findViewById(R.id.photo_overlay).setVisibility(View.GONE);
      mListView.setItemsCanFocus(false);
    }
    
    /** Header  **/
    View header = findViewById(R.id.header_visitor);
    
    vUtils.populateVisitorHeader(header, mUserProfile, true);
    
    /*** Settings section header ***/
    View settingsHeader = topView.findViewById(R.id.header_settings);
    SessionUtils.setHeaderText(settingsHeader, R.string.settings_title, this);

    /*** This visitors details ***/
    ViewStub stub;
    // Only one of the two stubs is inflated, so the bio view found below is an EditText when
    // editing is enabled and a TextView otherwise.
    if (mFindPeopleConfig.enableMyProfileEditting()) {
      stub = (ViewStub) topView.findViewById(R.id.editable_stub);
    } else {
      stub = (ViewStub) topView.findViewById(R.id.not_editable_stub);
    }
    stub.inflate();
    
    boolean visible = false;
    View bioHeader;
    View personDetailsBlock = topView.findViewById(R.id.visitor_details_block);
    
    // Reason for Attending
    mEditReasonForAttending = (TextView) personDetailsBlock.findViewById(R.id.reasonForAttending);
    
    String text = mUserProfile.optString("reasonForAttending", "");
    
    // The reason-for-attending header and field are shown only when the config makes the field
    // visible.
    if(PersonContactUtils.isFieldVisible("reasonForAttending", mUserProfile, mFindPeopleConfig)) {
      if(StringUtils.has(text)) {
        mEditReasonForAttending.setText(text);
      } else {
        if (disableProfileUpload) {
          vUtils.toggleHeader(false, personDetailsBlock.findViewById((R.id.header_reason_for_attending)), R.string.reason_for_attending_label, mEditReasonForAttending);
        }
        mEditReasonForAttending.setText("");
      }
      
      vUtils.toggleHeader(true, personDetailsBlock.findViewById((R.id.header_reason_for_attending)), R.string.reason_for_attending_label, mEditReasonForAttending);
    } else {
      vUtils.toggleHeader(false, personDetailsBlock.findViewById((R.id.header_reason_for_attending)), R.string.reason_for_attending_label, mEditReasonForAttending);
    }
    
    // Organisation
    tableOrganisation = (TableLayout) personDetailsBlock.findViewById(R.id.tableOrganisation);
    // populateTable reports whether anything was filled; the organisation header is shown only in
    // that case.
    visible = vUtils.populateTable(tableOrganisation, null, mUserProfile, false);
    vUtils.toggleHeader(visible, personDetailsBlock.findViewById(R.id.header_organisation), R.string.contact_details_organisation, tableOrganisation);
    
    // bio
    bioPlaceHolder = (TextView) personDetailsBlock.findViewById(R.id.bio_placeholder);
    // The placeholder is optional in the layout and is hidden when the config supplies no text for
    // it.
    if (bioPlaceHolder != null) {
    	if (cfg.getMyProfileDescPlaceholder() != null) {
    		bioPlaceHolder.setText(cfg.getMyProfileDescPlaceholder());
    	}
    	else {
    	    bioPlaceHolder.setVisibility(View.GONE);
    	}
    }
    
    if (cfg.enableMyProfileEditting()) {
      mEditBio = (EditText) personDetailsBlock.findViewById(R.id.bio);
    } else {
      mEditBio = (TextView) personDetailsBlock.findViewById(R.id.bio);
    }
    text = NetworkingUtils.optString(mUserProfile, "fullDescription");
    mEditBio.setText(text);
    if (PersonContactUtils.isFieldVisible("fullDescription", mUserProfile, mFindPeopleConfig)) {
      // Read-only with an empty bio hides the bio header and field; in editable mode the header
      // stays, so the user can fill an empty bio.
      if (!cfg.enableMyProfileEditting() && !StringUtils.has(mEditBio)) {
        bioHeader = personDetailsBlock.findViewById(R.id.header_bio);
        vUtils.toggleHeader(false, bioHeader, R.string.bio_label, mEditBio);
      } else {
        bioHeader = personDetailsBlock.findViewById(R.id.header_bio);
        SessionUtils.setHeaderText(bioHeader, R.string.bio_label, this);
      }
    } else {
      bioHeader = personDetailsBlock.findViewById(R.id.header_bio);
      vUtils.toggleHeader(false, bioHeader, R.string.bio_label, mEditBio);
    }
    
    // Address details
    tableAddress = (TableLayout) personDetailsBlock.findViewById(R.id.tableAddress);
    // The address table is filled only when the field is visible; otherwise its header and table
    // are hidden.
    if (PersonContactUtils.isFieldVisible("address", mUserProfile, mFindPeopleConfig)) {
      visible = vUtils.populateTable(tableAddress, "address", mUserProfile, false);
      vUtils.toggleHeader(visible, personDetailsBlock.findViewById(R.id.header_address), R.string.contact_details_address_label, tableAddress);
    } else {
      vUtils.toggleHeader(false, personDetailsBlock.findViewById(R.id.header_address), R.string.contact_details_address_label, tableAddress);
    }
    
    // Contact details
    tableContact = (TableLayout) personDetailsBlock.findViewById(R.id.tableOtherDetails);
    // The contact table is always filled; doUpdate validates it and sends it under "contact".
    visible = vUtils.populateTable(tableContact, "contact", mUserProfile, false);
    vUtils.toggleHeader(visible, personDetailsBlock.findViewById(R.id.header_contact_details), R.string.contact_details_label, tableContact);
    
    // Settings
    mMergeAdapter.addView(topView);
      
    /*** Interests ***/
    addInterests(mMergeAdapter, disableProfileUpload);
    // The adapter is set before any item is checked, since setItemChecked works on positions that
    // the adapter provides.
    mListView.setAdapter(mMergeAdapter);
    
    /*** Select interests that apply ***/
    if (!disableProfileUpload) {
      // Restores saved choices by name. For example, a profile interest "Go" checks every list
      // position whose item text is "Go".
      final JSONArray interestsArray = mUserProfile.optJSONArray("interests");
      if (interestsArray != null) {
        /*** Select interests that have been selected ***/
        final Set<String> interestsSet = new HashSet<String>();
        for (int j = 0; j < interestsArray.length(); j++) {
          final JSONObject o = interestsArray.optJSONObject(j);
          if (o != null) {
            final String interestName = o.optString("name");
            if (StringUtils.has(interestName)) {
              Log.d("MitaTia", "^ PROFILE: Adding " + interestName);
              interestsSet.add(interestName);
            }
          }
        }
        
        if (interestsSet.size() > 0) {
          final int len = mListView.getCount();
          for (int j = 0; j < len; j++) {
            Log.d("MitaTia", "^ PROFILE: Checking " + mListView.getItemAtPosition(j).toString());
            if (interestsSet.contains(mListView.getItemAtPosition(j).toString())) {
              Log.d("MitaTia", "^ PROFILE: setting to true " + mListView.getItemAtPosition(j).toString());
              mListView.setItemChecked(j, true);
            }
          }
        }
      }
    }
  }
  
  private boolean validateField(TextView edit, String regexp) {
    String value = edit.getText().toString().trim();
    boolean valid = true;
    if("((https?):(//)+[\\w\\d:\\*#!@%/;$()~_?\\+-=\\.&]*)".equals(regexp)) {
        // auto prepend URL if needed
        if(value.length() > 0) {
           if(!value.toLowerCase().startsWith("http://") && !value.toLowerCase().startsWith("https://")) {
              value = "http://" + value;
           }
           edit.setText(value);
           if(!value.matches("((https?):(//)+[\\w\\d:\\*#!@%/;$()~_?\\+-=\\.&]*)")) {
              edit.requestFocus();
              String message = getString(R.string.error_invalid_web_url);
              UserNotifications.showDefaultToast(this, message, true);
              valid = false;
           }
        }
    } else if("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?".equals(regexp)) {
       // An invalid email moves focus to the field and shows a toast; an empty one passes.
       if(value.length() > 0 && !value.matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?")) {
          edit.requestFocus();
          String message = getString(R.string.error_invalid_web_email);
          UserNotifications.showDefaultToast(this, message, true);
          valid = false;
       }
    }
    return valid;
  }
  
  /**
   * Each child of the table is cast to TableRow, and its second child to TextView. Only visible
   * rows whose field is tagged "www" or "email" are checked. It stops at the first invalid field,
   * so only one toast is shown and focus stays there.
   */
  private boolean validateFields(TableLayout table) {
     boolean valid = true;
     boolean res = true;
     for (int i = 0; i < table.getChildCount(); i++) {
        TableRow row = (TableRow) table.getChildAt(i);
        if(row.getVisibility() == View.VISIBLE) {
           TextView data = (TextView) row.getChildAt(1);
           if(data.getTag() != null && (data.getTag() instanceof String)) {
              String tag = (String) data.getTag();
               if ("www".equals(tag)) {
                  res = validateField(data, "((https?):(//)+[\\w\\d:\\*#!@%/;$()~_?\\+-=\\.&]*)");
               } else if ("email".equals(tag)) {
                  res = validateField(data, "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?");
               }
              if(!res) {
                 return false;
              }
           }
        }
     }
     return valid;
  }

  
  class PostProfileUpdateTask extends AsyncTask<JSONObject, Integer, NetworkResultJsonContent> {
    
    
    @Override
    protected NetworkResultJsonContent doInBackground(JSONObject... params) {
      NetworkSender net = new NetworkSender(MyProfileActivity.this);
      // Posts the payload as an update for this visitor id under "visitors".
      return net.postUpdate("visitors", visitorId, params[0]);
    }

    @Override
    protected void onPostExecute(final NetworkResultJsonContent result) {
      // Enables the button again whether or not the post succeeded.
      mButtonOk.setEnabled(true);
      showIndicator(false, false);
            
      if (result.isSuccesfull()) {
        // check if the user now has set profile
        if (!mCbEnableNetworking.isChecked()) {
          // After a successful save with networking off, the caller gets RESULT_CANCELED with
          // is_manual_edit false instead of the new profile.
          isManualEdit = false;
          cancelCallback();
        } else {
          okCallback(result);
        }
      } else {
        // On failure the screen stays open and shows the server's error message, so the user can
        // retry.
        UserNotifications.showDefaultToast(MyProfileActivity.this, result.getUserErrorMessage(MyProfileActivity.this), true);
      }
    }

    @Override
    protected void onPreExecute() {
      showIndicator(true, false);
    }
  }
  
  // Run in background
  class PostMugshotTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Created in the constructor with the activity, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog dialog;

    public PostMugshotTask(Activity activity) {
      dialog = new ProgressDialog(activity);
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
      Boolean success;
      NetworkDownloader netDownloader = new NetworkDownloader(MyProfileActivity.this);
      NetworkSender netSender = new NetworkSender(MyProfileActivity.this);
      // This request is made before the connectivity check just below.
      NetworkResultJsonContent res = netDownloader.getUserMugshotUpload(visitorId);
      if (!NetworkDownloader.isConnected(MyProfileActivity.this)) {
        final String message = getString(R.string.msg_requires_network);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            UserNotifications.showLongToast(MyProfileActivity.this, message, true);
          }
        });
        success = false;
      } else {
        if (res.isSuccesfull()) {
          JSONObject jObject = res.getJsonObject();
          if(jObject == null) {
        	  Log.e("MitaTia", "^ JSON object was NULL!");
        	  return false;
          }
          String url = jObject.optString("data", "");
          // An empty value, or the text "null", stops the upload before anything is posted.
          if(url == null || url.length() <= 0 || "null".equals(url)) {
        	  Log.e("MitaTia", "^ URL was NULL/empty!");
        	  return false;
          }
          // Sends the mugshot file to the returned URL under the form field "uploadedfileFlash".
          res = netSender.postMugshot(url, mMugshotPath, "uploadedfileFlash");
          if (res.isSuccesfull()) {
            try {
              // Waits 3 seconds before re-fetching the profile; an interruption only shortens the
              // wait.
              Thread.sleep(3000);
            } catch (InterruptedException e) {
              // Not really a problem, will get data on next interaction
            }
            
            // Re-fetch the user profile
            res = netDownloader.getUserProfile();
            if (res.isSuccesfull()) {
              final JSONObject profileObject = res.getJsonObject();
              // The profile is replaced and its photo shown on the UI thread, where the screen reads it.
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // Uses the "data" object when the response wraps the profile in it, and
                  // otherwise the whole response.
                  mUserProfile = profileObject.optJSONObject("data");
                  if (mUserProfile == null) {
                    mUserProfile = profileObject; 
                  }
                  if (mUserProfile != null) {
                    loadPhotoFromProfile(mUserProfile);
                  }
                }
              });
            }
          }
        }
        // Reflects the last request made. If the post fails this is false; if the post succeeds
        // but the re-fetch fails it is also false, even though the file was sent.
        success = res.isSuccesfull();
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // Dismisses only if still showing, then reports the outcome with a toast and an analytics
      // event.
      if(dialog.isShowing()) {
        dialog.dismiss();
      }
      if (result) {
        UserNotifications.showDefaultToast(MyProfileActivity.this, "Upload succesful", false);
        MixPanel.action("mugshot_upload", new Param("source", "gallery"), new Param("status", "ok"));
      } else {
        UserNotifications.showDefaultToast(MyProfileActivity.this, "Upload failed", true);
        MixPanel.action("mugshot_upload", new Param("source", "gallery"), new Param("status", "failed"));
      }
    }

    @Override
    protected void onPreExecute() {
      dialog.setMessage("Uploading photo");
      dialog.show();
    }
  }
}
