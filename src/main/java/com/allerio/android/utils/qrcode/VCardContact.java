/*
 * Adapts one parsed vCard node to the contact interface by searching that node's property list.
 * Name-only lookups serve fields like FN, ORG and EMAIL, while phone and address lookups also
 * require a TYPE parameter such as HOME or WORK. Both lookups return the first matching property's
 * value, or an empty string when nothing matches. getIntent packs these values into an
 * insert-contact intent with the same field mapping as the MECARD contact.
 */
package com.allerio.android.utils.qrcode;

import android.content.Intent;
import android.provider.ContactsContract;

import com.a_vcard.android.syncml.pim.PropertyNode;
import com.a_vcard.android.syncml.pim.VNode;

import java.util.ArrayList;

public class VCardContact extends VNode implements InterfaceCardContact {

	VNode contact;
	/**
	 * This is the node's own propList reference rather than a copy, so changes to the node's list
	 * are seen by every getter.
	 */
	ArrayList<PropertyNode> properties;
	
	public VCardContact(VNode node) {
		contact = node;
		properties = contact.propList;
	}

	@Override
	public String getAddressHome() {
		return getProperty("ADR", "HOME");
	}

	@Override
	public String getAddressWork() {
		return getProperty("ADR", "WORK");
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
	public String getFullName() {		
		// FN, the formatted name, is used, not the structured N property.
		return getProperty("FN");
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
		
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, getPhoneWork());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, getPhoneHome());
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);

		intent.putExtra(ContactsContract.Intents.Insert.NOTES, getNote());
		// Only the WORK address reaches the intent; a vCard with just a HOME address leaves the
		// postal field empty.
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, getAddressWork());
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

		return intent;
	}

	@Override
	public String getJobTitle() {
		return getProperty("TITLE");
	}

	@Override
	public String getNote() {
		// Joins URL and NOTE with a newline, then trims, so a missing URL or NOTE leaves no blank
		// line; with both missing the result is "".
		StringBuffer note = new StringBuffer();
		note.append( getProperty("URL") );
		note.append( "\n" );
		note.append( getProperty("NOTE") );
		return note.toString().trim();
	}

	@Override
	public String getPhoneHome() {
		return getProperty("TEL", "HOME");
	}

	@Override
	public String getPhoneWork() {
		return getProperty("TEL", "WORK");
	}

	@Override
	public String getPhotoUrl() {
		return getProperty("PHOTO");
	}
	
	/**
	 * Checks properties in list order and stops at the first match, so with two EMAIL lines the
	 * earlier one wins; the name match is case-sensitive.
	 */
	private String getProperty(String key){
		String retVal = "";
		
		for(PropertyNode p : properties){
			if(key.equals(p.propName)){
				retVal = p.propValue;
				break;
			}
		}
		
		return retVal;
	}

	/**
	 * Gets the first property with the given name whose TYPE parameters contain the given type.
	 * @return value
	 */
	private String getProperty(String key, String type){
		String retVal = "";
		
		// A property must match both name and type; for TEL with types [WORK, VOICE], asking for
		// WORK matches and asking for HOME does not.
		for(PropertyNode p : properties){
			if(key.equals(p.propName)
					&& p.paramMap_TYPE.contains(type)){
				retVal = p.propValue;
				break;
			}
		}
		
		return retVal;
	}

	@Override
	public String getUrl() {
		return getProperty("URL");
	}
}
