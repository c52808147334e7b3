/*
 * Lets the user choose a start and end exhibitor for a route. A two-row list (From, To) launches
 * the exhibitor list for a result, using the tapped row's position as the request code. The
 * returned exhibitor then fills that endpoint and the list is rebuilt. Intent extras can prefill
 * one endpoint. The display-route button returns both locations to the caller as RESULT_OK only
 * when both endpoints are set; otherwise it shows a toast.
 */
package com.allerio.android.activities.mapping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.utils.UserNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteActivity extends AlleRioActivity implements AdapterView.OnItemClickListener {
    public static final String RESULT_FROM = "from";
    public static final String RESULT_TO = "to";

	public static final String DIRECTION_EXTRA = "tofrom";
	public static final String EXHIBITOR_ID_EXTRA = "ex_id";
	public static final String EXHIBITOR_NAME_EXTRA = "ex_name";
	public static final String EXHIBITOR_LOCATION_EXTRA = "ex_location";

	public static final int RETURN_CODE_FROM = 0;
	public static final int RETURN_CODE_TO = 1;

    /**
     * An id of -1 means no exhibitor is chosen; any id of 0 or more counts as chosen.
     */
    private long fromId = -1;
    private long toId = -1;
    private String fromLocation;
    private String toLocation;
    private String fromName;
    private String toName;

    private ListView list;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plan_route);
		getActionbar().setTitle(getString(R.string.map_menu_route));

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
        	// getInt returns 0 when the extra is missing, which equals RETURN_CODE_FROM, so a
        	// bundle without a direction fills the start point. Any nonzero value fills the end
        	// point.
        	int direction = b.getInt(DIRECTION_EXTRA);

            if (direction == RETURN_CODE_FROM) {
                fromId = b.getLong(EXHIBITOR_ID_EXTRA, -1);
                fromLocation = b.getString(EXHIBITOR_LOCATION_EXTRA);
                fromName = b.getString(EXHIBITOR_NAME_EXTRA);
            } else {
                toId = b.getLong(EXHIBITOR_ID_EXTRA, -1);
                toLocation = b.getString(EXHIBITOR_LOCATION_EXTRA);
                toName = b.getString(EXHIBITOR_NAME_EXTRA);
            }
        }

        list = ((ListView) findViewById(android.R.id.list));
        // Maps each row's "label" value to R.id.label and its "exhibitor" value to text1; the "id"
        // key is not bound to any view.
        adapter = new SimpleAdapter(this, getListData(), R.layout.list_item_route,
                                    new String[] { "label", "exhibitor" }, new int[] { R.id.label, android.R.id.text1 });

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //if this result code is a valid result it will be uniquely be the request code
        if (resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            // The request code is the tapped row position, which matches RETURN_CODE_FROM (0) and
            // RETURN_CODE_TO (1) only because getListData adds From first and To second.
            if (requestCode == RETURN_CODE_FROM) {
                fromId = b.getLong(EXHIBITOR_ID_EXTRA, -1);
                fromLocation = b.getString(EXHIBITOR_LOCATION_EXTRA);
                fromName = b.getString(EXHIBITOR_NAME_EXTRA);
            } else {
                toId = b.getLong(EXHIBITOR_ID_EXTRA, -1);
                toLocation = b.getString(EXHIBITOR_LOCATION_EXTRA);
                toName = b.getString(EXHIBITOR_NAME_EXTRA);
            }

            // The adapter is rebuilt so the list shows the newly chosen name.
            adapter = new SimpleAdapter(this, getListData(), R.layout.list_item_route,
                                        new String[] { "label", "exhibitor" }, new int[] { R.id.label, android.R.id.text1 });

            list.setAdapter(adapter);
        }
    }

    protected List getListData() {
        List<Map> data = new ArrayList<Map>();
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("id", RETURN_CODE_FROM);
        item.put("label", getString(R.string.map_from));
        // When no start is chosen, the row shows a default prompt formatted with the exhibitors
        // noun instead of a name.
        item.put("exhibitor", fromId >= 0 ? fromName : getString(R.string.map_from_default_format, getConfig().getNoun("exhibitors", 0)));
        data.add(item);

        item = new HashMap<String, Object>();
        item.put("id", RETURN_CODE_TO);
        item.put("label", getString(R.string.map_to));
        item.put("exhibitor", toId >= 0 ? toName : getString(R.string.map_to_default_format, getConfig().getNoun("exhibitors", 0)));
        data.add(item);

        return data;
    }

    public void onDisplayRouteClick(View view) {
        String nounExhibitor = getConfig().getNoun("exhibitors", 0);
        // Both ids must be 0 or more; otherwise a toast is shown using the exhibitors noun twice.
        if (fromId < 0 || toId < 0) {
            UserNotifications.showDefaultToast(this,
                                               getString(R.string.map_route_invalid_format, nounExhibitor, nounExhibitor), true);
        } else {
	        Intent res = new Intent();
	        Bundle b = new Bundle();
	        b.putString(RESULT_FROM, fromLocation);
	        b.putString(RESULT_TO, toLocation);
	        res.putExtras(b);
	        setResult(RESULT_OK, res);
	        finish();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ExhibitorListActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("hide_actionbar", false);
        // Tells the exhibitor list which endpoint (row 0 or 1) it is picking for.
        b.putInt("route_result", position);
        b.putBoolean("expanded_location", true);
        intent.putExtras(b);

        // The row position doubles as the request code, which is how onActivityResult tells From
        // from To.
        startActivityForResult(intent, position);
	}

	@Override
	public String getCurrentWidget() {
		return "mapping";
	}
}
