/*
 * Base result of a network call: records whether the call completed, its HTTP status and an
 * internal error category, and turns these into a message for the user. Subclasses add the
 * payload. Callers set all three fields together through setIsSuccesfull, then read isSuccesfull
 * or getUserErrorMessage.
 */
package com.allerio.android.net.container;

import android.content.Context;

import com.allerio.android.R;

public class NetworkResult
{
    /**
     * Marks that no HTTP status was received. The message logic treats any status not above zero
     * as a missing network.
     */
    public static final int NO_RESPONCE_CODE = -1;

    public enum EgInternalErrorCode
    {
        UNKNOWN,
        CONNECTION_EXCEPTION,
        JSON_EXCEPTION, 
        IO_EXCEPTION,
        MALFORMED_URL,
        HTTP_NOT_200
    }
    
    protected int mResponseCode = NO_RESPONCE_CODE;
    /**
     * A new instance reports failure with UNKNOWN, so before setIsSuccesfull is called the user
     * sees the no-network message tagged "(UNKNOWN)".
     */
    protected EgInternalErrorCode mInternalError = EgInternalErrorCode.UNKNOWN;
    protected boolean mCompletedSuccesfully = false;

    public int getResponseCode()
    {
        return mResponseCode;
    }  

    /**
     * Method to retrieve an error message for user display.
     * Will return null if the operation was successful.
     * 
     * @param aContext Context of the error parent
     * @return User error message or null
     */
    public String getUserErrorMessage(Context aContext)
    {
        String retString = null;
        
        if( !mCompletedSuccesfully )
        {
            // Example: HTTP_NOT_200 with status 401 gives the authentication message tagged with
            // the enum name. With 503 it gives the server message tagged "(503)". With -1 it falls
            // to the no-network message.
            if( EgInternalErrorCode.HTTP_NOT_200 == mInternalError )
            {
                if( 401 == mResponseCode )
                {
                    retString = aContext.getString(R.string.msg_network_authentication_error) + " (" + mInternalError + ")";
                }
                else if( 0 < mResponseCode )
                {
                    retString = aContext.getString(R.string.msg_network_server_error) + " (" + mResponseCode + ")";
                }
                else
                {
                    retString = aContext.getString(R.string.msg_no_network) + " (" + mInternalError + ")";
                }
            }
            else if( EgInternalErrorCode.JSON_EXCEPTION == mInternalError )
            {
                retString = aContext.getString(R.string.msg_network_json_error) + " (" + mInternalError + ")";
            }
            else if( EgInternalErrorCode.CONNECTION_EXCEPTION == mInternalError || 
            		 EgInternalErrorCode.IO_EXCEPTION         == mInternalError )
            {
            	// Connection and IO failures show the no-network message without any tag.
            	retString = aContext.getString(R.string.msg_no_network);
            }
            else
            {
                retString = aContext.getString(R.string.msg_no_network) + " (" + mInternalError + ")";
            }
        }
        
        return retString;
    }
    
    public boolean isSuccesfull()
    {
        return mCompletedSuccesfully;
    }
    
    /**
     * Overwrites all three fields at once, so a later call fully replaces an earlier result.
     */
    public void setIsSuccesfull(boolean aCompletedSuccesfully, int aHttpResponceCode, EgInternalErrorCode aErrorCode)
    {    	
        mCompletedSuccesfully = aCompletedSuccesfully;
        mInternalError = aErrorCode;
        mResponseCode = aHttpResponceCode;
    }
}
