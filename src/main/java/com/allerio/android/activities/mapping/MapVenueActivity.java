/*
 * Shows venue details taken from the mapping config: name, address, web, phone, email and an
 * optional thumbnail. Rows whose text is empty are hidden. The bottom bar offers a directions
 * button only when a formatted address exists, and clicking it opens a directions intent built
 * from that address. The image loader created here is stopped in onDestroy.
 */
package com.allerio.android.activities.mapping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.config.widgets.MappingConfig;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.SessionUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

public class MapVenueActivity extends AlleRioActivity {

	private MappingConfig cfg;
	private TextView venueName;
	private TextView venueAddress;
	private TextView venueWeb;
	private TextView venuePhone;
	private TextView venueEmail;
	private ImageView photo;
	private ImageLoader imageLoader;

	@Override
	public String getCurrentWidget() {
		return "mapping";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_venue_details);
		getActionbar().setTitle(getConfig().getNoun("venue",0));

		cfg = getWidgetConfig().getMapping();

		venueName = (TextView) findViewById(R.id.venue_name);
		venueAddress = (TextView) findViewById(R.id.location);
		venueWeb = (TextView) findViewById(R.id.web);
		venuePhone = (TextView) findViewById(R.id.phone);
		venueEmail = (TextView) findViewById(R.id.email);
		photo = (ImageView) findViewById(R.id.venue_logo);

		venueName.setText(cfg.getVenueName());
		venueAddress.setText(cfg.getFormattedAddress());
		venueWeb.setText(cfg.getVenueWeb());
		venuePhone.setText(cfg.getVenueTelephone());
		venueEmail.setText(cfg.getVenueEmail());

		// The name is not checked, so its row is always visible.
		validateView(venueAddress);
		validateView(venueWeb);
		validateView(venuePhone);
		validateView(venueEmail);

		imageLoader = new ImageLoader(
			getApplicationContext(),
			"" + getConfig().getNamespace()
		);

		if (StringUtils.has(cfg.getFormattedAddress())) {
			getBottomActionbar().setupCustomButton1(
				R.drawable.ic_action_light_directions,
				getString(R.string.map_get_directions)
			);
			getBottomActionbar().displayCustomButton1(true);
		} else {
			// With no address, the whole bottom bar is hidden rather than just the directions
			// button.
			getBottomActionbar().setActionBarVisibility(Boolean.valueOf(false));
		}

		String url = cfg.getVenueThumbUrl();
		// Without a thumbnail URL, the image view is removed from the layout entirely.
		if(StringUtils.has(url)){
			photo.setTag(url);
			imageLoader.displayImage(url, photo);
		} else {
			photo.setVisibility(View.GONE);
		}

		SessionUtils.setHeaderText(findViewById(R.id.details_header), R.string.exhibitor_contact, this);
	}

	public void onCustomButton1Click(View v) {
		Intent intent = IntentFactory.getMapDirectionsIntent(this, cfg.getFormattedAddress());
		startActivityCarefully(this, intent);
	}

	@Override
    protected void onDestroy() {
    	// Unlike the landing screen, the loader is stopped before the base class teardown.
    	imageLoader.stopThread();
    	super.onDestroy();
    }

	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("mapping", "venue_details");
		super.onResume();
	}

	/**
	 * Hides the TextView's parent rather than the TextView itself, so each field is expected to
	 * sit in its own row container that disappears along with it.
	 */
	private void validateView(TextView tv) {
		if(!StringUtils.has(tv.getText().toString())) {
			View parent = (View) tv.getParent();
			parent.setVisibility(View.GONE);
		}
	}
}
