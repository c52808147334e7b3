/*
 * Describes the session entity by handing its name and attribute list to EGEntity's constructor,
 * and createInstance produces fresh copies. Links to leadChair, coChairs, speakers, keySpeakers,
 * exhibitors, downloadables and permissionGroup are references to this class's string-typed ID.
 * Tags, location, track, eventDay and categories are references to NAME. runningTime is an
 * embedded block shaped by RUNNING_TIME_ATTRS, and the list ends with the audit and id attributes.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Session extends EGEntity {

    public static final String ENTITY_NAME = "sessions";
    /**
     * Must stay above ATTRS because static fields initialise in text order; seven entries in ATTRS
     * target it and would otherwise capture null.
     */
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.STRING);

    public static interface SessionFields extends CommonFields {
        String NAME = "name";
        String FULL_DESCRIPTION = "fullDescription";
        String BRIEF_DESCRIPTION = "briefDescription";
        String SHARE_URL = "shareUrl";
        String TAGS = "tags";
        String LOCATION = "location";
        String LEAD_CHAIR = "leadChair";
        String CO_CHAIRS = "coChairs";
        String SPEAKERS = "speakers";
        String KEY_SPEAKERS = "keySpeakers";
        String TRACK = "track";
        String EVENT_DAY = "eventDay";
        String RUNNING_TIME = "runningTime";
        String EXHIBITORS = "exhibitors";
        String DOWNLOADABLES = "downloadables";
        String ADD_TO_AGENDA_MESSAGE = "addToAgendaMessage";
        String CATEGORIES = "categories";
        /**
         * Kept as a single reference to ID in ATTRS rather than as an embedded block, unlike the
         * permission sets that PermissionGroup embeds.
         */
        String PERMISSIONGROUP = "permissionGroup";
        
    }

    /**
     * Single-valued links use a bare EGAttributeReference, and multi-valued ones wrap a reference
     * in EGAttributeArray under the same key. Swapping one form for the other changes whether the
     * field holds one value or a list.
     */
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(SessionFields.NAME, EGAttribute.Type.STRING),
        new EGAttribute(SessionFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttribute(SessionFields.BRIEF_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttribute(SessionFields.SHARE_URL, EGAttribute.Type.STRING),
        new EGAttributeArray(SessionFields.TAGS,
                new EGAttributeReference(SessionFields.TAGS, NAME)),
        new EGAttributeReference(SessionFields.LOCATION, NAME),
        new EGAttributeReference(SessionFields.LEAD_CHAIR, ID),
        new EGAttributeArray(SessionFields.CO_CHAIRS,
                new EGAttributeReference(SessionFields.CO_CHAIRS, ID)),
        new EGAttributeArray(SessionFields.SPEAKERS,
                new EGAttributeReference(SessionFields.SPEAKERS, ID)),
        new EGAttributeArray(SessionFields.KEY_SPEAKERS,
                new EGAttributeReference(SessionFields.KEY_SPEAKERS, ID)),
        new EGAttributeReference(SessionFields.TRACK, NAME),
        new EGAttributeReference(SessionFields.EVENT_DAY, NAME),
        new EGAttributeEmbedded(SessionFields.RUNNING_TIME, RUNNING_TIME_ATTRS),
        new EGAttributeArray(SessionFields.EXHIBITORS,
                new EGAttributeReference(SessionFields.EXHIBITORS, ID)),
        new EGAttributeArray(SessionFields.DOWNLOADABLES,
                new EGAttributeReference(SessionFields.DOWNLOADABLES, ID)),
        new EGAttribute(SessionFields.ADD_TO_AGENDA_MESSAGE, EGAttribute.Type.STRING),
        new EGAttributeArray(SessionFields.CATEGORIES,
                new EGAttributeReference(SessionFields.CATEGORIES, NAME)),
        new EGAttributeReference(SessionFields.PERMISSIONGROUP, ID),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING) };

    public Session() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new Session();
    }
}
