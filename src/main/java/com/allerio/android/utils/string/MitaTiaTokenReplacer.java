/*
 * Substitutes ##…## placeholders in text with details of the logged-in visitor and, in the second
 * overload, with an entity id and title. The constructor fetches the visitor credentials once
 * through LoginManager, and every later call uses that same object. When it is null, every visitor
 * token becomes an empty string. Both overloads run a chain of single-token replacements through
 * replaceToken and fall back to the input text when the result is empty.
 */
package com.allerio.android.utils.string;

import android.content.Context;

import com.allerio.android.net.LoginManager;

public class MitaTiaTokenReplacer {
	
	public static final String REPLACE_TOKEN_ENTITY_ID = "##ENTITY_ID##";
	public static final String REPLACE_TOKEN_ENTITY_TITLE = "##ENTITY_TITLE##";
	
	public static final String REPLACE_TOKEN_VISITOR_EMAIL = "##VISITOR_EMAIL##";
	public static final String REPLACE_TOKEN_VISITOR_ID = "##VISITOR_ID##";
	public static final String REPLACE_TOKEN_VISITOR_IMPORTKEY = "##VISITOR_IMPORTKEY##";
	public static final String REPLACE_TOKEN_VISITOR_NAME = "##VISITOR_NAME##";
	public static final String REPLACE_TOKEN_VISITOR_USERNAME = "##VISITOR_USERNAME##";
	
	/**
	 * Fetched once in the constructor; a login or logout after construction is not seen by this
	 * instance.
	 */
	private final LoginManager.LoginCredentials mUserCredentials;
	
	public MitaTiaTokenReplacer(Context context){
		mUserCredentials = LoginManager.getVisitorCredentials(context);
	}
	
	public String replaceTokens(String txt){
		// Null, blank or "null" text starts as "", so the fallback below hands back the caller's
		// original txt, which may be null.
		String res = StringUtils.has(txt) ? txt : "";
		
		if(mUserCredentials!=null){
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_EMAIL, mUserCredentials.getEmail());
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_ID, String.valueOf( mUserCredentials.getUserId() ));
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_IMPORTKEY, mUserCredentials.getImportKey());
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_NAME, mUserCredentials.getName());
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_USERNAME, mUserCredentials.getUsername());
		}
		else {
			// No visitor: "Hi ##VISITOR_NAME##" becomes "Hi ".
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_EMAIL, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_ID, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_IMPORTKEY, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_NAME, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_USERNAME, "");
		}
		
		// ensure we always return something
		txt = ( res.length() > 0 ? res : txt );
		
		// A text made only of tokens that all become empty returns unchanged, so "##VISITOR_ID##"
		// with no visitor comes back as "##VISITOR_ID##".
		return txt;
	}

	public String replaceTokens(String txt, long entityId, String entityTitle){
		String res = "";
		
		if(mUserCredentials!=null){
			// Unlike the single-argument overload, txt is passed straight in; replaceToken turns a
			// null txt into "".
			res = replaceToken(txt, REPLACE_TOKEN_VISITOR_EMAIL, mUserCredentials.getEmail());
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_ID, String.valueOf( mUserCredentials.getUserId() ));
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_IMPORTKEY, mUserCredentials.getImportKey());
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_NAME, mUserCredentials.getName());
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_USERNAME, mUserCredentials.getUsername());
		}
		else {
			res = replaceToken(txt, REPLACE_TOKEN_VISITOR_EMAIL, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_ID, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_IMPORTKEY, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_NAME, "");
			res = replaceToken(res, REPLACE_TOKEN_VISITOR_USERNAME, "");
		}

		// Entity tokens are replaced after the visitor tokens; an id of 42 becomes "42", and a
		// null title becomes "".
		res = replaceToken(res, REPLACE_TOKEN_ENTITY_ID, String.valueOf(entityId));
		res = replaceToken(res, REPLACE_TOKEN_ENTITY_TITLE, entityTitle == null ? "" : entityTitle);
		
		// ensure we always return something
		res = ( res.length() > 0 ? res : txt );
				
		return res;
	}
	
	private String replaceToken(String text, String token, String value){
		// The value must be non-null whenever the token occurs, since String.replace rejects a
		// null replacement; absent tokens skip the call.
		String res = text == null ? "" : text;
		if(res.contains(token)){
			// literal replacement, so values containing '$' or '\' are kept as they are
			res = res.replace(token, value);
		}
		return res;
	}
}
