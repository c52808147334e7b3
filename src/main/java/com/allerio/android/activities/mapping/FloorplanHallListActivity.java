/*
 * Lists floor plans in one of two modes chosen by the map_type extra. In interactive mode, halls
 * come from InteractiveHall for the configured namespace and are shown with a colour swatch; with
 * one hall or none, Map2DActivity opens directly for the default hall and this activity finishes.
 * In static mode, the map rows come from a database cursor, and tapping one opens
 * FloorplanImageActivity with that row's imageUrl. Each mode wraps a single adapter in a
 * MergeAdapter, so a list position equals the index in halls or the cursor row, and onItemClick
 * relies on that.
 */
package com.allerio.android.activities.mapping;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.mapping.d2.containers.InteractiveHall;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorplanHallListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener
{
    public static final String MAP_TYPE_EXTRA = "map_type";
    public static final int MAP_TYPE_STATIC = 0x01;
    /**
     * A missing extra reads as 0, so any value other than this one selects static mode.
     */
    public static final int MAP_TYPE_INTERACTIVE = 0x02;

    private boolean useInteractiveMaps = false;
    private Object[] halls;
    /**
     * A SimpleAdapter whose color_indicator view gets the bound value as a background colour
     * instead of text.
     */
    class HallColourAdapter extends SimpleAdapter
    {
        public HallColourAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to)
        {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView != null)
            {
                // A recycled row still carries the previous hall's colour, so it is reset to the
                // default before super binds the new values.
                View ciView = convertView.findViewById(R.id.color_indicator);
                ciView.setBackgroundResource(R.color.schedule_item);
            }

            return super.getView(position, convertView, parent);
        };

        @Override
        public void setViewText(TextView v, String text)
        {
            if (v.getId() == R.id.color_indicator)
            {
                if (text != null)
                {
                    // SimpleAdapter passes the value's string form, which must parse as a decimal
                    // int; for example "-16776961" is 0xFF0000FF, opaque blue.
                    v.setBackgroundColor(Integer.parseInt(text));
                }
            }
            else
            {
                super.setViewText(v, text);
            }
        }
    }

    private AlleRioDatabase db;
    private MergeAdapter mergeAdapter;
    private Cursor maps;

    /**
     * Builds one map per hall, keyed by "name" and "colour" for the adapter fields; "id" holds the
     * array index, so row i always describes halls[i].
     */
    protected List<? extends Map<String, ?>> getListData(Object[] halls)
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(halls.length);
        for (int i = 0; i < halls.length; i++)
        {
            InteractiveHall hall = (InteractiveHall) halls[i];
            HashMap<String, Object> hallPair = new HashMap<String, Object>();

            hallPair.put("id", i);
            hallPair.put("name", hall.getName());
            hallPair.put("colour", hall.getColour());
            hallPair.put("object", hall);

            result.add(hallPair);
        }

        return result;
    }

    @Override
    public String getCurrentWidget() {
        return "mapping";
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        String[] fields;
        int[] fieldViews;
        ListAdapter adapter;
        Intent i;
        Bundle b = getIntent().getExtras();

        if (b != null)
            useInteractiveMaps = (b.getInt(MAP_TYPE_EXTRA) == MAP_TYPE_INTERACTIVE);

        mergeAdapter = new MergeAdapter();
        if (useInteractiveMaps)
        {
            getActionbar().setTitle(getConfig().getNoun("floorplans", 1));

            // Builds the array once and keeps it in a field, so the list data and the click lookup
            // see the same order.
            halls = InteractiveHall.getInteractiveHalls(this, getConfig().getNamespace()).values()
                .toArray();
            Log.d("MitaTia", "^ Number of halls: " + halls.length);
            if (halls.length > 1)
            {
                fields = new String[]
                {
                    "name", "colour"
                };
                fieldViews = new int[]
                {
                    android.R.id.text1, R.id.color_indicator
                };
                adapter = new HallColourAdapter(this, getListData(halls),
                    R.layout.list_item_mapping_hall, fields, fieldViews);
                mergeAdapter.addAdapter(adapter);
            }
            // Only one hall: open the map directly
            else
            {
                // With one hall or none, there is nothing to choose from; if no default hall is
                // found, the map opens without a hall filter.
                i = new Intent(this, Map2DActivity.class);
                InteractiveHall hall = InteractiveHall.getDefaultHall(this, getConfig().getNamespace());
                Bundle bundle = new Bundle();
                if (hall != null)
                    bundle.putParcelable("hall_filter", hall);

                bundle.putString("window_title", getConfig().getNoun("floorplans", 1));
                i.putExtras(bundle);
                startActivity(i);
                // Finishing means Back from the map does not return to an empty list.
                finish();
            }
        }
        else
        {
            getActionbar().setTitle(getConfig().getNoun("staticmaps", 1));

            db = getDataStore(this).getDB();
            maps = db.getMaps(0);

            // Shows the cursor's "name" column in text1; CursorAdapter requires the cursor to
            // include an _id column.
            adapter = new SimpleCursorAdapter(this, R.layout.list_item_mapping_hall, maps, new String[]
            {
                "name"
            }, new int[]
            {
                android.R.id.text1
            });

            mergeAdapter.addAdapter(adapter);

        }

        setListAdapter(mergeAdapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // Releases the static-mode cursor, which stays open while the list is showing because the
        // adapter reads from it.
        close(maps);
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        String url;
        String name;
        Intent i;
        Bundle b;

        if (useInteractiveMaps)
        {
            InteractiveHall hall = (InteractiveHall) halls[position];
            name = getConfig().getNoun("floorplans", 1);
            i = new Intent(this, Map2DActivity.class);

            b = new Bundle();
            b.putString("window_title", name);
            b.putParcelable("hall_filter", hall);

            i.putExtras(b);
            startActivity(i);
        }
        else
        {
            // Moves the shared cursor to the tapped row before reading its image URL and name.
            maps.moveToPosition(position);
            url = maps.getString(maps.getColumnIndex("imageUrl"));
            name = maps.getString(maps.getColumnIndex("name"));
            // Rows without an image URL ignore taps.
            if (url != null && !url.equals(""))
            {
                i = new Intent(this, FloorplanImageActivity.class);
                b = new Bundle();
                b.putString("window_title", name);
                b.putString(FloorplanImageActivity.IMAGE_URL_EXTRA, url);
                i.putExtras(b);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onResume()
    {
        MixPanel.breadCrumbUpdate("mapping", "floor_plan_list");

        super.onResume();
    }
}
