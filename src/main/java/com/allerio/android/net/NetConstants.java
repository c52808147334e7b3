/*
 * Shared constants for REST paths, timeouts, data-version numbers and the anonymous Authorization
 * value used by the network classes.
 */
package com.allerio.android.net;

public class NetConstants {

    public static final int CONNECTION_TIMEOUT = 5000;
    public static final String REST_ENDPOINT = "/secure/rest/";
    /**
     * getAuth in NetworkBase falls back to this header value when LoginManager returns no visitor
     * auth string.
     */
    public static final String REST_AUTHORIZATION_ANON = "Basic YW5vbnltb3VzOmd1ZXN0";
    public static final String REST_VISITOR_AUTH_ENDPOINT = "/secure/rest/visitors/rpc/whoami";
    public static final String REST_CMS_USER_AUTH_ENDPOINT = "/secure/rest/users/rpc/whoami";
    public static final String DOWNLOAD_ENDPOINT = "/secure/download/";
    public static final int DATA_LIVE_STATUS = 4;

    public static final int LIVE_DATA_VERSION = 4;
    public static final int STAGING_DATA_VERSION = 3;
}
