/*
 * Base for the entity types stored in SQLite. The constructor sorts the declared attributes into
 * scalar, array and embedded-array maps and records the key attribute. fromJSON then holds the
 * source object. doSQLiteUpdates replaces the main row built from the scalar attributes. It then
 * rewrites each child table, named "<entity>_<array>", by deleting the rows for this key and
 * inserting the rows newly built from the JSON. The delete methods clear the main table and,
 * except doSQLiteDelete, the child tables too.
 */
package com.allerio.android.db.entityfactory;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.db.datastore.DataStoreSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class EGEntity {

    /**
     * Shared attributes; NAME serves as the key of the country reference in ADDRESS_ATTRS.
     */
    protected static final EGAttribute USERNAME = new EGAttribute("username", EGAttribute.Type.STRING);

    protected static final EGAttribute NAME = new EGAttribute("name", EGAttribute.Type.STRING);

    /**
     * JSON field names shared across entity types; because attributes write under their own names,
     * these double as column names or column suffixes.
     */
    public static interface CommonFields {

        // used for all
        String ID = "id";

        String _ID = "_id";

        String _NAMESPACE = "_namespace";

        // used by anything having a contact section
        String CONTACT_TELEPHONE = "telephone";
        String CONTACT_TELEPHONE2 = "telephone2";
        String CONTACT_FAX = "fax";
        String CONTACT_EMAIL = "email";
        String CONTACT_WWW = "www";
        String CONTACT_YOUTUBE = "youtubeUrl";
        String CONTACT_TWITTER = "twitter";
        String CONTACT_LINKEDIN = "linkedIn";
        String CONTACT_FACEBOOK = "facebook";
        String CONTACT_BLOG = "blogUrl";

        // used for anything having an address section
        String ADDRESS_COUNTY = "county";
        String ADDRESS_POSTCODE = "postCode";
        String ADDRESS_1 = "address1";
        String ADDRESS_2 = "address2";
        String ADDRESS_3 = "address3";
        String ADDRESS_TOWN = "town";
        String ADDRESS_COUNTRY = "country";

        // used for anything having an icon section
        String ICON_HEIGHT = "height";
        String ICON_WIDTH = "width";
        /**
         * Has the same text as _ID; inside an embedded icon section the section prefix keeps the
         * two columns apart.
         */
        String ICON_ID = "_id";
        String ICON_URL = "url";

        // used by anything with a running time section
        String RUNNING_TIME_FROM = "from";
        String RUNNING_TIME_TO = "to";

        String MODIFIED_BY = "modifiedBy";
        String MODIFIED_DATE = "modifiedDate";
        String CREATED_BY = "createdBy";
        String CREATED_DATE = "createdDate";

        String SPONSOR_BANNER_URL = "bannerUrl";
        String SPONSOR_SHOW_BANNER = "showBanner";
        String SPONSOR_EXHIBITOR = "exhibitor";
        String SPONSOR_INFOPAGE = "infoPage";
        String SPONSOR_LINKTYPE = "linkType";
    }

    /**
     * Child lists meant for EGAttributeEmbedded sections, so each field lands in a column named
     * "<section>_<field>".
     */
    protected static final EGAttribute[] CONTACT_ATTRS = {
            new EGAttribute(CommonFields.CONTACT_TELEPHONE, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_TELEPHONE2, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_FAX, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_EMAIL, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_WWW, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_YOUTUBE, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_TWITTER, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_LINKEDIN, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_FACEBOOK, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.CONTACT_BLOG, EGAttribute.Type.STRING)
    };

    /**
     * Country is a reference keyed by NAME, so the country object's "name" value is stored in the
     * address's country column.
     */
    protected static final EGAttribute[] ADDRESS_ATTRS = {
            new EGAttribute(CommonFields.ADDRESS_COUNTY, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.ADDRESS_POSTCODE, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.ADDRESS_1, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.ADDRESS_2, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.ADDRESS_3, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.ADDRESS_TOWN, EGAttribute.Type.STRING),
            new EGAttributeReference(CommonFields.ADDRESS_COUNTRY, EGEntity.NAME)
    };

    protected static final EGAttribute[] ICON_ATTRS = {
            new EGAttribute(CommonFields.ICON_HEIGHT, EGAttribute.Type.LONG),
            new EGAttribute(CommonFields.ICON_WIDTH, EGAttribute.Type.LONG),
            new EGAttribute(CommonFields.ICON_ID, EGAttribute.Type.LONG),
            new EGAttribute(CommonFields.ICON_URL, EGAttribute.Type.STRING)
    };

    /**
     * Both bounds are DATE attributes, so they go through ScheduleUtils conversion before storage.
     */
    protected static final EGAttribute[] RUNNING_TIME_ATTRS = {
            new EGAttribute(CommonFields.RUNNING_TIME_TO, EGAttribute.Type.DATE),
            new EGAttribute(CommonFields.RUNNING_TIME_FROM, EGAttribute.Type.DATE)
    };

    protected static final EGAttribute[] SPONSOR_ATTRS = {
            new EGAttribute(CommonFields.SPONSOR_BANNER_URL, EGAttribute.Type.STRING),
            new EGAttribute(CommonFields.SPONSOR_EXHIBITOR, EGAttribute.Type.LONG),
            new EGAttribute(CommonFields.SPONSOR_INFOPAGE, EGAttribute.Type.LONG),
            new EGAttribute(CommonFields.SPONSOR_LINKTYPE, EGAttribute.Type.LONG),
            new EGAttribute(CommonFields.SPONSOR_SHOW_BANNER, EGAttribute.Type.BOOLEAN)
    };

    /**
     * ****************************************************************************************************
     * NOTE: override attribute hook to provide fields in map
     */

    protected static final EGAttribute[] ATTRS = {
    };

    /**
     * Serves as the main table name and as the prefix of every child table and parent-key column.
     */
    private String name;

    /**
     * Keyed by attribute name, so an attribute declared twice under one name keeps only the later
     * one.
     */
    private HashMap<String, EGAttribute> atomicAttributes;

    private HashMap<String, EGAttributeArray> arrayAttributes;

    private HashMap<String, EGAttributeArrayEmbedded> arrayEmbeddedAttributes;

    /**
     * If several attributes are flagged as key, the last one wins; doSQLiteDeletes and
     * doSQLiteUpdates need one to be set.
     */
    private EGAttribute key;

    /**
     * Set by fromJSON; every value read for SQL comes from here.
     */
    private JSONObject json;

    /**
     * Leaves the maps and the key null, so the SQL methods need an instance built with the
     * two-argument constructor.
     */
    public EGEntity() {
    }

    public EGEntity(String name, EGAttribute[] attrs) {
        this.name = name;

        atomicAttributes = new HashMap<String, EGAttribute>(50);
        arrayAttributes = new HashMap<String, EGAttributeArray>(50);
        arrayEmbeddedAttributes = new HashMap<String, EGAttributeArrayEmbedded>(50);

        for (int i = 0; i < attrs.length; i++) {
            EGAttribute attr = attrs[i];
            // Array kinds go to their own maps because they feed separate child tables instead of
            // columns of the main row.
            if (attr.getType() == EGAttribute.Type.ARRAY) {
                arrayAttributes.put(attr.getName(), (EGAttributeArray) attr);
            } else if (attr.getType() == EGAttribute.Type.ARRAY_EMBEDDED) {
                arrayEmbeddedAttributes.put(attr.getName(), (EGAttributeArrayEmbedded) attr);
            } else {
                atomicAttributes.put(attr.getName(), attr);
            }

            if (attr.isKey()) {
                key = attr;
            }
        }
    }

    // expects a pre condition of the database being started

    public void doSQLiteDelete(SQLiteDatabase db, String where, String[] args) {

        // Touches only the main table; child table rows for the deleted entities stay.
        String tableName = name;
        db.delete(tableName, where, args);
    }

    // expects a pre condition of the database being started

    public void doSQLiteDeleteAll(SQLiteDatabase db) {

        String tableName = name;
        db.delete(tableName, null, null);

        // Child tables are named "<entity>_<array>", matching the names doSQLiteUpdates inserts
        // into.
        Iterator<Map.Entry<String, EGAttributeArray>> it = arrayAttributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, EGAttributeArray> pairs = it.next();
            tableName = name + "_" + pairs.getValue().getName();
            db.delete(tableName, null, null);
        }

        Iterator<Map.Entry<String, EGAttributeArrayEmbedded>> ite = arrayEmbeddedAttributes.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, EGAttributeArrayEmbedded> pairs = ite.next();
            tableName = name + "_" + pairs.getValue().getName();
            db.delete(tableName, null, null);
        }
    }

    /**
     * Expects the Key to be in a json item called 'key' <br/>
     * Expects a pre condition of the database being started
     */

    public void doSQLiteDeletes(SQLiteDatabase db) {

        // For key "id" on entity "speakers", this deletes from speakers where id=? and then from
        // each "speakers_<array>" where speakers_id=?, with one argument shared by all the
        // deletes.
        String where = key.getName() + "=?";
        String tableName = name;
        String[] args = new String[]{getValue("key")};

        db.delete(tableName, where, args);

        // also remove related content for an arrays
        for (Map.Entry<String, EGAttributeArray> pairs : arrayAttributes.entrySet()) {
            tableName = name + "_" + pairs.getValue().getName();
            where = name + "_" + key.getName() + "=?";
            db.delete(tableName, where, args);
        }

        for (Map.Entry<String, EGAttributeArrayEmbedded> pairs : arrayEmbeddedAttributes.entrySet()) {
            tableName = name + "_" + pairs.getValue().getName();
            where = name + "_" + key.getName() + "=?";
            db.delete(tableName, where, args);
        }
    }

    // expects a pre condition of the database being started

    public void doSQLiteUpdates(SQLiteDatabase db, Context context) {

        // replace row in database
        ContentValues cv = toSQLiteContent(context);

        String tableName = name;
        // The key as text serves both as the where argument and as the parent key value written
        // into each child row.
        String v = cv.getAsString(key.getName());
        String[] args = new String[]{v + ""};

        // SQLite REPLACE deletes any row that conflicts on a unique key before inserting, so
        // re-syncing an entity overwrites its old row.
        db.replace(tableName, null, cv);

        // sort out any array relationships:
        // 1. delete array records
        // 2. create array records from json array

        HashMap<String, ArrayList<ContentValues>> map = new HashMap<String, ArrayList<ContentValues>>(100);
        Iterator<Map.Entry<String, EGAttributeArray>> it = arrayAttributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, EGAttributeArray> pairs = it.next();

            ArrayList<ContentValues> output = new ArrayList<ContentValues>();
            tableName = name + "_" + pairs.getValue().getName();
            String where = name + "_" + key.getName() + "=?";
            // Old child rows are removed first, so a re-sync replaces the list and doesn't
            // duplicate it.
            db.delete(tableName, where, args);

            // create a map of deferred table content updates
            pairs.getValue().putSQLValues(name, key, v, json, output);
            // The map is keyed by table name, so if two array attributes yielded the same table
            // name, the later list would replace the earlier one.
            map.put(tableName, output);
        }

        Iterator<Map.Entry<String, EGAttributeArrayEmbedded>> ite = arrayEmbeddedAttributes.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, EGAttributeArrayEmbedded> pairs = ite.next();

            ArrayList<ContentValues> output = new ArrayList<ContentValues>();

            tableName = name + "_" + pairs.getValue().getName();
            String where = name + "_" + key.getName() + "=?";
            db.delete(tableName, where, args);

            // create a map of deferred table content updates
            pairs.getValue().putSQLValues(name, key, v, json, output);
            map.put(tableName, output);
        }

        // now update all linking tables
        for (String tn : map.keySet()) {
            // Inserts run only after every child delete, in the order the map yields its tables.
            for (ContentValues cv2 : map.get(tn)) {
                db.insert(tn, null, cv2);
            }
        }
    }

    /**
     * Keeps the object as given; it must be called before doSQLiteUpdates or doSQLiteDeletes,
     * which read from it.
     */
    public void fromJSON(JSONObject json) {
        this.json = json;
    }

    /**
     * Each subclass returns a fresh, empty instance of its own type.
     */
    public abstract EGEntity createInstance();

    public EGAttribute getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue(String prop) {
        // Null before fromJSON; afterwards org.json's optString yields "" for an absent field.
        return json != null ? json.optString(prop) : null;
    }

    /**
     * Builds the main-table row from the scalar attributes only; array rows are built in
     * doSQLiteUpdates.
     */
    private ContentValues toSQLiteContent(Context context) {

        ContentValues cv = new ContentValues();

        Iterator<Map.Entry<String, EGAttribute>> it = atomicAttributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, EGAttribute> pairs = it.next();

            // The _namespace column is filled from the app config's namespace instead of from the
            // JSON.
            if (CommonFields._NAMESPACE.equals(pairs.getValue().getName())) {
                String namespace = String.valueOf(DataStoreSingleton.getInstance(context).getConfig(context, false)
                        .getNamespace());
                cv.put(CommonFields._NAMESPACE, namespace);
            } else {
                // A null alias makes the column the attribute's own name; embedded attributes add
                // their prefixed columns here as well.
                pairs.getValue().putSQLValue(json, cv, null);
            }
        }

        return cv;
    }

}
