package com.allerio.android.adapters.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter over ready-made views, each with a title for the page indicator.
 */
public class ViewPagerAdapter extends PagerAdapter {
	
	private final ArrayList<View> mViews = new ArrayList<View>();
	private final ArrayList<String> mTitleList = new ArrayList<String>();
	private final ArrayList<Boolean> mAlteredList = new ArrayList<Boolean>();
	
	/**
	 * Add a view and title to the adapter. Null views are ignored.
	 * @param view The page
	 * @param title Title associated with the page
	 */
	public void addView(View view, String title) {
		if (view != null) {
			mViews.add(view);
			mTitleList.add(title);
			mAlteredList.add(false);
		}
	}
	
	/**
	 * Removes all pages
	 */
	public void clear() {
		mViews.clear();
		mTitleList.clear();
		mAlteredList.clear();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mViews.size();
	}
	
	public Object getItem(int position) {
		return mViews.get(position);
	}
	
	@Override
	public String getPageTitle(int position) {
		return mTitleList.get(position);
	}
	
	/**
	 * Marks whether the user has changed anything on the page at this position.
	 */
	public void setItemAltered(int position, boolean altered) {
		mAlteredList.set(position, altered);
	}
	
	public boolean shouldHideIndicator() {
		// The indicator is hidden when there are fewer than two pages.
		return getCount() < 2;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A page view can have only one parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		int index = mViews.indexOf(object);
		return index == -1 ? POSITION_NONE : index;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
