/*
 * Composes and sends a direct message to one visitor, prefilled from intent extras (recipient,
 * subject, body, photo and an optional reply target). When no company is passed, GetVisitorTask
 * fetches the visitor record and refreshVisitorUI fills in name, company and photo. Sending
 * requires both subject and body to be non-blank. SendMessageTask posts the message, pulls new
 * messages since the latest stored timestamp, and on success shows a toast, logs analytics and
 * closes. Discarding asks for confirmation only when either field holds text.
 */
package com.allerio.android.activities.networking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.UIUtils;

import org.json.JSONObject;

public class MessageComposeActivity extends AlleRioActivity {

    /**
     * Intent extra keys; MessageActivity.onReplyClick fills the recipient, subject, body and
     * reply-to keys.
     */
    public static final String MESSAGE_TO_COMPANY_EXTRA = "message_to_company";

    public static final String MESSAGE_TO_NAME_EXTRA = "message_to_name";

    public static final String MESSAGE_TO_PHOTO_EXTRA = "message_to_photo";

    public static final String MESSAGE_DEFAULT_SUBJECT_EXTRA = "message_default_subject";

    public static final String MESSAGE_DEFAULT_BODY_EXTRA = "message_default_body";

    public static final String MESSAGE_REPLY_TO_EXTRA = "message_reply_to";

    public static final String MESSAGE_TO_ID_EXTRA = "message_to_id";

    /**
     * True when MESSAGE_REPLY_TO_EXTRA carried a value >= 0; the post then includes replyToId.
     */
    private boolean isReply = false;

    private ImageLoader imageLoader;

    private TextView to;
    private TextView company;
    private EditText subject;
    private EditText body;
    private ImageView photo;
    private Button send;

    private long toId;
    private String toPhotoUrl;
    private String toName;
    private String toCompany;
    private long replyToId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules closing, so the rest of onCreate still runs after the offline
        // toast.
        if(!NetworkDownloader.isConnected(this)){
            UserNotifications.showLongToast(this,
                    getString(R.string.msg_requires_network), true);
            finish();        
        }
        
        setContentView(R.layout.message_compose);
        getActionbar().setTitle(getString(R.string.message_new));
        
        // Appending "" turns the namespace into the String the loader takes.
        imageLoader = new ImageLoader(getApplicationContext(), getConfig()
                .getNamespace() + "");

        Bundle b = getIntent().getExtras();
        if (b != null) {
            toName = b.getString(MESSAGE_TO_NAME_EXTRA);
            toId = b.getLong(MESSAGE_TO_ID_EXTRA);
            toPhotoUrl = b.getString(MESSAGE_TO_PHOTO_EXTRA);
            toCompany = b.getString(MESSAGE_TO_COMPANY_EXTRA);

            // The -1 default marks a new message. An id of 0 still counts as a reply.
            replyToId = b.getLong(MESSAGE_REPLY_TO_EXTRA, -1);
            if (replyToId >= 0)
                isReply = true;

            to = (TextView) findViewById(R.id.message_recipient);
            // Without a name the label stays empty until refreshVisitorUI fills it from the
            // fetched record.
            if (toName != null)
                to.setText(getString(R.string.to_label) + " " + toName);

            company = (TextView) findViewById(R.id.message_company);
            company.setText(toCompany);

            String defaultSubject = b.getString(MESSAGE_DEFAULT_SUBJECT_EXTRA);
            subject = (EditText) findViewById(R.id.edit_subject);
            if (defaultSubject != null) {
                subject.setText(defaultSubject);
            }

            String defaultBody = b.getString(MESSAGE_DEFAULT_BODY_EXTRA);
            body = (EditText) findViewById(R.id.edit_body);
            if (defaultBody != null) {
                body.setText(defaultBody);
            }

            send = (Button) findViewById(R.id.btn_send);

            photo = (ImageView) findViewById(R.id.photo);
            // Only a non-empty URL is loaded; the view carries the URL as its tag.
            if (toPhotoUrl != null && toPhotoUrl.length() > 0) {
                photo.setTag(toPhotoUrl);
                imageLoader.displayImage(toPhotoUrl, photo);

            }

            // A missing company triggers the visitor lookup. toId reads as 0 when its extra is
            // absent.
            if (toCompany == null && NetworkDownloader.isConnected(this)) {
                new GetVisitorTask().execute(toId);
            }

        } else {
            finish();
        }
    }

    /**
     * Stops the image loader's thread before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        imageLoader.stopThread();
        super.onDestroy();
    }

    /**
     * Fills the name only if none came with the intent, for example firstNames "Ana" and lastNames
     * "Ruiz" give "To Ana Ruiz", while a null first name gives "To Ruiz". Company is always
     * overwritten, and the photo is replaced only by a non-empty URL.
     */
    private void refreshVisitorUI(JSONObject data) {
        if (toName == null) {

            String fname = UIUtils.optString(data,"firstNames");
            String lname = UIUtils.optString(data,"lastNames");

            if (fname != null)
                to.setText(getString(R.string.to_label) + " " + fname + " "
                        + lname);
            else
                to.setText(getString(R.string.to_label) + " " + lname);
        }
        company.setText(UIUtils.optString(data,"companyName"));

        String url = UIUtils.optString(data,"mugShotUrl");
        if (url != null && url.length() > 0) {
            photo.setTag(url);
            imageLoader.displayImage(url, photo);
        }

    }

    /**
     * A field is valid when its text is non-blank after trimming; "   " fails. The value is also
     * logged.
     */
    private boolean validate(EditText field) {
        String value = field.getText().toString();
        Log.i("MitaTia", "^" + value + "^");
        if (value == null || value.trim().length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * If either field has text, the user confirms before discarding. Otherwise the screen closes
     * at once with a "discarded" toast.
     */
    public void onDiscardClick(View v) {
        if (validate(subject) || validate(body)) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.message_discard_title)
                    .setMessage(R.string.message_discard_msg)
                    .setNegativeButton(R.string.alert_dialog_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    // Do nothing.
                                }
                            })
                    .setPositiveButton(R.string.alert_dialog_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    UserNotifications
                                            .showDefaultToast(MessageComposeActivity.this,
                                                    getString(R.string.message_discarded),
                                                    false);
                                    finish();

                                }
                            }).create().show();
        } else {
            UserNotifications
                    .showDefaultToast(
                            this,
                            getString(R.string.message_discarded),
                            false);
            finish();
        }
    }

    /**
     * Both fields must be non-blank. The send button stays disabled until
     * SendMessageTask.onPostExecute re-enables it, which blocks double sends.
     */
    public void onSendClick(View v) {
        if (validate(subject) && validate(body)) {
            showIndicator(true, false);
            send.setEnabled(false);
            new SendMessageTask().execute(subject.getText().toString(), body
                    .getText().toString());
        } else {
            UserNotifications.showDefaultToast(this,
                    getString(R.string.message_invalid), true);
        }
    }

    /**
     * Fetches the visitor entity by id; the UI is updated only on success.
     */
    class GetVisitorTask extends AsyncTask<Long, Integer, NetworkResultJsonContent> {

        @Override
        protected NetworkResultJsonContent doInBackground(Long... arg0) {
            NetworkDownloader net = new NetworkDownloader(
                    MessageComposeActivity.this);
            return net.getEntity("visitors", arg0[0], true);
        }

        protected void onPostExecute(NetworkResultJsonContent result) {
            showIndicator(false, false);
            if (result.isSuccesfull())
                refreshVisitorUI(result.getJsonObject());
        }
    }

    class SendMessageTask extends AsyncTask<String, Integer, NetworkResultJsonContent> {

        @Override
        protected NetworkResultJsonContent doInBackground(String... arg0) {
            NetworkDownloader netDownloader = new NetworkDownloader(MessageComposeActivity.this);
            NetworkSender netSender = new NetworkSender(MessageComposeActivity.this);
            AlleRioDatabase db = getDataStore(MessageComposeActivity.this).getDB();

            // replyToId is boxed and sent only for replies; new messages pass null.
            NetworkResultJsonContent result = netSender.postMessage(toId,
                    arg0[0], arg0[1],
                    isReply ? (Long) replyToId : null);

            // The message sync runs whether or not the post succeeded.
            String timestamp = db.getLatestMessageTimestamp();
            netDownloader.downloadLiveData("messages", null, null, 
                    false, timestamp, db.getWritableDatabase());

            return result;
        }

        protected void onPostExecute(NetworkResultJsonContent result) {
            showIndicator(false, false);
            send.setEnabled(true);

            // Analytics are logged with status "ok" or "failed" plus breadcrumb target values.
            // Success closes the screen; failure keeps the typed text and shows the error.
            if (result.isSuccesfull()) {
                UserNotifications.showDefaultToast(
                        MessageComposeActivity.this,
                        getString(R.string.message_sent), false);

                MixPanel.action("message_sent", 
                        new Param("widget", "myinbox"),
                        new Param("status", "ok"),
                        new Param("to_id", MixPanel.breadCrumb.getId()),
                        new Param("to_entity_name", MixPanel.breadCrumb.getWidget()));
                finish();
            } else {
                MixPanel.action("message_sent", 
                        new Param("widget", "myinbox"),
                        new Param("status", "failed"),
                        new Param("to_id", MixPanel.breadCrumb.getId()),
                        new Param("to_entity_name", MixPanel.breadCrumb.getWidget()));
                UserNotifications.showDefaultToast(MessageComposeActivity.this,
                        result.getUserErrorMessage(MessageComposeActivity.this), true);
            }
        }
    }

    /**
     * Indicate which widget this view belongs to
     */
    @Override
    public String getCurrentWidget() {
        // Widget name reported to the base activity for this screen.
        return "findpeople";
    }
}
