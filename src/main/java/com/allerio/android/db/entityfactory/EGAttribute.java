/*
 * Describes one named, typed field of a JSON entity and copies its value into a ContentValues
 * column for SQLite. The JSON is always read under the attribute's own name, but the column can be
 * renamed through an alias; nested attributes use this to write prefixed columns. Scalar types are
 * handled in the switch here. Subclasses override or add methods for the embedded, reference and
 * array types, which EGEntity routes separately.
 */
package com.allerio.android.db.entityfactory;

import android.content.ContentValues;

import com.allerio.android.utils.help.ScheduleUtils;

import org.json.JSONObject;

public class EGAttribute {

    protected Type type;
    protected String name;
    /**
     * Defaults to false; EGEntity takes the attribute flagged here as the entity's key for its
     * where clauses and its child-table rows.
     */
    protected boolean isKey = false;

    public EGAttribute(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public EGAttribute(String name, Type type, boolean isKey) {
        this(name, type);
        this.isKey = isKey;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isKey() {
        return isKey;
    }

    /**
     * The JSON is read under name, but the column is aliasName when given; for example, child
     * "town" under embedded "address" reads "town" and writes column "address_town".
     */
    public void putSQLValue(JSONObject json, ContentValues cv, String aliasName) {
        String targetName = aliasName == null ? name : aliasName;
        // EMBEDDED, REFERENCE, ARRAY and ARRAY_EMBEDDED have no case, so this base version writes
        // nothing for them; those types rely on the subclass overrides or on EGEntity's array
        // handling.
        switch(type) {
            case STRING:
                String strv = json.optString(name);
                if (strv == null) {
                    cv.putNull(targetName);
                }
                else {
                    putString(targetName, strv, cv);
                }
                break;
            case DATE:
                String strDate = json.optString(name);
                if (strDate == null) {
                    cv.putNull(targetName);
                }
                else {
                    // Dates are converted by ScheduleUtils into the form stored in SQL before
                    // going through putString.
                    strDate = ScheduleUtils.toSQLDateString(strDate);
                    putString(targetName, strDate, cv);
                }
                break;
            case BOOLEAN:
                Boolean boolv = json.optBoolean(name);
                if (boolv == null) {
                    cv.putNull(targetName);
                }
                else {
                    cv.put(targetName, boolv);
                }
                break;
            case LONG:
                // org.json's optLong yields 0 when the field is missing or not numeric, so such a
                // field is stored as 0.
                Long longv = json.optLong(name);
                if(longv == null) {
                    cv.putNull(targetName);
                }
                else {
                    cv.put(targetName, longv);
                }
                break;
            case FLOAT:
                Double dblv = json.optDouble(name);
                if (dblv == null) {
                    cv.putNull(targetName);
                }
                else {
                    cv.put(targetName, dblv);
                }
                break;
        }
    }

    /**
     * Used for array elements that are bare strings rather than objects, through
     * EGAttributeReference.getSQLLinkingRow.
     */
    public void putSQLValue(String strV, ContentValues cv, String aliasName) {
        String targetName = aliasName == null ? name : aliasName;
        putString(targetName, strV, cv);
    }

    private void putString(String name, String value, ContentValues cv) {
        // A JSON null read through optString comes back as the text "null", so that text is stored
        // as SQL NULL and not as a string.
        if(value == null || value.equals("null")) {
            cv.putNull(name);
        }
        else {
            cv.put(name, value);
        }
    }

    @Override
    public String toString() {
        return "[EGATTRIBUTE] : Type='" + type + "' Name='" + name + "'";
    }

    public static enum Type {
        STRING,
        LONG,
        DATE,
        FLOAT,
        BOOLEAN,
        EMBEDDED,
        REFERENCE,
        ARRAY,
        ARRAY_EMBEDDED
    }
}
