/*
 * Describes the message entity as a name plus a fixed list of typed attributes, which the
 * constructor hands to EGEntity, and lets callers get fresh copies through createInstance. Field
 * keys live in MessageFields and kind codes in MessageType. ATTRS pairs each key with a storage
 * type, or with a reference target for the parent and visitor links. ID is built first because
 * ATTRS uses it as the target of those references.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Message extends EGEntity {

    /**
     * Kind codes are plain int constants from 1 to 5 rather than an enum, so each value must stay
     * distinct for comparisons against them to tell the kinds apart.
     */
    public static interface MessageType {
        public static final int ALERT = 1;
        public static final int INAPP_MESSAGE = 2;
        public static final int MEETING_REQUEST = 3;
        public static final int MEETING_CONFIRMATION = 4;
        public static final int MEETING_CANCELLATION = 5;
    }

    public static final String ENTITY_NAME = "messages";
    /**
     * Declared above ATTRS on purpose: static fields initialise in text order, so moving it below
     * would leave the parent, fromVisitor and toVisitor references pointing at null.
     */
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.STRING);

    public static interface MessageFields extends CommonFields {
        String LIVE_STATUS = "liveStatus";
        String BODY = "body";
        String SUBJECT = "subject";
        String LINK = "link";
        String NO_CHILDREN = "noChildren";
        String PARENT = "parent";
        String AUTHOR = "author";
        String TYPE = "type";
        String TIMESTAMP = "timestamp";
        String FROM_VISITOR = "fromVisitor";
        String TO_VISITOR = "toVisitor";
        String MEETING_REQUEST_STATUS = "meetingRequestStatus";
        String MEETING_TIME = "meetingTime";
        String MEETING_LOCATION = "meetingLocation";
        String RECIPIENT = "recipient";
        String IS_READ = "isRead";
    }

    /**
     * Only the "id" entry is built with the extra true argument. The reference entries point at
     * the separate ID object above, not at this entry.
     */
    protected static final EGAttribute[] ATTRS = {
            new EGAttribute(MessageFields.LIVE_STATUS, EGAttribute.Type.LONG),
            new EGAttribute(MessageFields.BODY, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.SUBJECT, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.LINK, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.NO_CHILDREN, EGAttribute.Type.LONG),
            new EGAttributeReference(MessageFields.PARENT, ID),
            new EGAttribute(MessageFields.TYPE, EGAttribute.Type.LONG),
            new EGAttribute(MessageFields.TIMESTAMP, EGAttribute.Type.DATE),
            new EGAttribute(MessageFields.AUTHOR, EGAttribute.Type.STRING),
            new EGAttributeReference(MessageFields.FROM_VISITOR, ID),
            new EGAttributeReference(MessageFields.TO_VISITOR, ID),
            new EGAttribute(MessageFields.MEETING_REQUEST_STATUS, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.MEETING_TIME, EGAttribute.Type.DATE),
            new EGAttribute(MessageFields.RECIPIENT, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.MEETING_LOCATION, EGAttribute.Type.STRING),
            new EGAttributeReference("createdBy", USERNAME),
            new EGAttributeReference("modifiedBy", USERNAME),
            new EGAttribute("createdDate", EGAttribute.Type.DATE),
            new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
            new EGAttribute("id", EGAttribute.Type.LONG, true),
            new EGAttribute("_id", EGAttribute.Type.STRING) };

    public Message() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new Message();
    }
}
