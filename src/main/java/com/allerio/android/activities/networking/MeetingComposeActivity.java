/*
 * Lets the user compose a meeting request to one visitor, or reschedule an existing meeting when
 * the extras carry a positive reschedule id. onCreate fills the form from intent extras, reads the
 * event's days from the local database to get the earliest and latest allowed dates, and fetches
 * the visitor in the background when no company was passed. Managed date and time dialogs write
 * into the shared selectedDate, which is carried across configuration changes. onSendClick checks
 * the form, converts the picked moment from the event zone into the data zone and hands everything
 * to SendMeetingTask, which posts and then downloads messages.
 */
package com.allerio.android.activities.networking;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.Constants;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.help.UIUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Activity to allow composing of meetings.
 */

public class MeetingComposeActivity extends AlleRioActivity {

    /**
     * Extra key for the id of the meeting being rescheduled; a value above zero switches the
     * screen into reschedule mode.
     */
    public static final String MEETING_RESCHEDULE_ID_EXTRA = "meeting_reschedule";
    /**
     * Extra keys for prefilled values: the subject prefill is applied whenever present, the
     * location prefill only when the location field is editable.
     */
    public static final String MEETING_SUBJECT_DEFAULT = "meeting_subject";
    public static final String MEETING_LOCATION_DEFAULT = "meeting_location";

    /**
     * Dialog ids passed to showDialog; updateButtonDisplay reuses them to choose which button
     * label to refresh.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;

    private Cursor days;
    private Button dateSelect;
    private Button timeSelect;

    private EditText body;
    private EditText subject;
    private EditText location;
    private TextView to;
    private TextView company;
    private Button send;
    private ImageView photo;

    ImageLoader imageLoader;

    private String toName;
    private long toId;
    private String toPhotoUrl;
    private String toCompany;
    private String defaultSubject;
    private String defaultLocation;

    /**
     * Stays 0 for a new meeting; in reschedule mode it is the meeting the reschedule is posted
     * against.
     */
    private long originalMessageId;

    /**
     * Set false by the date listener when a pick falls outside the event days; the date dialog's
     * dismiss listener reads it, resets it to true and reopens the picker.
     */
    public boolean dateValid = true;
    private boolean isReschedule = false;

    /**
     * Bounds built from the first and last event-day rows; range checks compare them by calendar
     * day only.
     */
    private SelectedDate minDate;
    private SelectedDate maxDate;
    /**
     * The user's pick, shared by both dialog listeners, the button labels and onSendClick, and
     * returned from onRetainNonConfigurationInstance so it survives a rotation.
     */
    private SelectedDate selectedDate;
    /**
     * Event zone from config, used to read the day bounds and to interpret the picked fields when
     * sending.
     */
    private TimeZone confTimeZone;
    private AlleRioDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!NetworkDownloader.isConnected(this)) {
            UserNotifications.showLongToast(this, getString(R.string.msg_requires_network), true);
            finish();
        }

        setContentView(R.layout.meeting_compose);

        getActionbar().setTitle(getString(R.string.meeting_new));

        imageLoader = new ImageLoader(getApplicationContext(), ""+getConfig().getNamespace());

        Bundle extras = getIntent().getExtras();

        if(extras!=null) {
            toName = extras.getString("message_to_name");
            toId = extras.getLong("message_to_id");
            toPhotoUrl = extras.getString("message_to_photo");
            toCompany = extras.getString("message_to_company");
            // Defaults to 0 when the extra is missing, so only a positive id marks a reschedule.
            originalMessageId = extras.getLong(MEETING_RESCHEDULE_ID_EXTRA, 0);
            if(originalMessageId>0){
                isReschedule = true;
            }

            if( isReschedule ){
                getActionbar().setTitle(getString(R.string.meeting_reschedule));
            }

            defaultSubject = extras.getString(MEETING_SUBJECT_DEFAULT);
            defaultLocation = extras.getString(MEETING_LOCATION_DEFAULT);

            to = (TextView) findViewById(R.id.message_recipient);
            to.setText(toName);
            company = (TextView) findViewById(R.id.message_company);
            company.setText(toCompany);

            subject = (EditText) findViewById(R.id.edit_subject);
            if (defaultSubject != null) {
                subject.setText(defaultSubject);
            }
            body = (EditText) findViewById(R.id.edit_body);

            // When rescheduling, the subject is locked and the body becomes the comments field,
            // which SendMeetingTask posts as the reschedule comments.
            if (isReschedule) {
                subject.setEnabled(false);
                body.setHint(R.string.meeting_comments_hint);
            }

            location = (EditText) findViewById(R.id.edit_location);
            // A read-only location set in the widget config takes precedence over any default
            // location passed in the extras.
            if (getWidgetConfig().getFindPeople().isReadOnlyMeetingLocation()) {
                location.setText(getString(R.string.a_location_will_be_allocated));
                location.setEnabled(false);
            } else if (defaultLocation != null) {
                location.setText(defaultLocation);
            }

            send = (Button) findViewById(R.id.btn_send);

            photo = (ImageView) findViewById(R.id.photo);
            if (toPhotoUrl != null && toPhotoUrl.length() > 0) {
                photo.setTag(toPhotoUrl);
                imageLoader.displayImage(toPhotoUrl, photo);
            }

            // With no company in the extras, the visitor is fetched by toId; refreshVisitorUI then
            // fills in the name (if missing), the company and the photo.
            if (toCompany == null && NetworkDownloader.isConnected(this)) {
                //perform Network call to re-initialise Visitor data
                new GetVisitorTask().execute(new Long[] { toId });
            }
        } else {
            finish();
        }

        confTimeZone = TimeZone.getTimeZone( getConfig().getEventTimeZone() );

        dateSelect = (Button) findViewById(R.id.btn_date);
        timeSelect = (Button) findViewById(R.id.btn_time);

        db = getDataStore(this).getDB();
        days = db.getDays(false);
        // The first row gives minDate and the last row gives maxDate, so a single-day cursor sets
        // both from one row. Both come from that day's runningTime_from, read in the event zone.
        for(boolean hasData=days.moveToFirst(); hasData; hasData=days.moveToNext() ){
            if(days.isFirst()){
                Calendar c = Calendar.getInstance(confTimeZone);
                c.setTimeInMillis( UIUtils.parseTime( days.getString(days.getColumnIndex("runningTime_from") ) ) );
                minDate = new SelectedDate();
                minDate.mYear = c.get(Calendar.YEAR);
                minDate.mMonth = c.get(Calendar.MONTH);
                minDate.mDay = c.get(Calendar.DAY_OF_MONTH);
                minDate.mHour = c.get(Calendar.HOUR_OF_DAY);
                minDate.mMinute = c.get(Calendar.MINUTE);
            }
            if(days.isLast()){
                Calendar c = Calendar.getInstance(confTimeZone);
                c.setTimeInMillis( UIUtils.parseTime( days.getString(days.getColumnIndex("runningTime_from") ) ) );
                maxDate = new SelectedDate();
                maxDate.mYear = c.get(Calendar.YEAR);
                maxDate.mMonth = c.get(Calendar.MONTH);
                maxDate.mDay = c.get(Calendar.DAY_OF_MONTH);
                maxDate.mHour = c.get(Calendar.HOUR_OF_DAY);
                maxDate.mMinute = c.get(Calendar.MINUTE);
            }
        }
        days.close();

        // After a configuration change the previous pick is reused and only the labels the user
        // had set are restored; otherwise the pick starts at the first event day's date and start
        // time, with both flags false so sending still needs explicit picks.
        selectedDate = (SelectedDate) getLastNonConfigurationInstance();
        if (selectedDate == null) {
            selectedDate = new SelectedDate();
            selectedDate.mYear = minDate.mYear;
            selectedDate.mMonth = minDate.mMonth;
            selectedDate.mDay = minDate.mDay;
            selectedDate.mHour = minDate.mHour;
            selectedDate.mMinute = minDate.mMinute;
        } else {
            if (selectedDate.dateSet) {
                updateButtonDisplay(DATE_DIALOG_ID);
            }
            if (selectedDate.timeSet) {
                updateButtonDisplay(TIME_DIALOG_ID);
            }
        }

        MixPanel.action("opened",
                        new Param("level2", "MEETING"),
                        new Param("widget", "myinbox"));
    }

    @Override
    protected void onDestroy(){
        imageLoader.stopThread();
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return selectedDate;
    }

    public void onDateClick(View v){
        showDialog(DATE_DIALOG_ID);
    }

    public void onTimeClick(View v){
        showDialog(TIME_DIALOG_ID);
    }

    /**
     * Builds a Calendar in the device zone from selectedDate with seconds zeroed, then formats
     * either the 12-hour time or the day for the matching button; any other id changes nothing.
     */
    private void updateButtonDisplay(int id) {
        Calendar c = Calendar.getInstance();
        c.set(selectedDate.mYear, selectedDate.mMonth, selectedDate.mDay,selectedDate.mHour, selectedDate.mMinute, 0);

        switch(id) {
            case TIME_DIALOG_ID:
                timeSelect.setText(ScheduleUtils.timeFormat12Hr.format(c.getTime()));
                break;
            case DATE_DIALOG_ID:
                dateSelect.setText(
                        ScheduleUtils.dayFormat.format(c.getTime())
                        );
                break;
            default:
                break;
        }
    }

    /**
     * The name is replaced only when none came in the extras: firstNames "A" and lastNames "B"
     * give "A B", and a missing first name shows the last name alone. The company is always
     * overwritten; the photo only when the URL is non-empty.
     */
    private void refreshVisitorUI( JSONObject data ){

        if (toName == null) {
            String fname = UIUtils.optString(data, "firstNames");
            String lname = UIUtils.optString(data, "lastNames");
            if (fname != null) {
                to.setText(fname + " " + lname);
            } else {
                to.setText(lname);
            }
        }

        company.setText(UIUtils.optString(data, "companyName"));

        String url = UIUtils.optString(data, "mugShotUrl");
        if(url!=null && url.length()>0){
            photo.setTag(url);
            imageLoader.displayImage(url, photo);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case TIME_DIALOG_ID:
                dlg = new TimePickerDialog(this, mTimeSetListener, selectedDate.mHour, selectedDate.mMinute, false);
                break;
            case DATE_DIALOG_ID:
                dlg = new DatePickerDialog(this, mDateSetListener, selectedDate.mYear, selectedDate.mMonth, selectedDate.mDay);
                dlg.setOnDismissListener( new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A rejected pick has already set dateValid to false by the time the
                        // dialog closes, so the picker is shown again; onPrepareDialog then resets
                        // it to the last accepted date.
                        if (!dateValid) {
                            dateValid = true;
                            showDialog(DATE_DIALOG_ID);
                        }
                    }
                });
                break;
            default:
                dlg = null;
                break;
        }
        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case TIME_DIALOG_ID:
            ((TimePickerDialog) dialog).updateTime(selectedDate.mHour, selectedDate.mMinute);
            break;
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(selectedDate.mYear, selectedDate.mMonth, selectedDate.mDay);
            break;
        }
    }

    /**
     * Kept date selected by user
     */
    class SelectedDate {
        public int mYear;
        public int mMonth;
        public int mDay;
        public int mHour;
        public int mMinute;
        public boolean dateSet;
        public boolean timeSet;

        @Override
        public String toString() {
            Calendar c = getCalendar();
            return  ScheduleUtils.dayFormat.format(c.getTime());
        }

        /**
         * Midnight of the stored day in the device zone; hour and minute are ignored, so range
         * checks compare whole days.
         */
        public Calendar getCalendar() {
            Calendar c = Calendar.getInstance();
            c.set(mYear, mMonth, mDay, 0, 0, 0);
            return c;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Only the date is checked. For example, picking the day after the last event day makes
        // after() true, shows the "late" toast with maxDate and sets dateValid to false, leaving
        // selectedDate unchanged. Only an in-range pick is copied, marked as set and shown on the
        // button.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //must check date is valid first
            SelectedDate date = new SelectedDate();
            date.mYear = year;
            date.mMonth = monthOfYear;
            date.mDay = dayOfMonth;
            
            if (date.getCalendar().after(maxDate.getCalendar())) {
               UserNotifications.showLongToast(MeetingComposeActivity.this, String.format(getString(R.string.meeting_date_late), maxDate), true);
               dateValid = false;
            } else if (date.getCalendar().before(minDate.getCalendar())) {
               UserNotifications.showLongToast(MeetingComposeActivity.this, String.format(getString(R.string.meeting_date_early), minDate), true);
               dateValid = false;
            } else {
               dateValid = true;
               selectedDate.mYear = year;
               selectedDate.mMonth = monthOfYear;
               selectedDate.mDay = dayOfMonth;
               selectedDate.dateSet = true;
               updateButtonDisplay(DATE_DIALOG_ID);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // Times have no range check; any hour and minute is accepted and marked as set.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            selectedDate.mHour = hourOfDay;
            selectedDate.mMinute = minute;
            selectedDate.timeSet = true;
            updateButtonDisplay(TIME_DIALOG_ID);
        }
    };

    /**
     * True only for text that is non-blank after trimming, so a field holding only spaces counts
     * as empty.
     */
    private boolean validate(EditText field) {
        String value = field.getText().toString();
        return value!=null && value.trim().length()!=0;
    }


    public void onDiscardClick(View v){
        // Asks for confirmation only if the user entered text or picked a date or time; otherwise
        // closes at once with the same toast.
        if(validate(subject) || validate(body) || validate(location) || selectedDate.dateSet || selectedDate.timeSet) {
            new AlertDialog.Builder(MeetingComposeActivity.this)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(R.string.meeting_discard_title)
            .setMessage(R.string.meeting_discard_msg)
            .setNegativeButton(R.string.alert_dialog_no,
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       // nothing
                   }
               }
            )
            .setPositiveButton(R.string.alert_dialog_yes,
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       UserNotifications.showDefaultToast(MeetingComposeActivity.this, getString(R.string.meeting_discarded), false);
                       finish();
                   }
               }
            )
            .create()
            .show();
        } else {
            UserNotifications.showDefaultToast(MeetingComposeActivity.this, getString(R.string.meeting_discarded), false);
            finish();
        }
    }

    public void onSendClick(View v){
        
        // Every text field must be non-blank and both date and time must have been picked; the
        // subject is checked even when rescheduling, although the reschedule post does not send
        // it.
        if (validate(subject) && validate(body) && validate(location) && selectedDate.dateSet && selectedDate.timeSet) {
            // Setting the fields and then switching the zone makes the fields read as wall-clock
            // time in the event zone, so picking 10:00 means 10:00 at the event, which is then
            // written in the data zone.
            Calendar c = Calendar.getInstance();
            c.set(selectedDate.mYear, selectedDate.mMonth, selectedDate.mDay,selectedDate.mHour, selectedDate.mMinute, 0);
            c.setTimeZone(confTimeZone);
            // jsonFormat is a shared formatter, so its zone is changed only for this one format
            // call and then set back to the device default.
            ScheduleUtils.jsonFormat.setTimeZone(Constants.DATA_TIME_ZONE);
            String dateString = ScheduleUtils.jsonFormat.format(c.getTime());
            ScheduleUtils.jsonFormat.setTimeZone(TimeZone.getDefault());

            // Send stays disabled until SendMeetingTask's onPostExecute, so a second tap cannot
            // start a parallel post.
            showIndicator(true, false);
            send.setEnabled(false);

            //start task
            new SendMeetingTask().execute(
                    new String[] { subject.getText().toString(),
                                   body.getText().toString(),
                                   location.getText().toString(),
                                   dateString }
                    );
        } else {
            UserNotifications.showDefaultToast(MeetingComposeActivity.this, getString(R.string.meeting_invalid), true);
        }
    }

    /**
     * Background task to get refresh Visitor data
     */
    class GetVisitorTask extends AsyncTask<Long, Integer, NetworkResultJsonContent> {

        @Override
        protected NetworkResultJsonContent doInBackground(Long... ids) {
            NetworkDownloader net = new NetworkDownloader(MeetingComposeActivity.this);
            return net.getEntity("visitors", ids[0], true);
        }

        @Override
        protected void onPostExecute(NetworkResultJsonContent result) {
            // Updates the UI only on success; on failure the values from the extras remain.
            showIndicator(false, false);
            if (result.isSuccesfull()) {
                refreshVisitorUI(result.getJsonObject());
            }
        }
    }

    /**
     * Background task to initialise the update and send a Meeting request
     */
    class SendMeetingTask extends AsyncTask<String, Integer, NetworkResultJsonContent> {

        @Override
        protected NetworkResultJsonContent doInBackground(String... params) {
            NetworkDownloader netDownloader = new NetworkDownloader(MeetingComposeActivity.this);
            NetworkSender netSender = new NetworkSender(MeetingComposeActivity.this);
            AlleRioDatabase db = getDataStore(MeetingComposeActivity.this).getDB();

            NetworkResultJsonContent result;

            // A new meeting posts all four values to toId; a reschedule posts comments, location
            // and time against originalMessageId and leaves out the subject.
            if (!isReschedule) {
                result = netSender.postMeeting(
                            toId,
                            params[0],
                            params[1],
                            params[2],
                            params[3]
                         );
            } else {
                result = netSender.postMeetingReschedule(
                        originalMessageId,
                        params[1], // comments
                        params[2], // location
                        params[3]  // dateTime
                        );
            }

            //now get latest Inbox messages
            String timestamp = db.getLatestMessageTimestamp();
            netDownloader.downloadLiveData("messages", null, null, false, timestamp, db.getWritableDatabase());

            return result;
        }

        @Override
        protected void onPostExecute(NetworkResultJsonContent result) {
            showIndicator(false, false);
            // Send is re-enabled either way; success finishes the screen, and failure shows the
            // server's error message and keeps the form so the user can retry.
            send.setEnabled(true);

            if (result.isSuccesfull()) {
                MixPanel.action("meeting_sent",
                                new Param("status", "ok"),
                                new Param("to_id", MixPanel.breadCrumb.getId()),
                                new Param("to_entity_name", MixPanel.breadCrumb.getWidget()));
                UserNotifications.showDefaultToast(MeetingComposeActivity.this, getString(R.string.meeting_sent), false);
                finish();
            } else {
                MixPanel.action("meeting_sent",
                                new Param("status", "failed"),
                                new Param("to_id", MixPanel.breadCrumb.getId()),
                                new Param("to_entity_name", MixPanel.breadCrumb.getWidget()));
                UserNotifications.showDefaultToast(MeetingComposeActivity.this, result.getUserErrorMessage(MeetingComposeActivity.this), true);
            }
        }
    }

    @Override
    public String getCurrentWidget() {
        return "findpeople";
    }
}
