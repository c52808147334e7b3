/*
 * Describes a schedule item entity and hands its attribute list to EGEntity, and createInstance
 * makes fresh copies. The list holds location, a numeric type, a name and descriptions. It adds an
 * eventDay reference to NAME, an embedded runningTime block shaped by RUNNING_TIME_ATTRS, and the
 * audit and id attributes.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class ScheduleItem extends EGEntity {

    public static final String ENTITY_NAME = "scheduleitems";

    /**
     * Location is stored as plain STRING here rather than as a reference, and type as LONG.
     * Besides createdBy and modifiedBy, eventDay is the only reference entry.
     */
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(ScheduleItemFields.LOCATION, EGAttribute.Type.STRING),
        new EGAttribute(ScheduleItemFields.TYPE, EGAttribute.Type.LONG),
        new EGAttribute(ScheduleItemFields.NAME, EGAttribute.Type.STRING),
        new EGAttributeReference(ScheduleItemFields.EVENT_DAY, NAME),
        new EGAttribute(ScheduleItemFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttribute(ScheduleItemFields.BRIEF_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttributeEmbedded(ScheduleItemFields.RUNNING_TIME, RUNNING_TIME_ATTRS),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING) };

    public ScheduleItem() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new ScheduleItem();
    }

    public static interface ScheduleItemFields extends CommonFields {
        String LOCATION = "location";
        String TYPE = "type";
        String NAME = "name";
        String EVENT_DAY = "eventDay";
        String FULL_DESCRIPTION = "fullDescription";
        String BRIEF_DESCRIPTION = "briefDescription";
        String RUNNING_TIME = "runningTime";
    }
}
