/*
 * Browses a tree of exhibitor, product or point-of-interest categories, or groups exhibitors and
 * points of interest by country, listing the child categories of the current parent followed by
 * the entities directly in it. onCreate reads the parent, type and sponsor JSON from the intent
 * extras, picks two cursors from the database by type and merges their adapters. onItemClick maps
 * a tapped position back onto one of the two cursors and either opens this activity again one
 * level down or opens an entity's details. The sponsor advert comes from the passed-in JSON or the
 * widget config, and a background task may replace it with a live category sponsor whose JSON is
 * then handed down to child levels.
 */
package com.allerio.android.activities.exhibitors;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioEntityDetailsActivity;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.CategorisedConfig;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

    /**
     * Type codes passed in CATEGORY_TYPE_EXTRA; onCreate builds cursors for exhibitor, product and
     * POI categories and for exhibitor and POI countries, while item clicks also report analytics
     * for APPREF_CATEGORY.
     */
    public static final int EXHIBITOR_CATEGORY = 0;
    public static final int EXHIBITOR_COUNTRY = 1;
    public static final int PRODUCT_CATEGORY = 2;
    public static final int APPREF_CATEGORY = 4;
    public static final int POI_CATEGORY = 5;
    public static final int POI_COUNTRY = 6;

    public static final String PARENT_CATEGORY_EXTRA = "parent_category";
    public static final String HIDE_ACTIONBAR_EXTRA = "hide_actionbar";
    public static final String DEFAULT_SPONSOR_JSON_EXTRA = "default_sponsor_json";
    public static final String CATEGORY_TYPE_EXTRA = "category_type";

    private Cursor data;
    private Cursor dataCategories;

    private AlleRioDatabase db;
    private MergeAdapter mergeAdapter;

    private int categoryType = EXHIBITOR_CATEGORY;

    /**
     * Null means the top level; otherwise it is the name of the category or country whose children
     * and entities are shown, and it also becomes the action bar title.
     */
    private String parentCategory = null;
    private boolean hideActionBar = false;
    /**
     * Column the category adapter binds and the click handler reads back; the country modes switch
     * it to address_country.
     */
    private String categoryColumnName = "name";
    private boolean hasHeader = false;

    /**
     * Sponsor config as JSON, taken from the intent extra or stored by GetSponsorAdvertTask, and
     * passed on to child levels so they show the same sponsor.
     */
    private String defaultSponsorJSON = null;

    /**
     * Breadcrumb labels sent on each resume; in the category modes they stay "n/a" at the top
     * level.
     */
    private String mixPanelWidget = "n/a";
    private String mixPanelList = "n/a";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_category_list);

        final Bundle b = getIntent().getExtras();
        if (b != null) {
            this.parentCategory = b.getString(PARENT_CATEGORY_EXTRA);
            // Bundle.getInt falls back to 0 when the extra is missing, which is
            // EXHIBITOR_CATEGORY.
            this.categoryType = b.getInt(CATEGORY_TYPE_EXTRA);
            this.hideActionBar = b.getBoolean(HIDE_ACTIONBAR_EXTRA, false);
            this.defaultSponsorJSON = b.getString(DEFAULT_SPONSOR_JSON_EXTRA);
        }

        if (this.hideActionBar) {
            findViewById(R.id.action_bar).setVisibility(View.GONE);
        } else {
            getActionbar().setTitle(parentCategory);
        }

        CategorisedConfig cfg;
        if (categoryType == PRODUCT_CATEGORY) {
            cfg = getWidgetConfig().getProducts();
        } else {
            cfg = getWidgetConfig().getExhibitors();
        }

        // Passed-in sponsor JSON takes precedence over the widget config; if it does not parse,
        // the widget config is used as if no JSON had been given.
        if (defaultSponsorJSON == null) {
            showAdvert(cfg);
        } else {
            try {
                final JSONObject o = new JSONObject(defaultSponsorJSON);
                BaseConfig defaultCfg = new BaseConfig("categories", o);
                showAdvert(defaultCfg);
            } catch (JSONException e) {
                e.printStackTrace();
                showAdvert(cfg);
            }
        }

        this.db = getDataStore(this).getDB();

        // Each case fills dataCategories with the next level down and data with the entities under
        // parentCategory; below a named category, a live sponsor fetch also starts for that entity
        // kind.
        switch (this.categoryType) {
            case EXHIBITOR_CATEGORY:
                dataCategories = db.getChildCategories(categoryType, parentCategory);
                if (parentCategory != null) {
                    data = db
                            .getExhibitorsPlainList(null, parentCategory, parentCategory == null, null, false, null, null, null,
                                    false, false);
                    mixPanelWidget = "exhibitors";
                    mixPanelList = "category";
                } else {
                    data = db.getExhibitorsPlainList(null, "zzz", false, null, false, null, null, null, false, false);
                }
                if (parentCategory != null) {
                    final String entity = "categories";
                    new GetSponsorAdvertTask().execute(parentCategory, entity);
                }
                break;
            case EXHIBITOR_COUNTRY:
                // In the country modes parentCategory is passed as the country filter, and whether
                // it is null sets the boolean arguments, so the top level and a chosen country
                // differ only in those arguments.
                dataCategories = db.getCountries("exhibitors", parentCategory != null);
                data = db.getExhibitorsPlainList(null, null, false, parentCategory, parentCategory == null, null, null, null, false,
                        false);
                categoryColumnName = "address_country";
                mixPanelWidget = "exhibitors";
                mixPanelList = "category";
                break;
            case PRODUCT_CATEGORY:
                dataCategories = db.getChildCategories(categoryType, parentCategory);
                if (parentCategory != null) {
                    data = db.getProducts(null, parentCategory, null, false);
                    mixPanelWidget = "products";
                    mixPanelList = "category";
                } else {
                    data = db.getProducts(null, "zzz", null, false);
                }
                if (parentCategory != null) {
                    final String entity = "productcategories";
                    new GetSponsorAdvertTask().execute(parentCategory, entity);
                }
                break;
            case POI_CATEGORY:
                dataCategories = db.getChildCategories(categoryType, parentCategory);
                if (parentCategory != null) {
                    data = db.getPois(null, parentCategory, false, null, false, null, false);
                    mixPanelWidget = "poi";
                    mixPanelList = "category";
                } else {
                    data = db.getPois(null, "zzz", false, null, false, null, false);
                }
                if (parentCategory != null) {
                    final String entity = "poicategories";
                    new GetSponsorAdvertTask().execute(parentCategory, entity);
                }
                break;
            case POI_COUNTRY:
                dataCategories = db.getCountries("poi", parentCategory != null);
                data = db.getPois(null, null, false, parentCategory, parentCategory == null, null, false);
                categoryColumnName = "address_country";
                mixPanelWidget = "poi";
                mixPanelList = "category";
                break;
        }

        final ListAdapter adapterCategories = new SimpleCursorAdapter(this, R.layout.list_item_exhibitor_category,
                dataCategories, new String[] { categoryColumnName }, new int[] { android.R.id.text1 });

        ListAdapter adapterData;

        // POI countries reuse the POI adapter, while exhibitor countries fall through to the
        // exhibitor adapter.
        if (categoryType == PRODUCT_CATEGORY) {
            adapterData = AdapterManager.getProductsListAdapter(this, getConfig(), data);
        } else if (categoryType == POI_CATEGORY) {
            adapterData = AdapterManager.getPoiListAdapter(this, getConfig(), data);
        } else if (categoryType == POI_COUNTRY) {
            adapterData = AdapterManager.getPoiListAdapter(this, getConfig(), data);
        } else {
            adapterData = AdapterManager.getExhibitorListAdapter(this, getConfig(), data, false);
        }

        // Categories first, then the entities of the current category
        mergeAdapter = new MergeAdapter();

        mergeAdapter.addAdapter(adapterCategories);

        mergeAdapter.addAdapter(adapterData);

        setListAdapter(mergeAdapter);

        getListView().setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Both cursors belong to this activity and are closed when it is destroyed.
        close(data);
        close(dataCategories);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = null;
        final Bundle b = new Bundle();
        int p;

        // When hasHeader is set, the position is shifted back by one so that it counts only rows
        // from the merged adapter.
        if (hasHeader) {
            p = position - 1;
        } else {
            p = position;
        }

        // Clicks on category-row views are resolved against the two cursors here; any other row
        // view goes to the shared entity click handler.
        if (v.getId() == R.id.exhibitor_category_row) {
            if (p < dataCategories.getCount()) {
                dataCategories.moveToPosition(p);
                final String categoryName = dataCategories.getString(dataCategories.getColumnIndexOrThrow(categoryColumnName));
                // Drilling down reopens this activity with the same type and the tapped name as
                // the new parent, carrying the sponsor JSON so the child level keeps the sponsor.
                intent = new Intent(this, CategoryListActivity.class);
                b.putInt(CATEGORY_TYPE_EXTRA, categoryType);
                b.putString(PARENT_CATEGORY_EXTRA, categoryName);
                if (defaultSponsorJSON != null) {
                    b.putString(DEFAULT_SPONSOR_JSON_EXTRA, defaultSponsorJSON);
                }

                // Only category types are reported; country drill-downs send no analytics event.
                switch (this.categoryType) {
                    case APPREF_CATEGORY:
                        Analytics.notifyCategoryOpened(this, "apprefcategories", categoryName);
                        break;
                    case EXHIBITOR_CATEGORY:
                        Analytics.notifyCategoryOpened(this, "categories", categoryName);
                        break;
                    case PRODUCT_CATEGORY:
                        Analytics.notifyCategoryOpened(this, "productcategories", categoryName);
                        break;
                    case POI_CATEGORY:
                        Analytics.notifyCategoryOpened(this, "poicategories", categoryName);
                        break;
                }
            } else {
                // Positions past the categories index into data by subtracting their count: with 3
                // categories, position 5 is data row 2.
                data.moveToPosition(p - dataCategories.getCount());
                // Country types and APPREF_CATEGORY leave the intent null here, which leads to the
                // warning below.
                switch (this.categoryType) {
                    case EXHIBITOR_CATEGORY:
                        intent = IntentFactory.getEntityDetailsIntent(this, "exhibitors",
                                data.getLong(data.getColumnIndexOrThrow("id")), null);
                        break;
                    case PRODUCT_CATEGORY:
                        intent = IntentFactory.getEntityDetailsIntent(this, "products",
                                data.getLong(data.getColumnIndexOrThrow("id")), null);
                        break;
                    case POI_CATEGORY:
                        intent = IntentFactory.getEntityDetailsIntent(this, "poi",
                                data.getLong(data.getColumnIndexOrThrow("id")), null);
                        break;
                }
            }

            // For entity details the bundle is still empty, so putExtras adds nothing to that
            // intent.
            if (intent != null) {
                intent.putExtras(b);
                startActivityCarefully(this, intent);
            } else {
                Log.w("MitaTia", "CATEGORY: Intent null for " + this.categoryType + ", id="
                        + data.getLong(data.getColumnIndexOrThrow("id")));
            }
        } else {
            AlleRioEntityDetailsActivity.onEntityItemClick(this, parent, v, position, id);
        }
    }

    @Override
    protected void onResume() {
        // Only the data cursor is requeried; the breadcrumb uses the labels chosen in onCreate.
        requery(data);
        MixPanel.breadCrumbUpdate(mixPanelWidget, mixPanelList);
        super.onResume();
    }

    @Override
    public String getCurrentWidget() {
        return null;
    }

    /**
     * Fetches live category data for the given category name and entity kind off the UI thread;
     * onPostExecute then runs on the UI thread, where it may replace the advert.
     */
    class GetSponsorAdvertTask extends AsyncTask<String, Integer, NetworkResultJsonContent> {
        @Override
        protected NetworkResultJsonContent doInBackground(String... params) {
            final NetworkDownloader net = new NetworkDownloader(CategoryListActivity.this);
            return net.getLiveCategory(params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(NetworkResultJsonContent result) {
            // The advert is swapped and the JSON kept only when the fetch succeeded and the
            // returned config asks for a sponsor; otherwise the advert chosen in onCreate stays.
            if (result.isSuccesfull()) {
                final BaseConfig cfg = new BaseConfig("categories", result.getJsonObject());
                if (cfg.isSponsorDisplayed()) {
                    defaultSponsorJSON = result.getJsonObject().toString();
                    showAdvert(cfg);
                }
            }
        }

    }

}
