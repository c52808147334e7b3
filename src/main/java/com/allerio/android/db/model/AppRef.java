/*
 * Maps the server's "apprefs" entity for EGEntity. The fields interface gives the keys, and ATTRS
 * gives each key a type: strings, two dates, booleans, a reference to an app by long ID and an
 * array of category references by NAME. The constructor passes the entity name and ATTRS to the
 * base, and createInstance returns a new AppRef for code that only holds an EGEntity.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for AppRef
 */
public class AppRef extends EGEntity {
    /**
     * Name of AppRef entity on the server
     */
    public static final String ENTITY_NAME = "apprefs";
    /**
     * Names of AppRef field types on the server
     */
    public interface AppRefFields extends EGEntity.CommonFields{
        String NAME = "name";
        /**
         * Both event dates use the DATE type, unlike the location, which is a string.
         */
        String EVENT_END_DATE = "eventEndDate";
        String EVENT_START_DATE = "eventStartDate";
        String EVENT_LOCATION = "eventLocation";
        String STRAPLINE = "strapLine";
        String ICON_URL = "iconUrl";
        String IS_FEATURED = "isFeatured";
        String IS_AVAILABLE = "isAvailable";
        /**
         * Stored as a reference through the local long ID.
         */
        String APP = "app";
        /**
         * Each category element is referenced by the NAME attribute inherited from EGEntity, not
         * by ID. This lines up with AppRefCategory, whose name attribute carries the flag that
         * ID-keyed entities put on "id".
         */
        String CATEGORIES = "categories";
        /**
         * The holding-page flag and the HTML below are separate attributes: a boolean and a plain
         * string.
         */
        String IS_USING_HOLDINGPAGE = "isUsingHoldingPage";
        String HOLDINGPAGEHTML = "holdingPageHTML";
    }
    /**
     * Default reference type for this object
     */
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(AppRefFields.NAME, EGAttribute.Type.STRING),
        new EGAttribute(AppRefFields.EVENT_END_DATE, EGAttribute.Type.DATE),
        new EGAttribute(AppRefFields.EVENT_START_DATE, EGAttribute.Type.DATE),
        new EGAttribute(AppRefFields.EVENT_LOCATION, EGAttribute.Type.STRING),
        new EGAttribute(AppRefFields.STRAPLINE, EGAttribute.Type.STRING),
        new EGAttribute(AppRefFields.ICON_URL, EGAttribute.Type.STRING),
        new EGAttribute(AppRefFields.IS_FEATURED, EGAttribute.Type.BOOLEAN),
        new EGAttribute(AppRefFields.IS_AVAILABLE, EGAttribute.Type.BOOLEAN),
        new EGAttributeReference(AppRefFields.APP, ID),
        new EGAttributeArray(AppRefFields.CATEGORIES,
                new EGAttributeReference(AppRefFields.CATEGORIES, NAME)),
        new EGAttribute(AppRefFields.IS_USING_HOLDINGPAGE, EGAttribute.Type.BOOLEAN),
        new EGAttribute(AppRefFields.HOLDINGPAGEHTML, EGAttribute.Type.STRING),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING),
        new EGAttribute(AppRefFields.STRAPLINE, EGAttribute.Type.STRING)
    };

    public AppRef() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Gives the base class a new AppRef built from the same static ATTRS.
     */
    @Override
    public EGEntity createInstance() {
        return new AppRef();
    }
    
}
