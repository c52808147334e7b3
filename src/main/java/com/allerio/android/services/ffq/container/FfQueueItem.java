package com.allerio.android.services.ffq.container;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.db.DbHelper;
import com.allerio.android.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
* This class is the container for a fire and forget queue item.
* It is responsible for representing a queue item.
* 
*/
public class FfQueueItem implements Parcelable {
	
	// Type definitions
	public static final int TYPE_GENERIC = 1;
	/**
	 * The constructor's switch tests the literal 2, which is this value; every other type,
	 * TYPE_GENERIC included, gets the default retry interval and TTL.
	 */
	public static final int TYPE_MITATIA = 2;
		
	// Generic field names
	public static final String FIELD_ID = "id";
	public static final String FIELD_BODY = "requestBody";
	public static final String FIELD_HEADERS = "requestHeaders";
	public static final String FIELD_METHOD = "requestMethod";
	public static final String FIELD_URL = "requestTargetUrl";	
	public static final String FIELD_USERAGENT = "requestUserAgent";
	public static final String FIELD_NAMESPACE = "requestNamespace";
	public static final String FIELD_CREATED_DATE = "createdDate";
	
	public static final String FIELD_ATTEMPT_TTL = "attemptTtl";
	public static final String FIELD_ATTEMPT_EVERY = "attemptEvery";
	public static final String FIELD_ATTEMPT_NEXT = "attemptNext";
	public static final String FIELD_ATTEMPT_LAST = "attemptLast";
	
	// Method definitions
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	
	/**
	 * Id of an item that has no stored row: a new item, or one read from a cursor whose id column
	 * is null.
	 */
	public static final long NO_ID = -1;
	
	// Times to delay between attempts
	public static final long TIME_RETRY_DEFAULT = 60 * 60 * 1000;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour, the same as TIME_RETRY_DEFAULT.
	 */
	public static final long TIME_RETRY_MITATIA = 60 * 60 * 1000;
	
	// Definition of field separators
	public static final String HEADER_LINE_SEPARATOR = ":";
	public static final String HEADER_FIELD_SEPARATOR = "\n";
	
	// Times to live
	private static final int TTL_DEFAULT = 5;
	/**
	 * Attempts allowed before expiry. decreaseTtl takes one per attempt, so a MitaTia item
	 * starts at 10 and a default one at 5.
	 */
	private static final int TTL_GM = 10;
	
	// Members
	private final Long mId;
	private final String mRequestTargetUrl;
	private final String mRequestMethod;
	private String mRequestBody;
	private String mRequestHeaders;
	private String mRequestUserAgent;
	private String mRequestNamespace;
	private final String mCreatedDate;
	private final Long mAttemptEvery;
	private String mAttemptNext;
	private String mAttemptLast;
	private long mAttemptTtl;
	
	/**
	 * Used for the created and last-attempt stamps. Each item has its own formatter, so items do
	 * not share this non-thread-safe instance. It uses the default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	// Parcelable code
	public static final Parcelable.Creator<FfQueueItem> CREATOR = new Parcelable.Creator<FfQueueItem>() {
		@Override
		public FfQueueItem createFromParcel(Parcel in) {
			return new FfQueueItem(in);
		}
		
		@Override
		public FfQueueItem[] newArray(int size) {
			return new FfQueueItem[size];
		}
	};
		
	/**
	 * Constructor using pre-populated fields
	 * @param type - the type of queue item
	 * @param method - method to be used for the request
	 * @param url - URL to be used for the request
	 * @param body - body of the request
	 */
	public FfQueueItem(int type, String method, String url, String body) {
		
		Log.d("MitaTia", "^ FFQITEM: New Item: " + url);
		
		final Date rightNow = new Date();
		this.mCreatedDate = dateFormat.format(rightNow);
		
		// A new item has no row yet. The database assigns the id, since getContentValues never
		// writes FIELD_ID.
		this.mId = NO_ID;
		this.mRequestTargetUrl = url;
		this.mRequestMethod = method;
		this.mRequestBody = body;
		
		// Matches TYPE_MITATIA. The retry interval and TTL are fixed here and are not passed
		// in.
		switch (type) {
		
			case TYPE_MITATIA:
				
				this.mAttemptEvery = TIME_RETRY_MITATIA;
				this.mAttemptTtl = TTL_GM;
				break;
		
			default:

				this.mAttemptEvery = TIME_RETRY_DEFAULT;
				this.mAttemptTtl = TTL_DEFAULT;
				break;
			
		
		}
		
	}

	/**
	 * Constructor using pre-populated fields
	 * @param type - the type of queue item
	 * @param url - URL to be used for the request
	 * @param body - body of the request
	 */
	public FfQueueItem(int type, String url, String body) {
		// Items built without a method are always POSTs.
		this(type, METHOD_POST, url, body);
	}
	
	/**
	 * Constructor using a cursor containing a queue item
	 * @param cur - The database cursor
	 */
	public FfQueueItem(Cursor cur) {
		
		final Long id = DbHelper.getLongFromDb(cur, FIELD_ID);
		
		// When the cursor row has no id, only the final fields are set. Body, headers and attempt
		// stamps stay null, and the TTL stays 0.
		if (id == null) {
			
			this.mId = NO_ID;
			this.mRequestTargetUrl = null;
			this.mCreatedDate = null;
			this.mRequestMethod = null;
			this.mAttemptEvery = null;
		
		} else {
			
			this.mId = id;		
			this.mRequestBody = DbHelper.getStringFromDb(cur, FIELD_BODY);
			this.mRequestHeaders = DbHelper.getStringFromDb(cur, FIELD_HEADERS);
			this.mRequestMethod = DbHelper.getStringFromDb(cur, FIELD_METHOD);
			this.mRequestTargetUrl = DbHelper.getStringFromDb(cur, FIELD_URL);
			this.mRequestUserAgent = DbHelper.getStringFromDb(cur, FIELD_USERAGENT);
			this.mRequestNamespace = DbHelper.getStringFromDb(cur, FIELD_NAMESPACE);
			this.mCreatedDate = DbHelper.getStringFromDb(cur, FIELD_CREATED_DATE);
			// The TTL column must hold a value, because the returned Long is unboxed into a
			// primitive here.
			this.mAttemptTtl = DbHelper.getLongFromDb(cur, FIELD_ATTEMPT_TTL);
			this.mAttemptEvery = DbHelper.getLongFromDb(cur, FIELD_ATTEMPT_EVERY);
			this.mAttemptNext = DbHelper.getStringFromDb(cur, FIELD_ATTEMPT_NEXT);
			this.mAttemptLast = DbHelper.getStringFromDb(cur, FIELD_ATTEMPT_LAST);
		
		}
							
	}
	
	/**
	 * Constructor using a bundle containing a queue item
	 * @param in - Passed in as part of a Parcelable implementation
	 */
	public FfQueueItem(Parcel in) {
		
		// Fields travel in a Bundle keyed by the FIELD_ names, so the read order need not match
		// writeToParcel. A key that is absent reads back as 0 or null.
		Bundle b = in.readBundle();
	
		this.mId = b.getLong(FIELD_ID);		
		this.mRequestBody = b.getString(FIELD_BODY);
		this.mRequestHeaders = b.getString(FIELD_HEADERS);
		this.mRequestMethod = b.getString(FIELD_METHOD);
		this.mRequestTargetUrl = b.getString(FIELD_URL);
		this.mRequestUserAgent = b.getString(FIELD_USERAGENT);
		this.mRequestNamespace = b.getString(FIELD_NAMESPACE);
		this.mAttemptTtl = b.getLong(FIELD_ATTEMPT_TTL);
		this.mCreatedDate = b.getString(FIELD_CREATED_DATE);
		this.mAttemptEvery = b.getLong(FIELD_ATTEMPT_EVERY);
		this.mAttemptNext = b.getString(FIELD_ATTEMPT_NEXT);
		this.mAttemptLast = b.getString(FIELD_ATTEMPT_LAST);
										
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public Long getAttemptEvery() {
		return mAttemptEvery;
	}

	public String getAttemptLast() {
		return mAttemptLast;
	}

	public String getAttemptNext() {
		return mAttemptNext;
	}

	public long getAttemptTtl() {
		return mAttemptTtl;
	}

	public String getCreatedDate() {
		return mCreatedDate;
	}

	public long getId() {
		return mId;
	}

	public String getRequestBody() {
		return mRequestBody;
	}

	public String getRequestHeaders() {
		return mRequestHeaders;
	}

	public String getRequestMethod() {
		return mRequestMethod;
	}
	
	public String getRequestNamespace() {
		return mRequestNamespace;
	}

	public String getRequestTargetUrl() {
		return mRequestTargetUrl;
	}

	public String getRequestUserAgent() {
		return mRequestUserAgent;
	}

	public void setAttemptLast(String mAttemptLast) {
		this.mAttemptLast = mAttemptLast;
	}

	public void setAttemptNext(String mAttemptNext) {
		this.mAttemptNext = mAttemptNext;
	}

	public void setAttemptTtl(long mAttemptTtl) {
		this.mAttemptTtl = mAttemptTtl;
	}

	public void setRequestBody(String mRequestBody) {
		this.mRequestBody = mRequestBody;
	}

	public void setRequestHeaders(String mRequestHeaders) {
		this.mRequestHeaders = mRequestHeaders;
	}

	public void setRequestNamespace(String mRequestNamespace) {
		this.mRequestNamespace = mRequestNamespace;
	}

	public void setRequestUserAgent(String mRequestUserAgent) {
		this.mRequestUserAgent = mRequestUserAgent;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		Bundle b = new Bundle();
		
		b.putLong(FIELD_ID, mId);
		b.putString(FIELD_BODY, mRequestBody);
		b.putString(FIELD_HEADERS, mRequestHeaders);
		b.putString(FIELD_METHOD, mRequestMethod);
		b.putString(FIELD_URL, mRequestTargetUrl);
		b.putString(FIELD_USERAGENT, mRequestUserAgent);
		b.putString(FIELD_NAMESPACE, mRequestNamespace);
		b.putString(FIELD_CREATED_DATE, mCreatedDate);
		// mAttemptEvery is unboxed by putLong, so it must be non-null when the item is parcelled.
		b.putLong(FIELD_ATTEMPT_EVERY, mAttemptEvery);
		b.putString(FIELD_ATTEMPT_NEXT, mAttemptNext);
		b.putString(FIELD_ATTEMPT_LAST, mAttemptLast);
		b.putLong(FIELD_ATTEMPT_TTL, mAttemptTtl);
		
		dest.writeBundle(b);
		
	}
	
	/**
	 * Indicates whether this item is available to be fired.
	 * @return True/false to indicate that this item can be fired
	 */
	public boolean isFireable() {
		// No item is ever held back; every item counts as fireable.
		return true;
	}
	
	/**
	 *  Call to reduce the TTL value
	 * @return - New TTL
	 */
	public long decreaseTtl() {
		// There is no lower bound, so the TTL can go below zero. A MitaTia item goes 10 → 9 on
		// its first call. The last-attempt stamp is refreshed on every call.
		mAttemptTtl--;
		
		final Date rightNow = new Date();
		this.mAttemptLast = dateFormat.format(rightNow);
		
		Log.d("MitaTia", "^ FFQITEM: Reducing TTL - new TTL is " + mAttemptTtl);
		
		return this.mAttemptTtl;
	}
	
	/**
	 * Builds the content values used to store this item
	 * @return - The content values of this item
	 */
	public ContentValues getContentValues() {
		
		// Keys are the column names the cursor constructor reads back. The id is left out so that
		// it does not overwrite the row key.
		final ContentValues values = new ContentValues(); 
		
		values.put(FIELD_ATTEMPT_EVERY, this.mAttemptEvery);
		values.put(FIELD_ATTEMPT_LAST, this.mAttemptLast);
		values.put(FIELD_ATTEMPT_NEXT, this.mAttemptNext);
		values.put(FIELD_ATTEMPT_TTL, this.mAttemptTtl);
		values.put(FIELD_BODY, this.mRequestBody);
		values.put(FIELD_CREATED_DATE, this.mCreatedDate);
		values.put(FIELD_HEADERS, this.mRequestHeaders);
		values.put(FIELD_METHOD, this.mRequestMethod);
		values.put(FIELD_NAMESPACE, this.mRequestNamespace);
		values.put(FIELD_URL, this.mRequestTargetUrl);			
		values.put(FIELD_USERAGENT, this.mRequestUserAgent);
			
		return values;
	}
	
}
