/*
 * Builds a permission group from one cursor row: an anonymous permission set, an everyone-else
 * set, a failure message and a name. Per-visitor-group sets are then collected, keyed by group
 * name, through addPermissionSet. Each set holds three booleans, and canDoAction maps an action
 * constant to one of them. The cursor must already sit on the row to read, since nothing here
 * moves or closes it. Lookups for an unknown visitor group return null, so callers choose a
 * fallback set themselves.
 */
package com.allerio.android.db.datastore.acl;

import android.database.Cursor;

import com.allerio.android.db.DbHelper;

import java.util.HashMap;

/**
 * AclPermissionGroup
 * Instances of AclPermissionGroup represent a row from the `permissiongroups` table.
 * 
 */
public class AclPermissionGroup {

    /**
     * The values are distinct powers of two (1, 2, 4), but canDoAction compares whole values, so a
     * combined mask such as 3 matches no case and yields false.
     */
    public static final int ACTION_OPEN      = 1;
    public static final int ACTION_VIEW      = 2;
    public static final int ACTION_FAVOURITE = 4;

    private AclPermissionSet mAnonymousPermissions;
    private AclPermissionSet mEveryoneElsePermissions;
    private String mPermissionFailureMessage;
    private String mPermissionGroupName;

    /**
     * List of visitor group names and their AclPermissionSets.
     */
    private final HashMap<String, AclPermissionSet> mPermissionSets;

    /**
     * Reads the anonymous set, everyone-else set, failure message and name from the cursor's
     * current row. Visitor-group sets come later, one row at a time, through
     * addPermissionSet(Cursor).
     */
    public AclPermissionGroup(Cursor c) {
        mPermissionSets = new HashMap<String, AclPermissionSet>();

        setAnonymousPermissions(c);
        setEveryoneElsePermissions(c);
        setPermissionFailureMessage(c);
        setPermissionGroupName(DbHelper.getStringFromDb(c, "name"));
    }

    public String getPermissionGroupName() {
        return mPermissionGroupName;
    }

    public void setPermissionGroupName(String mPermissionGroupName) {
        this.mPermissionGroupName = mPermissionGroupName;
    }

    public AclPermissionGroup.AclPermissionSet getAnonymousPermissions() {
        return mAnonymousPermissions;
    }

    public void setAnonymousPermissions(AclPermissionGroup.AclPermissionSet mAnonymousPermissions) {
        this.mAnonymousPermissions = mAnonymousPermissions;
    }

    /**
     * Uses the anonymousPermissionSet_ column prefix, and each of the three flags comes from its
     * own column in the same row.
     */
    public void setAnonymousPermissions(Cursor c) {
        AclPermissionSet anonymousPermissionSet = new AclPermissionSet();

        anonymousPermissionSet.canView      = DbHelper.getBooleanFromDb(c, "anonymousPermissionSet_canView");
        anonymousPermissionSet.canOpen      = DbHelper.getBooleanFromDb(c, "anonymousPermissionSet_canOpen");
        anonymousPermissionSet.canFavourite = DbHelper.getBooleanFromDb(c, "anonymousPermissionSet_canFavourite");

        setAnonymousPermissions(anonymousPermissionSet);
    }

    public AclPermissionGroup.AclPermissionSet getEveryoneElsePermissions() {
        return mEveryoneElsePermissions;
    }

    public void setEveryoneElsePermissions(AclPermissionGroup.AclPermissionSet mEveryoneElsePermissions) {
        this.mEveryoneElsePermissions = mEveryoneElsePermissions;
    }

    public void setEveryoneElsePermissions(Cursor c) {
        AclPermissionGroup.AclPermissionSet everyoneElsePermissionSet = new AclPermissionGroup.AclPermissionSet();

        everyoneElsePermissionSet.canView       = DbHelper.getBooleanFromDb(c, "everyoneElsePermissionSet_canView");
        everyoneElsePermissionSet.canOpen       = DbHelper.getBooleanFromDb(c, "everyoneElsePermissionSet_canOpen");
        everyoneElsePermissionSet.canFavourite  = DbHelper.getBooleanFromDb(c, "everyoneElsePermissionSet_canFavourite");

        setEveryoneElsePermissions(everyoneElsePermissionSet);
    }

    /**
     * Returns null when no set was added under that name, including a null name unless a set was
     * stored under null, which HashMap allows as a key.
     */
    public AclPermissionGroup.AclPermissionSet getPermissionSet(String visitorGroup) {
        return mPermissionSets.get(visitorGroup);
    }

    public void setPermissionFailureMessage(Cursor c) {
        mPermissionFailureMessage = DbHelper.getStringFromDb(c, "permissionFailureMessage");
    }

    public String getPermissionFailureMessage() {
        return mPermissionFailureMessage;
    }

    public void addPermissionSet(String visitorGroupName, AclPermissionSet permissionSet) {
        mPermissionSets.put(visitorGroupName, permissionSet);
    }

    /**
     * A later row with the same visitor group name replaces the earlier set, because the map keeps
     * one set per name.
     */
    public void addPermissionSet(Cursor c) {
        String visitorGroup = DbHelper.getStringFromDb(c, "visitorGroupPermissionSets_visitorGroup");
        AclPermissionSet permissionSet = new AclPermissionSet(c);

        mPermissionSets.put(visitorGroup, permissionSet);
    }

    //=== Inner class


    /**
     * AclPermissionSet
     * Represents a permission set of the parent permission group: the anonymous set, the
     * `everyoneElse` set, or one of the sets from table `visitorGroupPermissionSets`.
     *
     */
    class AclPermissionSet {

        private boolean canView;
        private boolean canOpen;
        private boolean canFavourite;


        public AclPermissionSet() {}

        /**
         * Reads the visitorGroupPermissionSets_ columns, so it only suits rows from the
         * visitor-group sets. The no-argument constructor instead leaves all three flags false
         * until the outer group's cursor setters assign them.
         */
        public AclPermissionSet(Cursor c) {
            canView         = DbHelper.getBooleanFromDb(c, "visitorGroupPermissionSets_canView");
            canOpen         = DbHelper.getBooleanFromDb(c, "visitorGroupPermissionSets_canOpen");
            canFavourite    = DbHelper.getBooleanFromDb(c, "visitorGroupPermissionSets_canFavourite");
        }

        /**
         * Looks up whether or not the permission set includes access to an action
         *
         * @param action one of ACTION_OPEN, ACTION_VIEW or ACTION_FAVOURITE
         * @return true if the permission set allows the requested action
         */
        public boolean canDoAction(int action) {
            boolean ret;

            // For example, ACTION_VIEW (2) returns canView, while a value such as 3 or 8 reaches
            // the default branch.
            switch (action) {
                case ACTION_FAVOURITE:
                    ret = canFavourite;
                    break;
                case ACTION_OPEN:
                    ret = canOpen;
                    break;
                case ACTION_VIEW:
                    ret = canView;
                    break;
                default:
                    // Unknown actions are not allowed
                    ret = false;
            }

            return ret;
        }
    }
}
