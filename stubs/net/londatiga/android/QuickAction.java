/*
 * Stand-in for the londatiga QuickAction library's QuickAction (in the form this app calls: a
 * three-argument constructor and a show() with a header): a popup of action items anchored below
 * a view, laid out in a row (orientation 0) or a column (orientation 1). Tapping an item reports
 * its position and action id to the listener and closes the popup. The four-argument show() puts
 * an icon, title and description above the items.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private static final int VERTICAL = 1;

	private final Context mContext;
	private final int mOrientation;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;
	private PopupWindow mPopup;

	/**
	 * @param orientation 0 for a row of items, 1 for a column
	 * @param style not used
	 */
	public QuickAction(Context context, int orientation, int style) {
		mContext = context;
		mOrientation = orientation;
	}

	public void addActionItem(ActionItem item) {
		mItems.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		show(anchor, null, null, null);
	}

	public void show(View anchor, Drawable icon, String title, String description) {
		float density = mContext.getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xF0333333);
		root.setPadding(padding, padding, padding, padding);

		if (icon != null || title != null || description != null) {
			TextView header = new TextView(mContext);
			header.setText(title == null ? "" : title);
			header.setTypeface(Typeface.DEFAULT_BOLD);
			if (description != null) {
				header.append("\n" + description);
			}
			header.setTextColor(Color.WHITE);
			header.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			header.setCompoundDrawablePadding(padding);
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setPadding(padding, padding, padding, padding);
			root.addView(header);
		}

		LinearLayout items = new LinearLayout(mContext);
		items.setOrientation(mOrientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		for (int i = 0; i < mItems.size(); i++) {
			final int pos = i;
			final ActionItem item = mItems.get(i);
			TextView view = new TextView(mContext);
			view.setText(item.getTitle());
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			view.setCompoundDrawablePadding(padding / 2);
			if (mOrientation == VERTICAL) {
				view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
				view.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
			}
			view.setPadding(padding, padding, padding, padding);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onItemClick(QuickAction.this, pos, item.getActionId());
					}
				}
			});
			items.addView(view);
		}
		root.addView(items);

		dismiss();
		mPopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		mPopup.showAsDropDown(anchor);
	}

	private void dismiss() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = null;
	}
}
