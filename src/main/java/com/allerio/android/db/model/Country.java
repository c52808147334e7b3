/*
 * Maps the server's "countries" entity, which has a name, an import key and audit fields. The name
 * attribute carries the third-argument flag, and there is no "id" attribute. The constructor
 * passes the entity name and ATTRS to EGEntity.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for Country
 */
public class Country extends EGEntity {
    /**
     * Name of Country entity on the server
     */
    public static final String ENTITY_NAME = "countries";
    /**
     * Names of Country field types on the server
     */
    public interface CountryFields extends EGEntity.CommonFields {
        String NAME = "name";
        /**
         * A plain string attribute, like the importKey keys in Article and ArticleGroup.
         */
        String IMPORT_KEY = "importKey";
    }
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(CountryFields.NAME, EGAttribute.Type.STRING, true),
        new EGAttribute(CountryFields.IMPORT_KEY, EGAttribute.Type.STRING),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    public Country() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Lets base-class code make a new Country from the same ATTRS.
     */
    @Override
    public EGEntity createInstance() {
        return new Country();
    }


}
