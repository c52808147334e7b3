/*
 * Holds the current widget for MitaTia events, starting at WIDGET_APPLICATION_GM; Analytics reads
 * and replaces it under synchronized access.
 */
package com.allerio.android.net.analytics.mitatia;

import com.allerio.android.net.analytics.AnalyticsWidgets;

class BreadCrumbGm {
    
    volatile String mCurrentWidget = AnalyticsWidgets.WIDGET_APPLICATION_GM;
        
    public synchronized String getCurrentWidget() {
	return mCurrentWidget;
    }
    
    public synchronized void setCurrentWidget(String newWidget) {
	this.mCurrentWidget = newWidget;
    }
    
}
