/*
 * Fills a list row TextView from a string value, choosing what to do by the view's id, and returns
 * false for ids it does not handle so the caller can bind them itself.
 */
package com.allerio.android.utils.help;

import android.graphics.Color;
import android.widget.TextView;

import com.allerio.android.R;

public class ExhibitorUtils {

    public static boolean mapListTextView(TextView v, String value) {
        boolean bind = true;

        if (v.getId() == R.id.location) {
            v.setText(v.getContext().getString(R.string.location_formatter, value));
        } else if (v.getId() == R.id.color_indicator) {
            // Only values of exactly 7 characters after trimming, such as "#00FF00", are parsed.
            // Other lengths leave the background unchanged, and a 7-character value that fails to
            // parse gives a transparent background.
            if (value != null && value.trim().length() == 7) {
                try {
                    v.setBackgroundColor(Color.parseColor(value));
                } catch (Exception e) {
                    v.setBackgroundColor(v.getContext().getResources().getColor(android.R.color.transparent));
                }
            }
        } else {
            bind = false;
        }

        return bind;
    }

}
