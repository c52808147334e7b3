package com.allerio.android.utils.help;

import android.app.Activity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills and reads profile tables whose rows are TableRows with a TextView at index 1, tagged with
 * the profile field key.
 */
public class VisitorUtils {

    private final Activity mActivity;
    private final FindPeopleConfig mFindPeopleConfig;

    public VisitorUtils(Activity activity, FindPeopleConfig findPeopleConfig) {
        mActivity = activity;
        mFindPeopleConfig = findPeopleConfig;
    }


    /**
     * Display the given visitor data in a table layout
     *
     * If row is blank & not required (e.g. if no twitter account) - then hide the row (View.GONE)
     *
     * @param table The table to populate
     * @param prefix JSON prefix to access correct sub-objects
     * @param userProfile Users profile data
     * @param hideRowIfEmpty true: hide row if blank; false: try to populate regardless (e.g. view/update Twitter handle)
     * @return True if any row is visible
     */
    public boolean populateTable(TableLayout table, String prefix, JSONObject userProfile, boolean hideRowIfEmpty) {
        int visibleRows = 0;

        // Populate each row with the collected data
        for(int i = 0; i < table.getChildCount(); i++) {

            //Allow individual rows hidden
            TableRow row = ((TableRow) table.getChildAt(i));

            TextView data = (TextView) row.getChildAt(1);

            // Rows whose data view has no String tag cannot be matched to a field and are hidden.
            if((data.getTag() != null) && (data.getTag() instanceof String)) {
                String tag = (String) data.getTag();

                if(PersonContactUtils.isFieldVisible(tag, userProfile, mFindPeopleConfig)) {
                    // Prefixed values need to resolved from the sub object
                    JSONObject obj = (prefix != null) ? userProfile.optJSONObject(prefix) : userProfile;

                    // A prefix naming a missing sub-object hides the row.
                    if(obj != null) {
                        String value;

                        // Country is stored as an object; its "name" is the value shown.
                        if("country".equals(tag)) {
                            JSONObject country = obj.optJSONObject(tag);
                            value = NetworkingUtils.optString(country, "name");
                        } else {
                            value = NetworkingUtils.optString(obj, tag);
                        }

                        // With hideRowIfEmpty false, the row counts as visible and is filled even
                        // when the value is missing, so a blank field can still be shown for
                        // editing.
                        if (hideRowIfEmpty == true)   // Only show non-blank data
                        {
                            if (com.allerio.android.utils.string.StringUtils.has(value)) {
                                visibleRows++;

                                data.setText(value);
                            } else {
                                row.setVisibility(View.GONE);
                            }
                        }

                        else {
                            visibleRows++;
                            data.setText(value);
                        }
                    } else {
                        row.setVisibility(View.GONE);
                    }
                } else {
                    row.setVisibility(View.GONE);
                }
            } else {
                row.setVisibility(View.GONE);
            }
        }

        // Show or hide our layout ..
        boolean tableVisibility = true;
        // The table is hidden when no row was counted, and the return value mirrors that.
        if(visibleRows > 0) {
            table.setVisibility(View.VISIBLE);
        } else {
            table.setVisibility(View.GONE);
            tableVisibility = false;
        }

        return tableVisibility;
    }

    public void populateVisitorHeader(View header, JSONObject visitorProfile, boolean myProfile) {

        // Populate our full name
        TextView tv = (TextView) header.findViewById(R.id.visitor_name);
        tv.setText(NetworkingUtils.getVisitorFullName(visitorProfile));

        // Company name is only set when viewing another visitor's profile
        if(!myProfile) {
            tv = (TextView) header.findViewById(R.id.visitor_company);
            PersonContactUtils.setTextWithVisibilityCheck(tv, "companyName", visitorProfile, visitorProfile, mFindPeopleConfig);
        }

        //Visitor group (e.g. exhibitor)
        tv = (TextView) header.findViewById(R.id.visitor_group);
        // Visibility of the group is governed by the "visitorType" field setting, while the shown
        // name comes from "visitorGroup".
        if(PersonContactUtils.isFieldVisible("visitorType", visitorProfile, mFindPeopleConfig)) {
            JSONObject visitorGroupObj = visitorProfile.optJSONObject("visitorGroup");
            String groupName = (visitorGroupObj != null) ? visitorGroupObj.optString("name") : null;

            if( StringUtils.has( groupName ) )
            {
                tv.setText(groupName);
            }
            else                  //Hide it if we don't have a value to show
            {
                tv.setVisibility(View.GONE);
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Toggle visibility of our header and related views where desired
     *
     * @param visible True to allow view to be visible
     * @param headerView The view to set visibility on
     * @param headerTextId String header to set for the view
     * @param contentView The related view which is also hidden (ignored if null)
     */
    public void toggleHeader(boolean visible, View headerView, int headerTextId, View contentView) {

        // Set our header visibility and set text if requires
        if(visible) {
            // Showing only sets the text; a header hidden earlier stays GONE.
            SessionUtils.setHeaderText(headerView, headerTextId, mActivity);
        } else {
            SessionUtils.setHeaderVisibility(headerView, View.GONE, mActivity);

            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the user data recorded in the provided table to the profile object
     *
     * @param payloadObject The original JSON object to be updated
     * @param table The table which contains the updated data
     * @param prefix JSON prefix to access correct sub-objects
     * @return The updated object
     */
    public JSONObject updateJsonPayloadObject(JSONObject payloadObject, TableLayout table, String prefix) {
        // With a prefix, this new object replaces the whole sub-object, so fields not shown as
        // visible rows are dropped from it. Without a prefix, values of hidden rows stay in
        // payloadObject as they were.
        JSONObject innerObject = new JSONObject();
        for(int i = 0; i < table.getChildCount(); i++) {
            // Only update rows that are visible
            TableRow row = (TableRow) table.getChildAt(i);
            // Rows hidden by populateTable are skipped and not written.
            if(row.getVisibility() == View.VISIBLE) {
                TextView dataView = (TextView) row.getChildAt(1);

                if((dataView.getTag() != null) && (dataView.getTag() instanceof String)) {
                    String tag = (String) dataView.getTag();
                    try {
                        // Ensure that any user white space is removed
                        String value = dataView.getText().toString().trim();
                        // If we have no prefix, we can add directly
                        if(prefix != null) {
                            innerObject.put(tag, value);
                        } else {
                            payloadObject.put(tag, value);
                        }
                    } catch (JSONException e) {
                        Log.w("MitaTia", "^ updateJsonUpdateObject(): Error adding " + tag + " value");
                    }

                }
            }
        }

        try {
            if (prefix != null)
                payloadObject.put(prefix, innerObject);
        } catch (JSONException e) {
            Log.w("MitaTia","^ updateJsonUpdateObject(): Error adding " + prefix + " to parent object");
        }

        // payloadObject is changed in place and also returned.
        return payloadObject;
    }
}
