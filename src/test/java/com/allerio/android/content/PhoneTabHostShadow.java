package com.allerio.android.content;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's TabHost keeps its tabs as specs only: TabActivity.getTabHost() is a bare TabHost that
 * was never set up, so clearAllTabs() fails on its missing TabWidget, and the tab indicators never reach
 * the layout's TabWidget (where the app disables a tab by index). This puts them there and clears them,
 * as a phone's TabHost does.
 */
@Implements(TabHost.class)
public class PhoneTabHostShadow extends ShadowTabHost {

	@Override
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		TabWidget widget = getTabWidget();
		if (indicator != null && widget != null) {
			((android.view.ViewGroup) indicator.getParent()).removeView(indicator);
			widget.addView(indicator);
		}
	}

	@Implementation
	protected void clearAllTabs() {
		List<?> specs = ReflectionHelpers.getField(this, "tabSpecs");
		specs.clear();
		TabWidget widget = getTabWidget();
		if (widget != null) {
			widget.removeAllViews();
		}
	}
}
