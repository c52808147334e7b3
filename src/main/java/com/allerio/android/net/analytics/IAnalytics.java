/*
 * Single-method contract for reporting the name of the current widget.
 */
package com.allerio.android.net.analytics;

public interface IAnalytics {

	public String getCurrentWidget();
	
}
