/*
 * Fills one item's BadgeView from its module's badge count, showing counts over 99 as "99+". The
 * public fields must be set before process or processForList is called.
 */
package com.allerio.android.ui.badgecount;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.utils.help.UIUtils;
import com.readystatesoftware.viewbadger.BadgeView;

public class BadgeViewHolder {

  public static final int MAX_COUNT = 99;

  public BadgeView badge;
  public ImageView ib;
  public TextView tv;
  public MitaTiaModule module;

  public void process(final Context context, final Animation animation, final boolean isMyInboxOutOfMyEvent) {
	// With the flag set, a module whose widget type is "myevent" is given -1, so its badge is
	// hidden.
	int count = (isMyInboxOutOfMyEvent && module.getWidgetType().equals("myevent")) ? 
		-1 : module.getBadgeCount();
    // Grid badges show only for counts of 1 or more and get the badge_grid background, unlike
    // processForList, which also shows a count of 0.
    if (count > 0) {
      UIUtils.setBackgroundDrawable(badge, context.getResources().getDrawable(R.drawable.badge_grid));
      
      if (count > MAX_COUNT) {
        badge.setText(MAX_COUNT + "+");
      } else {
        badge.setText(count + "");
      }
      badge.setAnimation(animation);
      badge.show();
    } else {
      badge.hide();
    }
  }

  public void processForList(final Context context, final Animation animation) {
    int count = module.getBadgeCount();

    // Any count from 0 up is shown; only a negative count hides the badge.
    if (count > -1) {
      if (count > MAX_COUNT) {
        badge.setText(MAX_COUNT + "+");
      } else {
        badge.setText(count + "");
      }
      badge.setAnimation(animation);
      badge.show();
    } else {
      badge.hide();
    }
  }
}
