/*
 * Carries a JSON payload from a network call, adding a JSONArray, a JSONObject and paging values
 * to the NetworkResult status. Each field is set on its own, and either JSON field may stay null.
 */
package com.allerio.android.net.container;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used as a container to
 * pass back JSON data from a network call.
 * 
 * @see NetworkResultGsonContent
 * @see NetworkResultJsonContent
 * @see NetworkResultAuth
 * 
 */
public class NetworkResultContent extends NetworkResult
{   
	private JSONArray mJsonArray;
	private int mNextRangeStart;
    /**
     * Stays -1 until setRangeMax is called, which separates an unset maximum from a real one. The
     * next range start, by contrast, defaults to 0.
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
	    // Prints only the status fields, not the payload.
	    return "[EgNetworkResult: responseCode: '" + getResponseCode() + "', isSuccessfull: '" + isSuccesfull() + "']";
	}
}
