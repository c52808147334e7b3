package com.allerio.android.utils.qrcode;

/**
 * The contacts parsed from one scanned code, together with the code's text.
 */
public abstract class AbstractCardContacts {

	/** The scanned text the contacts were parsed from. */
	protected String barCode;

	/** The contact at the given index, or null when there is none. */
	public abstract InterfaceCardContact getContact(int num);

	public abstract String getBarCode();
}
