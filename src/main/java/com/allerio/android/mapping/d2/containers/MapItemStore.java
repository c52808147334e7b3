/*
 * Holds map items keyed by map id, plus a second index from each item's navigation id to its map
 * id. addMapItem fills only the first map, so reLinkCollections must run after all items are
 * added. That call builds the index and gives each item that a warp point lists as adjacent a
 * back-link to the warp point. Items are then read by map id, by navigation id through
 * getMapIdfromNavId, or by iterating the entries.
 */
package com.allerio.android.mapping.d2.containers;

import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapItemStore {
    /**
     * Initial capacity of both maps; because it is read in the constructor, changing it affects
     * only stores created afterwards.
     */
    public static int STARTING_MAP_SIZE = 1000;

    private final HashMap<String, AbstractMapItem> mapItemCollection; // <mapID, MapItem>
    private final HashMap<String, String> navIdToMapIdCollection; // <naviID, mapID>


    public MapItemStore() {
        mapItemCollection = new HashMap<String, AbstractMapItem>(STARTING_MAP_SIZE);
        navIdToMapIdCollection = new HashMap<String, String>(STARTING_MAP_SIZE);
    }

    public AbstractMapItem getMapItem(final String mapID) {
        return mapItemCollection.get(mapID);
    }

    public String getMapIdfromNavId(final String naviID) {
        return navIdToMapIdCollection.get(naviID);
    }

    public void addMapItem(final String key, final AbstractMapItem newItem) {
        mapItemCollection.put(key, newItem);
    }

    /**
     * Both passes iterate a HashMap in unspecified order, so if two items share a trimmed
     * navigation id, which map id the index keeps is unpredictable. The second pass expects each
     * adjacency of a warp point to match a navigation id already in the index.
     */
    public void reLinkCollections() {
        // first populate the map of navId to MapId
        Iterator<Map.Entry<String, AbstractMapItem>> iterator = getMapItemIterator();

        while (iterator.hasNext()) {
            final Map.Entry<String, AbstractMapItem> pairs = iterator.next();
            final AbstractMapItem mapItem = pairs.getValue();
            navIdToMapIdCollection.put(mapItem.getNaviId()
                            .trim(),
                    pairs.getKey()
                            .trim());
        }
        // then link every item a marker is adjacent to back to that marker
        iterator = getMapItemIterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, AbstractMapItem> pairs = iterator.next();
            final AbstractMapItem mapItem = pairs.getValue();
            if (mapItem.getType() == InterfaceMapItem.MAP_ITEM_WARP_POINT) {
                for (String adj : mapItem.getAdjacencies()) {
                    final AbstractMapItem tmpMapItem = getMapItem(getMapIdfromNavId(adj));
                    tmpMapItem.addAdjacency(mapItem.getNaviId()); // add the marker that points to the map
                }
            }
        }
    }

    /**
     * Iterates the live entry set, so removing through this iterator removes the item from the
     * store but leaves its navigation id in the index.
     */
    public Iterator<Map.Entry<String, AbstractMapItem>> getMapItemIterator() {
        return mapItemCollection.entrySet().iterator();
    }

    public boolean isMapItemsNull() {
        return mapItemCollection == null;
    }

    public boolean isMapItemsEmpty() {
        return mapItemCollection == null || mapItemCollection.size() == 0;
    }

    public int getMapItemCount() {
        return mapItemCollection.size();
    }

    public boolean containsMapItem(final String s) {
        return mapItemCollection.containsKey(s);
    }

}
