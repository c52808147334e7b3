package com.allerio.android.mapping.d2.containers;

import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;

import java.util.ArrayList;

public class NavigationResult {
    private final ArrayList<AbstractMapItem> mPoints;
    private final String mOrigin;
    private final String mDestination;

    public NavigationResult(final ArrayList<AbstractMapItem> navigationPoints) {
        // A route needs at least an origin and a distinct end point. With fewer than two points
        // the result is empty and isValid() is false. The caller's list is kept as the same
        // reference, not copied.
        if (navigationPoints != null && navigationPoints.size() > 1) {
            mPoints = navigationPoints;
            mOrigin = navigationPoints.get(0)
                    .getMapId();
            mDestination = navigationPoints.get(navigationPoints.size() - 1)
                    .getMapId();
        } else {
            mPoints = new ArrayList<>();
            mOrigin = null;
            mDestination = null;
        }
    }

    public int getNavigationPointsSize() {
        return mPoints != null ? mPoints.size() : 0;
    }

    public ArrayList<AbstractMapItem> getNavigationPoints() {
        return mPoints;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public String getDestination() {
        return mDestination;
    }

    /**
     * Find the id of the hall to load for orientation based on the points in
     * this navigation and the current hall.
     * <p/>
     * Returns the id of the hall next to the given marker that differs from the
     * current hall, or -1 if none is found.
     *
     * @param markerNaviId  navigation id of the marker
     * @param currentHallId id of the current hall
     * @return the hall id to load, or -1
     */
    public long calculateHallToLoad(final String markerNaviId, final long currentHallId) {
        long hallToLoad = -1;
        int index = -1;
        // locate the marker by searching the navigation points
        if (currentHallId != -1) {
            // The loop does not stop at a match, so if the marker appears more than once the last
            // match's indexOf result is used.
            for (final AbstractMapItem mapItem : mPoints) {
                if (mapItem.getType() == InterfaceMapItem.MAP_ITEM_WARP_POINT && mapItem.getNaviId()
                        .equals(markerNaviId)) {
                    index = mPoints.indexOf(mapItem);
                }
            }

            if (index != -1) {

                // we assume that an interactive marker will not be at the start or end and thus
                // will have both the previous/next item to use.
                final AbstractMapItem before = mPoints.get(index - 1);
                final AbstractMapItem after = mPoints.get(index + 1);
                // The hall before the marker is preferred. The following item is checked only when
                // the previous one is in the current hall.
                if (before != null && before.getHallId() != currentHallId) {
                    // we have a previous item
                    hallToLoad = before.getHallId();
                } else if (after != null && after.getHallId() != currentHallId) {
                    // we have a next item
                    hallToLoad = after.getHallId();
                }
            }
        }
        return hallToLoad;
    }

    @Override
    public String toString() {
        return "NavigationResult[From:" + mOrigin + "/ to:" + mDestination + " / steps: "
                + mPoints.size() + "]";
    }

    public boolean isValid() {
        return mOrigin != null && mDestination != null;
    }
}
