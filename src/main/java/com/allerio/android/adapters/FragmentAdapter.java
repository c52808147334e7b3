/*
 * Backs a view pager with two parallel lists, page descriptors and upper-cased titles, so index i
 * in both belongs to the same page. getItem returns a descriptor's stored fragment or instantiates
 * one from its class name and arguments.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allerio.android.container.FragmentInfo;

import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    // Flags for getting the type of fragment
    public static final int TYPE_SUPPORT_FRAGMENT = 0;
    public static final int TYPE_SUPPORT_MAP_FRAGMENT = 1;

    private final Context mContext;
    private final ArrayList<FragmentInfo> mTabs = new ArrayList<FragmentInfo>();
    private final ArrayList<String> mTitleList = new ArrayList<String>();

    public FragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    public void add(FragmentInfo fragmentInfo, String title) {
        if (fragmentInfo != null) {
            mTabs.add(fragmentInfo);
            // The title must be non-null; it is upper-cased with the default locale.
            mTitleList.add(title.toUpperCase());
        }
    }

    public void add(Fragment fragment, String title) {
        if (fragment != null) {
            mTabs.add(new FragmentInfo(fragment));
            mTitleList.add(title.toUpperCase());
        }
    }

    public void clear() {
        mTabs.clear();
        mTitleList.clear();
        // Both lists are emptied together so they stay aligned, and the pager is then told to
        // refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }
    
    @Override
    public Fragment getItem(int position) {
        FragmentInfo info = mTabs.get(position);
        // When no instance is stored, each call builds a new fragment from the descriptor's class
        // name and arguments.
        return info.getFrag() == null ? Fragment.instantiate(mContext, info.getClss().getName(), info.getArgs()) : info.getFrag();
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public int getItemType(int position) {
        // Goes through getItem, so a descriptor without a stored fragment gets a new instance just
        // to test its type.
        return getItem(position) instanceof SupportMapFragment ? TYPE_SUPPORT_MAP_FRAGMENT : TYPE_SUPPORT_FRAGMENT;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
    
    public boolean shouldHideIndicator() {
        // The indicator is hidden for zero or one page.
        return mTabs == null || getCount() < 2;
    }
}
