/*
 * Holds the attribute list for one permission set: a visitorGroup reference and three boolean
 * flags. PermissionGroup embeds this ATTRS as the element shape of its visitorGroupPermissionSets
 * array.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class PermissionSet extends EGEntity {

    public static final String ENTITY_NAME = "permissionSets";
    /**
     * ATTRS can name PermissionSetFields constants declared further down because those are
     * compile-time string constants, not fields initialised in text order.
     */
    protected static final EGAttribute[] ATTRS = {
        new EGAttributeReference(PermissionSetFields.VISITOR_GROUP, NAME),
        new EGAttribute(PermissionSetFields.CAN_OPEN, EGAttribute.Type.BOOLEAN),
        new EGAttribute(PermissionSetFields.CAN_VIEW, EGAttribute.Type.BOOLEAN),
        new EGAttribute(PermissionSetFields.CAN_FAVOURITE, EGAttribute.Type.BOOLEAN),
    };

    public static interface PermissionSetFields {
        String VISITOR_GROUP = "visitorGroup";
        String CAN_OPEN = "canOpen";
        String CAN_VIEW = "canView";
        String CAN_FAVOURITE = "canFavourite";
        String PERMISSIONGROUP_ID = "permissiongroups_id";
    }

    @Override
    public EGEntity createInstance() {
        return null;
    }
}
