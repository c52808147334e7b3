/*
 * Stand-in for the markupartist PullToRefresh library's PullToRefreshListView: a ListView with a
 * header row ("Tap to refresh"). Tapping the header, or pulling the list down while it is at the
 * top, calls the OnRefreshListener and shows a loading text; onRefreshComplete() resets the header.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private final int mPullDistance;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mPullDistance = (int) (80 * density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mHeader.setText(R.string.pull_to_refresh_tap_label);
		mHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// Not selectable, so a tap on it never reaches the list's item click listener.
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Resets the header after a refresh; harmless when none is running.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText(R.string.pull_to_refresh_tap_label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				if (mDownY >= 0 && getFirstVisiblePosition() == 0 && event.getY() - mDownY > mPullDistance) {
					refresh();
				}
				mDownY = -1;
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private void refresh() {
		if (!mRefreshing) {
			mRefreshing = true;
			mHeader.setText(R.string.pull_to_refresh_refreshing_label);
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}
}
