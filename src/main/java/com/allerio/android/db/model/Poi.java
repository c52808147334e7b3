/*
 * Describes the point-of-interest entity by handing its name and attribute list to EGEntity's
 * constructor, and createInstance produces fresh copies. Address and contact are embedded blocks
 * whose shapes come from the shared ADDRESS_ATTRS and CONTACT_ATTRS lists. Categories and tags are
 * arrays of references to NAME.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Poi extends EGEntity {

    public static final String ENTITY_NAME = "poi";
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.STRING);


    public static interface PoiFields extends CommonFields {
        String NAME = "name";
        String ADDRESS = "address";
        String CONTACT = "contact";
        String FULL_DESCRIPTION = "fullDescription";
        String THUMBNAIL_URL = "thumbUrl";
        String CATEGORIES = "categories";
        String TAGS = "tags";
        String SHARE_URL = "shareUrl";
    }

    /**
     * Each array attribute wraps a single reference attribute under the same key, so every element
     * of categories or tags is described as a reference to NAME rather than as a plain string.
     */
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(PoiFields.NAME, EGAttribute.Type.STRING),
        new EGAttributeEmbedded(PoiFields.ADDRESS, ADDRESS_ATTRS),
        new EGAttributeEmbedded(PoiFields.CONTACT, CONTACT_ATTRS),
        new EGAttribute(PoiFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttribute(PoiFields.THUMBNAIL_URL, EGAttribute.Type.STRING),
        new EGAttributeArray(PoiFields.CATEGORIES, new EGAttributeReference(PoiFields.CATEGORIES, NAME)),
        new EGAttributeArray(PoiFields.TAGS, new EGAttributeReference(PoiFields.TAGS, NAME)),
        new EGAttribute(PoiFields.SHARE_URL, EGAttribute.Type.STRING),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING) };


    public Poi() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new Poi();
    }
}
