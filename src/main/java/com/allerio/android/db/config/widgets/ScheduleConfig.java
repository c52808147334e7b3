/*
 * Reads the "schedule" widget settings: view flags (sharing, list by default, toggling), an
 * optional feedback zip id and MD5, a feedback confirmation message and optional external feedback
 * URL. Calendar start and end hours are not taken from the JSON; they keep their defaults unless
 * the setters change them.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

public class ScheduleConfig extends BaseConfig {

    public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_ID = "session_id";
    public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_TITLE = "session_title";

    // for external feedback
    private boolean useExternalFeedback;
    private String externalFeedbackURL;
    private String feedbackZipFileId;
    private String feedbackZipFileMd5;
    private String feedbackOkMessage;

    private boolean enableSharing;
    private boolean defaultToList;
    private boolean allowToggle;

    /**
     * Defaults cover the whole day, hour 0 to hour 23.
     */
    private int calendarStartHour = 0;
    private int calendarEndHour = 23;

    public ScheduleConfig(JSONObject jobj) {
        super("schedule", jobj);
        fromJSON(jobj);
    }

    public boolean allowToggle() {
        return allowToggle;
    }

    public boolean defaultToList() {
        return defaultToList;
    }

    public boolean enableSharing() {
        return enableSharing;
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        // Sharing and list view default to off and toggling to on when their keys are absent.
        enableSharing = jobj.optBoolean("enableSharing");
        defaultToList = jobj.optBoolean("defaultToList", false);
        allowToggle = jobj.optBoolean("allowToggle", true);
        useExternalFeedback = jobj.optBoolean("useExternalFeedback", false);
        // A JSON null comes back as the text "null". Checking for it leaves an empty message for both
        // absent and null values.
        feedbackOkMessage = jobj.isNull("feedbackOkMessage") ? "" : jobj.optString("feedbackOkMessage", "");

        // Without a feedbackZip object the zip id and MD5 stay null.
        JSONObject feedbackZip = jobj.optJSONObject("feedbackZip");
       if(feedbackZip != null) {
            feedbackZipFileId = optString(feedbackZip, "id");
            feedbackZipFileMd5 = optString(feedbackZip, "md5Hash");
        }

        // The URL is only read when external feedback is on; otherwise it stays null.
        if(useExternalFeedback){
            externalFeedbackURL = optString(jobj, "externalFeedbackURL");
        }

    }

    public int getCalendarEndHour() {
        return calendarEndHour;
    }

    public int getCalendarStartHour() {
        return calendarStartHour;
    }

    public String getExternalFeedbackURL() {
        return externalFeedbackURL;
    }

    public String getFeedbackZipFileId() {
        return feedbackZipFileId;
    }

    public String getFeedbackOkMessege() {
        return feedbackOkMessage;
    }

    public String getFeedbackZipFileMd5() {
        return feedbackZipFileMd5;
    }

    /**
     * Values are stored as given, with no check against the 0 to 23 range or the start hour.
     */
    public void setCalendarEndHour(int calendarEndHour) {
        this.calendarEndHour = calendarEndHour;
    }

    public void setCalendarStartHour(int calendarStartHour) {
        this.calendarStartHour = calendarStartHour;
    }

    public boolean useExternalFeedback(){
        return useExternalFeedback;
    }
}
