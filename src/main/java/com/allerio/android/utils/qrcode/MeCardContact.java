/*
 * Holds one contact read from a MECARD as a map of field name to value, and answers the contact
 * interface's getters from that map. Values go in through setProperty, and each getter reads one
 * fixed key such as N, ORG, TEL1 or ADR1 through getProperty, which yields an empty string for an
 * absent key. getIntent gathers the getters' results into an insert-contact intent, so the map
 * must be filled before it is called.
 */
package com.allerio.android.utils.qrcode;

import android.content.Intent;
import android.provider.ContactsContract;

import java.util.HashMap;

public class MeCardContact implements InterfaceCardContact {
	
	/**
	 * Keyed by the MECARD field names the getters below read; a key set twice keeps only its last
	 * value.
	 */
	HashMap<String,String> properties;
	
	
	public MeCardContact(){
		properties = new HashMap<String,String>();
	}
	
	public void setProperty(String key, String value){
		properties.put(key, value);
	}
	
	public boolean hasProperty(String key){
		return properties.containsKey(key);
	}
	
	/**
	 * Returns "" only when the key is absent; a key stored with a null value still returns null,
	 * because HashMap allows null values.
	 */
	public String getProperty(String key){
		return properties.containsKey(key)
				? properties.get(key)
				: "";
	}


	/**
	 * Builds an intent that opens the contact editor pre-filled with this contact's details.
	 */
	@Override
	public Intent getIntent() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, getFullName());
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, getCompany());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, getJobTitle());
		
		// The email is always typed as work, TEL1 fills the primary work phone and TEL2 the
		// secondary home phone.
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, getPhoneWork());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, getPhoneHome());
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);

		// The notes field carries both URL and NOTE (see getNote), and only the work address
		// (ADR1) is sent; ADR2 and PHOTO are not put in the intent.
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, getNote());
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, getAddressWork());
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

		return intent;
	}


	@Override
	public String getFullName() {
		return getProperty("N");
	}

	@Override
	public String getCompany() {
		return getProperty("ORG");
	}

	@Override
	public String getEmail() {
		return getProperty("EMAIL");
	}

	@Override
	public String getPhoneWork() {
		return getProperty("TEL1");
	}

	@Override
	public String getPhoneHome() {
		return getProperty("TEL2");
	}

	@Override
	public String getNote() {
		StringBuffer note = new StringBuffer();
		note.append( getProperty("URL") );
		note.append( "\n" );
		note.append( getProperty("NOTE") );
		return note.toString().trim();
	}

	@Override
	public String getPhotoUrl() {
		return getProperty("PHOTO");
	}

	@Override
	public String getAddressWork() {
		return getProperty("ADR1");
	}

	@Override
	public String getAddressHome() {
		return getProperty("ADR2");
	}

	@Override
	public String getUrl() {
		return getProperty("URL");
	}

	@Override
	public String getJobTitle() {
		return getProperty("TITLE");
	}

}
