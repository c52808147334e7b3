package com.allerio.android.net;

import com.allerio.android.crypt.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Small helpers for building HTTP requests.
 */
public class NetworkHelper {

    /**
     * @return an empty body for POST requests whose data is all in the URL
     */
    public static HttpEntity getDummyPostEntity() {
        return new ByteArrayEntity(new byte[0]);
    }

    /**
     * @return the value of a Basic Authorization header, e.g. "Basic dXNlcjpwYXNz" for user/pass
     */
    public static String generateBasicAuthString(String username, String password) {
        return "Basic " + Base64.encodeBytes((username + ":" + password).getBytes());
    }
}
