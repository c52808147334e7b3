package com.allerio.android.ui.actionbar;

/**
 * Declares the same method as IMitaTiaBottomActionbarControls, but the bar's constructor
 * checks only that one.
 */
public interface MitaTiaBottomActionbarControls {
  /**
   * Get the associated bottom actionbar for the calling activity
   * @return The bottom actionbar valid for the activity
   */
  public MitaTiaBottomActionbar getBottomActionbar();
}
