/*
 * Shows one stored message, looked up by the "entity_id" extra, and picks its layout, title and
 * action buttons from the message type and from whether the signed-in visitor sent it. onCreate
 * copies every needed column from the cursor into fields and then closes it, so the click handlers
 * work only from those copies (subject, body, location, sender, meetingStart). Accept and decline
 * go through a comment dialog to SendAcceptDeclineTask. That task posts the answer, pulls fresh
 * messages into the database (and on accept also meetings), then reports the outcome and closes
 * the screen. Opening a message also marks it read and asks for badge counts to refresh.
 */
package com.allerio.android.activities.networking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.model.Message;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.help.UIUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class MessageActivity extends AlleRioActivity {

    /**
     * Values of the "type" column. The meeting values must stay above the plain ones, because
     * onCreate treats any type >= TYPE_MEETING_REQUEST as a meeting with a meeting time.
     */
    public final static int TYPE_ALERT = 1;
    public final static int TYPE_DIRECT = 2;

    public final static int TYPE_MEETING_REQUEST = 3;
    public final static int TYPE_MEETING_CONFIRM = 4;
    public final static int TYPE_MEETING_CANCELLED = 5;

    private static final String STATUS_DECLINED = "declined";
    /**
     * True when the signed-in visitor's user id equals the message's fromVisitor column. It hides
     * replies and actions on direct messages and shows the recipient in place of the author.
     */
    private boolean fromMe = false;

    private int type;
    private long id;
    private String fromVisitorName;
    private long fromVisitorId;
    private String subject;
    private String body;
    private String location;

    /**
     * Filled by the comment dialog and read by the background task. It is reset to null each time
     * the dialog opens, so a blank comment is sent as null.
     */
    private String comments;

    private Cursor messageCursor;

    private AlleRioDatabase db;

    private TextView msgSubject;
    private TextView msgTime;
    private TextView msgAuthor;
    private TextView msgBody;
    private TextView meetingTime;
    private TextView meetingLocation;

    private Button accept;
    private Button decline;
    private Button propose;

    /**
     * Set only for meeting types. onAddCalendarClick reads it, so it stays null for alert and
     * direct messages.
     */
    private Calendar meetingStart;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() must be non-null and carry "entity_id"; a missing key reads as 0.
        id = getIntent().getExtras().getLong("entity_id");


        db = getDataStore(this).getDB();
        // Every column read below uses this cursor's current row, so all of them must happen
        // before the cursor is closed further down.
        messageCursor = db.getMessages(id, null);

        // When no visitor is authenticated, fromMe stays false and the message is shown as
        // received.
        if(LoginManager.isVisitorAuthenticated(this)){
            long msgFrom = messageCursor.getLong(messageCursor.getColumnIndexOrThrow("fromVisitor"));
            if(LoginManager.getVisitorCredentials(this).getUserId() == msgFrom)
                fromMe = true;
        }

        type = messageCursor.getInt(messageCursor.getColumnIndexOrThrow("type"));
        // Alerts never show action buttons, and direct messages hide them only when the user sent
        // them. The three meeting types share one layout, and their buttons are settled after the
        // switch.
        switch(type){
        case TYPE_ALERT:
            setContentView(R.layout.message);
            getActionbar().setTitle(getString(R.string.messages_title));
            findViewById(R.id.action_btn_container).setVisibility(View.GONE);
            break;
        case TYPE_DIRECT:
            setContentView(R.layout.message);            
            if(fromMe)
                findViewById(R.id.action_btn_container).setVisibility(View.GONE);
            getActionbar().setTitle(getString(R.string.messages_title));
            break;
        case TYPE_MEETING_REQUEST:
            setContentView(R.layout.message_meeting);
            getActionbar().setTitle(getString(R.string.meeting_request_title));
            break;
        case TYPE_MEETING_CONFIRM:
            setContentView(R.layout.message_meeting);
            getActionbar().setTitle(getString(R.string.meeting_confirm_title));
            break;
        case TYPE_MEETING_CANCELLED:
            setContentView(R.layout.message_meeting);
            getActionbar().setTitle(getString(R.string.meeting_cancelled));
            break;
        } // type switch

        MixPanel.action("opened",
                new Param("level2", "MESSAGE"),
                new Param("widget", "myinbox"));

        msgSubject = (TextView) findViewById(R.id.message_subject);
        msgTime = (TextView) findViewById(R.id.message_timestamp);
        msgBody = (TextView) findViewById(R.id.message_body);
        msgAuthor = (TextView) findViewById(R.id.message_author);
        meetingTime = (TextView) findViewById(R.id.meeting_timestamp);
        meetingLocation = (TextView) findViewById(R.id.meeting_location);

        accept = (Button) findViewById(R.id.btn_accept);
        propose = (Button) findViewById(R.id.btn_propose);
        decline = (Button) findViewById(R.id.btn_decline);

        subject = messageCursor.getString(messageCursor.getColumnIndexOrThrow("subject"));
        location = messageCursor.getString(messageCursor.getColumnIndexOrThrow("meetingLocation"));
        fromVisitorId = messageCursor.getLong(messageCursor.getColumnIndexOrThrow("fromVisitor"));
        fromVisitorName = messageCursor.getString(messageCursor.getColumnIndexOrThrow("author"));
        msgSubject.setText(subject);

        body = messageCursor.getString(messageCursor.getColumnIndexOrThrow("body"));
        msgBody.setText(body);

		// Meeting types show the meeting time formatted in the event's time zone. The same string
		// is parsed into meetingStart in that zone for the calendar export.
		if(type>=TYPE_MEETING_REQUEST){
			TimeZone confTimeZone = TimeZone
					.getTimeZone(getConfig().getEventTimeZone());
            meetingTime.setText(ScheduleUtils.doFormat(ScheduleUtils.longDayFormat,
                    messageCursor.getString(messageCursor.getColumnIndex("meetingTime")), confTimeZone));

            long milis = UIUtils.parseTime(messageCursor.getString(messageCursor.getColumnIndex("meetingTime")));
			meetingStart = Calendar.getInstance(confTimeZone);
            meetingStart.setTimeInMillis(milis);
			
            meetingLocation.setText(location);
        } else {
            // Non-meeting messages show the send timestamp converted to device-local time.
            String time = ScheduleUtils.doLocalTimeFormat(ScheduleUtils.longDayFormat, 
            		messageCursor.getString(messageCursor.getColumnIndexOrThrow("timestamp")));
            msgTime.setText(time);
        }

        // For messages the user sent, the author label becomes "to" and the recipient column is
        // shown instead of the sender.
        if(fromMe){
            TextView tv = (TextView) findViewById(R.id.message_author_label);
            tv.setText(R.string.to_label);
            msgAuthor.setText(messageCursor.getString(messageCursor.getColumnIndexOrThrow("recipient")));
        } else {
            msgAuthor.setText(fromVisitorName);
        }

        // Read before close() because the cursor is closed next.
        String meetingStatus = messageCursor.getString(messageCursor.getColumnIndexOrThrow("meetingRequestStatus"));

        messageCursor.close();

        // && binds tighter than ||, so buttons hide for the user's own meeting request, for any
        // confirm or cancelled message, or for any message whose status is "declined". For
        // example, an incoming request with status "declined" hides them, while one with a null
        // status keeps them.
        if(type==TYPE_MEETING_REQUEST && fromMe 
        		|| type==TYPE_MEETING_CONFIRM
        		|| type==TYPE_MEETING_CANCELLED
        		|| (meetingStatus!=null && meetingStatus.equals(STATUS_DECLINED))){
            findViewById(R.id.action_btn_container).setVisibility(View.GONE);
        }
        
        // Confirmed meetings get a separate button container in place of the hidden
        // accept/decline/propose row.
        if(type==TYPE_MEETING_CONFIRM){
        	findViewById(R.id.action_btn_container_confirm).setVisibility(View.VISIBLE);
        }
        
        // Runs on every open. The database result is ignored.
        setIsRead(true);
    }

    public void onDeclineClick(View v){
        doAcceptDecline(false);      
    }
    
    /**
     * Hands the sender, subject, location and this message id (as the reschedule target) to
     * MeetingComposeActivity. It then finishes, so Back does not return to the answered request.
     */
    public void onProposeClick(View v){
        Intent intent = new Intent(this, MeetingComposeActivity.class);
        Bundle b = new Bundle();
        b.putLong("message_to_id", fromVisitorId);
        b.putString("message_to_name", fromVisitorName);
        b.putLong("meeting_reschedule", this.id);
        b.putString("meeting_subject", subject);
        b.putString("meeting_location", location);
        intent.putExtras(b);
        startActivity(intent);
        finish();      
    }
    
    public void onAcceptClick(View v){
        doAcceptDecline(true);        
    }

    /**
     * Builds a reply: the subject gets the localized prefix, the old body is quoted under a dotted
     * separator, and this message id becomes the reply-to target.
     */
    public void onReplyClick(View v){
        Intent intent = new Intent(this, MessageComposeActivity.class);

        Bundle b = new Bundle();
        b.putLong(MessageComposeActivity.MESSAGE_TO_ID_EXTRA, fromVisitorId);
        b.putString(MessageComposeActivity.MESSAGE_TO_NAME_EXTRA, fromVisitorName);
        b.putString(MessageComposeActivity.MESSAGE_DEFAULT_SUBJECT_EXTRA, 
        		getString(R.string.message_reply_prefix) + " " + subject);
        b.putString(MessageComposeActivity.MESSAGE_DEFAULT_BODY_EXTRA, "\n\n............................................\n" + body);
        b.putLong(MessageComposeActivity.MESSAGE_REPLY_TO_EXTRA, id);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Opens a calendar event editor for the meeting, ending 1,800,000 ms (30 minutes) after
     * meetingStart. It is also called with a null view after a confirmed accept, and it needs
     * meetingStart set by onCreate.
     */
    public void onAddCalendarClick(View v){
        Intent intent = new Intent("android.intent.action.EDIT");
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", meetingStart.getTimeInMillis());
        intent.putExtra("endTime", meetingStart.getTimeInMillis()+1800000); //30 minutes later
        intent.putExtra("title", subject);
        intent.putExtra("eventLocation", location);
        intent.putExtra("description", body);
        startActivity(intent);
    }

    public void onMyAgendaClick(View v){
        Intent intent = new Intent(this, CalendarTabsActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("is_favorite", true);
        intent.putExtras(b);
        startActivity(intent);
    }


    /**
     * Offline, only a toast is shown. Online, OK starts SendAcceptDeclineTask with the answer and
     * stores non-empty comment text; Cancel sends nothing.
     */
    private void doAcceptDecline(final boolean accepted){
        if(!NetworkDownloader.isConnected(this)){
            UserNotifications.showLongToast(this, getString(R.string.msg_requires_network), true);
        }else{

            comments = null;

            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.comments_dialog, null);
            final EditText commentsEdit = (EditText) textEntryView.findViewById(R.id.comments);

            String promptTitle = accepted ? getString(R.string.meeting_accept_prompt) : getString(R.string.meeting_decline_prompt);

            new AlertDialog.Builder(this)
            .setTitle(promptTitle)
            .setView(textEntryView)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String s = commentsEdit.getText().toString();
                    if(!s.equals("")){
                        comments = s;
                    }

                    new SendAcceptDeclineTask().execute(accepted);

                }


            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Do nothing.
                }
            })
            .create()
            .show();


        }
    }

    /**
     * Disabled while the answer is being sent and re-enabled in onPostExecute, so one answer
     * cannot be submitted twice at the same time.
     */
    private void setButtonsEnabled(boolean enabled){
        accept.setEnabled(enabled);
        propose.setEnabled(enabled);
        decline.setEnabled(enabled);
    }


    /**
     * Broadcasts a local badge refresh, then returns whatever the database update reports.
     */
    private Boolean setIsRead(boolean b) {
    	Intent intent = new Intent("com.allerio.android.REFRESH_BADGES");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);    	        
        return db.setMessageRead(id, b);
    }


    /**
     * Runs the accept/decline post off the UI thread. It reads the outer id and comments fields
     * and reports back on the UI thread.
     */
    class SendAcceptDeclineTask extends AsyncTask<Boolean, Integer, NetworkResultJsonContent>{

        /**
         * Set in doInBackground only after a successful accept. onPostExecute uses it to choose
         * between the calendar prompt and a plain toast.
         */
        private boolean didAccept = false;

        @Override
        protected void onPreExecute() {
            showIndicator(true, false);
            setButtonsEnabled(false);
        }

        @Override
        protected NetworkResultJsonContent doInBackground(Boolean... arg0) {
            NetworkDownloader netDownloader = new NetworkDownloader(MessageActivity.this);
            NetworkSender netSender = new NetworkSender(MessageActivity.this);
            AlleRioDatabase db = getDataStore(MessageActivity.this).getDB();

            boolean accepted = arg0[0];

            NetworkResultJsonContent result = netSender.postMeetingAcceptDecline(id, comments, accepted);

            if(result.isSuccesfull()){
                // Incremental sync: only messages newer than the latest stored timestamp are
                // downloaded.
                String timestamp = db.getLatestMessageTimestamp();
                netDownloader.downloadLiveData("messages", null, null, false, timestamp, db.getWritableDatabase());

                if(accepted){
                    didAccept = true;
                    Message m = new Message();
                    // On accept, the request's local row is deleted by id. Meetings are then
                    // downloaded with a null timestamp, which means no since-point is passed.
                    m.doSQLiteDelete(db.getWritableDatabase(), "id=?", new String[]{id+""});

                    netDownloader.downloadLiveData("meetings", null, null, false, null, db.getWritableDatabase());

                }

            }

            return result;
        }

        protected void onPostExecute(NetworkResultJsonContent result) {
            showIndicator(false, false);
            setButtonsEnabled(true);

            // Success with accept asks whether to add the meeting to the calendar, and both
            // answers finish the screen. Success with decline shows a toast and finishes. Failure
            // shows the error and stays open with the buttons enabled again.
            if(result.isSuccesfull()){
                if(didAccept){
                    new AlertDialog.Builder(MessageActivity.this)
                    .setTitle(getString(R.string.meeting_confirmed_title))
                    .setMessage(getString(R.string.meeting_confirmed_msg))
                    .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onAddCalendarClick(null);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .create()
                    .show();

                } else {
                    UserNotifications.showDefaultToast(MessageActivity.this, getString(R.string.message_sent), false);
                    finish();
                }
            } else {
                UserNotifications.showDefaultToast(MessageActivity.this, result.getUserErrorMessage(MessageActivity.this), true);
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
