/*
 * Maps the server's "eventdays" entity: a named day with an embedded running time, whose attribute
 * list RUNNING_TIME_ATTRS is inherited from EGEntity. The name attribute carries the
 * third-argument flag, and no "id" attribute is declared.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for EventDay
 */
public class EventDay extends EGEntity {
    /**
     * Name of EventDay entity on the server
     */
    public static final String ENTITY_NAME = "eventdays";
    /**
     * Names of EventDay field types on the server
     */
    public interface EventDayFields extends EGEntity.CommonFields {
        String NAME = "name";
        /**
         * Embedded rather than referenced, so RUNNING_TIME_ATTRS describes its fields inside this
         * entity.
         */
        String RUNNING_TIME = "runningTime";
    }
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(EventDayFields.NAME, EGAttribute.Type.STRING, true),
        new EGAttributeEmbedded(EventDayFields.RUNNING_TIME, RUNNING_TIME_ATTRS),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    public EventDay() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new EventDay with the same entity name and ATTRS.
     */
    @Override
    public EGEntity createInstance() {
        return new EventDay();
    }

}
