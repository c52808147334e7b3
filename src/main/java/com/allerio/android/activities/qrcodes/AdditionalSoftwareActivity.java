package com.allerio.android.activities.qrcodes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;

public class AdditionalSoftwareActivity extends AlleRioActivity {

    /**
     * Values of the "type" extra read in setupUI. Both use the same market link and differ only in
     * the blurb text.
     */
    public static final int BARCODE_SCANNER_DISPLAY = 0;
    public static final int BARCODE_SCANNER_SCAN = 1;

    /**
     * Stored as the button's tag by setupUI; launchMarketIntent reads the tag back, so the link
     * opened depends on the "type" extra.
     */
    private static final String BARCODE_SCANNER_URI = "market://details?id=com.google.zxing.client.android";

    private Bundle extras;
    private Button btnGoToMarket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grab extras from intent
        extras = getIntent().getExtras();

        setContentView(R.layout.additional_software);

        // Update the title of this activity
        getActionbar().setTitle(getString(R.string.activity_title_software_needed));

        btnGoToMarket = (Button) findViewById(R.id.btn_open_market);
        btnGoToMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch an intent for the stored market URI
                launchMarketIntent();
            }
        });

        setupUI();

        // Show the advert unless extra is set to hide the advert
        if (extras.getBoolean("hide_advert", false) == false) {
            showAdvert();
        }
    }

    /**
     * Decides what to show based on what extras have been passed
     */
    private void setupUI() {
        // Without a "type" extra the layout's default blurb and button text stay.
        if (extras.containsKey("type")) {

            final TextView blurb = (TextView)findViewById(R.id.text);

            // Add in our generic data
            switch (extras.getInt("type")) {
                case BARCODE_SCANNER_DISPLAY:
                    blurb.setText(R.string.barcode_scanner_needed_display_blurb);
                    btnGoToMarket.setText(R.string.get_barcode_scanner_button);
                    btnGoToMarket.setTag(BARCODE_SCANNER_URI);
                    break;

                case BARCODE_SCANNER_SCAN:
                    blurb.setText(R.string.barcode_scanner_needed_scan_blurb);
                    btnGoToMarket.setText(R.string.get_barcode_scanner_button);
                    btnGoToMarket.setTag(BARCODE_SCANNER_URI);
                    break;
            }
        }
    }

    /**
     * Once the 'Go to Market' button is clicked we redirect to Android Market
     */
    private void launchMarketIntent() {
        String uriToLaunch = null;
        // The tag is the only source of the URI, and the market opens only when its text is
        // non-empty.
        if ((uriToLaunch = btnGoToMarket.getTag().toString()) != null && uriToLaunch.length() > 0) {

            // Create intent
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);

            // Set data
            goToMarket.setData(Uri.parse(uriToLaunch));
            // Opens the market app in its own task instead of stacking it on this one.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Shoot !
            startActivity(goToMarket);
        }
    }

    @Override
    public String getCurrentWidget() {
        return null;
    }

}
