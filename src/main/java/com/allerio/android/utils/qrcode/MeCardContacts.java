/*
 * Parses a MECARD string once, in the constructor, keeping the raw text, the parser's contacts and
 * the parse result. getContact returns a contact only after a successful parse and null otherwise.
 */
package com.allerio.android.utils.qrcode;

import com.a_vcard.android.syncml.pim.mecard.MeCardParser;
import com.a_vcard.android.syncml.pim.vcard.VCardException;
import com.allerio.android.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MeCardContacts extends AbstractCardContacts {

	public Boolean IsParsed(){
		return mIsParsed;
	}	
	
	List<InterfaceCardContact> mContacts;	
	Boolean mIsParsed;
	
	public MeCardContacts(String vCardString) {
		this.barCode = vCardString;
		
		mContacts = new ArrayList<InterfaceCardContact>();
		MeCardParser p = new MeCardParser();
		
		try {			
			// If parse throws, mIsParsed stays null and mContacts keeps the empty list created
			// above.
			mIsParsed = p.parse(vCardString, "UTF-8");
			mContacts = p.getContacts();
		} catch (VCardException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public InterfaceCardContact getContact(int num) {
		InterfaceCardContact retVal = null;
		
		if(mContacts==null){
			Log.e("MitaTia", "^ MECARD: contacts collection is null!");
		}
		else {
			// Boolean.TRUE.equals treats a null mIsParsed as false; an index outside the list
			// still throws from List.get.
			if(Boolean.TRUE.equals(mIsParsed)){
				retVal = mContacts.get(num);
			}
		}
		
		return retVal;
	}

	@Override
	public String getBarCode() {
		return barCode;
	}
}
