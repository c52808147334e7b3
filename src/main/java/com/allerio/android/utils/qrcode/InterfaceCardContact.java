package com.allerio.android.utils.qrcode;

import android.content.Intent;

/**
 * One contact read from a scanned vCard or MECARD code.
 */
public interface InterfaceCardContact {

	/** An intent that opens the contact editor filled with this contact. */
	public Intent getIntent();

	public String getFullName();

	public String getCompany();

	public String getJobTitle();

	public String getEmail();

	public String getPhoneWork();

	public String getPhoneHome();

	public String getAddressWork();

	public String getAddressHome();

	public String getUrl();

	public String getNote();

	public String getPhotoUrl();
}
