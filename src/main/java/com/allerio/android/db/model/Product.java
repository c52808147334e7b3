/*
 * Describes the product entity by handing its name and attribute list to EGEntity's constructor,
 * and createInstance gives fresh copies. Besides text fields and five generic custom fields, it
 * embeds a contact block shaped by CONTACT_ATTRS. It also holds reference arrays for tags,
 * categories, image URLs and downloadables. Its own LONG-typed ID is the target of the exhibitor
 * and downloadables references.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Product extends EGEntity {
    public static final String ENTITY_NAME = "products";
    /**
     * Must stay above ATTRS: static fields initialise in text order, so declaring it later would
     * leave the exhibitor and downloadables references targeting null.
     */
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);

    public static interface ProductFields extends CommonFields {
        String NAME = "name";
        String FULL_DESCRIPTION = "fullDescription";
        String SHARE_URL = "shareUrl";
        String CONTACT = "contact";
        String TAGS = "tags";
        /**
         * The five custom fields are stored as STRING with no further structure, so any typed
         * meaning they carry belongs to the code that reads them.
         */
        String CUSTOM_FIELD_1 = "customField1";
        String CUSTOM_FIELD_2 = "customField2";
        String CUSTOM_FIELD_3 = "customField3";
        String CUSTOM_FIELD_4 = "customField4";
        String CUSTOM_FIELD_5 = "customField5";
        String MAIN_IMAGE_URL = "mainImageUrl";
        String CATEGORIES = "categories";
        String EXHIBITOR = "exhibitor";
        String IMAGES_URL = "imagesUrl";
        String DOWNLOADABLES = "downloadables";
    }

    /**
     * Tags, categories and imagesUrl use NAME as their reference target, while exhibitor and
     * downloadables use ID. Changing either target therefore affects only its own group of
     * entries.
     */
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(ProductFields.NAME,  EGAttribute.Type.STRING),
        new EGAttribute(ProductFields.FULL_DESCRIPTION,  EGAttribute.Type.STRING),
        new EGAttribute(ProductFields.SHARE_URL,  EGAttribute.Type.STRING),
        new EGAttributeEmbedded(ProductFields.CONTACT, CONTACT_ATTRS),
        new EGAttributeArray(ProductFields.TAGS, new EGAttributeReference(ProductFields.TAGS,  NAME)),
        new EGAttribute(ProductFields.CUSTOM_FIELD_1,  EGAttribute.Type.STRING),
        new EGAttribute(ProductFields.CUSTOM_FIELD_2,  EGAttribute.Type.STRING),
        new EGAttribute(ProductFields.CUSTOM_FIELD_3,  EGAttribute.Type.STRING),
        new EGAttribute(ProductFields.CUSTOM_FIELD_4,  EGAttribute.Type.STRING),
        new EGAttribute(ProductFields.CUSTOM_FIELD_5,  EGAttribute.Type.STRING),
        new EGAttribute(ProductFields.MAIN_IMAGE_URL,  EGAttribute.Type.STRING),
        new EGAttributeArray(ProductFields.CATEGORIES, new EGAttributeReference(ProductFields.CATEGORIES,  NAME)),
        new EGAttributeReference(ProductFields.EXHIBITOR, ID),
        new EGAttributeArray(ProductFields.IMAGES_URL, new EGAttributeReference(ProductFields.IMAGES_URL,  NAME)),
        new EGAttributeArray(ProductFields.DOWNLOADABLES, new EGAttributeReference(ProductFields.DOWNLOADABLES,  ID)),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING) };


    public Product() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new Product();
    }
}
