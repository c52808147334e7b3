/*
 * Provides the same JSON payload container as NetworkResultContent, with the same fields and
 * accessors. It differs only in the label that toString prints, and it is the parent of
 * NetworkResultAuth.
 */
package com.allerio.android.net.container;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * See NetworkResultContent.
 * 
 * @see NetworkResultContent
 * @see NetworkResultAuth
 * @see NetworkResultGsonContent
 * 
 */
public class NetworkResultJsonContent extends NetworkResult
{   
	private JSONArray mJsonArray;
	private int mNextRangeStart;
    /**
     * Stays -1 until setRangeMax is called.
     */
    private long mRangeMax = -1;
	private JSONObject mJsonObject;

	public JSONArray getJsonArray() 
	{
		return mJsonArray;
	}

	public JSONObject getJsonObject()
	{
	    return mJsonObject;
	}
	
	public int getNextRangeStart() 
	{
		return mNextRangeStart;
	}

	public long getRangeMax() 
	{
		return mRangeMax;
	}

	public void setJsonArray(JSONArray aJsonArray) 
	{
		mJsonArray = aJsonArray;
	}  

	public void setJsonObject(JSONObject aJsonObject)
	{
	    mJsonObject = aJsonObject;
	}
	
	public void setNextRangeStart(int aNextRangeStart) 
	{
		this.mNextRangeStart = aNextRangeStart;
	}

	public void setRangeMax(long aRangeMax) 
	{
		this.mRangeMax = aRangeMax;
	}
	
	@Override
	public String toString()
	{
	    return "[NetworkResultJsonContent: responseCode: '" + getResponseCode() + "', isSuccessfull: '" + isSuccesfull() + "']";
	}
}
