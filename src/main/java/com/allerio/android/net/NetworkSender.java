/*
 * Sends write-style requests to a REST server: favourite and agenda toggles, messages, meeting
 * actions, entity updates, email requests, a multipart file upload, and replay of deferred request
 * URLs. Most JSON-returning calls build a form or string entity and pass it with a URL to the
 * private postUpdate(url, entity). That method sends it through the ignited HTTP client, with
 * headers from addRequestHeaders, and fills a NetworkResultJsonContent with the status, the error
 * kind and the parsed JSON. favourite() instead returns a boolean and saves its URL in a
 * RequestQueue when the call is forced or gets no 200; sendGetRequests and sendPostRequests take
 * such URL lists and return the ones still unsent. The file upload skips the ignited client and
 * writes the multipart body by hand over HttpURLConnection.
 */
package com.allerio.android.net;

import android.content.Context;

import com.allerio.android.crypt.Base64;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.container.NetworkResult;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.RequestQueue;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSender extends NetworkBase {

  /**
   * Auth comes from getAuth(context), and the namespace is read from the stored config through
   * DataStoreSingleton.
   */
  public NetworkSender(Context context) {
    super(context, getAuth(context), DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
  }

  public NetworkSender(Context context, long namespace) {
    super(context, getAuth(context), namespace);
  }

  /**
   * Uses the caller's auth string but still reads the namespace from the stored config.
   */
  public NetworkSender(Context context, String auth) {
    super(context, auth, DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
  }

  public NetworkSender(Context context, String auth, long namespace) {
    super(context, auth, namespace);
  }

  /**
   * Returns true only when the server answered 200 right away; false means the URL was put in the
   * request queue for a later retry, not that it was dropped.
   */
  public boolean favourite(String entityName, long id, boolean add,
      boolean forceAdd) {

    // determine rpc method
    String rpcMethod;
    // Sessions and subsessions go to the agenda RPCs, and every other entity goes to the
    // favourites RPCs; add chooses between the add and remove variants.
    if (entityName.equals("sessions") || entityName.equals("subsessions")) {
      if (add)
        rpcMethod = "addtoagenda";
      else
        rpcMethod = "removefromagenda";
    } else {
      if (add)
        rpcMethod = "addtofavourites";
      else
        rpcMethod = "removefromfavourites";
    }

    // build url
    String url = getRestServer(mContext, "favourite()") + "/secure/rest/" + entityName
        + "/" + id + "/rpc/" + rpcMethod;

    // The RPC carries all its data in the URL, so only a dummy entity is posted.
    IgnitedHttpRequest req = mIgnitedHttp.post(url,
        NetworkHelper.getDummyPostEntity());
    addRequestHeaders(req, null);

    // determine type of request, for queue management
    String requestType;
    // Subsessions share the sessions queue; for example, entityName "subsessions" gives the queue
    // name "fav_sessions".
    if (entityName.equals("subsessions")) {
      requestType = "sessions";
    } else {
      requestType = entityName;
    }

    // handle requests
    RequestQueue q = new RequestQueue(mContext, "fav_" + requestType);

    // With forceAdd set, the request is never sent here and goes straight to the queue.
    if (isConnected(mContext) && !forceAdd) {
      Log.i("MitaTia", "^ NET: Favourite() - " + url);
      // noinspection UnusedAssignment
      IgnitedHttpResponse res;
      int responseCode;
      try {
        res = req.send();
        responseCode = res.getStatusCode();
        Log.i("MitaTia", "^ NET: HTTP code: " + responseCode);
        // Any status other than 200, or a ConnectException, falls through to the queueing below.
        if (responseCode == HttpURLConnection.HTTP_OK) {
          return true;
        }
      } catch (ConnectException e) {
        e.printStackTrace();
      }
    }
    // we don't have connectivity or HTTP code is not 200
    // queue the request

    Log.i("MitaTia", "^ NET: request queued: " + url);
    // save() follows add() so that the queued URL is stored and can later be replayed through
    // sendPostRequests.
    q.add(url);
    q.save();

    return false;
  }

  public NetworkResultJsonContent postEmailMyEvent(String body, boolean loggedIn) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    HttpEntity entity;

    try {
      entity = new StringEntity(body, "text/plain", "UTF-8");
      String url;
      // Logged-in users post to the visitors endpoint; otherwise the request goes to this sender's
      // app namespace.
      if (loggedIn)
        url = getRestServer(mContext, "postEmailMyEvent()") + "/secure/rest/visitors/rpc/emailmyevent";
      else
        url = getRestServer(mContext, "postEmailMyEvent()") + "/secure/rest/apps/" + mNamespace
            + "/rpc/emailmyevent";

      result = postUpdate(url, entity);
    } catch (UnsupportedEncodingException e) {
      // If the encoding cannot be set up, nothing is sent and the result reports NO_RESPONCE_CODE
      // with UNKNOWN.
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.UNKNOWN);
      e.printStackTrace();
    }
    return result;
  }

  public NetworkResultJsonContent postMeeting(long sendTo, String subject,
      String bodyText, String location, String timeStamp) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    UrlEncodedFormEntity entity;
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    // The message text is sent as form fields; the recipient id goes into the URL path, not the
    // form.
    nameValuePairs.add(new BasicNameValuePair("subject", subject));
    nameValuePairs.add(new BasicNameValuePair("body", bodyText));
    nameValuePairs.add(new BasicNameValuePair("meetingTime", timeStamp));
    nameValuePairs.add(new BasicNameValuePair("meetingLocation", location));

    try {
      entity = new UrlEncodedFormEntity(nameValuePairs);
      String url = getRestServer(mContext, "postMeeting()") + "/secure/rest/visitors/" + sendTo
          + "/rpc/sendmeetingrequest";
      result = postUpdate(url, entity);
    } catch (UnsupportedEncodingException e) {
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.UNKNOWN);
      e.printStackTrace();
    }
    return result;
  }

  public NetworkResultJsonContent postMeetingAcceptDecline(long mid, String subject, boolean accept) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    UrlEncodedFormEntity entity;

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    // The subject parameter is posted under the form field name "comment".
    nameValuePairs.add(new BasicNameValuePair("comment", subject));

    try {
      entity = new UrlEncodedFormEntity(nameValuePairs);
      String method;
      // The accept flag chooses the accept or decline RPC on the same message id.
      if (accept)
        method = "accept";
      else
        method = "decline";
      String url = getRestServer(mContext, "postMeetingAcceptDecline()") + "/secure/rest/messages/" + mid
          + "/rpc/" + method;
      result = postUpdate(url, entity);
    } catch (UnsupportedEncodingException e) {
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.UNKNOWN);
      e.printStackTrace();
    }
    return result;
  }

  public NetworkResultJsonContent postMeetingCancellation(long mid,
      String cancellationText) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    UrlEncodedFormEntity entity;

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("comment", cancellationText));

    try {
      entity = new UrlEncodedFormEntity(nameValuePairs);
      // Cancellation uses the meetings path with mid, while accept, decline and reschedule use the
      // messages path.
      String url = getRestServer(mContext, "postMeetingCancellation()") + "/secure/rest/meetings/" + mid
          + "/rpc/cancel";
      result = postUpdate(url, entity);
    } catch (UnsupportedEncodingException e) {
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.UNKNOWN);
      e.printStackTrace();
    }
    return result;
  }

  public NetworkResultJsonContent postMeetingReschedule(long mid,
      String message, String location, String timeStamp) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    UrlEncodedFormEntity entity;

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("comment", message));
    nameValuePairs.add(new BasicNameValuePair("meetingTime", timeStamp));
    nameValuePairs.add(new BasicNameValuePair("meetingLocation", location));

    try {
      entity = new UrlEncodedFormEntity(nameValuePairs);
      String url = getRestServer(mContext, "postMeetingReschedule()") + "/secure/rest/messages/" + mid
          + "/rpc/propose_new_time";
      result = postUpdate(url, entity);
    } catch (UnsupportedEncodingException e) {
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.UNKNOWN);
      e.printStackTrace();
    }
    return result;
  }

  public NetworkResultJsonContent postMessage(long sendTo, String subject,
      String bodyText, Long replyTo) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    UrlEncodedFormEntity entity;
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("subject", subject));
    nameValuePairs.add(new BasicNameValuePair("body", bodyText));
    // replyToId is added only for replies; a null replyTo sends just subject and body.
    if (replyTo != null)
      nameValuePairs.add(new BasicNameValuePair("replyToId", replyTo.toString()));

    try {
      entity = new UrlEncodedFormEntity(nameValuePairs);
      String url = getRestServer(mContext, "postMessage()") + "/secure/rest/visitors/" + sendTo
          + "/rpc/sendmessage";
      result = postUpdate(url, entity);
    } catch (UnsupportedEncodingException e) {
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.UNKNOWN);
      e.printStackTrace();
    }
    return result;
  }

  public NetworkResultJsonContent postMugshot(String url, String file, String fieldname) {
    // The empty strings are non-null, so the userid null check in sendFileMultipart still adds an
    // Authorization header.
    return sendFileMultipart(url, new File(file), fieldname, "", "");
  }

  private NetworkResultJsonContent postUpdate(String url, HttpEntity entity) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();

    IgnitedHttpRequest req = mIgnitedHttp.post(url, entity);
    addRequestHeaders(req, null);

    Log.i("MitaTia", "^ NET: postUpdate() - " + url);
    // noinspection UnusedAssignment
    IgnitedHttpResponse res;
    int responseCode;
    try {
      res = req.send();
      responseCode = res.getStatusCode();
      Log.i("MitaTia", "^ NET: HTTP code: " + responseCode);
      if (responseCode == HttpURLConnection.HTTP_OK) {
        // The 200 body is parsed as a JSON array first and then as an object; if both fail, the
        // second JSONException reaches the outer catch and the result becomes JSON_EXCEPTION.
        try {
          // assume we got an array in response
          result.setJsonArray(new JSONArray(res.getResponseBodyAsString()));
        } catch (JSONException e) {
          // got object instead
          result.setJsonObject(new JSONObject(res.getResponseBodyAsString()));
        }
        // Success is set only after the body has parsed, so a 200 with unparseable content is not
        // reported as successful.
        result.setIsSuccesfull(true, responseCode, null);
      } else
        result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200);
    } catch (ConnectException e) {
      // Connection, JSON and I/O failures each map to their own error kind, and none of them
      // carries an HTTP code.
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
      e.printStackTrace();
    } catch (JSONException e) {
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
      e.printStackTrace();
    } catch (IOException e) {
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Serializes the object and posts it to /secure/rest/{entityName}/{entityId}; for example,
   * entityName "visitors" and entityId 7 end in "/secure/rest/visitors/7".
   */
  public NetworkResultJsonContent postUpdate(String entityName, long entityId,
      JSONObject jsonObj) {
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    StringEntity entity;

    try {
      entity = new StringEntity(jsonObj.toString(), "application/json", "UTF-8");
      // The content encoding and a content type with an explicit charset are set on top of the
      // constructor arguments.
      entity.setContentEncoding("UTF-8");
      entity.setContentType("application/json; charset=UTF-8");
    } catch (UnsupportedEncodingException e2) {
      e2.printStackTrace();
      result.setIsSuccesfull(false, NetworkResult.NO_RESPONCE_CODE, NetworkResult.EgInternalErrorCode.UNKNOWN);
      return result;
    }
    String url = getRestServer(mContext, "postUpdate()") + "/secure/rest/" + entityName + "/" + entityId;

    result = postUpdate(url, entity);
    return result;
  }

  /**
   * Sends a File to a remote server, e.g. web server, using the HTTP Post
   * method. This method uses the java.net.HttpUrlConnection which comes with
   * Android SDK
   * 
   * @param targetURL
   *          Target URL
   * @param file
   *          file to be uploaded
   * @param parameterName
   *          form field name of the file part
   * @param userid
   *          valid user id to use for the Basic authentication
   * @param password
   *          valid password to use for the Basic authentication
   */
  private NetworkResultJsonContent sendFileMultipart(String targetURL, File file, String parameterName, String userid,
      String password) {
    // The same fixed boundary is declared in the Content-Type header and written around the file
    // part, so both must stay identical.
    final String BOUNDARY = "==================================";
    HttpURLConnection conn = null;
    // initialize variable
    byte[] buf = new byte[1024];
    StringBuffer requestHeader = new StringBuffer();
    StringBuffer requestFooter = new StringBuffer();
    FileInputStream fis = null;
    NetworkResultJsonContent result = new NetworkResultJsonContent();
    int responseCode = NetworkResult.NO_RESPONCE_CODE;

    try {
      // build the header
      String lineFileName = "Content-Disposition: form-data; name=\"" + parameterName + "\"; filename=\""
          + file.getName() + "\"";
      String lineContentType = "Content-Type: application/octet-stream";
      // The part header is the boundary line, the Content-Disposition with the field and file
      // name, the Content-Type, then a blank line before the raw bytes.
      requestHeader.append("--");
      requestHeader.append(BOUNDARY);
      requestHeader.append('\n');
      requestHeader.append(lineFileName);
      requestHeader.append('\n');
      requestHeader.append(lineContentType);
      requestHeader.append('\n');
      requestHeader.append('\n');

      // The footer closes the body with the boundary followed by "--".
      requestFooter.append('\n');
      requestFooter.append("--");
      requestFooter.append(BOUNDARY);
      requestFooter.append("--");

      // The file is opened before connecting, so a missing file fails in the generic catch without
      // any network traffic.
      fis = new FileInputStream(file);
      int l;

      URL url = new URL(targetURL);
      conn = (HttpURLConnection) url.openConnection();
      // Add credential if provided in the method invocation

      if (userid != null) {
        // Credentials are joined as "userid:password", Base64 encoded and sent as an HTTP Basic
        // Authorization header.
        String authString = userid + ":" + password;
        String basicAuthentication = "Basic " + Base64.encodeBytes(authString.getBytes());
        conn.setRequestProperty("Authorization", basicAuthentication);
      }

      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
      // Opening the output stream starts the request, so every header property must be set before
      // this line.
      DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
      dos.writeBytes(requestHeader.toString());
      // read file and write it into form...
      try {
        // The file is copied in chunks of up to 1024 bytes, and only the count from each read is
        // written.
        while ((l = fis.read(buf)) != -1) {
          dos.write(buf, 0, l);
        } // end while
      } catch (IOException e) {
        final String errMsg = String.format("Error reading file!");
        Log.e("MitaTia", "^ NET: sendMultipart() " + errMsg, e);
        // A read failure is rethrown as a plain Exception so that the outer catch records it as
        // UNKNOWN.
        throw new Exception(errMsg);
      }

      dos.writeBytes(requestFooter.toString());
      dos.flush();
      dos.close();

      responseCode = conn.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
        // The failure is recorded with its real status code before the throw, and the outer catch
        // then leaves it unchanged.
        result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200);
        throw new Exception(String.format("Received the response code %d from the URL %s", responseCode, url));
      }
      result.setIsSuccesfull(true, responseCode, null);
    } catch (Exception e) {
      Log.e("MitaTia", "^ NET: sendMultipart() Exception: ", e);

      // The result is overwritten only while its response code still equals NO_RESPONCE_CODE, so a
      // recorded non-200 status survives; otherwise the result gets UNKNOWN.
      if (result.getResponseCode() == NetworkResult.NO_RESPONCE_CODE)
        result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.UNKNOWN);

    } finally {
      // The connection is released and the file closed on every path, and an error while closing
      // the file is swallowed.
      if (conn != null) {
        conn.disconnect();
      } // end if
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ex) {
          // ignore
        }
      } // end if
    } // end try
    Log.i("MitaTia", "^ NET: sendMultipart() NetworkResult: " + result);
    return result;
  }

  public ArrayList<String> sendGetRequests(ArrayList<String> requests) {
    return sendRequests(requests, "GET");
  }

  public ArrayList<String> sendPostRequests(ArrayList<String> requests) {
    return sendRequests(requests, "POST");
  }

  /**
   * Returns the URLs that still need sending: each one that gets a 200 is removed, and the rest
   * stay for a later retry.
   */
  private ArrayList<String> sendRequests(ArrayList<String> requests, String method) {

    ArrayList<String> ret = new ArrayList<String>();
    // Removals are made on this copy, so the list being iterated is not changed during the loop.
    ret.addAll(requests);

    for (String url : requests) {

      IgnitedHttpRequest req;
      // Any method other than "GET" (case ignored) is sent as a POST with the dummy entity.
      if ("GET".equalsIgnoreCase(method)) {
        req = mIgnitedHttp.get(url, false);
      } else {
        req = mIgnitedHttp.post(url, NetworkHelper.getDummyPostEntity());
      }

      addRequestHeaders(req, null);

      // When offline, the URL is not tried and stays in the returned list.
      if (isConnected(mContext)) {
        Log.i("MitaTia", "^ NET: Executing deferred '" + method + "' request: "
            + url);
        // noinspection UnusedAssignment
        IgnitedHttpResponse res;
        int responseCode;
        try {
          res = req.send();
          responseCode = res.getStatusCode();
          Log.i("MitaTia", "^ NET: HTTP code: " + responseCode);
          if (responseCode == HttpURLConnection.HTTP_OK) {

            // succeed - remove from the queue
            ret.remove(url);
          }
        } catch (ConnectException e) {
          Log.e("MitaTia", "^ NET: Error while sending deferred request: " + e.getMessage(), e);
        }
      }
    }
    return ret;
  }

}
