/*
 * Describes the permission group entity and hands its name and attribute list to EGEntity. The
 * list holds a name, a failure message, two embedded permission blocks and an embedded array of
 * per-visitor-group permission sets. The two single blocks share PERMISSION_ATTRS, and the array
 * reuses PermissionSet.ATTRS, so editing either list changes the stored shape of a group.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArrayEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class PermissionGroup extends EGEntity {

    public static final String ENTITY_NAME = "permissiongroups";


    public static interface PermissionGroupFields extends CommonFields {
        String NAME = "name";
        String ANONYMOUS_PERMISSIONS = "anonymousPermissionSet";
        String EVERYONEELSE_PERMISSIONS = "everyoneElsePermissionSet";
        String VISITORGROUP_PERMISSIONS = "visitorGroupPermissionSets";
        String PERMISSION_FAILURE_MESSAGE = "permissionFailureMessage";
    }

    /**
     * Must stay above ATTRS, which embeds it twice; static initialisation runs in text order, so
     * ATTRS would otherwise capture null. Each block holds a name reference plus three boolean
     * flags.
     */
    protected static final EGAttribute[] PERMISSION_ATTRS = {
        new EGAttributeReference(PermissionGroupFields.NAME, NAME),
        new EGAttribute(PermissionSet.PermissionSetFields.CAN_OPEN, EGAttribute.Type.BOOLEAN),
        new EGAttribute(PermissionSet.PermissionSetFields.CAN_VIEW, EGAttribute.Type.BOOLEAN),
        new EGAttribute(PermissionSet.PermissionSetFields.CAN_FAVOURITE, EGAttribute.Type.BOOLEAN)
    };

    /**
     * The array entry pairs PermissionSet.ATTRS, whose first attribute is a visitorGroup
     * reference, with NAME as a third argument.
     */
    protected static final EGAttribute[] ATTRS = {
            new EGAttribute(PermissionGroupFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(PermissionGroupFields.PERMISSION_FAILURE_MESSAGE, EGAttribute.Type.STRING),
            new EGAttributeEmbedded(PermissionGroupFields.ANONYMOUS_PERMISSIONS, PERMISSION_ATTRS),
            new EGAttributeEmbedded(PermissionGroupFields.EVERYONEELSE_PERMISSIONS, PERMISSION_ATTRS),
            new EGAttributeArrayEmbedded(PermissionGroupFields.VISITORGROUP_PERMISSIONS, PermissionSet.ATTRS, NAME),
            new EGAttribute("createdDate", EGAttribute.Type.DATE),
            new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
            new EGAttribute("id", EGAttribute.Type.LONG, true),
            new EGAttribute("_id", EGAttribute.Type.STRING) };

    public PermissionGroup() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new PermissionGroup();
    }
}
