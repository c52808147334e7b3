/*
 * Shows one locally stored meeting, chosen by the "entity_id" extra, and lets the user cancel it
 * with an optional comment if its row marks it deletable. onCreate reads subject, body, location
 * and start time from the cursor's current row, then walks all rows to join visitor names.
 * onCancelClick needs a network connection, asks for comments and starts SendCancelTask.
 * SendCancelTask posts the cancellation; on success it downloads messages, deletes the local
 * meeting row and closes the screen.
 */
package com.allerio.android.activities.networking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.model.Meeting;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.string.StringUtils;

import java.util.TimeZone;

/**
 * Activity for viewing more details of a Meeting message
 */

public class MeetingDetailsActivity extends AlleRioActivity {

    private TextView msgSubject;
    private TextView msgBody;
    private TextView meetingVisitors;
    private TextView meetingTime;
    private TextView meetingLocation;
    private Button cancel;

    /**
     * Taken from the "entity_id" extra; used to load the meeting, to post the cancellation and to
     * delete the local row.
     */
    private long meetingId;

    private Cursor meetingCursor;
    private AlleRioDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting);

        getActionbar().setTitle(getString(R.string.meeting_title));

        Bundle extras = getIntent().getExtras();
        meetingId = extras.getLong("entity_id");

        db = getDataStore(this).getDB();
        meetingCursor = db.getMeetings(meetingId);

        msgSubject = (TextView) findViewById(R.id.message_subject);
        msgBody = (TextView) findViewById(R.id.message_body);
        meetingVisitors = (TextView) findViewById(R.id.meeting_participants);
        meetingTime = (TextView) findViewById(R.id.meeting_timestamp);
        meetingLocation = (TextView) findViewById(R.id.meeting_location);
        cancel = (Button) findViewById(R.id.btn_cancel);

        // These fields are read at the cursor's current position without any move first; the other
        // rows only add their visitorNames.
        msgSubject.setText(meetingCursor.getString(meetingCursor.getColumnIndexOrThrow("name")));
        msgBody.setText(meetingCursor.getString(meetingCursor.getColumnIndexOrThrow("fullDescription")));
        meetingLocation.setText(meetingCursor.getString(meetingCursor.getColumnIndexOrThrow("location")));

        // The cancel button is hidden unless isDeletable is exactly 1.
        if(meetingCursor.getInt(meetingCursor.getColumnIndexOrThrow("isDeletable")) != 1){
            cancel.setVisibility(View.GONE);
        }

        TimeZone confTimeZone = TimeZone.getTimeZone( getConfig().getEventTimeZone() );
        // The start time is formatted in the event zone from config, not in the device zone.
        meetingTime.setText(ScheduleUtils.doFormat(ScheduleUtils.longDayFormat, meetingCursor.getString(meetingCursor.getColumnIndex("runningTime_from") ), confTimeZone));

        // Non-empty names are joined with newlines, and the newline is added even after a row with
        // no name: rows "A", empty and "B" give "A\n\nB".
        String names = "";
        boolean hasData = true;
        while (hasData) {
            String tmp = meetingCursor.getString(meetingCursor.getColumnIndexOrThrow("visitorNames"));
            if(StringUtils.has(tmp)){
                names += tmp;
            }
            hasData = meetingCursor.moveToNext();
            if (hasData) {
                names += "\n";
            }
        }

        meetingVisitors.setText(names);
        meetingCursor.close();
    }

    /**
     * Does nothing beyond a toast when offline; otherwise OK in the comments prompt starts
     * SendCancelTask and Cancel just closes the prompt.
     */
    public void onCancelClick(View v) {
        
        if (!NetworkDownloader.isConnected(this)) {
            UserNotifications.showLongToast(this, getString(R.string.msg_requires_network), true);
        } else {
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.comments_dialog, null);
            final EditText commentsEdit = (EditText) textEntryView.findViewById(R.id.comments);
            String title = getString(R.string.meeting_cancel_prompt);
       
            new AlertDialog.Builder(this)
            .setTitle(title)
            .setView(textEntryView)
            .setPositiveButton(R.string.alert_dialog_ok,
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       String comments = null;
                       String text = commentsEdit.getText().toString();
                       // An empty entry is sent as null instead of an empty string; text made only
                       // of spaces is sent as typed.
                       if( !text.equals("") ) {
                           comments = text;
                       }
                       new SendCancelTask().execute(new String[] {comments});
                   }
               }
            )
            .setNegativeButton(R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* User clicked cancel so do nothing */
                        }
                    }
             )
             .create()
             .show();
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        cancel.setEnabled(enabled);
    }

    /**
     * Background task to initialise the update and send a Cancel request
     */
    class SendCancelTask extends AsyncTask<String, Integer, NetworkResultJsonContent> {

        @Override
        protected void onPreExecute() {
            showIndicator(true, false);
            setButtonsEnabled(false);
        }

        @Override
        protected NetworkResultJsonContent doInBackground(String... params) {
            NetworkDownloader netDownloader = new NetworkDownloader(MeetingDetailsActivity.this);
            NetworkSender netSender = new NetworkSender(MeetingDetailsActivity.this);
            AlleRioDatabase db = getDataStore(MeetingDetailsActivity.this).getDB();

            String comments = params[0];

            NetworkResultJsonContent result = netSender.postMeetingCancellation(meetingId, comments);

            // Only on success are messages downloaded and the local meeting row deleted by id, so
            // a failed cancellation leaves the stored meeting in place.
            if (result.isSuccesfull()) {
                //now get latest messages
                String timestamp = db.getLatestMessageTimestamp();
                netDownloader.downloadLiveData("messages", null, null, false, timestamp, db.getWritableDatabase());

                //local delete of Meeting
                Meeting meeting = new Meeting();
                meeting.doSQLiteDelete(db.getWritableDatabase(), "id=?", new String[] {""+meetingId});
            }

            return result;
        }

        @Override
        protected void onPostExecute(NetworkResultJsonContent result) {
            showIndicator(false, false);
            setButtonsEnabled(true);

            if (result.isSuccesfull()) {
                UserNotifications.showDefaultToast(MeetingDetailsActivity.this, getString(R.string.meeting_cancel_success), false);
                finish();
            } else {
                UserNotifications.showDefaultToast(MeetingDetailsActivity.this, result.getUserErrorMessage(MeetingDetailsActivity.this), true);
            }
        }
    }

    @Override
    public String getCurrentWidget() {
        return "findpeople";
    }
}
