package com.allerio.android.db.datastore.acl;

import android.content.Context;
import android.database.Cursor;

import com.allerio.android.db.DbHelper;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.LoginManager;
import com.allerio.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Access Control List (ACL) definition and checking code
 */
public class Acl {

    private static Acl mInstance = null;
    private Map<Long, AclPermissionGroup> mPermissionSets;

    private Long[] notAllowedGroupsArray;
    private Long[] allowedGroupsArray;

    protected Acl(Context context) {
        Log.i("MitaTia", "^ ACL: new ACL");
        buildAclManager(context);
    }

    protected Acl() {}

    /**
     * The first call builds the ACL from the database active at that moment. Later calls return
     * that same object, so a rebuild needs buildAclManager.
     */
    public static Acl getInstance(Context context) {

        if(null == mInstance) {
            mInstance = new Acl(context);
        }

        return mInstance;
    }

    public void buildAclManager(Context context) {
        // The whole map is replaced, so a rebuild drops groups that are no longer in the database.
        mPermissionSets = new HashMap<Long, AclPermissionGroup>();

        // Both cursors come from the active instance's database.
        Cursor cGroups = DataStoreSingleton.getInstance(context).getDB().getPermissionGroups();
        Cursor cSets   = DataStoreSingleton.getInstance(context).getDB().getPermissionSets();

        Log.i("MitaTia", "^ ACL: Building ACL: groups: " + cGroups.getCount() + ", sets: " + cSets.getCount());

        // On an empty cursor, moveToFirst leaves the position after the last row, so the loop runs
        // zero times.
        cGroups.moveToFirst();
        while(!cGroups.isAfterLast()) {
            mPermissionSets.put(DbHelper.getLongFromDb(cGroups, "id"), new AclPermissionGroup(cGroups));
            cGroups.moveToNext();
        }
        cGroups.close();

        // Groups must be loaded first, because each set row is attached to the group whose id
        // matches its permissiongroups_id.
        cSets.moveToFirst();
        while(!cSets.isAfterLast()) {
            AclPermissionGroup p = mPermissionSets.get(DbHelper.getLongFromDb(cSets, "permissiongroups_id"));
            p.addPermissionSet(cSets);
            cSets.moveToNext();
        }
        cSets.close();

        // Only the not-allowed view list is precomputed here. allowedGroupsArray stays unset until
        // SetAllowedGroupsForView is called.
        LoginManager.LoginCredentials visitorData = LoginManager.getVisitorCredentials(context);
        SetNotAllowedGroupsForView(visitorData);
    }

    /**
     * Get the permission group associated with a data object
     *
     * @param entityType the data object type
     * @param entityId the unique identifier of the data object within that table
     * @return the matching instance of AclPermissionGroup, or null if none matches
     */
    public AclPermissionGroup getPermissionGroupForEntity(Context context, String entityType, Long entityId) {
        // A null or unknown group id gives a null group, which canPerformAction treats as
        // unrestricted.
        Long permissionGrpId = DataStoreSingleton.getInstance(context).getDB().getPermissionGroupFor(entityType, entityId);
        return mPermissionSets.get(permissionGrpId);
    }

    /**
     * Check if a user is credentialed to perform a given action against a data object
     *
     * Note that if the visitor_group_name does not match one of the groups in the AclPermission
     * set a default `everyoneElse` permission set will be used. If the supplied credentials are
     * null an `anon` permission set will be used. If there is no permission group the action is allowed.
     *
     * @param visitorData user credentials. If null only permissions allowed to all users will be verified
     * @param action the action to test. One of ACTION_OPEN, ACTION_VIEW or ACTION_FAVOURITE
     * @param permissionGroup the AclPermissionGroup associated with the object to check
     * @return boolean true if the visitorData is allowed to perform the given action, false otherwise
     */
    public boolean canPerformAction(LoginManager.LoginCredentials visitorData, int action, AclPermissionGroup permissionGroup){
        // Example: a logged-in visitor whose group has no set of its own, on a group whose
        // everyoneElse set has canOpen false, gets false for ACTION_OPEN.
        boolean result;

        if (null == visitorData) {
            result = true;
            if (null != permissionGroup) {
                result = (permissionGroup.getAnonymousPermissions().canDoAction(action));
            }
        } else {

            if (null != permissionGroup) {
                String groupName = visitorData.getVisitorGroupName();
                AclPermissionGroup.AclPermissionSet permSet = permissionGroup.getPermissionSet(groupName);
                result = (null != permSet) ? permSet.canDoAction(action) : permissionGroup.getEveryoneElsePermissions().canDoAction(action);
            } else {
                result = true;
            }
        }

        return result;
    }

    public boolean canPerformAction(LoginManager.LoginCredentials visitorData, int action, Long entPermGrpId){

        // Objects without a permission group are not restricted
        if (null == entPermGrpId) {
            return true;
        }
        // An id missing from the map gives a null group, which is allowed just like a null id.
        AclPermissionGroup permissionGroup = mPermissionSets.get(entPermGrpId);

        return canPerformAction(visitorData, action, permissionGroup);
    }


    public Long[] getAllowedGroupsForView() {
        return allowedGroupsArray;
    }

    public Long[] getNotAllowedGroupsForView() {
        return notAllowedGroupsArray;
    }

    /**
     * Collects the ids of groups this visitor may view. It uses the same anon, own group or
     * everyoneElse choice as canPerformAction.
     */
    public void SetAllowedGroupsForView(LoginManager.LoginCredentials visitorData) {
        ArrayList<Long> visibleGroups = new ArrayList<>();

        if (null == visitorData) {
            for (Map.Entry<Long, AclPermissionGroup> entry : mPermissionSets.entrySet()) {
                Long aclPermissionGroupId = entry.getKey();
                AclPermissionGroup p = entry.getValue();
                AclPermissionGroup.AclPermissionSet anonymousPerm = p.getAnonymousPermissions();
                if (anonymousPerm.canDoAction(AclPermissionGroup.ACTION_VIEW)) {
                    visibleGroups.add(aclPermissionGroupId);
                }
            }
        } else {
            for (Map.Entry<Long, AclPermissionGroup> entry : mPermissionSets.entrySet()) {
                Long aclPermissionGroupId = entry.getKey();
                AclPermissionGroup p = entry.getValue();
                String visitorGroupName = visitorData.getVisitorGroupName();
                AclPermissionGroup.AclPermissionSet permSet = p.getPermissionSet(visitorGroupName);
                if (null != permSet) {
                    if (permSet.canDoAction(AclPermissionGroup.ACTION_VIEW)) {
                        visibleGroups.add(aclPermissionGroupId);
                    }
                } else {
                    if (p.getEveryoneElsePermissions().canDoAction(AclPermissionGroup.ACTION_VIEW)) {
                        visibleGroups.add(aclPermissionGroupId);
                    }
                }
            }
        }
        // An empty result is stored as null, not as an empty array. The order of ids follows
        // HashMap iteration and is not fixed.
        if (null != visibleGroups && visibleGroups.size()> 0) {
            allowedGroupsArray = new Long[visibleGroups.size()];
            visibleGroups.toArray(allowedGroupsArray);
        } else {
            allowedGroupsArray = null;
        }
    }

    /**
     * Mirror of SetAllowedGroupsForView, collecting the ids the visitor may not view. For the same
     * visitor, each group lands in exactly one of the two lists.
     */
    public void SetNotAllowedGroupsForView(LoginManager.LoginCredentials visitorData) {
        ArrayList<Long> notVisibleGroups = new ArrayList<>();

        if (null == visitorData) {
            for (Map.Entry<Long, AclPermissionGroup> entry : mPermissionSets.entrySet()) {
                Long aclPermissionGroupId = entry.getKey();
                AclPermissionGroup p = entry.getValue();
                AclPermissionGroup.AclPermissionSet anonymousPerm = p.getAnonymousPermissions();
                if (!anonymousPerm.canDoAction(AclPermissionGroup.ACTION_VIEW)) {
                    notVisibleGroups.add(aclPermissionGroupId);
                }
            }
        } else {
            for (Map.Entry<Long, AclPermissionGroup> entry : mPermissionSets.entrySet()) {
                Long aclPermissionGroupId = entry.getKey();
                AclPermissionGroup p = entry.getValue();
                String visitorGroupName = visitorData.getVisitorGroupName();
                AclPermissionGroup.AclPermissionSet permSet = p.getPermissionSet(visitorGroupName);
                if (null != permSet) {
                    if (!permSet.canDoAction(AclPermissionGroup.ACTION_VIEW)) {
                        notVisibleGroups.add(aclPermissionGroupId);
                    }
                } else {
                    if (!p.getEveryoneElsePermissions().canDoAction(AclPermissionGroup.ACTION_VIEW)) {
                        notVisibleGroups.add(aclPermissionGroupId);
                    }
                }
            }
        }


        // As with the allowed list, an empty result is stored as null and the order of ids is not
        // fixed.
        if (null != notVisibleGroups && notVisibleGroups.size()> 0) {
            notAllowedGroupsArray = new Long[notVisibleGroups.size()];
            notVisibleGroups.toArray(notAllowedGroupsArray);
        } else {
            notAllowedGroupsArray = null;
        }
    }

    public AclPermissionGroup getPermissionGroup(Long permissionId)
    {
        return mPermissionSets.get(permissionId);
    }


}
