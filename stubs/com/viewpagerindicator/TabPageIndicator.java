/*
 * Stand-in for the ViewPagerIndicator library's TabPageIndicator: a row of tabs, one per page of a
 * ViewPager, titled by the adapter's getPageTitle. Tapping a tab shows its page, the current tab
 * is shown selected (text colours from res/color/vpi__dark_theme.xml), notifyDataSetChanged
 * rebuilds the tabs from the pager's adapter, and the pager's page changes are passed on to the
 * listener given to setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerio.android.R;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTab = -1;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		if (getBackground() == null) {
			setBackgroundColor(0xFF222222);
		}
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @throws IllegalStateException when the pager has no adapter yet
	 */
	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTextColor(getResources().getColorStateList(R.color.vpi__dark_theme));
			tab.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		mSelectedTab = -1;
		if (count > 0) {
			selectTab(Math.min(mViewPager.getCurrentItem(), count - 1));
		}
		requestLayout();
	}

	/**
	 * Shows the given page; also called by the pager when its page changes.
	 */
	@Override
	public void onPageSelected(int position) {
		if (mViewPager.getCurrentItem() != position) {
			// The pager reports the change back to this method.
			mViewPager.setCurrentItem(position);
		}
		if (mSelectedTab != position) {
			selectTab(position);
			if (mListener != null) {
				mListener.onPageSelected(position);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private void selectTab(int position) {
		mSelectedTab = position;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setBackgroundColor(i == position ? 0xFF33B5E5 : 0);
		}
		final View tab = mTabLayout.getChildAt(position);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}
}
