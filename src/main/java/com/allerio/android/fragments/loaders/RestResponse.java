/*
 * Read-only holder pairing raw response text with an integer code; the no-argument constructor
 * leaves the text null and the code zero.
 */
package com.allerio.android.fragments.loaders;

public class RestResponse
{
	private String mRawData;
	private int    mCode;

	public RestResponse()
	{

	}

	public RestResponse(String rawJson, int code)
	{
		mRawData = rawJson;
		mCode = code;
	}

	public int getCode()
	{
		return mCode;
	}

	public String getRawData()
	{
		return mRawData;
	}
}
