/*
 * Stores each object in a JSON array as its own child-table row. The row holds the element's
 * fields, each written through a child attribute under a prefixed column name, plus a column
 * carrying the parent entity's key. EGEntity supplies the parent key and collects the rows for
 * insertion.
 */
package com.allerio.android.db.entityfactory;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EGAttributeArrayEmbedded extends EGAttribute {

    private EGAttribute[] mAttrs;

    private EGAttribute mKey;

    public EGAttributeArrayEmbedded(String name, EGAttribute[] attrs, EGAttribute key) {
        super(name, Type.ARRAY_EMBEDDED);

        mAttrs = attrs;

        mKey = key;
    }

    public void putSQLValues(String entityName, EGAttribute parentKey, String parentKeyValue, JSONObject json, ArrayList<ContentValues> output) {

        JSONArray array = json.optJSONArray(name);
        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Elements that are not JSON objects are skipped and produce no row.
                if (obj != null) {
                    // NOTE: that this is the content values for a linking table row
                    ContentValues cv = new ContentValues();

                    for (int l = 0; l < mAttrs.length; l++) {
                        EGAttribute attr = mAttrs[l];

                        // Column names take the array name as prefix; array "tags" with child
                        // "label" gives column "tags_label".
                        attr.putSQLValue(obj, cv, name + "_" + attr.getName());
                    }

                    if (cv != null) {
                        // The parent column is "<entity>_<key>"; a STRING key is stored as text,
                        // any other key type is parsed with Long.parseLong, which throws
                        // NumberFormatException on non-numeric text.
                        if (parentKey.getType() == Type.STRING) {
                            cv.put(entityName + "_" + parentKey.getName(), parentKeyValue);
                        } else {
                            cv.put(entityName + "_" + parentKey.getName(), Long.parseLong(parentKeyValue));
                        }
                        cv.put("seqNo", 0);

                        output.add(cv);
                    }
                }
            }
        }
    }
}
