/*
 * Stand-in for the a_vcard PIM library's VNode: one BEGIN/END block of a vCard, held as its list
 * of properties.
 */
package com.a_vcard.android.syncml.pim;

import java.util.ArrayList;

public class VNode {

	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
