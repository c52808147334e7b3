/*
 * Maps the server's "agendaitems" entity. Each key in the fields interface is paired in ATTRS with
 * a type, and the constructor passes the entity name and ATTRS to EGEntity. ATTRS also lists keys
 * that are not in the interface, such as "_namespace" and the audit fields, which are written as
 * literals. ID must be declared before ATTRS because the array initializer refers to it by simple
 * name.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for Agenda Item
 */
public class AgendaItem extends EGEntity {
    /**
     * Name of AgendaItem entity on the server
     */
    public static final String ENTITY_NAME = "agendaitems";
    /**
     * Names of AgendaItem field types on the server
     */
    public interface AgendaItemFields extends EGEntity.CommonFields {
        /**
         * relatedSession and relatedSubSession are both references by the long ID, not embedded
         * objects.
         */
        String RELATED_SESSION = "relatedSession";
        String RELATED_SUBSESSION = "relatedSubSession";
        String IMPORT_BATCH = "importBatch";
        /**
         * Stored as a plain long, not as a reference, unlike the two related fields above.
         */
        String VISITOR = "visitor";
        String IMPORT_KEY = "importKey";
        String IS_DELETABLE = "isDeletable";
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
    	new EGAttributeReference(AgendaItemFields.RELATED_SESSION, ID),
        new EGAttributeReference(AgendaItemFields.RELATED_SUBSESSION, ID),
        new EGAttribute(AgendaItemFields.IMPORT_BATCH, EGAttribute.Type.STRING),
        new EGAttribute(AgendaItemFields.VISITOR, EGAttribute.Type.LONG),
        new EGAttribute(AgendaItemFields.IMPORT_KEY, EGAttribute.Type.STRING),
        new EGAttribute(AgendaItemFields.IS_DELETABLE, EGAttribute.Type.BOOLEAN),
        new EGAttribute("_namespace", EGAttribute.Type.STRING),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    public AgendaItem() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new AgendaItem built from the same static ATTRS, so base-class code can make
     * entities of this type without knowing the subclass.
     */
    @Override
    public EGEntity createInstance() {
        return new AgendaItem();
    }
    
}
