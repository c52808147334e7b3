package com.allerio.android.barcode;

import android.content.Context;
import android.content.Intent;

import com.allerio.android.activities.qrcodes.AdditionalSoftwareActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentCheck;
import com.urbanairship.UAirship;

/**
 * Provides access to encoding of input text into an image. If no Barcode Scanner
 * app is available, the user is sent to a screen about the additional software instead.
 */
public class EncodeBarcode {

    /**
     * If a suitable app for encoding the QR code is not available, notify the
     * user. Otherwise, encoding of text is handled by Barcode Scanner app.
     */
    public static void encodeQrCodeWithMarketRedirect(Context context, String barcodeText) {
        // Starts the ENCODE action only when some activity resolves it, so startActivity is never
        // called with no receiver.
        if (IntentCheck.isIntentAvailable(context,"com.google.zxing.client.android.ENCODE")) {
            Log.d("MitaTia", "^ Barcode Scanner app found - encoding text");
            Intent bCodeIntent = new Intent();
            bCodeIntent.setAction("com.google.zxing.client.android.ENCODE");
            bCodeIntent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
            bCodeIntent.putExtra("ENCODE_DATA", barcodeText);
            // NEW_TASK is needed because the caller's context may not be an Activity.
            bCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(bCodeIntent);
        } else {
            Log.d("MitaTia", "^ Barcode Scanner app not found - notifying user");
            Intent i = new Intent(context, AdditionalSoftwareActivity.class);
            i.putExtra("type", 0);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Launched from the UAirship application context rather than the caller's, which is
            // why NEW_TASK is set above.
            UAirship.shared().getApplicationContext().startActivity(i);
        }
    }
}
