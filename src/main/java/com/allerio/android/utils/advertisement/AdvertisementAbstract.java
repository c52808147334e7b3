package com.allerio.android.utils.advertisement;

import com.allerio.android.utils.help.ImageUrlResizeUtils;

public abstract class AdvertisementAbstract {

    /**
     * AdvertisingCampaign compares these against the tag of the advert holder view. Only "top"
     * changes behaviour; any other tag acts as bottom.
     */
    public static final String ORIENTATION_BOTTOM = "bottom";
    public static final String ORIENTATION_TOP = "top";


    /**
     * Handles responding to click requests on the advertisment.
     */
    public abstract void adClick();

    /**
     * Pauses the display advertisment will stop the timer that changes swaps
     * the advertisments and will clean up any background worker threads to stop
     * them from trying to display something on-screen.
     */
    public abstract void pause();

    /**
     * Resumes the displaying of the advertisment, this should be called if the
     * application was not closed down and you need to refresh the current
     * scenario.
     */
    public abstract void resume();

    /**
     * Does an initialise of the code and data so that it can be started
     * functioning again.
     */
    public abstract void setup();
    
    /**
     * Handles some basic clean up of the passed in url for the advertisment
     * image to attempt to cleanse it of bad characters.
     * 
     * @param url
     *            the advertisment image url
     * @return the cleaned and resized url
     */
    protected String normaliseUrl(String url) {
        // Trimming first keeps outer spaces from becoming %20. Only spaces are encoded, so " a
        // b.png " becomes "a%20b.png". url must be non-null.
        url = url.trim();
        /* clean up string of spaces */
        url = url.replace(" ", "%20");
        /* resize the image so we dont download a large one */
        url = ImageUrlResizeUtils.alterGoogleUrl(url, 1030, 640);
        return url;
    }

}
