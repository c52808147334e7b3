/*
 * Stand-in for the a_vcard PIM library's PropertyNode: one vCard line, with its upper-case name,
 * its value and its TYPE parameters (TYPE=... values and bare parameters such as WORK or HOME).
 */
package com.a_vcard.android.syncml.pim;

import java.util.HashSet;
import java.util.Set;

public class PropertyNode {

	public String propName;
	public String propValue;
	public Set<String> paramMap_TYPE = new HashSet<String>();
}
