package com.allerio.android.adapters.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allerio.android.container.FragmentInfo;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
    public static final int TYPE_SUPPORT_FRAGMENT = 0;
	public static final int TYPE_SUPPORT_MAP_FRAGMENT = 1;
	
	private final ArrayList<FragmentInfo> mTabs = new ArrayList<FragmentInfo>();
	private final ArrayList<String> mTitleList = new ArrayList<String>();
	private final Context mContext;

	public FragmentAdapter(Context context, FragmentManager fm) {
		super(fm);

		mContext = context;
	}
	
	/**
	 * Add a fragment and title to the adapter.
	 * @param fragmentInfo Abstracted representation of the fragment
	 * @param title Title associated with the fragment
	 */
	public void add(FragmentInfo fragmentInfo, String title) {
		// Null entries are ignored. Both lists grow together, so a tab and its title share an
		// index; a null title throws here.
		if (fragmentInfo != null) {
			mTabs.add(fragmentInfo);
			mTitleList.add(title.toUpperCase());
		}
	}
    
	/**
	 * Add a fragment and title to the adapter.
	 * @param fragment The fragment
	 * @param title Title associated with the fragment
	 */
	public void add(Fragment fragment, String title) {
		// Null fragments are ignored; a null title throws on toUpperCase.
		if (fragment != null) {
			mTabs.add(new FragmentInfo(fragment));
			mTitleList.add(title.toUpperCase());
		}
	}
	
	/**
	 * Removes all associated tabs 
	 */
	public void clear() {
		mTabs.clear();
		mTitleList.clear();
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	/**
	 * This will return the fragment instance associated to the position given.
	 * <p>
	 * If the corresponding instance hasn't already been created then a new 
	 * instance of the fragment class will be created and returned. If the 
	 * fragment class has already been created then the created instance is returned
	 * 
	 * @return {@link Fragment}
	 */
	@Override
	public Fragment getItem(int position) {
		FragmentInfo info = mTabs.get(position);

		// A class-based entry yields a new instance on every call, and that instance is not stored
		// back into the info.
		return info.getFrag() == null ? 
				Fragment.instantiate(mContext, info.getClss().getName(), info.getArgs()) : info.getFrag();
	}

	public long getItemId(int position) {
		// FragmentPagerAdapter finds fragments it has already added by this id, so a fragment
		// stays tied to its position even after clear and re-add.
		return position;
	}
    
	public int getItemType(int position) {
		// Calls getItem, so a class-based entry is instantiated just to test its type.
		return getItem(position) instanceof SupportMapFragment ? TYPE_SUPPORT_MAP_FRAGMENT : TYPE_SUPPORT_FRAGMENT;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitleList.get(position);
	}
	
	public boolean shouldHideIndicator() {
		// The indicator is hidden when there are fewer than two tabs.
		return mTabs == null || getCount() < 2;
	}
}
