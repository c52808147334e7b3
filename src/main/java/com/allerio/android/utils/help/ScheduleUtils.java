package com.allerio.android.utils.help;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.utils.Constants;
import com.allerio.android.utils.LocaleManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shared static formats. Methods that need a zone set it on these instances and then put them back
 * to the device default, so callers see default-zone formats between calls.
 */
public class ScheduleUtils {
    public static DateFormat sqliteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat jsonFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static DateFormat sqliteTimeFormat = new SimpleDateFormat("HH:mm:ss");
    public static DateFormat hour = new SimpleDateFormat("H");
    public static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static DateFormat timeFormat12Hr = new SimpleDateFormat("h:mm aa");
    public static DateFormat dayFormat = new SimpleDateFormat("EEEE d MMMM");
    public static DateFormat shortDayFormat = new SimpleDateFormat("EEE d MMM");
    public static DateFormat weekdayFormat = new SimpleDateFormat("EEE");
    public static DateFormat dayMonthFormat = new SimpleDateFormat("d MMM");
    public static DateFormat longDayFormat = DateFormat.getDateInstance(DateFormat.LONG);
    public static DateFormat rssPubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
    static DateFormat userDefinedTimeFormat = null;

    /*
    Conversions
     */

    private static String abbreviateLocaleString(final String timeString) {
        // A null time string yields "" rather than null.
        String abbrs = (timeString != null && timeString.length() > 0) ? timeString : "";

        if(null != LocaleManager.getCurrentConfigLocale() && LocaleManager.getCurrentConfigLocale().length() > 0) {
            // Only Portuguese locales get their long day-period words replaced by AM and PM; other
            // locales pass through unchanged.
            if(LocaleManager.getCurrentConfigLocale().startsWith("pt")) {
                abbrs=abbrs.replace("Antes do meio-dia","AM");
                abbrs=abbrs.replace("Depois do meio-dia","PM");
            }
        }

        return abbrs;
    }

    /**
     * parses date and exports it in the specified format
     */
    public static String doFormat(DateFormat fmt, String value) {
        // Returns "" when the value is null, empty or "null", or when it fails to parse.
        String rtn = "";

        if(validateDateString(value)) {
            try {
                // Parses in whatever zone sqliteFormat currently holds, which is the device
                // default unless the zoned overload below has set it.
                Date d = sqliteFormat.parse(value);
                rtn = fmt.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

    public static String doFormat(DateFormat fmt, Date date) {
        return fmt.format(date);
    }

    /**
     * Parses the value in the data time zone and formats it in the given conference time zone
     */
    public static String doFormat(DateFormat fmt, String value, TimeZone conferenceTime) {

        //Replicated structure from methods above, but modified to handle time zone
       sqliteFormat.setTimeZone(Constants.DATA_TIME_ZONE);
       // fmt is put back to the device default afterwards, not to any zone it held before this
       // call.
       fmt.setTimeZone(conferenceTime);

        String rtn = doFormat(fmt,value);

        //Reset time zones (if global rather than property on parsing instances)
        sqliteFormat.setTimeZone(TimeZone.getDefault());
        fmt.setTimeZone(TimeZone.getDefault());

        return rtn;
    }

    /**
     * Formats the time of the given value in the conference time zone using the
     * device's time format preference
     */
    public static String doFormatTime(Context applicationContext, String value, TimeZone conferenceTime) {
        if(!validateDateString(value)) { //Leave empty if not set
            return "";
        }

        String rtn="";

        ScheduleUtils.sqliteFormat.setTimeZone(Constants.DATA_TIME_ZONE);

        try {
            //Instantiate the format on demand only if required (once per launch)
            if(userDefinedTimeFormat==null) {
                // Cached until resetFormatting clears it, so a change to the device 12/24-hour
                // setting shows only after a reset.
                userDefinedTimeFormat = android.text.format.DateFormat.getTimeFormat(applicationContext);  //Get the user's preferred format
            }
            userDefinedTimeFormat.setTimeZone(conferenceTime);

            Date d = ScheduleUtils.sqliteFormat.parse(value);
            rtn = userDefinedTimeFormat.format(d);   //Using LOCAL format rather than shared
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure rtn stays "" and passes through unchanged.
        rtn = abbreviateLocaleString(rtn);

        //Reset time zones
        ScheduleUtils.sqliteFormat.setTimeZone(TimeZone.getDefault());
        userDefinedTimeFormat.setTimeZone(TimeZone.getDefault());

        return rtn;
    }

    /**
     * Parses a time-only value (no date) in the data time zone and formats it
     * in the given conference time zone
     */
    public static String doFormatTimeOnly(DateFormat fmt, String value, TimeZone conferenceTime) {
        String rtn="";

        ScheduleUtils.sqliteTimeFormat.setTimeZone(Constants.DATA_TIME_ZONE);

        try {
            fmt.setTimeZone(conferenceTime);

            // value holds only a time, e.g. "14:30:00", so the parsed Date falls on 1 January 1970
            // and the zone shift uses that day's offset.
            Date d = ScheduleUtils.sqliteTimeFormat.parse(value);
            rtn = fmt.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Reset time zones
        ScheduleUtils.sqliteTimeFormat.setTimeZone(TimeZone.getDefault());
        fmt.setTimeZone(TimeZone.getDefault());

        return rtn;
    }

    /**
     * parses date stating it is UTC and exports it in local time zone using the specified format
     */
    public static String doLocalTimeFormat(DateFormat fmt, String value) {
        String rtn = "";
        try {
            // value is read as UTC and written in fmt's own zone. Unlike doFormat, it is not
            // checked for null or "null" first.
            sqliteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sqliteFormat.parse(value);
            sqliteFormat.setTimeZone(TimeZone.getDefault());
            rtn = fmt.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            sqliteFormat.setTimeZone(TimeZone.getDefault());
        }
        return rtn;
    }

    /**
     * Formats dates from today with the time format and earlier dates with the day format
     */
    public static String doLocalTimeFormatAbbreviated(DateFormat fmtTime, DateFormat fmtDay, String value) {
        String rtn = "";

        try {

            sqliteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sqliteFormat.parse(value);
            sqliteFormat.setTimeZone(TimeZone.getDefault());

            // Start of today in the device zone.
            Date todayStart = startOfDay(null);

            // A time exactly at midnight is not after todayStart, so it shows as a day. Today at
            // 09:30 goes through fmtTime, yesterday at 23:59 through fmtDay.
            if (d.after(todayStart))
                rtn = fmtTime.format(d);
            else
                rtn = fmtDay.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
            sqliteFormat.setTimeZone(TimeZone.getDefault());
        }

        return rtn;
    }


    public static String doRSSLocalTimeFormat(DateFormat fmt, String value) {
        String rtn = "";

        if(!validateDateString(value)) { //Leave empty if not set
            return rtn;
        }

        try {
            //get rid of whitespace
            value = value.trim();

            // A value of only whitespace ends up here after the trim.
            if(value.length()<=0) {
                return rtn;

            } else if(value.endsWith(" Z")) {
                // Dates in 'Z' format are displayed as given
                // e.g. <pubDate>Mon, 24 Feb 2014 15:00:00 Z</pubDate>
                rtn = value;
            } else {
                // Expects a numeric zone, as in "Mon, 24 Feb 2014 15:00:00 +0000"; the output is
                // in fmt's zone.
                Date d = rssPubDateFormat.parse(value);
                rtn = fmt.format(d);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable dates are shown as the trimmed source text rather than blank.
            rtn = value;
        }

        return rtn;
    }

    /*
    List mappings
     */

    /**
     * Maps no ImageView values at present.
     *
     * @param  v The ImageView to try and map
     * @param value The value of the ImageView
     * @return Always false
     */
    public static boolean mapListImageView(final ImageView v, final String value) {
        boolean success = false;

        v.getId();

        return success;
    }

    private static TimeZone confTimeZone = null;  // Cache the TimeZone setting

    /**
     * Allows us to map our text values of key items, such as our SessionList items to their
     * wrappers which contain elements we show/hide.
     *
     * @param v The TextView to try and map
     * @param value The value of the TextView
     * @return True if the TextView was mapped, false if otherwise
     */
    public static boolean mapListTextView(Context appContext, final TextView v, final String value) {
        // Returns true for every handled id except an empty location. Unknown ids return false and
        // leave the text untouched.
        boolean success = true;

        // The event zone is read once per process and kept; resetFormatting does not clear it.
        if (confTimeZone == null) {   // Read from config if not present
            AppConfig config = DataStoreSingleton.getInstance(v.getContext()).getConfig(v.getContext(), false);
            confTimeZone = TimeZone.getTimeZone(config.getEventTimeZone());
        }

        // Set the text value for the TextView
        if (v.getId() == R.id.start) {
            // An invalid start value leaves the text empty.
            v.setText(doFormatTime(appContext, value, confTimeZone));
        }  else if (v.getId() == R.id.end) {
            if ((value != null) && (value.length() > 0))
                v.setText(v.getContext().getString(R.string.schedule_end_formatter, doFormatTime(appContext, value, confTimeZone)));
            else
                v.setText("");

        } else if (v.getId() == R.id.day) {
            v.setText(doFormat(weekdayFormat, value));
        } else if (v.getId() == R.id.label) {
            v.setText(v.getContext().getString(R.string.day_formatter, doFormat(dayFormat, value)));
        } else if (v.getId() == R.id.color_indicator) {  // equivalent to 'track' colour
            // Only the seven-character "#RRGGBB" form is used; "#AARRGGBB", "#RGB" or a malformed
            // value fall back to transparent.
            if ((value != null) && (value.length() == 7)) {
                //Parse the color value - this comes in as hex color format (#0033FF)
                try {
                    v.setBackgroundColor(Color.parseColor(value));
                } catch (IllegalArgumentException e) {
                    v.setBackgroundColor(appContext.getResources().getColor(android.R.color.transparent));
                }
            } else {
                // No valid colour - use transparent
                v.setBackgroundColor(appContext.getResources().getColor(android.R.color.transparent));
            }
        } else if (v.getId() == R.id.location) {

            if ((value != null) && (!value.equals(""))) {
                v.setText(v.getContext().getString(R.string.session_room_formatter, value));
            } else {
                // An empty location leaves the previous text in place and reports failure.
                success = false;
            }

        } else {
            success = false;
        }
        return success;
    }

    /**
     * Set formats back to their default values
     */
    public static void resetFormatting() {
        // New instances take the current default locale, so day and month names follow a locale
        // change.
        sqliteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        jsonFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sqliteTimeFormat = new SimpleDateFormat("HH:mm:ss");
        hour = new SimpleDateFormat("H");
        timeFormat = new SimpleDateFormat("HH:mm");
        timeFormat12Hr = new SimpleDateFormat("h:mm aa");
        dayFormat = new SimpleDateFormat("EEEE d MMMM");
        shortDayFormat = new SimpleDateFormat("EEE d MMM");
        weekdayFormat = new SimpleDateFormat("EEE");
        dayMonthFormat = new SimpleDateFormat("d MMM");
        // After a reset longDayFormat includes weekday and time, e.g. "Monday 24 February, 2014 -
        // 3:00 PM", unlike its initial LONG date style.
        longDayFormat = new SimpleDateFormat("EEEE d MMMM, yyyy - h:mm a");
        rssPubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");

        // Forces doFormatTime to reread the device time format.
        userDefinedTimeFormat=null;
    }

    /**
     * Get the date at midnight for the given date
     *
     * @param date Date specifying day to truncate
     * @return Date time at beginning of day
     */
    public static Date startOfDay(Date date) {
        // Uses the device default zone; a null date means today.
        Calendar dCal = Calendar.getInstance();

        if (date != null)
            dCal.setTime(date);

        dCal.set(Calendar.HOUR_OF_DAY, 0);
        dCal.set(Calendar.MINUTE, 0);
        dCal.set(Calendar.SECOND, 0);
        dCal.set(Calendar.MILLISECOND, 0);

        return dCal.getTime();
    }

    /*
    Utility methods
     */

    public static String toSQLDateString( String jsonDate )
    {
        // Returns null, not "", when the input is invalid or fails to parse.
        String rtn = null;

        if(validateDateString(jsonDate)) {
            try {
                // The 'Z' is a literal, so jsonFormat parses in its own zone, not UTC. With both
                // formats in the same zone the digits carry over unchanged, e.g.
                // "2014-02-24T15:00:00Z" becomes "2014-02-24 15:00:00".
                Date d = jsonFormat.parse(jsonDate);
                rtn = sqliteFormat.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return rtn;
    }


    /**
     * Check value is a valid date
     */
    private static boolean validateDateString(String value) {
        // Null, empty and the text "null" in any letter case all count as not set.
        return value == null || value.length() < 1 || "null".equalsIgnoreCase(value) ? false : true;
    }
}
