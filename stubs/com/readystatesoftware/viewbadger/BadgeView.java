/*
 * Stand-in for the ViewBadger library's BadgeView: a small text badge (a count) that starts hidden
 * and is shown or hidden with show()/hide(). Made with a target view, it moves the target into a
 * FrameLayout in the target's place and lays itself over the corner chosen by setBadgePosition
 * (1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre).
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	private static final int POSITION_TOP_LEFT = 1;
	private static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_LEFT = 3;
	private static final int POSITION_BOTTOM_RIGHT = 4;

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);

		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, params);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
	}

	/**
	 * Moves the badge to a corner of its target: 1 top left, 2 top right, 3 bottom left,
	 * 4 bottom right, anything else the centre.
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
			case POSITION_TOP_LEFT:
				gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case POSITION_TOP_RIGHT:
				gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			case POSITION_BOTTOM_LEFT:
				gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			case POSITION_BOTTOM_RIGHT:
				gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			default:
				gravity = Gravity.CENTER;
				break;
		}
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
			requestLayout();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
