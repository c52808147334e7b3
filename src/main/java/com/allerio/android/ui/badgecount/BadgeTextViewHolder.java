/*
 * Shows a module's badge count in a plain TextView instead of a BadgeView, capping the text at
 * "99+" and hiding the view for negative counts; module and badgeTv must be set before process is
 * called.
 */
package com.allerio.android.ui.badgecount;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.db.config.MitaTiaModule;
import com.readystatesoftware.viewbadger.BadgeView;

public class BadgeTextViewHolder extends BadgeViewHolder {

  public static final int MAX_COUNT = 99;

  public BadgeView badge;
  public TextView badgeTv;
  public ImageView ib;
  public TextView tv;

  public MitaTiaModule module;

  public void process(final Context context, final Animation animation) {
    int count = module.getBadgeCount();

    // A count of 0 is still shown as "0", only -1 or lower hides it; for example 150 is shown as
    // "99+".
    if (count > -1) {
      if (count > MAX_COUNT) {
        badgeTv.setText(MAX_COUNT + "+");
      } else {
        badgeTv.setText(count + "");
      }
      badgeTv.setAnimation(animation);
      badgeTv.setVisibility(View.VISIBLE);
    } else {
      badgeTv.setVisibility(View.GONE);
    }
  }
}
