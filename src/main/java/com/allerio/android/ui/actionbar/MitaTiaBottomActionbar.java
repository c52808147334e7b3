package com.allerio.android.ui.actionbar;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.UIUtils;

/**
 * Wraps the activity's bottom_action_bar view. Every public method does nothing (getView returns
 * null) when the bar is invalid: either the activity lacks IMitaTiaBottomActionbarControls or
 * the layout has no bar.
 */
public class MitaTiaBottomActionbar {

  private final Activity mActivity;
  private final boolean mIsValid;
  private final ViewGroup mActionbar;
  private final ViewFlipper mFullScreenFlipper;
  private final ViewFlipper mFavouriteFlipper;

  private final Animation mAnimationFlipIn;
  private final Animation mAnimationFlipOut;
  
  /**
   * Creates the bottom action bar
   * @param activity The activity to associate this with
   */
  public MitaTiaBottomActionbar(final Activity activity) {
    mActivity = activity;
    mActionbar = (ViewGroup) mActivity.findViewById(R.id.bottom_action_bar);
    boolean valid = true;
    // Only IMitaTiaBottomActionbarControls counts here. An activity implementing just
    // MitaTiaBottomActionbarControls is still marked invalid.
    if (!(mActivity instanceof IMitaTiaBottomActionbarControls)) {
      Log.e("MitaTia", "^ BOTTOMACTIONBAR: CALLING ACTIVITY NOT VALID! - " + activity.getClass());
      valid = false;
    }

    // Flippers and animations stay null here, which is fine because mIsValid is false and every
    // method checks it first.
    if (mActionbar == null) {
      Log.w("MitaTia", "^ BOTTOMACTIONBAR: Activity " + activity.getClass() + " has no bottom actionbar");
      valid = false;
      mFullScreenFlipper = null;
      mFavouriteFlipper = null;

      mAnimationFlipIn = null;
      mAnimationFlipOut = null;
    } else {
      // Whenever the layout has the bar, it must contain both flippers, since the animation setup
      // below dereferences them.
      mFullScreenFlipper = (ViewFlipper) mActionbar.findViewById(R.id.flipper_title_full_screen);
      mFavouriteFlipper = (ViewFlipper) mActionbar.findViewById(R.id.flipper_title_favourite);

      // Both flippers share these same two Animation instances.
      mAnimationFlipIn = AnimationUtils.loadAnimation(mActivity, R.anim.fadein);
      mAnimationFlipOut = AnimationUtils.loadAnimation(mActivity, R.anim.fadeout);

      mFullScreenFlipper.setInAnimation(mAnimationFlipIn);
      mFullScreenFlipper.setOutAnimation(mAnimationFlipOut);

      mFavouriteFlipper.setInAnimation(mAnimationFlipIn);
      mFavouriteFlipper.setOutAnimation(mAnimationFlipOut);
    }

    // Even with the bar found, an activity without the interface leaves the bar invalid and all
    // methods inert.
    mIsValid = valid;
  }

  /**
   * Apply a coloring filter to all of the action bar buttons
   * @param colour the colour to apply
   */
  public void applyActionBarButtonImageColour(final int colour) {
    if (!mIsValid || mActionbar == null) {
      return;
    }
    
    // Only direct children of the bar are tinted. Views nested inside sections are not visited.
    for (int n = 0; n < mActionbar.getChildCount(); n++ ) {
      View v = mActionbar.getChildAt(n);
      if (v instanceof ImageButton) {
        Drawable d = ((ImageButton)v).getDrawable();
        // Every ImageButton child needs an image, because its drawable is used without a null
        // check. SRC_ATOP tints only the drawable's opaque pixels and keeps its shape.
        d.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
        ((ImageButton)v).setImageDrawable(d);
      } else if (v instanceof TextView) {
        ((TextView)v).setTextColor(colour);
      } else if (v instanceof Button) {
        ((Button)v).setTextColor(colour);
      }
    }
  }

  /**
   * Move the bottom action bar to the front (on top of other screen elements)
   */
  public void bringActionBarToFront() {
    if (mIsValid) {
      mActionbar.bringToFront();
    }
  }

  /**
   * Choose to display or hide "Custom 1" button
   * @param display Set to True to display 
   */
  public void displayCustomButton1(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.section_customButton1).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Custom 2" button
   * @param display Set to True to display 
   */
  public void displayCustomButton2(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.section_customButton2).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Custom 3" button
   * @param display Set to True to display 
   */
  public void displayCustomButton3(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.section_customButton3).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display and/or set state of "Favourite" button
   * @param display Set to True to display 
   * @param isFavourite Set to True to show as favourited 
   */
  public void displayFavourite(final boolean display, final boolean isFavourite) {
    if (mIsValid) {
      if (isFavourite) {
        // Child 0 is the not-favourite state and child 1 the favourite state. Switching only on
        // change avoids replaying the fade-in for an unchanged state.
        if (mFavouriteFlipper.getDisplayedChild() != 1) {
          mFavouriteFlipper.setDisplayedChild(1);          
        }
      } else {
        if (mFavouriteFlipper.getDisplayedChild() != 0) {
          mFavouriteFlipper.setDisplayedChild(0);          
        }
      }
      // The state is updated even when the flipper is hidden, so it is correct once shown.
      mFavouriteFlipper.setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Feedback" button
   * @param display Set to True to display 
   */
  public void displayFeedback(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_rate).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display and/or set state of "Full Screen" button
   * @param display Set to True to display 
   * @param isFullScreen Set to True to show as set to full screen 
   */
  public void displayFullScreen(final boolean display, final boolean isFullScreen) {
    if (mIsValid) {
      if (isFullScreen) {
        // Child 0 is normal and child 1 full screen. The guard avoids replaying the fade for an
        // unchanged state.
        if (mFullScreenFlipper.getDisplayedChild() != 1) {
          mFullScreenFlipper.setDisplayedChild(1);          
        }
      } else {
        if (mFullScreenFlipper.getDisplayedChild() != 0) {
          mFullScreenFlipper.setDisplayedChild(0);          
        }
      }
      mFullScreenFlipper.setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Layers" button
   * @param display Set to True to display 
   */
  public void displayLayers(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_layers).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Meeting" button
   * @param display Set to True to display 
   */
  public void displayMeeting(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_meeting).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Message" button
   * @param display Set to True to display 
   */
  public void displayMessage(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_message).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "My Location" button
   * @param display Set to True to display 
   */
  public void displayMyLocation(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_my_location).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Marker" button
   * @param display Set to True to display 
   */
  public void displayPlaceMarker(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_place_marker).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Reset with text" button
   * @param display Set to True to display 
   */
  public void displayResetWithText(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.section_resetWithText).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Route" button
   * @param display Set to True to display 
   */
  public void displayRoute(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_route).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Search with text" button
   * @param display Set to True to display 
   */
  public void displaySearchWithText(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.section_searchWithText).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Share" button
   * @param display Set to True to display 
   */
  public void displayShare(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.btn_title_share).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Choose to display or hide "Show Recommended People" button
   * @param display Set to True to display 
   */
  public void displayShowRecommendedPeople(final boolean display) {
    if (mIsValid) {
      mActionbar.findViewById(R.id.section_showRecommendedPeople).setVisibility(display ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Get the view from the action bar associated with the specified id
   * @param id the id of the view to look up
   * @return the view with the specified id, or null if the action bar is not valid
   */
  public View getView(int id) {
	  // Also null when the bar has no view with this id.
	  return !mIsValid ? null : mActionbar.findViewById(id);
  }
  
  public boolean isActionbarValid() {
    return mIsValid;
  }

  /**
   * Set the background of the action bar
   * @param drawable the background drawable
   */
  public void setActionBarBackground(final Drawable drawable) {
    if (mIsValid) {
      UIUtils.setBackgroundDrawable(mActionbar, drawable);
    }
  }

  /**
   * Set the background colour of the action bar to be transparent
   */
  public void setActionBarTransparentColour() {
    if (mIsValid) {
      mActionbar.setBackgroundResource(R.drawable.action_bar_bg_transparent);
    }
  }

  /**
   * Set the visibility of the actionbar
   * @param visibility Set to True to display
   */
  public void setActionBarVisibility(final Boolean visibility) {
    if(mIsValid) {
      // visibility is unboxed, so passing null throws NullPointerException.
      if(visibility) {
        mActionbar.setVisibility(View.VISIBLE);
      } else {
        mActionbar.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Set the visibility of the actionbar
   * @param visibility (either VISIBLE or GONE)
   */
  public void setActionBarVisibility(final int visibility, final Animation animation) {
    if(mIsValid) {
      // The animation starts before the visibility change. Callers pass View.VISIBLE or View.GONE.
      mActionbar.startAnimation(animation);
      mActionbar.setVisibility(visibility);
    }
  }

  /**
   * Setup the button with the given id
   * @param image Set an image here if not null
   * @param text Set text here if not null
   */
  private void setupButton(final int btnId, final Integer image, final String text) {
    // btnId must name a Button inside the bar. The image is a drawable resource placed on the
    // left, and the 0s clear the top, right and bottom drawables.
    if (mIsValid) {
      if (image != null) {
        ((Button)mActionbar.findViewById(btnId)).setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
      }
      if (text != null) {
        ((Button)mActionbar.findViewById(btnId)).setText(text);
      }
    }
  }
  
  /**
   * Setup "Custom 1" button
   * @param image Set an image here if not null
   * @param text Set text here if not null
   */
  public void setupCustomButton1(final Integer image, final String text) {
    setupButton(R.id.btn_customButton1, image, text);
  }

  /**
   * Setup "Custom 2" button
   * @param image Set an image here if not null
   * @param text Set text here if not null
   */
  public void setupCustomButton2(final Integer image, final String text) {
    setupButton(R.id.btn_customButton2, image, text);
  }

  /**
   * Setup "Custom 3" button
   * @param image Set an image here if not null
   * @param text Set text here if not null
   */
  public void setupCustomButton3(final Integer image, final String text) {
    setupButton(R.id.btn_customButton3, image, text);
  }

  /**
   * Toggle favourite button
   * @param isFavourite To toggle between button states
   */
  public void toggleFavourite(final boolean isFavourite) {
    // Unlike displayFavourite, this always calls setDisplayedChild, so the fade replays even when
    // the state is unchanged.
    if (mIsValid) {
      if (isFavourite) {
        mFavouriteFlipper.setDisplayedChild(1);
      } else {
        mFavouriteFlipper.setDisplayedChild(0);
      }
    }
  }

  /**
   * Toggle full screen button
   * @param goFullScreen To toggle between button states
   */
  public void toggleFullscreen(final boolean goFullScreen) {
    // Child 1 is full screen and child 0 normal. The fade replays on every call.
    if (mIsValid) {
      if (goFullScreen) {
        mFullScreenFlipper.setDisplayedChild(1);
      } else {
        mFullScreenFlipper.setDisplayedChild(0);
      }
    }
  }
}
