package com.allerio.android.utils.qrcode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility methods for dealing with qr-code output
 * 
 */
public class QRCodeUtils {
	
	public static boolean isURL(String contents){
		boolean retVal = false;
		try {
			new URL(contents);
			retVal = true;
		} catch (MalformedURLException e) {}
		return retVal;
	}

	/**
	 * Returns true if the specified text (QR Code Contents) is a vCard or a MECARD.
	 * @return isVCard
	 */
	public static boolean isVCard(String contents){
		return contents.contains("BEGIN:VCARD")
				|| contents.startsWith("MECARD:");
	}
}
