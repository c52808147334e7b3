/*
 * Maps the server's "apprefcategories" entity as a tree of categories. Each item has a parent
 * reference and an array of child references, and both refer by NAME rather than by ID. The name
 * attribute carries the third-argument flag that ID-keyed entities set on "id", and no "id"
 * attribute is declared.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for AppRefCategories
 */
public class AppRefCategory extends EGEntity {
    /**
     * Name of AppRefCategories entity on the server
     */
    public static final String ENTITY_NAME = "apprefcategories";
    /**
     * Names of AppRefCategories field types on the server
     */
    public interface AppRefCategoryFields extends EGEntity.CommonFields {
        String NAME = "name";
        String IS_ROOT_PARENT = "isRootParent";
        /**
         * Parent and children together describe the tree, and each side names another category.
         */
        String PARENT = "parent";
        String CHILDREN = "children";
    }
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(AppRefCategoryFields.NAME, EGAttribute.Type.STRING, true),
        new EGAttribute(AppRefCategoryFields.IS_ROOT_PARENT, EGAttribute.Type.BOOLEAN),
        new EGAttributeReference(AppRefCategoryFields.PARENT, NAME),
        new EGAttributeArray(AppRefCategoryFields.CHILDREN, new EGAttributeReference(AppRefCategoryFields.CHILDREN, NAME)),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    public AppRefCategory() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Gives the base class a new AppRefCategory built from the same ATTRS.
     */
    @Override
    public EGEntity createInstance() {
        return new AppRefCategory();
    }
    
}
