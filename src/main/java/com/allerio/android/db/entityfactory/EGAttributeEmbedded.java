/*
 * Flattens a nested JSON object into the parent's own row. Each child attribute is written as
 * column "<name>_<child>", and it is read from the nested object, not from the parent.
 */
package com.allerio.android.db.entityfactory;

import android.content.ContentValues;

import org.json.JSONObject;

public class EGAttributeEmbedded extends EGAttribute {

    private EGAttribute[] attrs = null;

    public EGAttributeEmbedded(String name, EGAttribute[] attrs) {
        super(name, Type.EMBEDDED);
        this.attrs = attrs;
    }

    public EGAttribute[] getAttrs() {
        return attrs;
    }

    @Override
    public void putSQLValue(JSONObject json, ContentValues cv, String aliasName) {

        // When the nested object is absent, none of its columns are put, so they are left out of
        // the row.
        JSONObject obj = json.optJSONObject(name);
        if(obj != null) {
            for(int i = 0; i < attrs.length; i++) {
                EGAttribute attr = attrs[i];
                attr.putSQLValue(obj, cv, name + "_" + attr.getName());
            }
        }
    }
}
