package com.allerio.android.net.container;

import org.json.JSONObject;

/**
 * A special case of the NetworkResultJsonContent
 * container that also carries a visitor group
 * JSON object.
 * 
 */
public class NetworkResultAuth extends NetworkResultJsonContent
{
    /**
     * Set apart from the JSON content, and stays null unless setVisitorGroupJSONObject is called.
     */
    private JSONObject visitorGroupJSONobject;

    public JSONObject getVisitorGroupJSONObject() {
        return visitorGroupJSONobject;
    }

    public void setVisitorGroupJSONObject(JSONObject visitorGroupJSONobject) {
        this.visitorGroupJSONobject = visitorGroupJSONobject;
    }
    
    @Override
    public String toString()
    {
        return "[NetworkResultAuth: responseCode: '" + getResponseCode() + "', isSuccessfull: '" + isSuccesfull() + "']";
    }
}
