package com.allerio.android.utils.help;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.db.config.AppConfig;

/**
 * Each add*ListSection method adds a header and its adapter only when the cursor has rows, so no
 * empty section appears.
 */
public class SessionUtils {

    /*
    List population
     */

    public static void addExhibitorListSection(Cursor c, String label, MergeAdapter mergeAdapter, Activity a, AppConfig config) {

        if(c.getCount() > 0) {

            ListAdapter adapter = AdapterManager.getExhibitorListAdapter(a, config, c,false);

            // The header goes in before the adapter so it sits above that section's rows.
            mergeAdapter.addView(getListSectionHeader(label, a));
            mergeAdapter.addAdapter(adapter);
        }
    }

    public static void addSpeakerListSection(Cursor c, String label, MergeAdapter mergeAdapter, Activity a, AppConfig config) {

        if(c.getCount() > 0) {

            ListAdapter adapter = AdapterManager.getSpeakerListAdapter(a,config,c);

            mergeAdapter.addView(getListSectionHeader(label, a));
            mergeAdapter.addAdapter(adapter);
        }
    }

    public static void addSubSessionListSection(Cursor c, String label, MergeAdapter mergeAdapter, Activity a, AppConfig config) {

        if(c.getCount() > 0) {

            ListAdapter adapter = AdapterManager.getSubSessionListAdapter(a,config,c);

            mergeAdapter.addView(getListSectionHeader(label, a));
            mergeAdapter.addAdapter(adapter);
        }
    }

    /*
    View generation
     */

    /**
     * This is a basic view of Location / Track / Details
     *
     * @return The merged view to add to the top of our ListView
     */
    public static View getDetailsView(String details, String location, String trackLabel, String track,
                                      Activity a) {

        // Get our basic info view
        View infoView = a.getLayoutInflater().inflate(R.layout.session_details_holo, null);

        // Set our info header
        setHeaderText(infoView.findViewById(R.id.info_header), R.string.session_info, a);

        // Set our track
        if(track != null) {
            TextView tv = (TextView) infoView.findViewById(R.id.track);
            tv.setText(track);
        }

        // Set our track label
        if(trackLabel != null) {
            TextView tv = (TextView) infoView.findViewById(R.id.track_label);
            tv.setText(trackLabel);
        }

        // Set our location, or hide its container if there is none
        TextView tv = (TextView) infoView.findViewById(R.id.location);
        // Without a location its container is removed and the room formatter is not applied.
        if(location != null) {
            tv.setText(location);
            tv.setText(infoView.getContext().getString(R.string.session_room_formatter, location));
        } else {
            infoView.findViewById(R.id.location_container).setVisibility(View.GONE);
        }

        // If our location and track are null, hide
        if(location == null && track == null) {
            // Hidden only when both location and track are null; a track label alone does not keep
            // this container shown.
            infoView.findViewById(R.id.location_track_container).setVisibility(View.GONE);
            infoView.findViewById(R.id.info_header).setVisibility(View.GONE);
        }

        // Set text for our details header
        View detailsHeader = infoView.findViewById(R.id.details_header);
        setHeaderText(detailsHeader, R.string.description, a);

        // Finally set our details content
        tv = (TextView) infoView.findViewById(R.id.details);
        // Null or empty details show the "not available" text instead of a blank.
        if((details != null) && (details.length() > 0)) {
            tv.setText(details);
        } else {
            tv.setText(R.string.description_not_available);
        }

        return infoView;
    }

    /*
    View setting
     */

    /**
     * Get the section header for lists within our MergeAdapters
     *
     * @param label Title of the section
     * @param a Activity to use (Used for parent)
     * @return The view to use within your MergeAdapter
     */
    public static View getListSectionHeader(String label, Activity a) {
        View v = a.getLayoutInflater().inflate(R.layout.list_section_header_holo, null);

        TextView tv = (TextView) v.findViewById(R.id.text);
        // label must be non-null; it is shown in upper case using the default locale.
        tv.setText(label.toUpperCase());
        return v;
    }

    /**
     * Get a basic TextView with the desired string.
     *
     * @param text String to show in our TextView
     * @param a Activity to use (Used for parent)
     * @return The TextView instance
     */
    public static View getText(String text, Activity a) {
        TextView tv = (TextView) a.getLayoutInflater().inflate(R.layout.list_section_textview, null);
        tv.setText(text);
        return tv;
    }

    /*
    Header utils
     */

    public static void setHeaderText(View header, int textId, Activity a) {
        // header is either the TextView itself or a layout holding one with id text.
        if(header instanceof TextView) {
            ((TextView) header).setText(a.getText(textId).toString().toUpperCase());
        } else {
            ((TextView) header.findViewById(R.id.text)).setText(a.getText(textId).toString().toUpperCase());
        }
    }

    public static void setHeaderText(View header, String text, Activity a) {
        if((text != null) && (text.length() > 0)) {
            // Null or empty text leaves the header unchanged. A bare TextView gets the text as
            // given; a container's child gets it in upper case.
            if(header instanceof TextView) {
                ((TextView) header).setText(text);
            } else {
                ((TextView) header.findViewById(R.id.text)).setText(text.toUpperCase());
            }
        }
    }

    public static void setHeaderVisibility(View header, int visibility, Activity a) {
        header.setVisibility(visibility);
    }
}
