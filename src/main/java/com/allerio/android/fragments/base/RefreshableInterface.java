/*
 * Declares a single no-argument hook, doRefresh, for implementers to reload.
 */
package com.allerio.android.fragments.base;

public interface RefreshableInterface {
	
	public void doRefresh();
	
}
