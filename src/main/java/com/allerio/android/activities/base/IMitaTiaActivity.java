package com.allerio.android.activities.base;

import android.database.Cursor;

import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.utils.PersistentStringCache;

/**
 * Contains fields and methods common to all activity types
 */
public interface IMitaTiaActivity {
    /** Activity types, as returned by getActivityType() */
    public static final int ACTIVITY_TYPE_EG_ACTIVITY = 0;
    /**
     * These values are compared against getActivityType(), so each activity type must keep a
     * distinct number; give any new type an unused value.
     */
    public static final int ACTIVITY_TYPE_EG_FRAGMENT_ACTIVITY = 1;
    public static final int ACTIVITY_TYPE_EG_LIST_ACTIVITY = 2;
    public static final int ACTIVITY_TYPE_EG_TAB_ACTIVITY = 3;
    public static final int ACTIVITY_TYPE_EG_VIEWPAGER_ACTIVITY = 4;

    
    /**
     * Shared accessors that every activity type provides, so helpers can work against this
     * interface whatever the concrete base class is.
     */
    public PersistentStringCache getStringCache();
    
    public WidgetConfig getWidgetConfig();
    public AppConfig getConfig();

    
    /**
     * Two separate checks; a caller needing both must call both.
     */
    public boolean isSecure();
    
    public boolean isAuthenticated();
    
    /**
     * Closes a cursor, if non-null. Note this is a no-op if the context is destroyed
     * @param cursor
     */
    public void close(Cursor cursor);
    
    /**
     * Requeries a cursor, if non-null. Note this is a no-op if the context is destroyed
     * @param cursor
     */
    public void requery(Cursor cursor);
    
    /**
     * Checks for and opens the Updates activity if there are any notifications
     */
    public void checkForNotifications();

    /**
     * Shows the progress indicator in the action bar
     * 
     * @param visible
     */
    public void showIndicator(boolean visible, boolean refreshActive);
    
    /**
     * Returns the type of this activity, used by list activities to determine if an ActionBar's "Up" navigation should be supported and displayed
     */
    public int getActivityType();
    
    /**
     * Returns true if this activity is a tab activity or within a tab activity
     */
    public boolean isInsideTab();
    
    /**
     * Hides the advertising image at the bottom of this activity
     */
    public void hideAdvert();
}
