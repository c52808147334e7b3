/*
 * Turns a JSON array of references into rows for a linking table, one row per element. Each row is
 * built by the reference attribute's getSQLLinkingRow, which adds the parent key column and the
 * element's position.
 */
package com.allerio.android.db.entityfactory;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EGAttributeArray extends EGAttribute {

    private EGAttributeReference attr;

    public EGAttributeArray(String name, EGAttributeReference attr) {
        super(name, Type.ARRAY);

        this.attr = attr;
    }

    public void putSQLValues(String entityName, EGAttribute parentKey, String parentKeyValue, JSONObject json, ArrayList<ContentValues> output) {

        // A missing field, or one that is not an array, adds no rows.
        JSONArray array = json.optJSONArray(name);
        if(array != null) {
            // The index becomes seqNo, so row order can be rebuilt; the third element gets seqNo
            // 2.
            for(int seqNo = 0; seqNo < array.length(); seqNo++) {
                JSONObject obj = array.optJSONObject(seqNo);
                if(obj != null) {
                    // NOTE: that this is the content values for a linking table row
                    ContentValues cv = attr.getSQLLinkingRow(obj, seqNo, entityName, parentKey, parentKeyValue, name);
                    output.add(cv);
                }
                else {
                    // Elements that are not objects, such as bare ids, are read as strings and
                    // keyed through the string overload.
                    String strV = array.optString(seqNo);
                    ContentValues cv = attr.getSQLLinkingRow(strV, seqNo, entityName, parentKey, parentKeyValue, name);
                    output.add(cv);
                }
            }
        }
    }
}
