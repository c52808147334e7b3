/*
 * Maps the server's "categories" entity, a tree whose items refer to their parent and children by
 * NAME. It also holds an embedded sponsor, whose attribute list SPONSOR_ATTRS is inherited from
 * EGEntity, and a reference to an ad campaign through AdCampaign's own ID definition. Reading
 * AdCampaign.ID makes Java initialise that class before this ATTRS array is built.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for Category
 */
public class Category extends EGEntity {
    /**
     * Name of Category entity on the server
     */
    public static final String ENTITY_NAME = "categories";
    /**
     * Names of Category field types on the server
     */
    public interface CategoryFields extends EGEntity.CommonFields {
        String NAME = "name";
        String IS_ROOT_PARENT = "isRootParent";
        String PARENT = "parent";
        String CHILDREN = "children";
        /**
         * sponsor is embedded with SPONSOR_ATTRS, whereas sponsorCampaign is a reference by
         * AdCampaign's long ID.
         */
        String SPONSOR = "sponsor";
        String SPONSOR_CAMPAIGN = "sponsorCampaign";
    }
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(CategoryFields.NAME, EGAttribute.Type.STRING, true),
        new EGAttribute(CategoryFields.IS_ROOT_PARENT, EGAttribute.Type.BOOLEAN),
        new EGAttributeReference(CategoryFields.PARENT, NAME),
        new EGAttributeArray(CategoryFields.CHILDREN, new EGAttributeReference(CategoryFields.CHILDREN, NAME)),
        new EGAttributeEmbedded(CategoryFields.SPONSOR, SPONSOR_ATTRS),
        new EGAttributeReference(CategoryFields.SPONSOR_CAMPAIGN, AdCampaign.ID),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    public Category() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new Category built from the same ATTRS, for code that holds only an EGEntity.
     */
    @Override
    public EGEntity createInstance() {
        return new Category();
    }

}
