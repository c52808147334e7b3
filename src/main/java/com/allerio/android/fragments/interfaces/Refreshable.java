/*
 * Declares refresh(), which RssListFragment implements to reload its feed.
 */
package com.allerio.android.fragments.interfaces;

public interface Refreshable {

	public void refresh();
	
}
