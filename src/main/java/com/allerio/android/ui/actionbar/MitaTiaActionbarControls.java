package com.allerio.android.ui.actionbar;

/**
 * Implemented by activities that host this action bar and expose it.
 */
public interface MitaTiaActionbarControls
{
	/** Returns the MitaTiaActionbar of the implementing class*/
	public MitaTiaActionbar getActionbar();
	
	/**
	 * Checks for available notifications.
	 */
	public void checkForNotifications();
}
