/*
 * Shows a sponsor campaign's banners in an activity's advert holder and rotates them on a timer.
 * setup reads the campaign's banner rows from the database, picks a random starting index, and
 * shows the first banner. showAdvertisement moves the index on, downloads the banner off the UI
 * thread with GetBitmapTask, and arms a one-shot timer whose task calls showAdvertisement again,
 * so each banner schedules the next. pause and resume only act once setup has found at least one
 * banner, and adClick opens the target of whatever banner currently holds currentAd.
 */
package com.allerio.android.utils.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.widgets.InfoPageConfig;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class that handles showing an advertisment campaign in the advert holder of
 * an activity, rotating through the campaign banners.
 * 
 * Advertisment clicks are reported to the analytics.
 */
public class AdvertisingCampaign extends AdvertisementAbstract {

    /**
     * Milliseconds each banner stays up before the next one is loaded; one Timer task is scheduled
     * per swap.
     */
    private static final int ADVERTISMENT_CHANGE_INTERVAL = 5000;

    private Activity activity;
    private View mAdHolderView;
    private ImageView mImageView;
    private BaseConfig cfg;
    private ImageLoader imageLoader;
    /**
     * True only after setup has loaded at least one banner; pause and resume do nothing while it
     * is false.
     */
    private boolean bValid = false;
    /**
     * Index into advertisements of the banner last shown; getNextAdvertisement advances it before
     * reading.
     */
    private int advertisementIdx = 0;
    private int advertisementCount = 0;
    private ArrayList<CampaignAdvertisement> advertisements;
    private final long mNamespace;
    /**
     * Either ORIENTATION_TOP or ORIENTATION_BOTTOM unless the holder's tag holds some other
     * string, in which case the bottom branches are taken wherever it is compared with
     * ORIENTATION_TOP.
     */
    private final String orientation;
    private Animation slideUp;
    private Animation fadeIn;

    private Timer advertismentSwapTimer;
    private CampaignAdvertisement currentAd;
    
    
    public AdvertisingCampaign(Activity activity, BaseConfig cfg, long namespace) {

        Log.d("MitaTia", "^ ADV: New  " + AdvertisingCampaign.this.getClass().getSimpleName() + ". interval: "
                + ADVERTISMENT_CHANGE_INTERVAL);
        advertisements = new ArrayList<CampaignAdvertisement>();
        this.activity = activity;
        this.cfg = cfg;
        this.mNamespace = namespace;

        mAdHolderView = activity.findViewById(R.id.footer_ad);
        // The holder view's tag selects the placement, so a layout can put the advert at the top
        // without code changes; a missing tag means bottom.
        String tag = (String) mAdHolderView.getTag();
        if (tag != null) {
            orientation = tag;
        } else {
            orientation = ORIENTATION_BOTTOM;
        }

    }

    /* (non-Javadoc)
     * @see com.allerio.android.utils.advertisement.AdvertisementAbstract#adClick()
     */
    @Override
    public void adClick() {
        // The generic click event is sent even when no banner is current.
        AlleRioApplication.analyticsEvent("Advert", "clicked", null);
        if (currentAd != null) {
            Analytics.notifyAdvertisementClicked(activity, currentAd.id);
            switch (currentAd.getLinkType()) {
            /* Info Page link */
            case 1:
            {
                // Info-page link: the target is first looked up in the in-memory app config, and
                // only if it is not there is the info page read from the database.
                MixPanel.action("advert_clicked", new Param("advert_id", currentAd.getInfoPageId() + ""),
                        new Param("type", "infopage"));

                Intent intent = null;
                AppConfig appCfg = DataStoreSingleton.getInstance(activity).getConfig(activity, false);
                InfoPageConfig info = appCfg.getWidgets().getInfoPage(currentAd.getInfoPageId());

                if (info == null) {
                    AlleRioDatabase db = DataStoreSingleton.getInstance(activity).getDB();
                    Cursor infopages = db.getInfoPage(currentAd.getInfoPageId());
                    
                    // From the database row, a "page" type or an empty url opens the in-app
                    // details screen, and a non-blank url opens it with ACTION_VIEW.
                    if (infopages.getCount() > 0) {
                        String type = infopages.getString(infopages.getColumnIndex("type"));
                        String url = infopages.getString(infopages.getColumnIndex("url"));
                        if ("page".equals(type)) {
                            intent = IntentFactory.getEntityDetailsIntent(activity, "infopages", currentAd.getInfoPageId(),
                                    null);
                        } else if (url != null && url.trim().length() > 0) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else {
                            intent = IntentFactory.getEntityDetailsIntent(activity, "infopages", currentAd.getInfoPageId(),
                                    null);
                        }
                    }
                    // The cursor is closed whether or not a row was found; with no row, intent
                    // stays null and nothing is started.
                    infopages.close();
                } else 
                    if ("list".equals(info.getType())) {
                        intent = WidgetConfig.getNavIntent(activity, appCfg.getWidgets().getInfoModules(activity, info),
                                info.getName());
                    } else if ("page".equals(info.getType())) {
                        intent = IntentFactory.getEntityDetailsIntent(activity, "infopages", info.getId(), null);
                    } else if (info.getUrl() != null && info.getUrl().trim().length() > 0) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
                    }

                if (intent != null) {
                    Bundle b = new Bundle();
                    // Tells the opened screen not to show an advert; only info-page targets get
                    // this extra, exhibitor targets do not.
                    b.putBoolean("hide_advert", true);
                    intent.putExtras(b);
                    activity.startActivity(intent);
                }
                break;
            }

            /* Exhibitor link */
            case 2:
            {
                MixPanel.action("advert_clicked", new Param("advert_id", currentAd.getExhibitorId() + ""),
                        new Param("type", "exhibitor"));

                Intent intent = IntentFactory.getEntityDetailsIntent(activity, "exhibitors", currentAd.getExhibitorId(),
                        null);
                // Exhibitor link: opens the exhibitor details screen through
                // startActivityCarefully rather than a direct startActivity call.
                AlleRioActivity.startActivityCarefully(activity, intent);
                break;
            }

            /* We dont support this type of link */
            case 0:
            default:
                break;
            }
        }
            
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the image loader's worker and any pending swap so neither keeps running once this
        // object is collected.
        if (imageLoader != null) {
            imageLoader.stopThread();
        }
        if (advertismentSwapTimer != null) {
            advertismentSwapTimer.cancel();
        }
        super.finalize();
    }

    private void showAdvertisement() {
        // Runs on the UI thread from setup and on the timer thread from each swap task.
        currentAd = getNextAdvertisement();
        if (currentAd != null) {
            new GetBitmapTask().execute(currentAd.getBannerUrl());
            // Re-arming here after each load is what keeps the rotation going; startTimer first
            // cancels any earlier timer.
            startTimer();
        }
    }

    /**
     * Increments before reading, so the index chosen by initAdvertisementIndex is itself skipped:
     * with 3 banners and a starting index of 2, the index becomes 3, wraps to 0, and banner 0 is
     * shown first.
     */
    private CampaignAdvertisement getNextAdvertisement() {
        /* looped to the next advert recalculate index */
        advertisementIdx++;
        // Wraps to the start; with a single banner the index is always 0.
        if (advertisementIdx >= advertisementCount) {
            advertisementIdx = 0;
        }
        return advertisements.get(advertisementIdx);
    }

    /* (non-Javadoc)
     * @see com.allerio.android.utils.advertisement.AdvertisementAbstract#pause()
     */
    @Override
    public void pause() {
        if (bValid) {
            stopTimer();
        }
    }

    /* (non-Javadoc)
     * @see com.allerio.android.utils.advertisement.AdvertisementAbstract#resume()
     */
    @Override
    public void resume() {
        if (bValid) {
            startTimer();
        }

    }

    /**
     * Reads rows from the cursor's current position until it is past the last row, then closes it;
     * a null cursor yields an empty list.
     */
    public ArrayList<CampaignAdvertisement> loadAdvertisements(long sponsorCampaignId) {
        AlleRioDatabase db = DataStoreSingleton.getInstance(activity).getDB();
        Cursor c = db.getSponsorCampaignBanners(sponsorCampaignId);
        ArrayList<CampaignAdvertisement> list = new ArrayList<CampaignAdvertisement>();
        if (c != null) {
            while (!c.isAfterLast()) {
                long id = DbHelper.getLongFromDb(c, "id");
                String name = DbHelper.getStringFromDb(c, "name");
                String bannerUrl = DbHelper.getStringFromDb(c, "bannerUrl");
                int linkType = DbHelper.getIntegerFromDb(c, "linkType");
                long campaignId = DbHelper.getLongFromDb(c, "campaigns");
                long exhibitorId = DbHelper.getLongFromDb(c, "exhibitor");
                long infoPageId = DbHelper.getLongFromDb(c, "infoPage");
                // Rows with a null or empty banner URL are dropped, so advertisementCount can be
                // smaller than the number of rows.
                if (bannerUrl != null && bannerUrl.length() > 0) {
                    list.add(new CampaignAdvertisement(id, campaignId, name, bannerUrl, linkType, infoPageId, exhibitorId));
                }
                c.moveToNext();
            }
            c.close();
        }
        return list;
    }


    /* (non-Javadoc)
     * @see com.allerio.android.utils.advertisement.AdvertisementAbstract#setup()
     */
    @Override
    public void setup() {
        /*
         * set the footer visible if we have a sponsor campaign and its set to
         * show
         */
        boolean hasAdLayout = mAdHolderView != null;
        // Nothing is set up when there is no holder view or the campaign id is 0; bValid then
        // stays false.
        if (hasAdLayout && cfg.getSponsorCampaignId() != 0) {

            // A top advert is made visible at once, while a bottom one stays hidden until its
            // first bitmap arrives and slides in.
            if (orientation.equals(ORIENTATION_TOP)) {
                mAdHolderView.setVisibility(View.VISIBLE);
            }

            slideUp = AnimationUtils.loadAnimation(activity, R.anim.slidein);
            fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadein);

            this.mImageView = (ImageView) activity.findViewById(R.id.footer_ad_img);

            // The namespace is passed as text to the image loader.
            imageLoader = new ImageLoader(activity, "" + mNamespace);

            /* Load the adverts in at this point */
            advertisements = loadAdvertisements(cfg.getSponsorCampaignId());
            // Cached so getNextAdvertisement and startTimer need not ask the list again.
            advertisementCount = advertisements.size();

            /* again check is there adverts in here */
            bValid = advertisementCount > 0;
            if (bValid) {
                /* set the index to use for which advert to show */
                initAdvertisementIndex();
                showAdvertisement();
            }
        }

        /* Report valid state to log. */
        Log.d("MitaTia", "^ ADV: is campaign valid? " + bValid + " (" + advertisementCount + ")");
    }

    /**
     * Picks a random start in [0, advertisementCount); for one banner it is fixed at 0.
     */
    private void initAdvertisementIndex() {
        Random positionPicker = new Random();
        if (advertisementCount == 1) {
            advertisementIdx = 0;
        } else {
            advertisementIdx = positionPicker.nextInt(advertisementCount);
        }
    }

    /**
     * Background task that loads the advertisment image from a given URL using
     * the {@link ImageLoader}, which downloads and caches it, and then shows
     * it in the advert holder.
     */
    class GetBitmapTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            String url = params[0];
            Bitmap imageBitmap = null;

            if (url != null) {
                /* Check that we dont have bad characters in the url */
                url = normaliseUrl(url);
                /* Now pass it to the image loader to download the bitmap */
                imageBitmap = imageLoader.getImageBitmap(url);
            } else {
                Log.w("MitaTia", "^ ADV: URL Error  " + url);
            }
            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap leaves the previous banner on screen; the swap timer is already armed,
            // so rotation continues.
            if (result != null) {
                mImageView.setImageBitmap(result);
                if (orientation.equals(ORIENTATION_TOP)) {
                    // At the top, the first bitmap only makes the holder visible; later bitmaps
                    // fade the image in.
                    if (mAdHolderView.getVisibility() != View.VISIBLE) {
                        mAdHolderView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.startAnimation(fadeIn);
                    }
                } else {
                    // At the bottom, the first bitmap slides the whole holder in; later ones fade
                    // just the image.
                    if (mAdHolderView.getVisibility() != View.VISIBLE) {
                        /* slide advertisment in the first time */
                        mAdHolderView.startAnimation(slideUp);
                        mAdHolderView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.startAnimation(fadeIn);
                    }
                }
            } else {
                Log.w("MitaTia", "^ ADV: GetBitmapTask.onPostExecute() Result is null!");
            }
        }
    }

    private void startTimer() {
        if (advertismentSwapTimer != null) {
            advertismentSwapTimer.cancel();
        }
        // With exactly one banner no timer is created, so that banner stays on screen with no
        // further reloads.
        if (advertisementCount != 1) {
            advertismentSwapTimer = new Timer();
            // A one-shot schedule, not a repeating one; the next swap comes from showAdvertisement
            // calling startTimer again.
            advertismentSwapTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showAdvertisement();
                }
            }, ADVERTISMENT_CHANGE_INTERVAL);
        }
    }

    private void stopTimer() {
        // Cancels the pending swap; resume arms a new timer, and the next banner then appears
        // after one full interval.
        if (advertismentSwapTimer != null) {
            advertismentSwapTimer.cancel();
        }
    }

}
