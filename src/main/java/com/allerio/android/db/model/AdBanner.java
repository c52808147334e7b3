/*
 * Describes the server's "adbanners" entity to the EGEntity layer. The fields interface names each
 * server key, ATTRS pairs those keys with value types, references and arrays, and the constructor
 * hands the entity name and ATTRS to EGEntity. ID must stay declared above ATTRS, because Java
 * rejects a forward reference by simple name inside the array initializer. createInstance lets
 * code that holds only an EGEntity get a fresh banner of this type.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for AdBanner
 */
public class AdBanner extends EGEntity {
    /**
     * Name of AdBanner entity on the server
     */
    public static final String ENTITY_NAME = "adbanners";
    /**
     * Names of AdBanner field types on the server
     */
    public interface AdBannerFields extends EGEntity.CommonFields{
        String NAME = "name";
        /**
         * Used both as the array's key and as the key of each element, and every element is a
         * reference by the long ID.
         */
        String CAMPAIGNS = "campaigns";
        String BANNER_URL = "bannerUrl";
        /**
         * Unlike bannerUrl, which is a plain string, this is stored as a reference by ID.
         */
        String BANNER = "banner";
        String LINK_TYPE = "linkType";
        String INFO_PAGE = "infoPage";
        String EXHIBITOR = "exhibitor";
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
        new EGAttribute(AdBannerFields.NAME, EGAttribute.Type.STRING),
        new EGAttributeArray(AdBannerFields.CAMPAIGNS, new EGAttributeReference(AdBannerFields.CAMPAIGNS, ID)),
        new EGAttribute(AdBannerFields.BANNER_URL, EGAttribute.Type.STRING),
        new EGAttributeReference(AdBannerFields.BANNER, ID),
        new EGAttribute(AdBannerFields.LINK_TYPE, EGAttribute.Type.LONG),
        new EGAttributeReference(AdBannerFields.INFO_PAGE, ID),
        new EGAttributeReference(AdBannerFields.EXHIBITOR, ID),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id",EGAttribute.Type.STRING)
    };

    public AdBanner() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Overridden so the generic base can make a new object of this concrete type, built from the
     * same entity name and ATTRS as every other AdBanner.
     */
    @Override
    public EGEntity createInstance() {
        return new AdBanner();
    }
    
}
