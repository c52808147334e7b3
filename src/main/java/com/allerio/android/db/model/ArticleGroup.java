/*
 * Maps the server's "articlegroups" entity. The name attribute carries the flag that ID-keyed
 * entities set on "id", and Article refers to groups by NAME. The constructor hands the entity
 * name and ATTRS to EGEntity, and createInstance returns a new group.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for Article Groups
 */
public class ArticleGroup extends EGEntity {
    /**
     * Name of ArticleGroups entity on the server
     */
    public static final String ENTITY_NAME = "articlegroups";
    /**
     * Names of ArticleGroups field types on the server
     */
    public interface ArticleGroupFields extends EGEntity.CommonFields {
        /**
         * This is the only key given the third-argument flag in ATTRS, and no "id" attribute is
         * declared here.
         */
        String NAME = "name";
        String IMPORT_KEY = "importKey";
        String IS_DASHBOARDFEATUREONLY = "isDashboardFeaturedOnly";
    }
    /**
     * Default reference type for this object
     */
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.STRING);
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(ArticleGroupFields.NAME, EGAttribute.Type.STRING, true),
        new EGAttribute(ArticleGroupFields.IMPORT_KEY, EGAttribute.Type.STRING),
        new EGAttribute(ArticleGroupFields.IS_DASHBOARDFEATUREONLY, EGAttribute.Type.BOOLEAN),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    /**
     * Every group is built from the same static ATTRS and entity name.
     */
    public ArticleGroup() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new ArticleGroup();
    }

}
