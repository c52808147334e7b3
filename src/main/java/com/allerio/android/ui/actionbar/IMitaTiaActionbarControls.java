package com.allerio.android.ui.actionbar;

/**
 * Interface to force activities to have an actionbar if needed
 */
public interface IMitaTiaActionbarControls {
  /**
   * Get the associated actionbar for the calling activity
   * @return The actionbar valid for the activity
   */
  public MitaTiaActionbar getActionbar();

  public void checkForNotifications();
}
