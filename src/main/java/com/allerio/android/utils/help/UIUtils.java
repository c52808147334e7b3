package com.allerio.android.utils.help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.Constants;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.string.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class UIUtils {
    /**
     * Shared by parseTime, parseDayMidnight and parseUTCTime; only the time zone changes between
     * calls, the pattern stays fixed.
     */
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Reused across calls, so each parseTime3339 call overwrites the previous result's fields.
     */
    private static Time sTime = new Time();
    final static String MIME_TYPE = "text/html";
    final static String ENCODING = "utf-8";

    public static View addActionBarView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.action_bar, parent);
    }

    public static void applyActionBarButtonImageColour(Activity a, int colour) {
        ViewGroup actionBar = (ViewGroup) a.findViewById(R.id.action_bar);

        // A screen without an action bar is left untouched rather than failing.
        if(null != actionBar) {
            for(int i = 0; i < actionBar.getChildCount(); i++) {
                View child = actionBar.getChildAt(i);

                if(child instanceof ImageButton) {
                    Drawable d = ((ImageButton) child).getDrawable();
                    // SRC_ATOP paints the colour only where the icon has pixels, so the icon's
                    // shape and transparency survive the tint; children other than ImageButton or
                    // TextView are skipped.
                    d.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
                    ((ImageButton) child).setImageDrawable(d);
                } else if(child instanceof TextView) {
                    ((TextView) child).setTextColor(colour);
                }
            }
        }
    }

    public static int calculateSmallestWidth(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Taking the smaller side gives the same value in either orientation, e.g. 1080x1920 and
        // 1920x1080 both yield 1080.
        return (width < height) ? width : height;
    }

    public static float dipToPixels(float dip, Context c) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
    }

    public static int dipToPixels(int dip, Context c) {
        // The cast truncates, so at density 1.5 a 3 dip value becomes 4.5 and returns 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
    }

    public static void displayAdvert(Activity a, boolean show) {
        a.findViewById(R.id.footer_ad).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static String optString(JSONObject o, String key) {
        String s = o.optString(key);
        // Android's optString returns the text "null" for a JSON null, which is mapped to a real
        // null here; a missing key still gives the empty string.
        if (s == null || s.equals("null"))
            s = null;
        return s;
    }

    public static long parseTime(String time) {
        long millis = 0;

        // Blank input and unparseable text both return 0, so callers receive 0 as the "no time"
        // result.
        if(StringUtils.has(time)) {
            try {
                formatter.setTimeZone(Constants.DATA_TIME_ZONE);  // set the timezone for parsing
                Date d = formatter.parse(time);
                formatter.setTimeZone(TimeZone.getDefault());  // back to the default

                millis = d.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return millis;
    }

    public static long parseDayMidnight(String time) {
        long millis = 0;
        try {
            formatter.setTimeZone(Constants.DATA_TIME_ZONE);  // set the timezone for parsing
            Date d = formatter.parse(time);
            formatter.setTimeZone(TimeZone.getDefault());  // back to the default

            // These setters work in the device's default zone, so the result is local midnight of
            // the parsed instant, not midnight in the data time zone.
            d.setHours(0); // set to midnight..
            d.setMinutes(0);
            d.setSeconds(0);
            millis = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static long parseTime3339 (String time) {
        Log.i("MitaTia", "time="+time);

        sTime.parse3339(time);
        // toMillis(false) keeps the daylight-saving flag that parse3339 set instead of recomputing
        // it.
        return sTime.toMillis(false);
    }

    public static long parseUTCTime(String time) {
        long millis = 0;
        try {
            // The text is read as UTC wall-clock time, so the returned millis are independent of
            // device and data zones.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = formatter.parse(time);
            formatter.setTimeZone(TimeZone.getDefault());

            millis = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    public static void setAdBarBackground(Activity a, Drawable d) {
        ViewGroup adBar = (ViewGroup) a.findViewById(R.id.footer_ad);

        if (adBar != null) {
            setBackgroundDrawable(adBar, d);
        }
    }

    /** Set the background drawable for a view with API level compatibility */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundDrawable(View view, Drawable d) {
        // View.setBackground exists only from API 16, so older devices fall back to the deprecated
        // setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  // deprecated
            view.setBackgroundDrawable(d);
        } else {  // replacement
            view.setBackground(d);
        }
    }
}
