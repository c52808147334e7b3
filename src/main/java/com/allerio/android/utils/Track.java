package com.allerio.android.utils;

/**
 * One track of the day calendar: its name (the sessions' "track" value), priority and colour
 * ("#RRGGBB"). The calendar gives each track a column in the order the tracks are added.
 */
public class Track {

    private final String mName;
    private final int mPriority;
    private final String mColour;

    public Track(String name, int priority, String colour) {
        mName = name;
        mPriority = priority;
        mColour = colour;
    }

    public String getName() {
        return mName;
    }

    public String getColour() {
        return mColour;
    }
}
