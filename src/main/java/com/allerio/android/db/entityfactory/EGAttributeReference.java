package com.allerio.android.db.entityfactory;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * A field holding another object, of which only that object's key attribute is stored.
 */
public class EGAttributeReference extends EGAttribute {

    private EGAttribute key;

    public EGAttributeReference(String name, EGAttribute key) {
        super(name, Type.REFERENCE);
        this.key = key;
    }

    @Override
    public void putSQLValue(JSONObject json, ContentValues cv, String aliasName) {

        // With the key NAME, {"country":{"name":"X"}} writes "X" to the column country, or to
        // aliasName when one is given. If the field is not an object, nothing is written.
        String targetName = aliasName == null ? name : aliasName;
        JSONObject obj = json.optJSONObject(name);
        if(obj != null) {
            key.putSQLValue(obj, cv, targetName);
        }
    }

    /**
     * Note: anything to do with a reference may indicate a linking table
     * so we need to take care to cater for that.
     */

    public ContentValues getSQLLinkingRow(JSONObject json, int seqNo, String entityName, EGAttribute parentKey, String parentKeyValue, String child) {

        // The row gets seqNo and the parent key column first; the referenced key goes into the
        // column named child.
        ContentValues cv = prepareRow(seqNo, entityName, parentKey, parentKeyValue);
        key.putSQLValue(json, cv, child);

        return cv;
    }

    /**
     * Note: anything to do with a reference may indicate a linking table
     * so we need to take care to cater for that.
     */

    public ContentValues getSQLLinkingRow(String strV, int seqNo, String entityName, EGAttribute parentKey, String parentKeyValue, String child) {

        ContentValues cv = prepareRow(seqNo, entityName, parentKey, parentKeyValue);
        key.putSQLValue(strV, cv, child);

        return cv;
    }

    /**
     * Every linking row carries seqNo and the parent key column entityName_keyName. A parent key
     * that is not STRING must parse as a long, or NumberFormatException is thrown.
     */
    private ContentValues prepareRow(int seqNo, String entityName, EGAttribute parentKey, String parentKeyValue) {

        ContentValues cv = new ContentValues();
        cv.put("seqNo", seqNo);

        if(parentKey.getType() == Type.STRING) {
            cv.put(entityName + "_" + parentKey.getName(), parentKeyValue);
        }
        else {
            cv.put(entityName + "_" + parentKey.getName(), Long.parseLong(parentKeyValue));
        }

        return cv;
    }

    @Override
    public String toString() {
        return "[EGAttributeReference] : Type='" + type + "' Name='" + name + "'";
    }
}
