/*
 * Same single-method contract as IAnalytics: report the current widget.
 */
package com.allerio.android.net.analytics;

public interface InterfaceAnalytics {

	public String getCurrentWidget();
	
}
