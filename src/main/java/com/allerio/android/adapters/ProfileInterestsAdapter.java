/*
 * Lists every category through CategoryFilterAdapter and marks as checked the rows whose text
 * matches one of the user's interests, read from the "name" field of each object in the given JSON
 * array. Whether rows can be selected follows the single editable flag.
 */
package com.allerio.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.allerio.android.adapters.entity.CategoryFilterAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileInterestsAdapter extends CategoryFilterAdapter {

    List<String> mInterestsList = new ArrayList<String>();
    List<String> mFullInterestsList;
    Boolean mEditable;

    public ProfileInterestsAdapter(Activity c, int resourceId, List<String> objects, Boolean editable, JSONArray interestArray) {
        super(c, resourceId, objects);
        mFullInterestsList = objects;
        mEditable = editable;

        // Entries that are not JSON objects are skipped, and an object without a name adds an
        // empty string.
        for (int j = 0; j < interestArray.length(); j++) {
            JSONObject o = interestArray.optJSONObject(j);
            if (o != null) {
                mInterestsList.add(o.optString("name"));
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is enabled or disabled together by the editable flag.
        return mEditable;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent must be a ListView. Rows are only ever set checked here, never unchecked, and
        // matching is exact, case-sensitive string equality.
        if (mInterestsList.contains(mFullInterestsList.get(position))) {
            ((ListView) parent).setItemChecked(position, true);
        }
        return super.getView(position, convertView, parent);
    }

}
