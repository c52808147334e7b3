/*
 * Lists exhibitors grouped by category in an expandable list, with a header inflated from a
 * carousel layout above it. Group rows come from the category cursor opened in onCreate. Each
 * group's children come from a new exhibitor query the adapter makes with that group's category
 * value. Clicking a child reads the id column from the child cursor row and opens that exhibitor's
 * details screen.
 */
package com.allerio.android.activities.exhibitors;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.analytics.IAnalytics;
import com.allerio.android.utils.help.ExhibitorUtils;
import com.allerio.android.utils.intents.IntentFactory;

/**
 * 
 * ExhibitorExpandableListActivity
 * 
 *         This class implements an expandable list activity used for the display of
 *         exhibitor information. It provides a list of categories which can be expanded
 *         and provide an indented list of all exhibitors directly underneath.
 * 
 */
public class ExhibitorExpandableListActivity extends ExpandableListActivity implements
        IAnalytics
{
    /**
     * Feeds the group rows; closed in onDestroy.
     */
    private Cursor exhibitorsCategories;
    /**
     * Holds only the most recent children cursor returned by getChildrenCursor; each call replaces
     * it.
     */
    private Cursor exhibitors;
    private AlleRioDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        db = DataStoreSingleton.getInstance(this).getDB();
        exhibitorsCategories = db.getExhibitorCategories();
        // Groups map the category column to text1. Children map name, locations and exhibitorType
        // to the name, location and type icon views.
        ExpandableListAdapter adapter = new CategoryExpandableListAdapter(
                exhibitorsCategories,
                this,
                // Layout to show for each item in a category:
                R.layout.list_item_exhibitor_category,
                // and a child layout for each exhibitor item:
                R.layout.list_item_entity_exhibitor, new String[] { "category" },
                new int[] { android.R.id.text1 }, new String[] { "name", "locations",
                        "exhibitorType" }, new int[] { R.id.name, R.id.location,
                        R.id.type_icon });
        // The header is added before setListAdapter, because older platform versions reject list
        // headers added after an adapter is set. It is not selectable.
        getExpandableListView().addHeaderView(buildHeader(), null, false);
        setListAdapter(adapter);
        // The activity itself handles child clicks through onChildClick below.
        getExpandableListView().setOnChildClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        if (exhibitorsCategories != null)
        {
            exhibitorsCategories.close();
        }
        super.onDestroy();
    }

    /**
     * Returns true so the list treats the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id)
    {
        // Use the children cursor of the clicked group, positioned on the clicked child
        Cursor child = (Cursor) getExpandableListAdapter().getChild(groupPosition,
                childPosition);
        Intent intent = IntentFactory.getEntityDetailsIntent(this,
                "exhibitors", child.getLong(child
                        .getColumnIndexOrThrow("id")), null);
        AlleRioActivity.startActivityCarefully(this, intent);
        return true;
    }

    /**
     * Inflating with the list as parent but without attaching gives the header proper layout
     * params; addHeaderView does the attaching.
     */
    private View buildHeader()
    {
        return getLayoutInflater().inflate(R.layout.exhibitor_feautured_carousel,
                getExpandableListView(), false);
    }

    public class CategoryExpandableListAdapter extends SimpleCursorTreeAdapter
    {
        public CategoryExpandableListAdapter(Cursor cursor, Context context,
                int groupLayout, int childLayout, String[] groupFrom, int[] groupTo,
                String[] childrenFrom, int[] childrenTo)
        {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
                    childrenFrom, childrenTo);
        }

        /**
         * Called by SimpleCursorTreeAdapter with the group cursor positioned on one category row.
         * That row's category string filters the plain exhibitor list.
         */
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor)
        {
            // Given the group, we return a cursor for all the children within that group
            exhibitors = db
                    .getExhibitorsPlainList(
                            null,
                            groupCursor
                                    .getString(groupCursor
                                            .getColumnIndex("category")),
                            false, null, false, null, null, null, false, false);
            // TODO: Manage cursor for closure
            return exhibitors;
        }

        @Override
        public void setViewText(TextView v, String text)
        {
            // ExhibitorUtils.mapListTextView gets the first chance to fill the view; only when it
            // returns false is the text set normally.
            if (!ExhibitorUtils.mapListTextView(v, text))
            {
                super.setViewText(v, text);
            }
        }
    }

    /**
     * No widget name is reported for this screen.
     */
    @Override
    public String getCurrentWidget()
    {
        return null;
    }
}
