package com.allerio.android.ui.actionbar;

/**
 * The bottom bar marks itself invalid unless its activity implements this.
 */
public interface IMitaTiaBottomActionbarControls {
  /**
   * Get the associated bottom actionbar for the calling activity
   * @return The bottom actionbar valid for the activity
   */
  public MitaTiaBottomActionbar getBottomActionbar();
}
