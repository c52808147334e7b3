package com.allerio.android.utils;

import java.util.TimeZone;

/**
 * Values shared across the app.
 */
public class Constants {

    /** Lowest Android SDK level that supports C2DM push (Android 2.2). */
    public static final int MINIMUM_ANDR_VERSION_FOR_C2DM = 8;

    /** Time zone in which the event data stores its dates and times. */
    public static final TimeZone DATA_TIME_ZONE = TimeZone.getTimeZone("UTC");
}
