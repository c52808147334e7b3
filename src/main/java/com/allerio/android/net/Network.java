package com.allerio.android.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import com.allerio.android.R;
import com.allerio.android.crypt.Base64;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.db.entityfactory.EGEntity;
import com.allerio.android.db.entityfactory.EGEntityFactory;
import com.allerio.android.db.model.DataVersion;
import com.allerio.android.net.container.DeltaReturn;
import com.allerio.android.net.container.NetworkResult;
import com.allerio.android.net.container.NetworkResultContent;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.MultiEvent;
import com.allerio.android.utils.RequestQueue;
import com.allerio.android.utils.string.StringUtils;
import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;
import com.github.droidfu.http.BetterHttpResponse;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is where the real networking takes place.
 */
public class Network {

	static {
		// These settings are static on BetterHttp, so the 5000 ms socket timeout applies to every
		// request made through it in the process, not only to this class.
		BetterHttp.setupHttpClient();
		BetterHttp.setSocketTimeout(5000);
	}

	private final String mAuthString;
	private final long mNamespace;
	private final Context context;
	private final Datastore mDatastore;
	private final int mMemClass;
	private final int mDeviceAppropriateOffset;

	/**
	 * Temporary directory for deltas during the downloading process.
	 */
	private static final String TEMP_DELTA_DIRECTORY = "deltas/";

	public static final int REST_OFFSET_LOW = 100;
	public static final int REST_OFFSET_MED = 200;
	public static final int REST_OFFSET_HIGH = 200;
	public static final int REST_OFFSET_VERY_LOW = 50;

	public Network(final Context context) {
		this(context, getAuth(context), DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
	}

	public Network(final Context context, final long namespace) {
		this(context, getAuth(context), namespace);
	}

	public Network(final Context context, final String authString) {
		this(context, authString, DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
	}

	/**
	 * All constructors end here. The page size for paged requests is fixed once from the device
	 * memory class, and setupUserAgent replaces the shared BetterHttp user agent each time an
	 * instance is built.
	 */
	public Network(final Context context, final String authString, final long namespace) {
		this.context = context;
		this.mAuthString = authString;
		this.mNamespace = namespace;
		mDatastore = DataStoreSingleton.getInstance(context);
		ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		this.mMemClass = actvityManager.getMemoryClass();
		this.mDeviceAppropriateOffset = getAppropriateOffsetLimit(mMemClass);
		setupUserAgent();
	}

	private void addRequestHeaders(final BetterHttpRequest req, final String dataVersion) {
		addRequestHeaders(req, dataVersion, -1);
	}

	/**
	 * A namespace of -1 means "use this instance's namespace". The EGNamespace header is the
	 * namespace, plus "#" and the data version when one is given; for example namespace 42 and
	 * version "v5" give "42#v5", and a null version gives just "42". Nothing is added when the
	 * request has no underlying request object.
	 */
	private void addRequestHeaders(final BetterHttpRequest req, final String dataVersion, long namespace) {
		if (req.unwrap() != null) {
			req.unwrap().addHeader("Authorization", mAuthString);
			namespace = namespace == -1 ? mNamespace : namespace;
			req.unwrap().addHeader("EGNamespace", namespace + (dataVersion != null ? "#" + dataVersion : ""));
			req.unwrap().addHeader("Accept-Encoding", "gzip");
			req.unwrap().addHeader("X-GM-Platform", "android");
			req.unwrap().addHeader("X-GM-User-Agent", getGmUserAgent(context));
			req.unwrap().addHeader("X-GM-UUID", getGmUuid(context));
		}
	}

	/**
	 * This form carries progress as current of max. The message-only form below sends -1 for both.
	 */
	private void broadcastSyncUpdateMessage(final int current, final int max, final String message) {
		DataSyncService.sendSyncUpdateBroacast(context, DataSyncService.ACTION_CHECK, current, max, message);
	}

	private void broadcastSyncUpdateMessage(final String message) {
		DataSyncService.sendSyncUpdateBroacast(context, DataSyncService.ACTION_SYNC, -1, -1, message);
	}

	/**
	 * Reads the whole InputStream into a String using a Scanner. Returns an
	 * empty String if the stream has no data.
	 */
	public String convertStreamToString(final InputStream is) {
		// The "\\A" delimiter makes the whole stream a single token. An empty stream throws
		// NoSuchElementException, which leaves s as "".
		String s = "";
		try {
			Scanner scanner = new Scanner(is);
			s = scanner.useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
			// Do nothing
		}
		return s;
	}

	/**
	 * Download and save the delta file, returns true on success, otherwise
	 * false.
	 * 
	 * CAUTION: this will happen within the calling thread!
	 */
	private boolean downloadDeltaFile(int count, int max, String version, String filename) {

		// Runs on the calling thread. Returns false for any status other than 200, for a failed
		// write and for connection or IO errors; count and max are only used for the progress
		// broadcast.
		final BetterHttpRequest req = BetterHttp.get(getRestServer(context, "downloadDeltaFile()") + "/secure/rest/dataversions/" + version + "/rpc/delta");
		addRequestHeaders(req, null);
		Log.i("MitaTia", "^ NET: Getting delta " + version + "...");
		broadcastSyncUpdateMessage(count, max, "Downloading update " + version);

		try {
			final BetterHttpResponse res = req.send();
			if (res.getStatusCode() == HttpURLConnection.HTTP_OK) {

				// The file lands in this instance's namespace directory under the name built by
				// downloadDeltasSince.
				String filePath = getFullDeltasDirectory(context, mNamespace) + filename;
				boolean ok = downloadStream(res.getResponseBody(), filePath);
				if (ok) {
					Log.i("MitaTia", "^ NET: getDelta() Got delta " + version + "( " + filename + ")");
					return true;
				} else {
					Log.e("MitaTia", "^ NET: getDelta() error getting " + version);
				}

			}
		} catch (ConnectException e) {
			Log.e("MitaTia", "^ NET: getDelta( " + version + ") ConnectException.", e);
		} catch (IOException e) {
			Log.e("MitaTia", "^ NET: getDelta( " + version + ") IOException.", e);

		}
		return false;
	}

	/**
	 * Download deltas since the timestamp provided.
	 * 
	 * CAUTION: this will happen within the calling thread!
	 */
	public DeltaReturn downloadDeltasSince(final String timestamp) {

		// Returns null on connection, JSON, IO or SQLite failure. For the parser codes -555 and 0
		// it returns early with only the parser version set and no delta list. Otherwise the list
		// holds one (filename, file format version) pair per downloaded delta, in server order.
		DeltaReturn returnValue = new DeltaReturn();
		final ArrayList<Pair<String, Integer>> deltas = new ArrayList<Pair<String, Integer>>();

		// The directory is created first so the download below can write into it. The clear step
		// then leaves only files from this run.
		final File directory = new File(getFullDeltasDirectory(context, mNamespace));
		if (!directory.exists()) {
			new File(getFullDeltasDirectory(context, mNamespace)).mkdirs();
		}
		logMemClass(mMemClass);
		final AlleRioDatabase egdb = mDatastore.getDB();
		final SQLiteDatabase db = egdb.getWritableDatabase();
		// "%3E" is the URL-encoded ">", so only versions with a timestamp after the given one are
		// listed, sorted by timestamp.
		final String url = getRestServer(context, "downloadDeltasSince()") + "/secure/rest/" + "dataversions?liveStatus=" + NetConstants.DATA_LIVE_STATUS + "&timestamp=%3E" + timestamp
				+ "&sort(timestamp)";
		Log.d("MitaTia", "^ NET: getDeltasSince(): " + url);
		final BetterHttpRequest req = BetterHttp.get(url, false);
		addRequestHeaders(req, null);
		Log.i("MitaTia", "^ NET: Getting deltas since " + timestamp + "...");

		// Clean out any old deltas from deltas directory
		clearDirectory(context, getFullDeltasDirectory(context, mNamespace));

		final DeltaUtils deltaUtils = new DeltaUtils(context);
		try {
			// Get deltas
			final BetterHttpResponse res = req.send();
			final int responseCode = res.getStatusCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Get Json values into an array.
				final JSONArray jsonArray = new JSONArray(res.getResponseBodyAsString());

				final int parserToUse = deltaUtils.getDeltaParserToUse(jsonArray, mMemClass);
				// Both special parser codes return before any row is written or file fetched.
				if (parserToUse == DeltaReturn.DELTA_PARSER_DONT_PARSE) {
					Log.e("MitaTia", "^ NET: SHOULD NOT PARSE!");
					returnValue.setDeltaParserVersion(parserToUse);
					return returnValue;
				} else if (parserToUse == DeltaReturn.DELTA_PARSER_LIVE) {
					Log.w("MitaTia", "^ NET: Using Live Parser");
					returnValue.setDeltaParserVersion(parserToUse);
					return returnValue;
				}

				// Transaction block: abort, rollback on failure
				try {

					// Every DataVersion row from this response is written in one transaction. The
					// early returns below skip setTransactionSuccessful, so endTransaction in
					// finally rolls back all rows whenever a single file fails or SQLite throws.
					db.beginTransaction();

					// For each delta, download it.
					final int max = jsonArray.length();
					for (int i = 0; i < max; ++i) {
						final JSONObject o = jsonArray.getJSONObject(i);

						// Create DataVersion EGEntity
						final EGEntity entity = new DataVersion();
						entity.fromJSON(o);

						// Run our updates, inserts.
						entity.doSQLiteUpdates(db, context);

						final String version = o.optString("name");
						final String deltaTimestamp = o.optString("timestamp", "");

						// If a fileFormatVersionJson tag is set on the delta,
						// use that value. Otherwise, assume json version 1.
						final int deltaVersion = o.optInt("fileFormatVersionJson", 1);

						if (version != null && deltaTimestamp != null) {

							// Spaces and colons in the timestamp become underscores, and "%%%"
							// separates it from the version name. For example, timestamp "X
							// 10:15:00" and name "v2" give "X_10_15_00%%%v2".
							final String filename = deltaTimestamp.replace(" ", "_").replace(":", "_").trim() + "%%%" + version;

							final boolean ok = downloadDeltaFile(i, max, version, filename);
							if (ok) {
								deltas.add(new Pair<String, Integer>(filename, deltaVersion));
								// Because the list is sorted by timestamp, the name left here
								// after the loop is that of the last delta downloaded.
								returnValue.setLatestVersionName(version);
							} else {
								// One failed file abandons the whole batch. No deltas are returned
								// and the parser version is reset to 0.
								returnValue.setDeltas(null);
								returnValue.setDeltaParserVersion(DeltaReturn.DELTA_PARSER_LIVE);
								return returnValue;
							}
						}
					}

					// set successful flag
					db.setTransactionSuccessful();

				} catch (final SQLiteException e) {

					e.printStackTrace();
					return null;

				} finally {

					db.endTransaction();

				}
			
				// This is also reached with a non-200 status, but then the parser version stays
				// unset and the delta list set below is empty.
				returnValue.setDeltaParserVersion(parserToUse);
				Log.i("MitaTia", "^ NET: Got deltas.");

			}
		} catch (final ConnectException e) {
			Log.e("MitaTia", "^ NET: getDeltasSince( " + timestamp + ") ConnectException.", e);
			return null;

		} catch (final JSONException e) {
			Log.e("MitaTia", "^ NET: getDeltasSince( " + timestamp + ") JSONException.", e);
			return null;

		} catch (final IOException e) {
			Log.e("MitaTia", "^ NET: getDeltasSince( " + timestamp + ") IOException.", e);
			return null;

		}
		returnValue.setDeltas(deltas);
		return returnValue;
	}

	/**
	 * Download an event genie file using the dataFileId provided.
	 */
	public Boolean downloadFileByFileId(String fileId, String saveFileAs) {
		final String url = getRestServer(context, "downloadFileByFileId()") + "/secure/download/?dataFileId=" + fileId;
		return downloadGmFile(url, saveFileAs);
	}

	/**
	 * Download a file at urlString to file saveFileAs
	 */
	public Boolean downloadGmFile(final String urlString, final String saveFileAs) {

		// This path uses URLConnection rather than BetterHttp, so only Authorization and
		// EGNamespace are sent: no data version, gzip or X-GM headers. Returns false on a
		// malformed URL or any IO error.
		Log.i("MitaTia", "^ NET: downloadFile() - donwloading " + urlString);

		try {
			final URL url = new URL(urlString);
			final URLConnection uc = url.openConnection();
			uc.setRequestProperty("Authorization", mAuthString);
			uc.setRequestProperty("EGNamespace", String.valueOf(mNamespace));

			// Begin download
			final InputStream in = uc.getInputStream();
			try {
				final File f = new File(saveFileAs);

				// If this file is in a subdirectory, create it.
				if (f.getParent() != null) {
					File d = new File(f.getParent());
					d.mkdirs();
				}

				final FileOutputStream fos = new FileOutputStream(f);
				final BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);
				final byte data[] = new byte[1024];
				int x = 0;

				try {
					// Read data from file.
					while ((x = in.read(data, 0, 1024)) >= 0) {
						bout.write(data, 0, x);
					}
				} finally {
					// Clean up
					bout.close();
				}
			} finally {
				in.close();
			}

		} catch (final MalformedURLException e) {
			Log.e("MitaTia", "^ NET: downloadFile() - MalformedURLException: " + e.getMessage());
			e.printStackTrace();
			return false;

		} catch (final IOException e) {
			Log.e("MitaTia", "^ NET: downloadFile() - IOException: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		Log.i("MitaTia", "^ NET: downloadFile() - donwload completed.");
		return true;
	}

	/**
	 * Utility method for making a request to the server directly for a
	 * particular entity without need for building our own request.
	 * 
	 * @param entityName
	 *            name of the entity to request.
	 * @param key
	 *            key (normally id) of the entity. For example, venues/1.
	 * @param versionName
	 *            version you wish to request this with, can be null.
	 * @param useCache
	 *            provide false if you never want to see a cached response, true
	 *            otherwise.
	 * @param modifiedSince
	 *            filter on modifiedDate > modifiedSince. Null for no filter.
	 * @return NetworkResult containing success or failure and associated HTTP / internal error codes.
	 */
	public NetworkResult downloadLiveData(final String entityName, final String key, final String versionName, final boolean useCache, final String modifiedSince, final SQLiteDatabase db) {
		return downloadLiveData(entityName, key, versionName, useCache, modifiedSince, db, false);
	}

	/**
	 * Utility method for making a request to the server directly for a
	 * particular entity without need for building our own request.
	 * 
	 * @param entityName
	 *            name of the entity to request.
	 * @param key
	 *            key (normally id) of the entity. For example, venues/1.
	 * @param versionName
	 *            version you wish to request this with, can be null.
	 * @param useCache
	 *            provide false if you never want to see a cached response, true
	 *            otherwise.
	 * @param modifiedSince
	 *            filter on modifiedDate > modifiedSince. Null for no filter.
	 * @param broadCastUpdate
	 *            if set, updates are broadcast about the progress (used by
	 *            data-sync)
	 * @return NetworkResult containing success or failure and associated HTTP / internal error codes.
	 */
	public NetworkResult downloadLiveData(final String entityName, final String key, final String versionName, final boolean useCache, final String modifiedSince, final SQLiteDatabase db,
			final boolean broadCastUpdate) {

		Log.i("MitaTia", "^ NET: Getting Live " + entityName + " for app (" + mNamespace + ")...");
		NetworkResult nwResult;

		// Once enabled, the response cache is not turned off again here when a later call passes
		// false.
		if (useCache) {
			BetterHttp.enableResponseCache(context, 100, 43200L, 5, 0);
		}

		// Request-specific navigation variables
		int responseCode = -555;
		int nextOffset = 0;
		int maxOffet;
		boolean runOk = true;

		// Clean up from any previous incarnations of this method
		System.gc();

		nwResult = new NetworkResult();
		nwResult.setIsSuccesfull(runOk, responseCode, null);
		final EGEntityFactory factory = new EGEntityFactory();

		// Pages through the entity. nextOffset comes from the x-jrs-range header of each 200
		// response, and becomes -1 when the header is missing or the last item has arrived. Any
		// non-200 status or exception clears runOk and stops the loop, so the result describes the
		// last page attempted.
		while (runOk && nextOffset >= 0) {
			String param = "?_full&liveStatus=" + NetConstants.DATA_LIVE_STATUS;
			param += modifiedSince != null ? "&modifiedDate=%3E" + modifiedSince : "";
			param += "&_offset=" + nextOffset + "&_limit=" + mDeviceAppropriateOffset;

			// With a key the single-entity URL is used and no paging parameters are sent, so the
			// loop ends after one request unless the server still returns a range header.
			final String url = getRestServer(context, "downloadLiveData()") + "/secure/rest/" + entityName + (key != null ? "/" + key : param);
			final BetterHttpRequest req = BetterHttp.get(url, useCache);
			addRequestHeaders(req, versionName);

			try {
				final BetterHttpResponse res = req.send();
				responseCode = res.getStatusCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					nextOffset = getNextRangeStart(res);
					maxOffet = getRangeMax(res);

					Log.i("MitaTia", "^ NET: HTTP code " + responseCode + " for " + entityName + " (" + nextOffset + " / " + maxOffet + ")");
					nwResult.setIsSuccesfull(runOk, responseCode, null);

					if (key == null) { // Use json array

						final JSONArray jsonArray = new JSONArray(res.getResponseBodyAsString());

						final int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							// With a null db, entities are parsed but nothing is written.
							final EGEntity entity = factory.createInstance(entityName);
							entity.fromJSON(jsonArray.getJSONObject(i));
							if (db != null) {
								entity.doSQLiteUpdates(db, context);
							}
						}

					} else { // use json object

						final JSONObject jsonObject = new JSONObject(res.getResponseBodyAsString());
						final EGEntity entity = factory.createInstance(entityName);
						entity.fromJSON(jsonObject);
						if (db != null) {
							entity.doSQLiteUpdates(db, context);
						}

					}

					// Broadcast update
					if (broadCastUpdate && nextOffset != -1 && maxOffet != -1) {
						broadcastSyncUpdateMessage(entityName + " (" + nextOffset + " / " + maxOffet + ")");
					}

				} else {

					Log.w("MitaTia", "^ NET: HTTP code " + responseCode + " for " + entityName);
					runOk = false;
					nwResult.setIsSuccesfull(runOk, responseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200);
					
				}
			} catch (final ConnectException e) {
				Log.e("MitaTia", "^ NET: downloadLiveData() for '" + entityName + "' ConnectException: " + e.getMessage());
				e.printStackTrace();
				runOk = false;
				nwResult.setIsSuccesfull(runOk, responseCode, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
			} catch (final JSONException e) {
				Log.e("MitaTia", "^ NET: downloadLiveData() for '" + entityName + "' JSONException: " + e.getMessage());
				e.printStackTrace();
				runOk = false;
				nwResult.setIsSuccesfull(runOk, responseCode, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
			} catch (final IOException e) {
				Log.e("MitaTia", "^ NET: downloadLiveData() for '" + entityName + "' IOException: " + e.getMessage());
				e.printStackTrace();
				runOk = false;
				nwResult.setIsSuccesfull(runOk, responseCode, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
			}
		}
		System.gc();
		return nwResult;
	}

	/**
	 * Copies the stream to path through a 64 KB direct buffer: flip switches it to draining, clear
	 * readies it for the next read. On any exception a partly written file is deleted and false is
	 * returned.
	 */
	private boolean downloadStream(final InputStream is, final String path) {

		final File fOut = new File(path);
		Log.i("MitaTia", "^ NET: writeStreamToFile() - Saving: " + path + " ms");

		try {
			// Do this to track time spent working with file
			final long time1 = System.currentTimeMillis();

			final FileOutputStream fos = new FileOutputStream(fOut);
			try {

				final ReadableByteChannel rbc = Channels.newChannel(is);

				final WritableByteChannel wbc = Channels.newChannel(fos);

				final ByteBuffer buf = ByteBuffer.allocateDirect(1024 * 64);
				while (rbc.read(buf) != -1) {
					buf.flip();
					wbc.write(buf);
					buf.clear();
				}
			} finally {
				fos.close();
			}

			final long time2 = System.currentTimeMillis();

			Log.i("MitaTia", "^ NET: writeStreamToFile() - Time taken: " + (time2 - time1) + " ms");

		} catch (final Exception e) {
			Log.e("MitaTia", "^ NET: writeStreamToFile() - Error: ", e);
			if (fOut.exists()) {
				fOut.delete();
			}
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Post a new favourite.
	 * 
	 * @param entityName
	 *            the entity thou wishest to favourite. Simply the plural of it,
	 *            as with normal network requests. Ex. 'sessions'.
	 * @param id
	 *            the id of the item to be favourited.
	 * @param action
	 *            true for set favourite, false for remove favourite.
	 * @return true if the request was sent successfully, false if it was queued.
	 */
	public boolean favourite(final String entityName, final long id, final boolean action, final boolean forceQueue) {
		String method;
		// Sessions and subsessions go through the agenda RPCs, while every other entity uses the
		// favourites RPCs.
		if (entityName.equals("sessions") || entityName.equals("subsessions")) {
			if (action) {
				method = "addtoagenda";
			} else {
				method = "removefromagenda";
			}
		} else {
			if (action) {
				method = "addtofavourites";
			} else {
				method = "removefromfavourites";
			}
		}
		final String url = getRestServer(context, "favourite()") + "/secure/rest/" + entityName + "/" + id + "/rpc/" + method;

		final BetterHttpRequest req = BetterHttp.post(url, NetworkHelper.getDummyPostEntity());
		addRequestHeaders(req, null);

		final String suffix;
		// Subsessions share the "fav_sessions" queue with sessions.
		if (entityName.equals("subsessions")) {
			suffix = "sessions";
		} else {
			suffix = entityName;
		}
		final RequestQueue q = new RequestQueue(context, "fav_" + suffix);
		// The request is queued, and false returned, when offline, when forceQueue is set, when
		// the status is not 200 or when the connection fails. Only a 200 returns true without
		// queuing.
		if (isConnected(context) && !forceQueue) {
			Log.i("MitaTia", "^ NET: Favourite() - " + url);

			try {
				final BetterHttpResponse res = req.send();
				final int responseCode = res.getStatusCode();
				Log.i("MitaTia", "^ NET: HTTP code: " + responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					return true;
				}

			} catch (final ConnectException e) {
				e.printStackTrace();
			}
		}
		Log.i("MitaTia", "^ NET: request queued: " + url);
		q.add(url);
		q.save();
		return false;
	}

	/**
	 * Request a particular app from the live back end.
	 * 
	 * @param id
	 *            the id of the app to request.
	 * @return the actual network request response.
	 */
	public NetworkResultContent getApp(final long id) {
		final String url = getRestServer(context, "getApp()") + "/secure/rest/apps/" + id + "?_full";
		Log.i("MitaTia", "^ NET: Getting app '" + id + "'. using namespace: " + mNamespace);
		return getLiveData(url, false);
	}

	/**
	 * Convert memory class into offset limit.
	 * 
	 * @param memClass
	 *            memory class of the device.
	 * @return the offset limit they should use.
	 */
	private int getAppropriateOffsetLimit(final int memClass) {
		// Memory class in MB picks the page size: up to 24 gives 50, up to 32 gives 100, and above
		// 32 gives 200. For example, memClass 32 gives 100 and memClass 64 gives 200.
		int res;
		if (memClass <= 24) {
			res = REST_OFFSET_VERY_LOW;
		} else if (memClass <= 32) {
			res = REST_OFFSET_LOW;
		} else if (memClass <= 48) {
			res = REST_OFFSET_MED;
		} else { // Everything
			res = REST_OFFSET_HIGH;
		}
		Log.i("MitaTia", "^ NET: getAppropriateOffsetLimit(): " + res);
		return res;
	}

	/**
	 * Get all user apps, default max 1000.
	 * 
	 * @param cached
	 *            true if you will accept a cached result, false otherwise.
	 * @return the actual network request response.
	 */
	public NetworkResultContent getCMSUserApps(final boolean cached) {
		final String url = getRestServer(context, "getCMSUserApps()") + "/secure/rest/apps?sort(+title)&_limit=1000";
		Log.i("MitaTia", "^ NET: Getting apps...");
		return getLiveData(url, cached);
	}

	/**
	 * Get the name of the latest data version since the timestamp provided.
	 * 
	 * CAUTION: this will happen within the calling thread!
	 */
	public String getLatestDataVersion(final String timestamp) {

		// Server Connection Uri
		final String url = getRestServer(context, "getLatestDataVersion()") + "/secure/rest/dataversions?liveStatus=" + NetConstants.DATA_LIVE_STATUS + "&timestamp=%3E" + timestamp
				+ "&sort(timestamp)";
		Log.i("MitaTia", url);
		final BetterHttpRequest req = BetterHttp.get(url, false);
		addRequestHeaders(req, null);
		Log.i("MitaTia", "^ NET: Getting dataversions since " + timestamp + "...");

		try {

			// Get data versions.
			final BetterHttpResponse res = req.send();
			if (res.getStatusCode() == HttpURLConnection.HTTP_OK) {
				final JSONArray jsonArray = new JSONArray(res.getResponseBodyAsString());

				if (jsonArray.length() > 0) {
					// Versions are sorted by timestamp, so the last element is the newest. Returns
					// null when there are none, on a non-200 status or on any failure.
					final String s = jsonArray.getJSONObject(jsonArray.length() - 1).optString("name");
                    Log.i("MitaTia", "^ NET: Got dataversion=" + s);
                    return s;
				}
			}

		} catch (final ConnectException e) {
			e.printStackTrace();

		} catch (final JSONException e) {
			e.printStackTrace();

		} catch (final IOException e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Download data under a particular category.
	 * 
	 * @param endpointRef
	 *            name associated with category. For example, cat_my_category.
	 * @param entity
	 *            what kind of entity the category returns. Venues / sessions /
	 *            attendees.
	 * @param cached
	 *            true if may accept a cached result, otherwise false.
	 * @return the actual network request response.
	 */
	public NetworkResultContent getLiveCategory(final String endpointRef, final String entity, final boolean cached) {
		final String url = getRestServer(context, "getLiveCategory()") + "/secure/rest/" + entity + "/" + StringUtils.urlEncode(endpointRef);
		return getLiveData(url, cached);
	}

	/**
	 * Base method for all generic network requests.
	 * 
	 * @param url
	 *            the url to request, including GET params.
	 * @param cached
	 *            true if a cached result may be accepted, otherwise false.
	 * @return the actual network request response.
	 */
	private NetworkResultContent getLiveData(final String url, final boolean cached) {

		final BetterHttpRequest req = BetterHttp.get(url, cached);
		addRequestHeaders(req, null);

		Log.i("MitaTia", "^ NET: getLiveData() - " + url);

		final NetworkResultContent result = new NetworkResultContent();
		int responseCode = -555;

		try {
			final BetterHttpResponse res = req.send();
			responseCode = res.getStatusCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {

				// A body is first read as a JSON array and then as an object. If both fail, the
				// JSONException from the object parse becomes JSON_EXCEPTION below.
				try {
					result.setJsonArray(new JSONArray(res.getResponseBodyAsString()));
				} catch (JSONException e) {
					result.setJsonObject(new JSONObject(res.getResponseBodyAsString()));
				}

				// Each of these is -1 when the response has no x-jrs-range header.
				result.setNextRangeStart(getNextRangeStart(res));
				result.setRangeMax(getRangeMax(res));
				result.setIsSuccesfull(true, responseCode, null);
				Log.i("MitaTia", "^ NET: HTTP code: " + responseCode + " (" + result.getNextRangeStart() + " / " + result.getRangeMax() + ")");

			} else {

				Log.w("MitaTia", "^ NET: HTTP code: " + responseCode);
				result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200);

			}
		} catch (final ConnectException e) {
			result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
			e.printStackTrace();

		} catch (final JSONException e) {
			result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
			e.printStackTrace();

		} catch (final IOException e) {
			result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
			e.printStackTrace();

		}

		return result;
	}

	/**
	 * Get deletions on a particular entity type.
	 * 
	 * @param entityName
	 *            the entity type of which you're interested in deletions.
	 * @param modifiedSince
	 *            deletions > modifiedSince. Null for no filter.
	 * @param db
	 *            Database object to work on.
	 * @return arraylist of entities.
	 */
	public ArrayList<EGEntity> getLiveDeletes(final String entityName, final String modifiedSince, final SQLiteDatabase db) {

		// Deletes list
		final ArrayList<EGEntity> entities = new ArrayList<EGEntity>();

		// EGEntity factory
		final EGEntityFactory factory = new EGEntityFactory();

		// HTTP Request
		String param;
		// Only deletions for entityName are requested, optionally those logged after modifiedSince
		// ("%3E" is an encoded ">").
		param = "?entityName=" + entityName;
		param += modifiedSince != null ? "&timestamp=%3E" + modifiedSince : "";
		final String url = getRestServer(context, "getLiveDeletes()") + "/secure/rest/logdelete" + param;
		final BetterHttpRequest req = BetterHttp.get(url);
		addRequestHeaders(req, null);
		Log.i("MitaTia", "^ NET: Getting deletions for " + entityName + "...");
		Log.i("MitaTia", url);
		try {

			// Get deletions.
			final BetterHttpResponse res = req.send();
			if (res.getStatusCode() == HttpURLConnection.HTTP_OK) {
				final JSONArray jsonArray = new JSONArray(res.getResponseBodyAsString());

				final int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					final EGEntity e = factory.createInstance(entityName);
					e.fromJSON(jsonArray.getJSONObject(i));
					// With a db the deletions are applied and the returned list stays empty.
					// Without one the parsed entities are collected instead.
					if (db != null) {
						e.doSQLiteDeletes(db);
					} else {
						entities.add(e);
					}
				}
				Log.i("MitaTia", "^ NET: Got deletions for " + entityName + ".");
			}

		} catch (final ConnectException e) {
			e.printStackTrace();

		} catch (final JSONException e) {
			e.printStackTrace();

		} catch (final IOException e) {
			e.printStackTrace();
		}
		// On a non-200 status or a failure part way through, this holds only what was collected
		// before that point.
		return entities;
	}

	/**
	 * Get the namespace this instance sends its requests for.
	 */
	public long getNamespace() {
		return mNamespace;
	}

	/**
	 * Request all recommended visitors for the current user.
	 * 
	 * @return the actual network request response.
	 */
	public NetworkResultContent getRecommendedVisitors() {
		final String url = getRestServer(context, "getRecommendedVisitors()") + "/secure/rest/recommendedvisitors?_full";
		Log.i("MitaTia", "^ NET: recommendedvisitors...");
		return getLiveData(url, false);
	}

	/**
	 * Download remote config for a namespace.
	 * @param namespace the namespace you wish to obtain the remote config for.
	 * @return the actual network request response.
	 */
	public String getRemoteConfigJSON(long namespace, final String version) {
		final String url = getRestServer(context, "getRemoteConfigJSON()") + "/secure/rest/configs/1";
		Log.i("MitaTia", url);
		final BetterHttpRequest req = BetterHttp.get(url, false);
		// The namespace argument overrides this instance's namespace for this request only. The
		// version goes after "#" in EGNamespace.
		addRequestHeaders(req, version, namespace);
		Log.i("MitaTia", "^ NET: Getting app config ...");
		try {
			final BetterHttpResponse res = req.send();
			if (res.getStatusCode() == HttpURLConnection.HTTP_OK) {
				Log.i("MitaTia", "^ NET: Got app config.");
				return res.getResponseBodyAsString();
			}
		} catch (final ConnectException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get the path of where to upload a new mugshot to.
	 * 
	 * @return the actual network request response.
	 */
	public NetworkResultContent getUserMugshotUpload(long visitorId) {
		final String url = getRestServer(context, "getUserMugshotUpload()") + "/secure/rest/visitors/" + visitorId + "/rpc/getmugshotuploadurl";
		Log.i("MitaTia", "^ NET: Getting image upload path...");
		return getLiveData(url, false);
	}

	/**
	 * Get the visitor record of the currently logged in user.
	 * 
	 * @return the actual network request response.
	 */
	public NetworkResultContent getUserProfile() {
		final String url = getRestServer(context, "getUserProfile()") + "/secure/rest/visitors/rpc/whoami";
		Log.i("MitaTia", "^ NET: whoami?...");
		return getLiveData(url, false);
	}

	/**
	 * Get a visitor record from the server using it's id.
	 * 
	 * @param id
	 *            id of the visitor to get.
	 * @return the actual network request response.
	 */
	public NetworkResultContent getVisitor(final long id) {
		return getVisitor(id, false);
	}

	/**
	 * Get a visitor record from the server using it's id.
	 * 
	 * @param id
	 *            id of the visitor to get.
	 * @param useCache
	 *            true if you may accept a cached result, otherwise false.
	 * @return the actual network request response.
	 */
	public NetworkResultContent getVisitor(final long id, final boolean useCache) {
		final String url = getRestServer(context, "getVisitor()") + "/secure/rest/visitors/" + id + "?_full";
		Log.i("MitaTia", "^ NET: getting visitor " + id + "...");
		return getLiveData(url, useCache);
	}

	/**
	 * Get all visitor groups.
	 * 
	 * @return the actual network request response.
	 */
	public NetworkResultContent getVisitorGroups() {
		final String url = getRestServer(context, "getVisitorGroups()") + "/secure/rest/visitorgroups";
		Log.i("MitaTia", "^ NET: getting visitorgroups...");
		return getLiveData(url, false);
	}

	/**
	 * Get visitors using search criteria.
	 * 
	 * @param searchParams
	 *            the search criteria, as would be directly entered into REST.
	 * @param offset
	 *            select offset of the results.
	 * @return the actual network request response.
	 */
	public NetworkResultContent getVisitors(final String searchParams, final int offset) {
		String url = getRestServer(context, "getVisitors()") + "/secure/rest/visitors/rpc/search?_full&" + searchParams;
		url += "&_offset=" + offset + "&_limit=" + mDeviceAppropriateOffset;
		Log.i("MitaTia", "^ NET: searching visitors...");
		Log.d("MitaTia", "^ NET: url:" + url);
		return getLiveData(url, false);
	}

	/**
	 * Show mem class on log cat.
	 * 
	 * @param memClass
	 */
	private void logMemClass(final int memClass) {
		Log.d("MitaTia", "& NET: MEM CLASS: " + memClass);
		// Only logs the thresholds for the memory class and changes no state.
		if (memClass <= 32) {
			Log.d("MitaTia", "^ NET: LOW PARSE LIMIT: 1000000");

		} else if (memClass <= 48) {
			Log.d("MitaTia", "^ NET: MED PARSE LIMIT: 2000000");

		} else { // Everything
			Log.d("MitaTia", "^ NET: HIGH PARSE LIMIT: 3000000");

		}
	}

	/**
	 * Send an 'e-mail my event' request.
	 * @param body the request body to post.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postEmailMyEvent(String body, boolean isLogged) {
		NetworkResultContent result = new NetworkResultContent();
		try {
			final HttpEntity entity = new StringEntity(body, "text/plain", "UTF-8");
			String url;
			if(isLogged) {
				url = getRestServer(context, "postEmailMyEvent()") + "/secure/rest/visitors/rpc/emailmyevent";
			} else {
				url =  getRestServer(context, "postEmailMyEvent()") + "/secure/rest/apps/" + mNamespace + "/rpc/emailmyevent";
			}
			result = postUpdate(url, entity);
		} catch (final UnsupportedEncodingException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.UNKNOWN);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Send a new meeting request.
	 * 
	 * @param recipientId
	 *            id of the visitor the message will be sent to.
	 * @param subject
	 *            subject of the message.
	 * @param body
	 *            body of the message.
	 * @param location
	 *            location of the meeting to occur.
	 * @param dateString
	 *            a string representation of the date and time at which the
	 *            meeting will occur.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postMeeting(final long recipientId, final String subject, final String body, final String location, final String dateString) {
		NetworkResultContent result = new NetworkResultContent();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("subject", subject));
		nameValuePairs.add(new BasicNameValuePair("body", body));
		nameValuePairs.add(new BasicNameValuePair("meetingTime", dateString));
		nameValuePairs.add(new BasicNameValuePair("meetingLocation", location));
		try {
			final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			final String url = getRestServer(context, "postMeeting()") + "/secure/rest/visitors/" + recipientId + "/rpc/sendmeetingrequest";
			result = postUpdate(url, entity);
		} catch (final UnsupportedEncodingException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.UNKNOWN);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Accept or decline a meeting request, as identified by it's message id.
	 * 
	 * @param messageId
	 *            id of the message relating to the meeting request.
	 * @param comment
	 *            your reasons for accepting or declining the meeting.
	 * @param accepted
	 *            is true if you are accepting the meeting, otherwise false.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postMeetingAcceptDecline(final long messageId, final String comment, final boolean accepted) {
		NetworkResultContent result = new NetworkResultContent();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("comment", comment));
		try {
			final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			final String rpcMethod = accepted ? "accept" : "decline";
			final String url = getRestServer(context, "postMeetingAcceptDecline()") + "/secure/rest/messages/" + messageId + "/rpc/" + rpcMethod;
			result = postUpdate(url, entity);
		} catch (final UnsupportedEncodingException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.UNKNOWN);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Cancel a particular meeting.
	 * 
	 * @param meetingId
	 *            id of the meeting being cancelled.
	 * @param comments
	 *            comments to the other meeting attendee/s.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postMeetingCancellation(final long meetingId, final String comments) {
		NetworkResultContent result = new NetworkResultContent();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("comment", comments));
		try {
			final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			final String url = getRestServer(context, "postMeetingCancellation()") + "/secure/rest/meetings/" + meetingId + "/rpc/cancel";
			result = postUpdate(url, entity);
		} catch (final UnsupportedEncodingException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.UNKNOWN);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Request the visitor at the other end of the meeting agrees to change the
	 * meeting to the provided location / time.
	 * 
	 * @param messageId
	 *            id of the message which caused this meeting to be created.
	 * @param comments
	 *            your reasons for wishing to reschedule.
	 * @param location
	 *            new location you wish to meet at.
	 * @param dateString
	 *            new date and time of the meeting.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postMeetingReschedule(final long messageId, final String comments, final String location, final String dateString) {
		NetworkResultContent result = new NetworkResultContent();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("comment", comments));
		nameValuePairs.add(new BasicNameValuePair("meetingTime", dateString));
		nameValuePairs.add(new BasicNameValuePair("meetingLocation", location));
		try {
			final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			final String url = getRestServer(context, "postMeetingReschedule()") + "/secure/rest/messages/" + messageId + "/rpc/propose_new_time";
			result = postUpdate(url, entity);
		} catch (final UnsupportedEncodingException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.UNKNOWN);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Send a message to another visitor.
	 * 
	 * @param recipientId
	 *            id of the visitor the message will be sent to.
	 * @param subject
	 *            subject of the message.
	 * @param body
	 *            body of the message.
	 * @param replyTo
	 *            id of a message to which this is a reply. For a new message,
	 *            provide null.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postMessage(final long recipientId, final String subject, final String body, final Long replyTo) {
		NetworkResultContent result = new NetworkResultContent();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("subject", subject));
		nameValuePairs.add(new BasicNameValuePair("body", body));
		if (replyTo != null) {
			nameValuePairs.add(new BasicNameValuePair("replyToId", replyTo.toString()));
		}
		try {
			final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			final String url = getRestServer(context, "postMessage()") + "/secure/rest/visitors/" + recipientId + "/rpc/sendmessage";
			result = postUpdate(url, entity);
		} catch (final UnsupportedEncodingException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.UNKNOWN);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Post a new mugshot to the server. It will send to wherever
	 * urlString points to, using
	 * {@link #sendFileMultipart(String, File, String, String, String)}.
	 *
	 * @param urlString
	 *            the url to send the file to.
	 * @param filePath
	 *            the file path of the file being sent.
	 * @param formField
	 *            the name of the form field.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postMugshot(final String urlString, final String filePath, final String formField) {
		return sendFileMultipart(urlString, new File(filePath), formField, "", "");
	}

	private NetworkResultContent postUpdate(final String url, final HttpEntity entity) {
		final NetworkResultContent result = new NetworkResultContent();
		final BetterHttpRequest req = BetterHttp.post(url, entity);
		addRequestHeaders(req, null);

		Log.i("MitaTia", "^ NET: postUpdate() - " + url);

		try {
			final BetterHttpResponse res = req.send();
			final int responseCode = res.getStatusCode();
			Log.i("MitaTia", "^ NET: HTTP code: " + responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				try {
					result.setJsonArray(new JSONArray(res.getResponseBodyAsString()));
				} catch (JSONException e) {
					result.setJsonObject(new JSONObject(res.getResponseBodyAsString()));
				}
				result.setIsSuccesfull(true, responseCode, null);
			} else {
				result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200);
			}
		} catch (final ConnectException e) {
			// Failures here report -555 rather than any status code already received.
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
			e.printStackTrace();

		} catch (final JSONException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
			e.printStackTrace();

		} catch (final IOException e) {
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * Post an entity update as a json object, using a URL generated from the entityName and id.
	 * @param entityName the name of the entity being updated.
	 * @param id the id of the entity being updated.
	 * @param payload JSONObject containing the update payload.
	 * @return the actual network request response.
	 */
	public NetworkResultContent postUpdate(final String entityName, final long id, final JSONObject payload) {
		NetworkResultContent result = new NetworkResultContent();
		StringEntity entity;
		try {
			entity = new StringEntity(payload.toString(), "application/json", "UTF-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json; charset=UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			result.setIsSuccesfull(false, -555, NetworkResult.EgInternalErrorCode.UNKNOWN);
			return result;
		}
		final String url = getRestServer(context, "postUpdate()") + "/secure/rest/" + entityName + "/" + id;

		result = postUpdate(url, entity);

		return result;
	}

	/**
	 * Send a file to a particular URL using multipart/form-data as part of
	 * HTTP POST Method.
	 * 
	 * @param targetURL
	 *            url of host to send file to.
	 * @param file
	 *            the file to be sent.
	 * @param field
	 *            name of the form field.
	 * @param username
	 *            username to append to request
	 * @param password
	 *            password to append to request
	 * @return the result of the upload.
	 */
	private NetworkResultContent sendFileMultipart(final String targetURL, final File file, final String field, final String username, final String password) {

		// The boundary must match in three places: the Content-Type header, the opening "--" line
		// and the closing line, which ends with an extra "--".
		final String BOUNDARY = "==================================";
		HttpURLConnection conn = null;

		final byte[] buf = new byte[1024];
		final StringBuffer requestHeader = new StringBuffer();
		final StringBuffer requestFooter = new StringBuffer();
		final NetworkResultContent result = new NetworkResultContent();
		int responseCode = -1;
		FileInputStream fis = null;

		try {

			final String contentDisposition = "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName() + "\"";
			// We won't know what it will be, so give generic.
			final String contentType = "Content-Type: application/octet-stream";

			// The part header is the boundary line, Content-Disposition and Content-Type, then a
			// blank line before the file bytes, with lines separated by '\n'.
			requestHeader.append("--");
			requestHeader.append(BOUNDARY);
			requestHeader.append('\n');
			requestHeader.append(contentDisposition);
			requestHeader.append('\n');
			requestHeader.append(contentType);
			requestHeader.append('\n');
			requestHeader.append('\n');

			requestFooter.append('\n');
			requestFooter.append("--");
			requestFooter.append(BOUNDARY);
			requestFooter.append("--");

			fis = new FileInputStream(file);
			final URL url = new URL(targetURL);

			conn = (HttpURLConnection) url.openConnection();

			// Only a null username skips this. postMugshot passes empty strings, which still
			// produce a Basic header.
			if (username != null) {
				final String encodedUsernamePassword = Base64.encodeBytes(new StringBuilder().append(username).append(":").append(password).toString().getBytes());
				conn.setRequestProperty("Authorization", new StringBuilder().append("Basic ").append(encodedUsernamePassword).toString());
			}

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", new StringBuilder().append("multipart/form-data; boundary=").append(BOUNDARY).toString());

			final DataOutputStream dataOS = new DataOutputStream(conn.getOutputStream());
			dataOS.writeBytes(requestHeader.toString());

			int readNum;
			try {
				while ((readNum = fis.read(buf)) != -1) {
					dataOS.write(buf, 0, readNum);
				}
			} catch (final IOException ex) {
				Log.e("MitaTia", "^ NET: sendMultipart() Error reading file!", ex);
				// A read error is rethrown so the outer handler records a failure and the finally
				// block still disconnects and closes the file.
				throw new Exception(String.format("Error reading file!"));
			}

			dataOS.writeBytes(requestFooter.toString());
			dataOS.flush();
			dataOS.close();

			responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				result.setIsSuccesfull(true, responseCode, null);
			} else {
				result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_200);
				// The result already holds the real status here. The throw only routes control
				// through the shared logging and cleanup.
				throw new Exception(String.format("Received the response code %d from the URL %s", responseCode, url));
			}

		} catch (final Exception e) {
			Log.e("MitaTia", "^ NET: sendMultipart() Exception: ", e);
			// The result is only overwritten while it still carries -555, so a non-200 code set
			// above is kept. responseCode is -1 when the failure came before any response.
			if (result.getResponseCode() == -555) {
				result.setIsSuccesfull(false, responseCode, NetworkResult.EgInternalErrorCode.UNKNOWN);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (final IOException ex) {
				}
			}
		}
		Log.i("MitaTia", "^ NET: sendMultipart() NetworkResult: " + result);
		return result;
	}

	/**
	 * Send a list of GET requests attempting to make each.
	 * 
	 * @param urls the URLs you wish to go at.
	 * @return arraylist of all requests which failed.
	 */
	public ArrayList<String> sendGetRequests(ArrayList<String> urls) {
		return sendRequests(urls, "GET");
	}

	/**
	 * Send a list of POST requests attempting to make each.
	 * 
	 * @param urls the URLs you wish to go at.
	 * @return arraylist of all requests which failed.
	 */
	public ArrayList<String> sendPostRequests(ArrayList<String> urls) {
		return sendRequests(urls, "POST");
	}
	
	/**
	 * The returned list starts as a copy of all urls, and each one answered with 200 is removed.
	 * When offline, nothing is sent and every url comes back. With duplicate urls, each success
	 * removes only one copy.
	 */
	private ArrayList<String> sendRequests(ArrayList<String> urls, String httpMethod) {
		final ArrayList<String> ret = new ArrayList<String>();
		ret.addAll(urls);
		BetterHttpRequest req;
		for(String url: urls) {
			if(httpMethod.equals("GET")) {
				req = BetterHttp.get(url, false);
			} else {
				req = BetterHttp.post(url, NetworkHelper.getDummyPostEntity());
			}
			addRequestHeaders(req, null);

			if (isConnected(context)) {
				Log.i("MitaTia", "^ NET: --- deferred request --- " + url);

				try {
					final BetterHttpResponse res = req.send();
					final int responseCode = res.getStatusCode();
					Log.i("MitaTia", "^ NET: HTTP code: " + responseCode);
					if (responseCode == HttpURLConnection.HTTP_OK) {
						ret.remove(url);
					}
				} catch (final ConnectException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	private void setupUserAgent() {
		final StringBuffer sb = new StringBuffer();
		String appVersion = "-1";
		try {
			// appVersion stays "-1" if the package cannot be found.
			final PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getApplicationInfo().packageName, PackageManager.GET_META_DATA);
			appVersion = pi.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// Do nothing
		}

		sb.append(context.getString(R.string.app_name));
		sb.append(" ");
		sb.append(context.getString(R.string.library_build));
		sb.append(" ");
		sb.append("rv:" + appVersion);
		sb.append(" (Android; Android OS ");
		sb.append(Build.VERSION.RELEASE);
		sb.append("; API ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("; ");
		sb.append(Build.MANUFACTURER);
		sb.append(" ");
		sb.append(Build.MODEL);
		sb.append("; ");
		sb.append(LocaleManager.getCurrentConfigLocale());
		sb.append(")");

		BetterHttp.setUserAgent(sb.toString());
	}

	/**
	 * Clear out the deltas directory
	 */
	public static boolean clearDeltasDirectory(final Context context, final Long namespace) {
		// A null namespace clears only the files directly in the shared deltas directory.
		// Namespace subdirectories that are not empty fail to delete and make this return false.
		return clearDirectory(context, getFullDeltasDirectory(context, namespace));
	}

	private static boolean clearDirectory(final Context context, final String directory) {
		boolean res = true;
		final File dir = new File(directory);
		final File[] files = dir.listFiles();
		if (files != null) {
			for (final File f : files) {
				if (!f.delete()) {
					res = false;
				}
			}
		}
		return res;
	}

	public static String getAuth(final Context context) {
		// With no visitor auth string the fixed Basic credential below is sent instead, so a
		// request always carries an Authorization header.
		String auth = LoginManager.getVistiorAuthString(context);
		if (auth == null) {
			auth = "Basic YW5vbnltb3VzOmd1ZXN0";
		}
		return auth;
	}

	/**
	 * Returns "wifi", "other" or "offline". Any exception while checking also gives "offline".
	 */
	public static String getCurrentConnectionType(final Context c) {
		String connectionType = "offline";
		try {
			final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					Log.d("MitaTia", "^ NET: isConnected() = true - type = " + activeNetwork.getTypeName());
					connectionType = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "other";
				} else {
					connectionType = "offline";
				}
			} else {
				connectionType = "offline";
			}
		} catch (Exception e) {
			// Do nothing
		}
		return connectionType;
	}

	/**
	 * Returns the full path of the directory where deltas are downloaded to.
	 * 
	 * @return the full path of the deltas directory.
	 */
	public static String getFullDeltasDirectory(final Context context, final Long namespace) {
		// A null namespace gives "<dataDir>/deltas/". Namespace 42 gives "<dataDir>/deltas/42/",
		// with the trailing slash that callers rely on when appending a file name.
		return namespace == null ? context.getApplicationInfo().dataDir + "/" + TEMP_DELTA_DIRECTORY : context.getApplicationInfo().dataDir + "/" + TEMP_DELTA_DIRECTORY + namespace + "/";
	}

	private static final String getTidyCodeVersionString(final Context context) {
		// Expects exactly three lines after the prefix is removed. Only the third is used;
		// "stable", "Path" and "rc" are stripped along with anything that is not a letter, digit
		// or dot. For example, a third line of "stable 3.1rc" gives "v3.1", and any other line
		// count gives "n/a".
		final String build = context.getString(R.string.library_build).replace("com_allerio_android_core", "");
		final String[] buildArr = build.trim().split("\n");
		return buildArr.length == 3 ? "v" + buildArr[2].replace("stable", "").replace("Path", "").replace("rc", "").replaceAll("[^A-Za-z0-9\\.]", "") : "n/a";
	}

	public static String getGmUserAgent(final Context context) {
		final StringBuffer sb = new StringBuffer();
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String apkVersion = "-1";
		try {
			final PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getApplicationInfo().packageName, PackageManager.GET_META_DATA);
			apkVersion = pi.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// Do nothing
		}

		final String codeVersion = getTidyCodeVersionString(context);

		// Devices that cannot receive updates report "LIVE". Otherwise the stored current version
		// is used, with the packaged version as the default.
		final String dataVersion = LoginManager.canRecieveUpdates(context) ? defaultPrefs.getString(MultiEvent.getCurrentVersionPrefsKey(context, Datastore.DATA_INSTANCE_PRIMARY), context.getString(R.string.event_packaged_data_version))
				: "LIVE";

		// Both stay -1 if the display metrics cannot be read.
		int screenWidth = -1;
		int screenHeight = -1;
		try {
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
		} catch (Exception e) {
			// Nothing to be done
		}

		// ';' separates the fields, so it is stripped from the device name. A result looks like
		// "Maker Model;16;1.2;v3.1;42;wifi;{720x1280}".
		sb.append((Build.MANUFACTURER + " " + Build.MODEL).replace(";", "").trim());
		sb.append(";");
		sb.append(Build.VERSION.SDK_INT);
		sb.append(";");
		sb.append(apkVersion);
		sb.append(";");
		sb.append(codeVersion);
		sb.append(";");
		sb.append(dataVersion);
		sb.append(";");
		sb.append(getCurrentConnectionType(context));
		sb.append(";");
		sb.append("{" + screenWidth + "x" + screenHeight + "}");

		return sb.toString();
	}

	/**
	 * Get the session UUID stored in the default preferences.
	 * 
	 * @return the session UUID, or an empty string if none is stored.
	 */
	public static String getGmUuid(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("user_session_uid", "");
	}

	/**
	 * Get the next range start (NOTE: the range takes precedence over the
	 * present limit!).
	 * 
	 * @param res
	 *            the response you wish to select.
	 * @return the next range start member.
	 */
	private static int getNextRangeStart(final BetterHttpResponse res) {
		int nextStart = -1;
		// The header has the form "start-end/total". For "0-99/250", end is 99 and total is 250,
		// so the next start is 100. For "200-249/250", end + 1 equals total, so -1 ends paging. A
		// missing header also gives -1; parse errors are not caught here.
		final String range = res.getHeader("x-jrs-range");
		if (range != null) {
			final int total = Integer.parseInt(range.substring(range.indexOf("/") + 1));
			final int end = Integer.parseInt(range.substring(range.indexOf("-") + 1, range.indexOf("/")));
			if (end + 1 != total) {
				nextStart = end + 1;
			}
		}
		return nextStart;
	}

	/**
	 * Get the max for the range specified in the response (NOTE: the range
	 * takes precedence over the present limit!).
	 * 
	 * @param res
	 *            the response you wish to select.
	 * @return the max for that range.
	 */
	private static int getRangeMax(final BetterHttpResponse res) {
		// Returns the total after "/", for example 250 for "0-99/250". A missing or empty header,
		// a value without exactly one "/" or a total that does not parse all give -1.
		int rangeMax = -1;
		final String range = res.getHeader("x-jrs-range");
		if (range != null && range.length() > 0) {
			final String[] rangeArr = range.split("/");
			if (rangeArr.length == 2) {
				try {
					rangeMax = Integer.valueOf(rangeArr[1]);
				} catch (final Exception e) {
					// No action necessary, rangeMax is already -1
				}
			}
		}
		return rangeMax;
	}

	/**
	 * Get the server based off reachability manager current server
	 *
	 * @return the rest server URL.
	 */
	public static String getRestServer(Context context, final String from) {
		return MyReachabilityManager.getInstance().getServer(context, from);
	}

	/**
	 * Find out if we're connected to the network.
	 * @param c
	 * @return true if there is a connected active network.
	 */
	public static boolean isConnected(final Context c) {
		// A missing ConnectivityManager, no active network, a network not in CONNECTED state or
		// any exception all give false.
		boolean connected = false;

		try {
			final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				} else {
					Log.w("MitaTia", "^ NET: isConnected() = false");
				}
			} else {
				Log.e("MitaTia", "^ NET: isConnected() = false - cm is null!");
			}
		} catch (Exception e) {
			Log.e("MitaTia", "^ NET: isConnected() = false - error!", e);
		}
		return connected;
	}
}
