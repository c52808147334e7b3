/*
 * Shows one point of interest from the local database in a header plus a swipeable pager with an
 * info tab at index 0 and a location tab at index 1. onCreate loads the row into mCursorPoi,
 * populateUI fills the header, and setupTabs builds the pager. Each page change runs
 * toggleActionBarButtons, which swaps the bottom-bar buttons between list mode and map mode. On
 * the map page the address is geocoded by GetLatLongFromAddressTask, using a process-wide memory
 * cache, then a persistent string cache, then the Google geocoding web service. The result is
 * stored in mAddressLatLng so later marker clicks only refocus the map.
 */
package com.allerio.android.activities.poi;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioEntityDetailsActivity;
import com.allerio.android.adapters.base.FragmentAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.PoiConfig;
import com.allerio.android.fragments.base.GoogleServicesNeededFragment;
import com.allerio.android.fragments.mapping.GmMapFragment;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkBase;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.ui.CustomViewPager;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.PersistentStringCache;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This shows details about the user's selected point of interest.
 */
public class PoiDetailsActivity extends AlleRioEntityDetailsActivity implements ViewPager.OnPageChangeListener {
    public static final String ENTITY_KIND = "poi";

    public static final String ENTITY_WIDGET = "poi";
    public static final String ENTITY_WIDGET_FAV = "myfavouritepoi";

    public static final String ENTITY_NOUN_KEY = "poi";

    public static final String ANALYTICS_WIDGET = "poi";
    public static final String ANALYTICS_WIDGET_FAV = "myfavouritepoi";

    private static final String ANALYTICS_KEY = "Poi";

    private AlleRioDatabase db;

    private ImageView mImageViewLogo;
    private TextView mTextViewName;
    private Cursor mCursorPoi;
    private boolean isFavourite = false;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private FragmentAdapter mFragmentAdapter;
    private String mAddress;
    private ImageLoader imageLoader;
    private boolean mShowShareUrl;

    /**
     * Ids below INDOOR_MAPS_ENABLE are the map-type items 1–4 added in onCreateContextMenu and are
     * passed straight to the fragment as the map type; 5000 and 5001 switch indoor maps. Returns
     * false, so the selection is not consumed, when the map fragment or its map is not yet
     * available.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean status = false;
        GmMapFragment frag = getMap();
        if(frag != null && frag.getMap() != null) {
            status = true;
            if (item.getItemId() < INDOOR_MAPS_ENABLE){
                frag.setMapType(item.getItemId());
            }
            else if (item.getItemId() ==  INDOOR_MAPS_ENABLE) {
                frag.setIndoorEnabled(true);
            }
            else if (item.getItemId() ==  INDOOR_MAPS_DISABLE) {
                frag.setIndoorEnabled(false);
            }
        }
        else{
            Log.w("MitaTia", "^ POI: Map not ready!");
        }
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_entity);

        // A missing extras bundle makes this throw; a missing key yields 0, which normally finds
        // no row and leads to finish() below.
        setEntityId(getIntent().getExtras().getLong("entity_id"));
        getActionbar().setTitle(getString(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY, 0)));

        // Use config for asset naming
        imageLoader = new ImageLoader(getApplicationContext(), ""+getConfig().getNamespace());

        db = getDataStore(this).getDB();

        // Get details of the selected poi
        mCursorPoi = db.getPoi(getEntityId());

        // An empty result closes the activity at once instead of showing blank details; a stored
        // value of exactly 1 in isFavourite marks the entity as a favourite.
        if (mCursorPoi.getCount() >= 1 && mCursorPoi.getColumnCount() >= 1 && !mCursorPoi.isAfterLast()) {
            isFavourite = mCursorPoi.getInt(mCursorPoi.getColumnIndexOrThrow("isFavourite")) == 1;
            populateUI();
        } else {
            Log.w("MitaTia", "POI: Was asked to open invalid poi: " + getEntityId());
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the layers button was registered for a context menu in populateUI, so other views
        // add nothing.
        if(v.getId() == R.id.btn_title_layers) {
            menu.setHeaderTitle("Map Layer");
            menu.add(0, 1, 0, "Normal");
            menu.add(0, 2, 0, "Satellite");
            menu.add(0, 3, 0, "Terrain");
            menu.add(0, 4, 0, "Hybrid");
            GmMapFragment frag = getMap();
            // The indoor item offers the opposite of the current state, so only one of the two ids
            // appears at a time.
            if(frag != null && frag.getMap() != null) {
                if(frag.getMap().isIndoorEnabled()) {
                    menu.add(0, INDOOR_MAPS_DISABLE, 0, "Disable Indoor Maps");
                }
                else {
                    menu.add(0, INDOOR_MAPS_ENABLE, 0, "Enable Indoor Maps");
                }
            }
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is owned by this activity and also feeds the details fragment, so it is
        // closed only here.
        close(mCursorPoi);
        imageLoader.stopThread();
        super.onDestroy();
    }

    public void onFavouriteClick(View v) {
        setFavourite(!isFavourite);
    }

    /**
     * Going full screen hides the header; returning shows it again through
     * toggleFullScreen(false).
     */
    public void onFullScreenToggle(View v) {
        if(v.getId() == R.id.btn_title_full_screen) {
            toggleFullScreen(true);
        }
        else if(v.getId() == R.id.btn_title_full_screen_return) {
            findViewById(R.id.header_logo).setVisibility(View.VISIBLE);
            toggleFullScreen(false);
        }
    }

    public void onLayersClick(View v) {
        openContextMenu(v);
    }

    public void onMyLocationClick(View v) {
        GmMapFragment frag = getMap();
        if(frag != null && frag.getMap() != null) {
            frag.focusOnMyLocationAndCentreMarker();
        }
        else {
            Log.w("MitaTia", "^ POI: Map not ready!");
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {};

    public void onPageScrollStateChanged(int state) {};

    /**
     * Each page switch recomputes which bottom-bar buttons apply and, on the map page, places the
     * marker.
     */
    public void onPageSelected(int position) {
        toggleActionBarButtons();
    };

    /**
     * Also called with a null view from toggleActionBarButtons. Once coordinates are known the
     * marker is only refocused; otherwise an async lookup is started and its onPostExecute adds
     * and focuses the marker.
     */
    public void onPlaceMarkerClick(View v) {
        GmMapFragment frag = getMap();
        if(frag != null && frag.getMap() != null) {
            if(mAddressLatLng != null) {
                frag.focusOnMarker();
            }
            else {
                new GetLatLongFromAddressTask().execute(mAddress);
            }
        }
        else {
            Log.w("MitaTia", "^ POI: Map not ready!");
        }
    }

    public void onRouteClick(View v) {
        Intent mapDirections = IntentFactory.getMapDirectionsIntent(this, mAddress);
        startActivityCarefully(this, mapDirections);
    }

    /**
     * The chooser gets a short subject line and a body that adds the share URL after a blank line.
     */
    public void onShareClick(View v) {
        MixPanel.action("shared", new Param("entity_name", getEntityName()));

        String shareTitle = String.format(getString(R.string.share_exhibitor_format), getEntityName());
        String shareMsg = shareTitle + " " + getConfig().getEventNameShort();
        Intent share = IntentFactory.newShareIntent(this, shareMsg, (shareMsg + "\n\n" + getShareUrl()));
        startActivityCarefully(this, Intent.createChooser(share, getString(R.string.share_title)));
    }

    @Override
    public void onStart() {
        super.onStart();
        AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "open", getEntityName());
    }

    @Override
    public String getCurrentWidget() {
        return ENTITY_WIDGET;
    }

    /**
     * Kept well above the map-type ids 1–4 so that onContextItemSelected can tell the two kinds of
     * item apart with a single less-than test.
     */
    private static final int INDOOR_MAPS_ENABLE = 5000;
    private static final int INDOOR_MAPS_DISABLE = 5001;

    /**
     * Full-screen state is not stored separately; it is read back from the header visibility that
     * toggleFullScreen sets.
     */
    private boolean areWeFullScreen() {
        return findViewById(R.id.header_logo).getVisibility() == View.GONE;
    }

    /**
     * Fetches the fragment at pager item 1, the location tab that setupTabs adds second. Returns
     * null when that slot holds GoogleServicesNeededFragment or has not been created yet, which is
     * why every caller checks for null.
     */
    private GmMapFragment getMap() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        if(frag != null && frag instanceof GmMapFragment) {
            frag = (GmMapFragment) frag;
        }
        else {
            frag = null;
        }
        return (GmMapFragment) frag;
    }

    /**
     * Set up Ui with data.
     */
    private void populateUI() {
        View header = findViewById(R.id.header_logo);
        header.setVisibility(View.VISIBLE);
        mImageViewLogo = (ImageView) header.findViewById(R.id.logo);
        mTextViewName = (TextView) header.findViewById(R.id.title);

        // Reads the share, name and thumbnail columns from the current cursor row, which onCreate
        // has already checked.
        setShareUrl(mCursorPoi.getString(mCursorPoi.getColumnIndex("shareUrl")));

        setEntityName(mCursorPoi.getString(mCursorPoi.getColumnIndex("name")));
        setLogoUrl(mCursorPoi.getString(mCursorPoi.getColumnIndex("thumbUrl")));

        final PoiConfig cfg = getWidgetConfig().getPoi();
        mShowShareUrl = cfg.enableSharing();

        // Set the logo
        if (StringUtils.has(getLogoUrl())) {
            mImageViewLogo.setTag(getLogoUrl());
            imageLoader.displayImage(getLogoUrl(), mImageViewLogo);
        } else {
            mImageViewLogo.setVisibility(View.GONE);
            ((View) mImageViewLogo.getParent()).setVisibility(View.GONE);
            setLogoUrl(null);
        }

        // Set name
        PersonContactUtils.setText(mTextViewName, getEntityName());

        // Makes the layers button open the map-type context menu through onLayersClick.
        registerForContextMenu(getBottomActionbar().getView(R.id.btn_title_layers));

        setupTabs();
    }

    /**
     * Set this poi as a favourite and update UI.
     *
     * @param isFavourite whether the poi should be a favourite
     */
    private void setFavourite(boolean isFavourite) {
        // When the favourite security check fails, nothing is written and both the flag and the
        // button keep their old state.
        if (LoginManager.doCheckFavouriteSecurity(this)) {
            db.favorite(this, ENTITY_KIND, getEntityId(), getConfig().getNamespace(), isFavourite);
            MixPanel.favourite(isFavourite, ENTITY_KIND, null, getEntityId() + "", new Param("entity_name", getEntityName()));
            this.isFavourite = isFavourite;
            getBottomActionbar().toggleFavourite(this.isFavourite);
            if(isFavourite) {
                AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "add_favourite", getEntityName());
            }
            else {
                AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "remove_favourite", getEntityName());
            }
        }
    }

    /**
     * Returns false and only logs when the map is not ready, so the caller can still go on
     * switching the buttons.
     */
    private boolean setupMapIfNeeded() {
        boolean setup = false;
        GmMapFragment frag = getMap();
        if(frag != null && frag.getMap() != null) {
            frag.setup();
            setup = true;
        }
        else {
            Log.w("MitaTia", "^ POI: Map not ready!");
        }
        return setup;
    }

    /**
     * Sets up the tabs.
     */
    protected void setupTabs() {
        // Tab order matters: info is added first and the map second, matching the item-1 lookup in
        // getMap.
        mFragmentAdapter = new FragmentAdapter(this, getSupportFragmentManager());
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();

        DetailsViewHelper dvh = new DetailsViewHelper(this);
        Fragment details = dvh.getPoiDetailsFragment(mCursorPoi, getString(R.string.info));
        mFragmentAdapter.add(details, getString(R.string.info));

        // Builds the address once here; the route button and the geocoding task both read
        // mAddress.
        mAddress = PersonContactUtils.buildAddressStringForDecoding(mCursorPoi);

        Fragment frag;
        // Without Google Play services the location tab shows a placeholder fragment instead, and
        // getMap then returns null.
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            frag = new GmMapFragment();
        }
        else {
            frag = new GoogleServicesNeededFragment();
        }
        // The map or placeholder fragment is kept across configuration changes instead of being
        // rebuilt.
        frag.setRetainInstance(true);
        mFragmentAdapter.add(frag, "Location");

        mViewPager.setAdapter(mFragmentAdapter);
        mIndicator.setViewPager(getViewPager());
        if(mFragmentAdapter.shouldHideIndicator()) {
            mIndicator.setVisibility(View.GONE);
        }
        mIndicator.setOnPageChangeListener(this);

        // Called once at setup so the buttons match the first page before any page change occurs.
        toggleActionBarButtons();
    }

    private void toggleActionBarButtons() {
        boolean isMap = false;
        boolean isFullScreen = areWeFullScreen();
        int index = mViewPager.getCurrentItem();
        // Item type 1 is the map page
        if(mFragmentAdapter.getItemType(index) == FragmentAdapter.TYPE_SUPPORT_MAP_FRAGMENT) {
            isMap = true;
            setupMapIfNeeded();
            onPlaceMarkerClick(null);
        }
        ((CustomViewPager) mViewPager).setPagingEnabled(!isMap);
        getBottomActionbar().displayRoute(isMap);
        getBottomActionbar().displayLayers(isMap);
        getBottomActionbar().displayPlaceMarker(isMap);
        getBottomActionbar().displayMyLocation(isMap);
        getBottomActionbar().displayFullScreen(isMap, isFullScreen);

        // A page change always leaves full screen, although displayFullScreen above still got the
        // earlier state.
        if(isFullScreen) {
            toggleFullScreen(false);    // disable
        }

        // The share button is shown or hidden only when a share URL exists and sharing is enabled;
        // otherwise it is left untouched.
        if (StringUtils.has(getShareUrl()) && mShowShareUrl) {
            getActionbar().displayShare(!isMap);
        }
        getBottomActionbar().displayFavourite(!isMap, isFavourite);
    }

    private void toggleFullScreen(boolean goFullScreen) {
        if(goFullScreen) {
            findViewById(R.id.header_logo).setVisibility(View.GONE);
            getBottomActionbar().toggleFullscreen(true);
        }
        else {
            findViewById(R.id.header_logo).setVisibility(View.VISIBLE);
            getBottomActionbar().toggleFullscreen(false);
        }
    }

    /**
     * Need to convert the address to latlong for accurate location.
     */
    class GetLatLongFromAddressTask extends AsyncTask<String, Void, LatLng> {
        private static final String CACHE_GROUP = "latlong";
        private String mLookupAddress;

        @Override
        protected void onPreExecute() {
        }

        /**
         * An empty address, a miss in both caches while offline, or a failed lookup all return
         * null, which onPostExecute ignores.
         */
        @Override
        protected LatLng doInBackground(String... params) {
            LatLng l = null;
            if (StringUtils.has(params[0])) {
                mLookupAddress = params[0];
                l = readFromCache(mLookupAddress);
                if(l == null) {
                    if (NetworkBase.isConnected(PoiDetailsActivity.this)) {
                        JSONObject jsonObject = getLocationInfo(mLookupAddress);
                        l = getLatLong(jsonObject);
                        Log.d("MitaTia", "^ POI: The location is " + l);
                    }
                }
            }
            return l;
        }

        /**
         * Takes the first geocoding match, results[0].geometry.location. A missing key, an empty
         * results array or a non-numeric value raises JSONException and gives null.
         */
        public LatLng getLatLong(JSONObject jsonObject) {
            LatLng ll = null;
            if (jsonObject == null) {
                ll = null;
            } else {
                try {
                    double longitute = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                    double latitude = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                    ll = new LatLng(latitude, longitute);
                } catch (JSONException e) {}
            }
            return ll;
        }

        /**
         * Never returns null: any network failure leaves the text empty, new JSONObject("") then
         * throws, and the empty object built first is returned, so getLatLong later fails on the
         * missing results key and yields null.
         */
        private JSONObject getLocationInfo(String address) {
            HttpPost httppost;
            HttpResponse response;
            HttpClient client = null;
            InputStream stream = null;

            StringBuilder stringBuilder = new StringBuilder();

            try {
                address = StringUtils.urlEncode(address);
                httppost = new HttpPost(
                        "http://maps.google.com/maps/api/geocode/json?address=" + address + "&sensor=false");
                client = new DefaultHttpClient();
                response = client.execute(httppost);
                HttpEntity entity = response.getEntity();
                stream = entity.getContent();
                int b;
                // Each byte is appended as one char, so only single-byte text keeps its form.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Parses the "latitude,longitude" text written by addToCache; for example "51.5,-0.12"
         * gives LatLng(51.5, -0.12). Anything without exactly two parts, or not numeric, gives
         * null.
         */
        private LatLng makeLatLong(String latLongAsString) {
            LatLng l = null;
            if (StringUtils.has(latLongAsString)) {
                String[] arr = latLongAsString.split(",");
                if (arr != null && arr.length == 2) {
                    try {
                        l = new LatLng(
                                Double.valueOf(arr[0]),
                                Double.valueOf(arr[1])
                            );
                    } catch (Exception ignore) {
                    }
                }
            }
            return l;
        }

        /**
         * Runs on the main thread. Coordinates from either cache are written back to both caches
         * as well.
         */
        @Override
        protected void onPostExecute(LatLng l) {
            if (l != null) {
                // Must be set before addToCache, which writes mAddressLatLng rather than its
                // parameter to the persistent cache.
                mAddressLatLng = l;
                addToCache(mLookupAddress, l);

                GmMapFragment frag = getMap();
                if(frag != null && frag.getMap() != null) {
                    frag.addMainMarker(mAddressLatLng, getEntityName(), null);
                    frag.focusOnMarker();
                }
                else {
                    Log.w("MitaTia", "^ POI: Map not ready!");
                }
            }
        }

        /**
         * Looks up mLookupAddress, which doInBackground sets to the same value before calling. The
         * memory map is checked first, then the persistent cache in the latlong group.
         */
        private LatLng readFromCache(String key) {
            LatLng l = null;
            if (mLatLngCache.containsKey(mLookupAddress)) {
                l = mLatLngCache.get(mLookupAddress);
                Log.d("MitaTia", "^ POI: Retrieving coordinates from memcache.");
            } else {
                String tmp = PersistentStringCache.getInstance(PoiDetailsActivity.this).get(CACHE_GROUP, mLookupAddress);
                if (StringUtils.has(tmp)) {
                    l = makeLatLong(tmp);
                    if (l != null) {
                        Log.d("MitaTia", "^ POI: Retrieving coordinates from filecache.");
                    }
                }
            }
            return l;
        }

        private void addToCache(String key, LatLng l) {
            mLatLngCache.put(key, l);

            PersistentStringCache.getInstance(PoiDetailsActivity.this).put(CACHE_GROUP, key, mAddressLatLng.latitude+","+mAddressLatLng.longitude);
        }
    }

    /**
     * Static, so looked-up coordinates outlive this activity and are shared by every instance in
     * the process. A concurrent map is used because it is read on the background thread and
     * written on the main thread.
     */
    private static final Map<String, LatLng> mLatLngCache = new ConcurrentHashMap<String, LatLng>();

    /**
     * Null until a lookup succeeds; onPlaceMarkerClick uses it to skip repeat lookups.
     */
    private LatLng mAddressLatLng;
}
