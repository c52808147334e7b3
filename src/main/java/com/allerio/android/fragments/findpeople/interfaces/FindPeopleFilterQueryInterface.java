/*
 * Marker interface with no methods; implementers are only tagged by type.
 */
package com.allerio.android.fragments.findpeople.interfaces;

public interface FindPeopleFilterQueryInterface {

}
