/*
 * Describes the product category entity with the same attribute layout as the POI and session
 * categories. It has a flagged name, an isRootParent flag, and a parent reference and children
 * array that both target NAME. It also has an embedded sponsor block and a sponsor campaign
 * reference to AdCampaign.ID.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class ProductCategory extends EGEntity {

    public static final String ENTITY_NAME = "productcategories";

    /**
     * Only the name entry gets the extra true argument. The list carries "_id" but no "id" entry,
     * unlike the non-category entities here.
     */
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(ProductCategoryFields.NAME, EGAttribute.Type.STRING, true),
        new EGAttribute(ProductCategoryFields.IS_ROOT_PARENT, EGAttribute.Type.BOOLEAN),
        new EGAttributeReference(ProductCategoryFields.PARENT, NAME),
        new EGAttributeArray(ProductCategoryFields.CHILDREN,
                new EGAttributeReference(ProductCategoryFields.CHILDREN, NAME)),
        new EGAttributeEmbedded(ProductCategoryFields.SPONSOR, SPONSOR_ATTRS),
        new EGAttributeReference(ProductCategoryFields.SPONSOR_CAMPAIGN, AdCampaign.ID),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("_id", EGAttribute.Type.STRING) };

    public ProductCategory() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new ProductCategory();
    }

    public static interface ProductCategoryFields extends CommonFields {
        String NAME = "name";
        String IS_ROOT_PARENT = "isRootParent";
        String PARENT = "parent";
        String CHILDREN = "children";
        String SPONSOR = "sponsor";
        String SPONSOR_CAMPAIGN = "sponsorCampaign";
    }
}
