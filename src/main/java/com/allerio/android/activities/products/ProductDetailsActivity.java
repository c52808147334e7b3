/*
 * Shows one product's details screen. onCreate reads the entity id from the launching intent and
 * opens cursors for the product row, its exhibitor and its downloadables. It also collects the
 * image URLs, then populateUI fills the header, gallery and info view from these. populateUI ends
 * by calling setupTabs, which puts the info view, the downloadable list and the exhibitor list
 * into one merge adapter on a single pager page. The cursors stay open for the activity's life
 * because the click handlers read from them, and onDestroy closes them and stops the image loader
 * thread.
 */
package com.allerio.android.activities.products;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioEntityDetailsActivity;
import com.allerio.android.adapters.base.ImageAdapter;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.ExhibitorConfig;
import com.allerio.android.db.config.widgets.ProductConfig;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.SessionUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class ProductDetailsActivity extends AlleRioEntityDetailsActivity {
	public static final String ENTITY_WIDGET = "products";
	public static final String ENTITY_WIDGET_FAV = "myfavouriteproducts";
	public static final String ENTITY_NOUN_KEY = "products";
	public static final String ENTITY_KIND = "products";
	
	public static final String ANALYTICS_WIDGET = "products";
	public static final String ANALYTICS_WIDGET_FAV = "myfavouriteproducts";
	private static final String ANALYTICS_KEY = "Product";
	
	public static final String EXTRA_HIDE_EXHIBITOR_DETAILS = "hide_exhibitor";
	
	// config
	private ExhibitorConfig cfgExhibitor;
	/**
	 * Product widget config, read for the custom field names, sharing and external feedback
	 * switches when populateUI runs.
	 */
	private ProductConfig cfgProduct; 
	
	// data
	private AlleRioDatabase db;
	private Cursor products;
	private Cursor exhibitors;
	private Cursor downloadables;
	private ArrayList<String> imageUrls;

	private MergeAdapter infoMergeAdapter;
	private TextView description;
	private Gallery gallery;
	private ImageLoader imageLoader;
	private TextView name;

	private boolean isFavourite = false;
	/**
	 * Stays -1 when the product row has no exhibitor, and that -1 is still passed to the exhibitor
	 * query.
	 */
	private long exhibitorId=-1;

	private boolean hideExhibitorDetails;

	private ViewPagerAdapter mViewAdapter;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;

	/**
	 * Reads keyField from the current row of c and either hides containerId or fills the label and
	 * value views. It returns 1 for a shown row and 0 for a hidden one, so populateUI can add up
	 * the visible rows. A null value hides the row, and so does a null label when labelId is
	 * positive, which is a custom field with no configured name. Example: customField2 set to
	 * "Steel" with a null configured name and a positive labelId gives hidden and 0. Contact rows
	 * pass a null label and labelId 0, so only their value is set.
	 */
	private int addInfoRow(View v, Cursor c, String keyField, String label, int labelId, int valueId, int containerId) {
		String value = c.getString(c.getColumnIndexOrThrow(keyField));

		if (value == null || (label==null && labelId > 0)) {
			v.findViewById(containerId).setVisibility(View.GONE);
			return 0;
		} else {
			if (label != null)
				((TextView) v.findViewById(labelId)).setText(label);
			((TextView) v.findViewById(valueId)).setText(value);
			return 1;
		}
	}

	private Intent constructExternalFeedbackIntent(ProductConfig cfg) {
		// The first appended parameter starts with "&", so the configured URL is expected to
		// already carry a query string. Only the product name is URL-encoded; the id is appended
		// as a plain long.
		String url = cfg.getExternalFeedbackURL()+"&product_id="+getEntityId()+"&product_name="+StringUtils.urlEncode(getEntityName());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return intent;
	}
	
	/**
	 * Builds the gallery list with the product's main image first, then the extra image URLs from
	 * the database, skipping null or empty entries. This order gives the positions later passed to
	 * the full-screen carousel.
	 */
	private ArrayList<String> getImages() {
		ArrayList<String> images = new ArrayList<String>();
		String url = products.getString(products.getColumnIndexOrThrow("mainImageUrl"));		
		Cursor cur = getDataStore(this).getDB().getProductImagesUrl(getEntityId());
		if (url != null && url.length() > 0) {
				images.add(url);
		}
		if (cur != null) {
			// Iterates from the cursor's current position with no moveToFirst, so it reads rows
			// from wherever the query leaves the cursor.
			while (!cur.isAfterLast()) {
				url = cur.getString(0);
				if (url != null && url.length() > 0) {
					images.add(url);
				}
				cur.moveToNext();
			}
			// This cursor is only needed here, so it is closed at once, unlike the activity-level
			// cursors that onDestroy closes.
			cur.close();
		}
		Log.d("MitaTia", "^ Number of Product images: "+images.size());
		return images;
	}

	private void getPhotos(ArrayList<String> photos) {
		Log.d("MitaTia", "^ Loading Photos....(" + gallery.getWidth() + "," + gallery.getHeight() + ")");
		ImageAdapter adapter = new ImageAdapter(photos, ImageView.ScaleType.FIT_CENTER, R.layout.product_thumbnail, this,
				imageLoader);
		gallery.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_details_entity);

		// get the bundle
		Bundle b = getIntent().getExtras();
		// Requires extras to be present; getLong gives 0 when "entity_id" is absent.
		setEntityId(b.getLong("entity_id"));
		
		hideExhibitorDetails = b.getBoolean(EXTRA_HIDE_EXHIBITOR_DETAILS);
		
		getActionbar().setTitle(getWidgetConfig().getProducts().getTitle());
		imageLoader = new ImageLoader(getApplicationContext(), getConfig().getNamespace() + "");
		db = getDataStore(this).getDB();
		products = db.getProducts(getEntityId(), null, null, false);
		// The product cursor is read straight away with no move call, so it relies on the row the
		// query leaves it on. A non-numeric exhibitor value would make Long.valueOf throw
		// NumberFormatException.
		String eid = products.getString(products.getColumnIndexOrThrow("exhibitor"));
		if(eid != null) exhibitorId = Long.valueOf(eid);		
		exhibitors = db.getExhibitorsPlainList(exhibitorId, null, false, null, false, null, null, null, false, false);
		downloadables = db.getDownloadableForEntity(getEntityId(), ENTITY_KIND);
		imageUrls = getImages();
		// The favourite flag is stored as an integer, and only the value 1 counts as favourite.
		isFavourite = (products.getInt(products.getColumnIndexOrThrow("isFavourite")) == 1) ? true : false;
		cfgExhibitor = getWidgetConfig().getExhibitors();
		// Must exist before populateUI, which adds the details view first; setupTabs appends the
		// downloadable and exhibitor lists after it.
		infoMergeAdapter = new MergeAdapter();
		// Get custom fields config
		cfgProduct = getWidgetConfig().getProducts();

		// Runs last because it needs the cursors, imageUrls and both configs set above.
		populateUI();
	}

	@Override
	protected void onDestroy() {
		close(products);
		close(exhibitors);
		close(downloadables);
		imageLoader.stopThread();
		super.onDestroy();
	}


	public void onFavouriteClick(View v) {
		setFavourite(!isFavourite);
	}

	public void onFeedbackClick(View v) {
		MixPanel.action("feedback", new Param("entity_name", getEntityName()));
		ProductConfig cfg = getWidgetConfig().getProducts();
		// The click does nothing beyond the analytics event unless external feedback is enabled
		// and a URL is configured. The browser intent is only started when a network connection is
		// present.
		if(cfg.useExternalFeedback() && (cfg.getExternalFeedbackURL() !=null)) {
			Intent intent = constructExternalFeedbackIntent(cfg);
			if(NetworkDownloader.isConnected(this)) {
				startActivity(intent);
			} else {
				UserNotifications.showDefaultToast(this, getString(R.string.msg_requires_network), true);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Downloadable rows are recognised by their view id; their tag is passed to the download
		// dialog along with the downloadables cursor. Every other row falls through to the base
		// class.
		if (v.getId() == R.id.downloadable_row) {
			DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(v.getTag().toString(), this, downloadables);
			AlertDialog dialog = utils.getProperAlertDialog();
			dialog.show();
		} else {
			super.onItemClick(parent,v,position,id);
		}
	}
	
	public void onShareClick(View v) {
		MixPanel.action("shared", new Param("entity_name", getEntityName()));
		// The message is the formatted product phrase plus the short event name; the share body
		// repeats it and adds the share URL after a blank line.
		String msg = String.format(getString(R.string.share_product_format), getEntityName())+ " "+getConfig().getEventNameShort();
		Intent intent = IntentFactory.newShareIntent(this, msg, msg+"\n\n"+ getShareUrl());
		startActivityCarefully(this, Intent.createChooser(intent, getString(R.string.share_title)));
	}

	private void populateUI() {
		View header = findViewById(R.id.header_product_gallery);
		header.setVisibility(View.VISIBLE);

		name = (TextView) header.findViewById(R.id.product_name);
		gallery = (Gallery) header.findViewById(R.id.productGallery);

		// main part.
		setEntityName(products.getString(products.getColumnIndexOrThrow("name")));
		setShareUrl(products.getString(products.getColumnIndexOrThrow("shareUrl")));
		
		name.setText(getEntityName());

		// Inflated without a parent and added as the first section of the merge adapter, so it
		// appears above the downloads and exhibitor lists.
		View vDetails = getLayoutInflater().inflate(R.layout.product_info_holo, null);
		infoMergeAdapter.addView(vDetails);

		description = (TextView) vDetails.findViewById(R.id.description);
		String desc = products.getString(products.getColumnIndexOrThrow("fullDescription"));
		if (desc != null && desc.length() > 0) {
			description.setText(desc);
			SessionUtils.setHeaderText(vDetails.findViewById(R.id.description_header), R.string.description, this);
		} else {
			vDetails.findViewById(R.id.description_layout).setVisibility(View.GONE);
			vDetails.findViewById(R.id.description_header).setVisibility(View.GONE);
		}

		// Counts the visible custom and contact rows across the thirteen calls below. Example: if
		// only contact_email is non-null, rows is 1 and the further-info header is shown; if all
		// are null, rows is 0 and the whole container is hidden.
		int rows = 0;
		// custom fields
		rows += addInfoRow(vDetails, products, "customField1", cfgProduct.getCustomField1().getName(), R.id.customfield1_label, R.id.customfield1_value, R.id.customfield1_layout);
		rows += addInfoRow(vDetails, products, "customField2", cfgProduct.getCustomField2().getName(), R.id.customfield2_label, R.id.customfield2_value, R.id.customfield2_layout);
		rows += addInfoRow(vDetails, products, "customField3", cfgProduct.getCustomField3().getName(), R.id.customfield3_label, R.id.customfield3_value, R.id.customfield3_layout);
		rows += addInfoRow(vDetails, products, "customField4", cfgProduct.getCustomField4().getName(), R.id.customfield4_label, R.id.customfield4_value, R.id.customfield4_layout);
		rows += addInfoRow(vDetails, products, "customField5", cfgProduct.getCustomField5().getName(), R.id.customfield5_label, R.id.customfield5_value, R.id.customfield5_layout);
		rows += addInfoRow(vDetails, products, "contact_telephone", null, 0,R.id.phone_value, R.id.phone_layout);
		rows += addInfoRow(vDetails, products, "contact_fax", null, 0,R.id.fax_value, R.id.fax_layout);
		rows += addInfoRow(vDetails, products, "contact_email", null, 0,R.id.email_value, R.id.email_layout);
		rows += addInfoRow(vDetails, products, "contact_www", null, 0,R.id.web_value, R.id.web_layout);
		rows += addInfoRow(vDetails, products, "contact_twitter", null, 0,R.id.twitter_value, R.id.twitter_layout);
		rows += addInfoRow(vDetails, products, "contact_youtubeUrl", null, 0,R.id.youtube_value, R.id.youtube_layout);
		rows += addInfoRow(vDetails, products, "contact_facebook", null, 0,R.id.facebook_value, R.id.facebook_layout);
		rows += addInfoRow(vDetails, products, "contact_blogUrl", null, 0,R.id.blog_value, R.id.blog_layout);
		if(rows == 0) {
			vDetails.findViewById(R.id.further_info_container).setVisibility(View.GONE);
		} else {
			SessionUtils.setHeaderText(vDetails.findViewById(R.id.further_info_header), R.string.further_info, this);		
		}
		
		//enable sharing?
		if(StringUtils.has(getShareUrl()) && cfgProduct.enableSharing()) {
			getActionbar().displayShare(true);
		}

		// enable external feedback?
		if(cfgProduct.useExternalFeedback()) {
			if(StringUtils.has(cfgProduct.getExternalFeedbackURL()))
				getBottomActionbar().displayFeedback(true);
		}

		if (imageUrls != null && imageUrls.size() > 0) {
			getPhotos(imageUrls);
			// The carousel gets the full URL list plus the tapped position. That position indexes
			// imageUrls directly because the adapter was built from that same list.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MixPanel.breadCrumbUpdate(ENTITY_WIDGET, "product_images", getEntityId(), new Param("entity_name", getEntityName()));
					Intent intent = new Intent(ProductDetailsActivity.this, FullScreenCarousel.class);
					intent.putExtra("photo", imageUrls);
					intent.putExtra("photo_number", position);
					intent.putExtra("photoset_desc_1", getEntityName());
					intent.putExtra("photoset_desc_2", "");
					startActivity(intent);
				}
			});
		} else {
			gallery.setVisibility(View.GONE);
		}

		// Sets the favourite button's first state from the value read in onCreate; setFavourite
		// later toggles it.
		getBottomActionbar().displayFavourite(true, isFavourite);

		setupTabs();
	}

	private void setFavourite(boolean fav) {
		// When the favourite security check fails, nothing changes: the stored value, isFavourite
		// and the button all stay as they were.
		if(LoginManager.doCheckFavouriteSecurity(this)) {
			db.favorite(this, ENTITY_WIDGET, getEntityId(), getConfig().getNamespace(), fav);
			isFavourite = fav;
			MixPanel.favourite(isFavourite, ENTITY_WIDGET, null, getEntityId()+"", new Param("entity_name", getEntityName()));
			getBottomActionbar().toggleFavourite(isFavourite);
			if(fav) {
				AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "add_favourite", getEntityName());
			} else {
				AlleRioApplication.analyticsEvent(ANALYTICS_KEY, "remove_favourite", getEntityName());
			}
		}
	}
	
	////////// TABS STUFF /////////

	protected void setupTabs() {
		// Builds a single pager page titled with the info string. Downloads are added before the
		// exhibitor list, and the exhibitor list is left out when the launching intent set
		// EXTRA_HIDE_EXHIBITOR_DETAILS.
		mViewAdapter = new ViewPagerAdapter();

		mViewPager = getViewPager();
		mIndicator = getTabPageIndicator();

		DetailsViewHelper helper = new DetailsViewHelper(this);
		helper.addDownloadableList(downloadables, getString(R.string.downloads), infoMergeAdapter);
		if(!hideExhibitorDetails) {
			helper.addExhibitorList(exhibitors, getConfig().getNoun("exhibitors",1),infoMergeAdapter, cfgExhibitor.showType()); 
		}
		mViewAdapter.addView(helper.createListView(infoMergeAdapter, getString(R.string.info)), getString(R.string.info));

		mViewPager.setAdapter(mViewAdapter);
		mIndicator.setViewPager(getViewPager());
		// hide the indicator when the adapter does not need it
		if(mViewAdapter.shouldHideIndicator()) {
			mIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public String getCurrentWidget() {
		return ENTITY_WIDGET;
	}
}
