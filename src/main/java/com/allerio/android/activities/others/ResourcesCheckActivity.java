/*
 * Shows a debugging screen of six swipeable tabs, each holding a view from ResourceCheckViewHelper
 * that lists strings or a group of drawables. onCreate sets the layout, creates the helper and the
 * adapter, and takes the pager and the tab indicator from the base class before building the tabs.
 */
package com.allerio.android.activities.others;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioViewPagerActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.fragments.utils.ResourceCheckViewHelper;
import com.viewpagerindicator.TabPageIndicator;

public class ResourcesCheckActivity extends AlleRioViewPagerActivity implements AdapterView.OnItemClickListener {
    private ResourceCheckViewHelper mHelper;
    private TabPageIndicator mIndicator;
    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.generic_viewpagerindicator);

	mHelper = new ResourceCheckViewHelper(this);

	getActionbar().setTitle("Resources");

	mViewAdapter = new ViewPagerAdapter();
	mViewPager = getViewPager();
	mIndicator = getTabPageIndicator();

	setupTabs();
    }

    /**
     * Clears the adapter first so that calling this again does not duplicate tabs; the adapter
     * must be set on the pager before the indicator binds to it and refreshes its titles.
     */
    protected void setupTabs() {
	mViewAdapter.clear();

	// setup the views for each tab then push it to the view adapter

	View view = mHelper.addAllStringsView();
	mViewAdapter.addView(view, "STRINGS");

	view = mHelper.addAllDrawablesView();
	mViewAdapter.addView(view, "ALL ICONS");

	// This tab shows only the primary icon set from the current config's artwork.
	view = mHelper.addGmDrawablesView(getConfig().getArtwork().getPrimaryIconSet());
	mViewAdapter.addView(view, "GM ICONS");

	view = mHelper.addDashboardDrawablesView();
	mViewAdapter.addView(view, "DASH");

	view = mHelper.addTabDrawablesView();
	mViewAdapter.addView(view, "TAB");

	view = mHelper.addListDrawablesView();
	mViewAdapter.addView(view, "LIST");

	// register adapter
	mViewPager.setAdapter(mViewAdapter);

	// refresh the view pager
	mIndicator.setViewPager(getViewPager());
	mIndicator.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * @see com.allerio.android.activities.base.AlleRioActivity#
     * getCurrentWidget()
     */
    @Override
    public String getCurrentWidget() {
	// No widget information
	return null;
    }

    /**
     * Passes the flag straight to the action bar's right indicator.
     */
    public void showIndicator(boolean newState) {
	getActionbar().displayRightIndicator(newState);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
    }

}
