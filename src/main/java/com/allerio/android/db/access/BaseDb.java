/*
 * Shared helpers for the database access classes. They build SQL fragments for case-insensitive
 * ordering and for truncated text columns, and format a time value. One helper ANDs onto a
 * caller's WHERE clause a filter that leaves out rows in the permission groups Acl reports as not
 * allowed for view.
 */
package com.allerio.android.db.access;

import android.content.Context;

import com.allerio.android.db.datastore.acl.Acl;

import java.util.concurrent.TimeUnit;

public abstract class BaseDb {

	public static final int SUBSTRING_DEFAULT_LENGTH = 150;
	public static final String ELLIPSE = "...";

	protected static String getStringCollation() {
		return "COLLATE NOCASE";
	}

	protected static String getSubStringDeclaration(String column) {
		return getSubStringDeclaration(column, SUBSTRING_DEFAULT_LENGTH);
	}

	/**
	 * This returns an expression, not a full column. With "fullDescription" and 150 it gives
	 * "SUBSTR(fullDescription,0,150)||'...' ", and the trailing space lets callers append an alias
	 * directly.
	 */
	protected static String getSubStringDeclaration(String column, int length) {
		StringBuilder substring = new StringBuilder();
		substring.append("SUBSTR(")
				.append(column)
				.append(",0,")
				.append(length)
				.append(")||'")
				.append(ELLIPSE)
				.append("' ");
		return substring.toString();
	}

	protected static String getHumanTime(long time) {
		// Human-readable time value from milliseconds
		return String.format("%d sec (%d millis)",
			TimeUnit.MILLISECONDS.toSeconds(time),
			time
		);
	}

    /**
     * When Acl gives no array, where comes back unchanged and may still be null. Otherwise rows
     * are kept if their permissionGroup is outside the list or null. For example, "id=?" with
     * {2,5} becomes "id=? AND (permissionGroup NOT IN (2,5) OR permissionGroup IS NULL)".
     */
    protected static String appendPermissionsCheck(String where, Context context) {
        Long[] notAllowed = Acl.getInstance(context).getNotAllowedGroupsForView();
        if(notAllowed != null) {
            if(where != null) {
                where += " AND (permissionGroup NOT IN ("+makeStringFromArray(notAllowed)+") OR permissionGroup IS NULL)";
            } else {
                where = "(permissionGroup NOT IN ("+makeStringFromArray(notAllowed)+") OR permissionGroup IS NULL)";
            }
        }

        return where;
    }

    /**
     * Joins the values with commas and no spaces, so {2,5} becomes "2,5". An empty array gives "".
     */
    private static String makeStringFromArray(Long[] array) {
        StringBuffer result = new StringBuffer();
        String returnValue = "";

        if(array.length>0) {
            for(int i = 0; i < array.length-1; i++) {
                result.append(array[i]+",");
            }
            result.append(array[array.length-1]);
            returnValue = result.toString();
        }

        return returnValue;
    }
}
