/*
 * Describes a map hall (its camera position, rotation, fill colour and id) and supplies the halls
 * for a network id. For two network ids the halls are built in code, with fixed positions and
 * colours from getDefaultColor, and all are flagged as compatibility halls with id
 * COMPATIBILITY_HALL_ID. Any other network reads hall rows from the database singleton. Instances
 * travel between components as one Bundle inside a Parcel, and isThisFromThisHall decides whether
 * a map item belongs to a given hall id.
 */
package com.allerio.android.mapping.d2.containers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.R;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;

import java.util.LinkedHashMap;

public class InteractiveHall implements Comparable<InteractiveHall>, Parcelable {

    private String name;
    private String prefix;
    private float x, y, z;
    private int colour;
    private long id;
    private double rotation = 0;
    private boolean compatibility = false;

    public static final long COMPATIBILITY_HALL_ID = -1;

    /**
     * Rebuilds a hall from the Bundle written by writeToParcel, so the keys read here must match
     * those written there; a missing key falls back to the Bundle default of null, 0 or false.
     */
    public InteractiveHall(final Parcel in) {
        final Bundle bundle = in.readBundle();
        name = bundle.getString("name");
        prefix = bundle.getString("prefix");
        x = bundle.getFloat("x");
        y = bundle.getFloat("y");
        z = bundle.getFloat("z");
        colour = bundle.getInt("colour");
        rotation = bundle.getDouble("rotation");
        id = bundle.getLong("id");
        compatibility = bundle.getBoolean("compatibility");
    }

    /**
     * Sets only name and id; coordinates, colour and rotation stay 0, prefix stays null and
     * compatibility stays false until the database loader fills in the position fields.
     */
    public InteractiveHall(final String name, final long hallId) {
        this.name = name;
        id = hallId;
    }

    public InteractiveHall(final String aName, final String aPrefix, final float aX,
                           final float aY, final float aZ, final int aColour,
                           final boolean useCompatibility) {
        name = aName;
        prefix = aPrefix;
        x = aX;
        y = aY;
        z = aZ;
        colour = aColour;
        compatibility = useCompatibility;
        // This constructor takes no id, so a hall that is not a compatibility hall keeps the
        // default id 0.
        if (compatibility) {
            id = COMPATIBILITY_HALL_ID;
        }
    }

    /**
     * Builds one hall per row of the cursor from getMaps(1), in cursor order. The keys are hall
     * names, so a repeated name replaces the earlier hall but keeps that hall's first position in
     * the LinkedHashMap. The camera and rotation columns are read with getLong before being
     * stored, and the cursor is closed after the loop.
     */
    private static LinkedHashMap<String, InteractiveHall> getInteractiveHalls(final Context context) {
        final LinkedHashMap<String, InteractiveHall> interactiveHalls = new LinkedHashMap<>();
        final Cursor hallsCursor = DataStoreSingleton.getInstance(context).getDB().getMaps(1);
        for (boolean hasData = hallsCursor.moveToFirst(); hasData; hasData = hallsCursor.moveToNext()) {
            final InteractiveHall hall = new InteractiveHall(
                    hallsCursor.getString(hallsCursor.getColumnIndexOrThrow("name")),
                    hallsCursor.getLong(hallsCursor.getColumnIndexOrThrow("id")));
            hall.x = hallsCursor.getLong(hallsCursor.getColumnIndexOrThrow("cameraX"));
            hall.y = hallsCursor.getLong(hallsCursor.getColumnIndexOrThrow("cameraY"));
            hall.z = hallsCursor.getLong(hallsCursor.getColumnIndexOrThrow("cameraZ"));
            hall.rotation = hallsCursor.getLong(hallsCursor.getColumnIndexOrThrow("rotationOffset"));
            interactiveHalls.put(hall.name, hall);
        }
        hallsCursor.close();
        return interactiveHalls;
    }

    public static LinkedHashMap<String, InteractiveHall> getInteractiveHalls(final Context context,
                                                                             final long networkId) {
        final LinkedHashMap<String, InteractiveHall> halls;
        // Fixed halls are keyed by prefix, while the database path keys them by name, so callers
        // cannot rely on one key scheme across networks. Insertion order, such as n, s, vs, is the
        // order callers iterate.
        if (networkId == 10015L) {
            halls = new LinkedHashMap<>();
            halls.put("n",
                    new InteractiveHall("North", "n", 3190, 579, 0,
                            getDefaultColor(context, networkId, "n"), true));
            halls.put("s",
                    new InteractiveHall("South", "s", 3190, 1770, 0,
                            getDefaultColor(context, networkId, "s"), true));
            halls.put("vs",
                    new InteractiveHall("Vehicle Display", "vs", 1296, 1770, 0,
                            getDefaultColor(context, networkId, "vs"), true));
        } else if (networkId == 11014L) {
            halls = new LinkedHashMap<>();
            halls.put("1",
                    new InteractiveHall("Hall 1", "1", 1370, 2485, 0, getDefaultColor(context, networkId, "1"), true));
            halls.put("2",
                    new InteractiveHall("Hall 2", "2", 950, 1500, 0, getDefaultColor(context, networkId, "2"), true));
            halls.put("3",
                    new InteractiveHall("Hall 3", "3", 1550, 600, 0, getDefaultColor(context, networkId, "3"), true));
            halls.put("4",
                    new InteractiveHall("Hall 4", "4", 1425, 300, 0, getDefaultColor(context, networkId, "4"), true));
            halls.put("5",
                    new InteractiveHall("Hall 5", "5", 1988, 1394, 0, getDefaultColor(context, networkId, "5"), true));
            halls.put("6",
                    new InteractiveHall("Hall 6", "6", 3180, 880, 0, getDefaultColor(context, networkId, "6"), true));
        } else {
            // halls stored in the database
            halls = getInteractiveHalls(context);
        }
        return halls;
    }

    /**
     * For network 10015, prefixes n, s and vs get fills 2 to 4; for 11014, prefixes 1 to 6 get the
     * fill of the same number. Any other pair returns -1, which as an ARGB int is opaque white.
     */
    public static int getDefaultColor(final Context context, final long networkId,
                                      final String prefix) {
        int color = -1;
        if (networkId == 10015L) {
            if ("n".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_2);
            } else if ("s".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_3);
            } else if ("vs".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_4);
            }
        } else if (networkId == 11014L) {
            if ("1".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_1);
            } else if ("2".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_2);
            } else if ("3".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_3);
            } else if ("4".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_4);
            } else if ("5".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_5);
            } else if ("6".equals(prefix)) {
                color = context.getResources().getColor(R.color.map_booth_fill_6);
            }
        }
        return color;
    }

    /**
     * Returns one catch-all "Floorplans" compatibility hall with an empty prefix for networks
     * 22051 and 101033, and null for every other network, so callers must check for null.
     */
    public static InteractiveHall getDefaultHall(final Context context, final long networkId) {
        InteractiveHall hall = null;
        if (networkId == 22051L) {
            hall = new InteractiveHall("Floorplans", "", 2000, 2000, 0,
                    context.getResources().getColor(R.color.map_booth_fill_default), true);
        } else if (networkId == 101033L) {
            hall = new InteractiveHall("Floorplans", "", 700, 760, 0,
                    context.getResources().getColor(R.color.map_booth_fill_default), true);
        }
        return hall;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public int getColour() {
        return colour;
    }

    public long getId() {
        return id;
    }

    public boolean isCompatibility() {
        return compatibility;
    }

    /**
     * Uses String.compareTo on names, so ordering is case-sensitive and "Hall 10" sorts before
     * "Hall 2".
     */
    @Override
    public int compareTo(final InteractiveHall another) {
        return name.compareTo(another.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Packs every field into one Bundle keyed by name; a new field must be added both here and in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("prefix", prefix);
        bundle.putFloat("x", x);
        bundle.putFloat("y", y);
        bundle.putFloat("z", z);
        bundle.putInt("colour", colour);
        bundle.putDouble("rotation", rotation);
        bundle.putLong("id", id);
        bundle.putBoolean("compatibility", compatibility);
        dest.writeBundle(bundle);
    }

    /**
     * Parcelable requires this so Android can recreate halls, and arrays of them, from a Parcel.
     */
    public static final Creator<InteractiveHall> CREATOR
            = new Creator<InteractiveHall>() {
        @Override
        public InteractiveHall createFromParcel(final Parcel source) {
            return new InteractiveHall(source);
        }

        @Override
        public InteractiveHall[] newArray(final int size) {
            return new InteractiveHall[size];
        }
    };

    /**
     * True when the item's hall id equals hallId, when the item's hall id is -1, or when hallId is
     * COMPATIBILITY_HALL_ID; a null item gives false. For example, an item in hall 5 matches
     * hallId 5 or -1 but not 3, and an item with hall -1 matches every hall.
     */
    public static boolean isThisFromThisHall(final AbstractMapItem mapItem, final long hallId) {
        boolean result = false;
        if (mapItem != null) {

            if (mapItem.getHallId() == hallId) {
                result = true;
            } else if (mapItem.getHallId() == -1l) {
                result = true;
            } else if (hallId == InteractiveHall.COMPATIBILITY_HALL_ID) {
                result = true;
            }

        }

        return result;
    }
}
