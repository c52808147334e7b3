/*
 * Carries Gson model results from a network call. It stores the parsed entities as an untyped
 * Object, together with a type string and paging values, on top of the NetworkResult status.
 * Callers recover a typed list through getCastedContents.
 */
package com.allerio.android.net.container;

import com.allerio.android.container.gson.GsonModel;

import java.util.List;

/**
 * Class used as a container to
 * pass back Gson model data from a network call.
 * 
 * @see NetworkResultJsonContent
 * @see NetworkResultAuth
 * @see NetworkResultContent
 * 
 */
public class NetworkResultGsonContent extends NetworkResult
{   
    private Object mEntityList;
	private String mEntityType;
	private int mNextRangeStart;
    /**
     * Stays -1 until setRangeMax is called.
     */
    private long mRangeMax = -1;
	
	public Object getEntityList() 
	{
		return mEntityList;
	}
	
	
	public String getEntityType() 
	{
		return mEntityType;
	}
	
	public int getNextRangeStart() 
	{
		return mNextRangeStart;
	}
	
	public long getRangeMax() 
	{
		return mRangeMax;
	}

	
	public void setEntityList(Object aEntityList) 
	{
		mEntityList = aEntityList;
	}  


	
	public void setEntityType(String aEntityType) 
	{
		mEntityType = aEntityType;
	}
	
	public void setNextRangeStart(int aNextRangeStart) 
	{
		this.mNextRangeStart = aNextRangeStart;
	}
	
	public void setRangeMax(long aRangeMax) 
	{
		this.mRangeMax = aRangeMax;
	}
	
	/**
	 * At runtime only the stored object's being a List is checked, because element types are
	 * erased. A non-List entity throws ClassCastException, and a null entity comes back as null.
	 */
	public <T>List<? extends GsonModel> getCastedContents(Class<List<? extends GsonModel>> clss){
		return clss.cast(getEntityList());
	}

	@Override
	public String toString()
	{
	    return "[NetworkResultGsonContent: responseCode: '" + getResponseCode() + "', isSuccessfull: '" + isSuccesfull() + "']";
	}
}
