package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for DataVersion
 */
public class DataVersion extends EGEntity {
    /**
     * Name of DataVersion entity on the server
     */
    public static final String ENTITY_NAME = "dataversions";
    /**
     * Names of DataVersion field types on the server
     */
    public interface DataVersionFields extends EGEntity.CommonFields {
        /**
         * Name carries the true flag. Unlike most entities here, DataVersion has no createdBy,
         * modifiedBy or date audit attributes.
         */
        String NAME = "name";
        /**
         * Live status is a LONG and timestamp a DATE.
         */
        String LIVE_STATUS = "liveStatus";
        String TIMESTAMP = "timestamp";
    }
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(DataVersionFields.NAME, EGAttribute.Type.STRING, true),
        new EGAttribute(DataVersionFields.LIVE_STATUS, EGAttribute.Type.LONG),
        new EGAttribute(DataVersionFields.TIMESTAMP, EGAttribute.Type.DATE),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    public DataVersion() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new DataVersion, never this instance.
     */
    @Override
    public EGEntity createInstance() {
        return new DataVersion();
    }
    
}
