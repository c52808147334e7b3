package com.allerio.android.utils.intents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioDialogActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.findpeople.VisitorDetailsActivity;
import com.allerio.android.activities.infopages.InfoPageActivity;
import com.allerio.android.activities.networking.MeetingDetailsActivity;
import com.allerio.android.activities.networking.MessageActivity;
import com.allerio.android.activities.newsandsocial.ArticleDetailsActivity;
import com.allerio.android.activities.newsandsocial.RSSDetailsActivity;
import com.allerio.android.activities.newsandsocial.RssMediaContentDetailsActivity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.sessions.SubSessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.widgets.AppLaunchConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.db.datastore.acl.AclPermissionGroup;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.social.rss.RssItem;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.string.StringUtils;

import java.util.Set;

/**
 * Utility class for creating intents to open various definable actions such as Maps, email clients, location/directions app etc.
 *
 */
public class IntentFactory {

	/**
	 * Logs out all the members/fields of an Intent. Useful for debugging what you are sending via an intent
	 * when using .putExtra()
	 * 
	 * @param intent
	 */
	public static void logIntent(Intent intent) {
		Log.e("MitaTia", "^ INTENT: " + intent);
		// An intent without extras logs only the intent line.
		if (intent.getExtras() == null) {
			return;
		}
		final Set<String> keySet = intent.getExtras().keySet();
		for (final String key : keySet) {
			Log.e("MitaTia", "^         " + key + ": " + intent.getExtras().get(key));
		}
	}

	/**
	 * Creates new Intent, based on the type of contact detail text is contained within the Textview.
	 * 
	 * For example telephone phone number will create a Dial intent; valid email will create email client open intent etc.
	 * 
	 * @param context
	 * @param view
	 * @return
	 */
	public static Intent getContactDetailsIntent(Context context, View view) {
		// Null is returned for a null view, a non-TextView, empty text, or a view id with no
		// handler.
		final Intent result;
		if (view == null) {
			result = null;
		} else if (view instanceof TextView) {
			final TextView tv = (TextView) view;
			String text = tv.getText().toString();
			if (!StringUtils.has(text)) {
				result = null;
			} else {
				text = text.trim();
				
				Log.d("MitaTia", "^ INTENT: Parsing " + text);
				
				final int id = view.getId();
				
				// The URL test runs before the view-id tests, so a full URL in any field opens as
				// a link, whichever field holds it.
				if (URLUtil.isValidUrl(text)) {
					result = getViewIntent(context, text.trim(), null);
				} else if (id == R.id.phone || id == R.id.phone2 || id == R.id.fax) {
					// The text is appended as typed, e.g. "555 0100" gives "tel:555 0100".
					final String phoneString = "tel:" + text;
					result = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneString));
				} else if (id == R.id.linkedin) {
					result = getViewIntent(context, "http://www.linkedin.com/in/" + text, null);
				} else if (id == R.id.facebook) {
					result = getViewIntent(context, "http://www.facebook.com/" + text, null);
				} else if (id == R.id.youtube) {
					result = getViewIntent(context, "http://www.youtube.com/user/" + text, null);
				} else if (id == R.id.twitter) {
					result = getViewIntent(context, "http://twitter.com/" + text, null);
				} else if (id == R.id.email) {
					result = newEmailIntent(context, text);
				} else if (id == R.id.blog || id == R.id.web) {
					if (!text.toLowerCase().startsWith("http://") && !text.toLowerCase().startsWith("https://")) {
						result = getViewIntent(context, "http://" + text, null);
					} else {
						result = null;
					}
				} else if (id == R.id.address) {
					// getMapsIntent returns null for empty text, which then becomes this method's
					// result.
					result = getMapsIntent(text);
				} else {
					// Can't open this content.
					result = null;
				}
			}
		} else {
			// Can't open this content.
			result = null;
		}
		return result;
	}

    /**
     * Create an intent for opening an AlleRio app details page.
	 * 
	 * <p>
	 * There is no validation for the entity and id passed into this method. If the entity is not a valid AlleRio entity or the ID is not valid, then errors will occur
	 * on the details screen.
     * @param context
     * @param entity
     * @param id
     * @param extras
     * @return
     */
    public static Intent getEntityDetailsIntent(Context context, String entity, long id, String[] extras) {
		// Defaults includeAnalytics to true, so every open through this overload is logged and
		// reported.
		return getEntityDetailsIntent(context, entity, id, extras, true);
    }
    
	/**
	 * Create an intent for opening an AlleRio app details page.
	 * 
	 * @param context
	 * @param entity
	 * @param id
	 * @param extras
	 * @param includeAnalytics
	 * @return
	 */
	public static Intent getEntityDetailsIntent(Context context, String entity, long id, String[] extras, boolean includeAnalytics) {
		Intent intent = null;
		
		if (entity != null) {
			// includeAnalytics gates only this debug log and the later Analytics notification; the
			// ACL check always runs.
			if (includeAnalytics) {
				Log.d("MitaTia", "^ INTENTFACTORY: Opening " + entity + " with id " + id);
			}
			
			// Permission is resolved per entity and id, so records of the same entity type can
			// differ in access.
			final AclPermissionGroup permissionGroup = Acl.getInstance(context).getPermissionGroupForEntity(context, entity, id);
			boolean allowEntity = Acl.getInstance(context).canPerformAction(LoginManager.getVisitorCredentials(context), AclPermissionGroup.ACTION_OPEN, permissionGroup); 
			
			// A blocked entity still returns a non-null intent, aimed at the dialog activity, so
			// callers can start the result without checking access themselves. No analytics event
			// is sent for it.
			if (!allowEntity) {
				// Don't allow details to be opened. Display an error message
				Log.w("MitaTia", "^ ACL: Blocked opening of " + entity + " " + id);
				
				final AppConfig appConfig = DataStoreSingleton.getInstance(context).getConfig(context, false);
				intent = new Intent(context, AlleRioDialogActivity.class);
				final Bundle b = new Bundle();

				// Use the configured noun for sessions/subsessions and downloadables, otherwise leave it empty
				String listEntity = "";
				// Sessions and subsessions share the "sessions" noun. Entities other than these
				// and downloadables pass "" into the message.
				if (entity.equals("sessions") || entity.equals("subsessions")) {
					listEntity = appConfig.getNoun("sessions", 0);
				} else if (entity.equals("downloadables")) {
					listEntity = appConfig.getNoun("downloadables", 0);
			    } 
				
				// The message is the formatted denial line, a newline, then the permission group's
				// own failure text.
				String message = context.getString(R.string.msg_no_permissions_to_view, listEntity) + "\n";
				message += permissionGroup.getPermissionFailureMessage();
				
				b.putString("message", message);
				intent.putExtras(b);
			} else {
				// Each known entity maps to one details activity and passes the id under
				// "entity_id". An unlisted entity shows a toast and leaves the result null.
				if ("exhibitors".equals(entity)) {
					intent = new Intent(context, ExhibitorDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
				
				} else if ("sessions".equals(entity)){
					intent = new Intent(context, SessionDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);

				} else if ("speakers".equals(entity)) {
					intent = new Intent(context, SpeakerDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
					
				} else if ("products".equals(entity)){
					intent = new Intent(context, ProductDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
	
				} else if ("subsessions".equals(entity)){
					intent = new Intent(context, SubSessionDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
				
				} else if ("visitors".equals(entity)) {
					intent = new Intent(context, VisitorDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					// Visitors also take the first element of extras as "visitor_json". Other
					// entities ignore extras.
					b.putString("visitor_json", extras[0]);
					intent.putExtras(b);
					
				} else if ("articles".equals(entity)){
					intent = new Intent(context, ArticleDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
					
				} else if ("messages".equals(entity)) {
					intent = new Intent(context, MessageActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
				} else if ("infopages".equals(entity)) {
					intent = new Intent(context, InfoPageActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					// Info pages are explicitly opened with the "page" type.
					b.putString("infopage_type", "page");
					intent.putExtras(b);
					
				} else if ("meetings".equals(entity)) {
					intent = new Intent(context, MeetingDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
					
				} else if ("poi".equals(entity)) {
					intent = new Intent(context, PoiDetailsActivity.class);
					final Bundle b = new Bundle();
					b.putLong("entity_id", id);
					intent.putExtras(b);
					
				} else {
					UserNotifications.showDefaultToast(context, "Unknown Details page for entity :" + entity, true);
				}
				
				// Analytics fires only when a details intent was built and includeAnalytics is
				// set. Unknown entities and ACL-blocked ones are never reported.
				if (intent != null && includeAnalytics) {
					Analytics.notifyDetailsOpen(context, entity, id);
				}
			}
		}
		
		// Null when entity is null or has no details page.
		return intent;
	}
	
	/**
	 * Creates the correct intent for the specified app launch configuration.
	 * 
	 * 
	 * @param context
	 * @param appLaunchConfig
	 * @return
	 */
	public static Intent getIntent(Context context, AppLaunchConfig appLaunchConfig) {
		
		AppLaunchIntentFactory impl = new AppLaunchIntentFactory();
		return impl.getIntent(context, appLaunchConfig);
	}
	
	/**
	 * Get map directions intent for the Google Maps app, with the given address as destination.
	 * 
	 * @param context
	 * @param address Destination location
	 * @return
	 */
	public static Intent getMapDirectionsIntent(Context context, String address) {
		// The address is URL-encoded before it goes into daddr, the destination parameter.
		final Intent directionIntent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?f=d&daddr=" + StringUtils.urlEncode(address))
				);
		
		// Pinning the component makes only the Google Maps activity handle this intent. If that
		// app is missing, starting it fails instead of falling back to a browser.
		directionIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
				
		return directionIntent;
	}

	/**
	 * Get Maps intent for showing the specified address.
	 * 
	 * NOTE: Handling of address by the Maps app is simply the stand Android geoscheme.
	 * 
	 * <blockquote> The Google Maps application listens for the following intents. You can construct these intents and use them to display maps or directions from Google
	 * Maps. Note: When using these intents, you must use startActivity() and include the Intent argument.<br>
	 * <br>
	 * geo:latitude,longitude <br>
	 * Shows a map at the given latitude and longitude. <br>
	 * <br>
	 * geo:latitude,longitude?z=zoom <br>
	 * Shows a map at the given latitude and longitude, with a zoom level. Zoom levels can be from 1 to 23. (Higher numbers are more zoomed-in.) <br>
	 * <br>
	 * geo:0,0?q=my+street+address <br>
	 * Shows the location for "my street address", via a Local Search. Note: You must use urlencode(). <br>
	 * <br>
	 * geo:0,0?q=business+near+city <br>
	 * Searches for "business", in the vicinity of "city", via a Local Search. Note: You must use urlencode(). <br>
	 * <br>
	 * The Intent javadocs contains a complete list of the intents accepted by different versions of the Google Maps client software.
	 * </blockquote>
	 * 
	 * @param address
	 * @return
	 */
	public static Intent getMapsIntent(final String address) {
		final Intent result;
		if (!StringUtils.has(address)) {
			result = null;
		} else {
			result = new Intent(android.content.Intent.ACTION_VIEW);
			// The trimmed address is URL-encoded, so characters such as "#" and "&" stay part of
			// the query.
			final String uri = "geo:0,0?q=" + StringUtils.urlEncode(address.trim());
			Log.d("MitaTia", "^ INTENT: Getting maps intent: " + uri);
			result.setData(Uri.parse(uri));
		}
		
		return result;
	}
	
	/**
	 * Get intent to open the provided application in the Google Play store.
	 * 
	 * @param appName
	 * @return
	 */
	public static Intent getMarketIntent(String appName) {
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		// appName must be the application's package id, as the Play store details URI expects.
		marketIntent.setData(Uri.parse("market://details?id=" + appName));
		return marketIntent;
	}

	public static Intent getOpenIntent(Context context, RssItem item, String localPath) {
		final Intent openIntent;
		
		Log.d("MitaTia", "^ RSS: Opening: " + item);
		// Branch order matters: no content URL goes to the text details screen, content URL plus
		// description goes to the media screen, and only a bare content URL reaches the
		// view-intent branch.
		if (!StringUtils.has(item.getContentUrl())) {
			// Raw text, open it directly in the RSS details screen
			openIntent = new Intent(context, RSSDetailsActivity.class);
			openIntent.putExtra("rss_item", item);
			if (localPath != null) {
				openIntent.putExtra("rss_thumb", localPath);
			}
		} else if (StringUtils.has(item.getContentUrl()) && StringUtils.has(item.getDescription())) {
			// Item has both a content effect (video/audio etc) and a description. Show a details screen that shows both
			openIntent = new Intent(context, RssMediaContentDetailsActivity.class);
			// This activity reads its item under "extra_rss_item", not "rss_item". Keep each key
			// paired with its own screen.
			openIntent.putExtra("extra_rss_item", item);
			if (localPath != null) {
				openIntent.putExtra("rss_thumb", localPath);
			}
		}else if (StringUtils.has(item.getContentUrl())) {

			// Data is located at the content Url rather than the RSS link.
			if (item.getContentUrl().toLowerCase().startsWith("rtsp://") && StringUtils.has(item.getLink()) && item.getLink().toLowerCase().startsWith("http")) {
				// Special case for streaming video.
				openIntent = getViewIntent(context, item.getLink(), null);
			} else {
				// The rtsp stream is replaced by the item's link only when that link starts with
				// http. Otherwise the content URL opens with its declared content type.
				openIntent = getViewIntent(context, item.getContentUrl(), item.getContentType());
			}

		} else {
			openIntent = null;
		}
		
		return openIntent;
	}
	
	/**
	 * Get Intent to open this RSS item
	 * 
	 * @param context
	 * @param item
	 * @return
	 */
	public static Intent getViewIntent(Context context, RssItem item) {
		final Intent result;
		
		// Same content URL rules as getOpenIntent, but with no details screens: an item without a
		// content URL yields null.
		if (StringUtils.has(item.getContentUrl())) {

			// Data is located at the content Url rather than the RSS link.
			if (item.getContentUrl().toLowerCase().startsWith("rtsp://") && item.getLink() != null && item.getLink().toLowerCase().startsWith("http")) {
				// Special case for streaming video.
				result = getViewIntent(context, item.getLink(), null);
			} else {
				result = getViewIntent(context, item.getContentUrl(), item.getContentType());
			}

		} else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Create a new Intent to view data represented by the provided url. Currently this method only supports setting the type. Other data such as charset etc. is not
	 * supported at this time.
	 * 
	 * @param context
	 * @param url
	 * @param contentTypeString
	 * @return
	 */
	public static Intent getViewIntent(final Context context, final String url, final String contentTypeString) {
		final Intent result = new Intent(android.content.Intent.ACTION_VIEW);
		
		try {
			// Empty, "web" and "mobile" content types set data only, so the handler is chosen from
			// the URL. Any other value is used as the MIME type, e.g. "video/mp4" goes through
			// setDataAndType.
			if (!StringUtils.has(contentTypeString) || "web".equalsIgnoreCase(contentTypeString) || "mobile".equalsIgnoreCase(contentTypeString)) {
				result.setData(Uri.parse(url));
			} else {
				result.setDataAndType(Uri.parse(url), contentTypeString);
			}
		} catch (Exception e) {
			// Any failure while building the intent yields null, so callers must handle a null
			// result.
			Log.e("MitaTia", "^ INTENT FACTORY: Error creating View intent: " + e.getMessage());
			return null;
		}
		
		return result;
	}
	
	/**
	 * Create new Intent to send an email. The string may be a plain email address or a mailto: uri, which is parsed
	 * for the recipient, subject, body and cc.
	 * 
	 * @param emailString The email address or mailto: uri.
	 * 
	 * @return
	 */
	public static Intent newEmailIntent(final Context context, final String emailString) {
		
		Intent intent;
		if (!StringUtils.has(emailString)) {
			intent = null;
		} else {
			try {
				final MailTo mt = MailTo.parse(emailString.toLowerCase().startsWith("mailto") ? emailString : "mailto:" + emailString);
				// Parse failures fall to the catch and return null.
				intent = newEmailIntent(context, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
			} catch (final Exception e) {
				// Invalid email string. No returning a result.
				intent = null;
			}
		}
		
		return intent;
	}
	
	/**
     * Create new Intent to send an email to the provided address. This will NOT interpret the email string, so it must send plain email address and already be valid.
     * 
     * @param context
     * @param address The email destination of the sender.
     * @param subject
     * @param body
     * @param cc
     * @return
     */
	public static Intent newEmailIntent(final Context context, final String address, final String subject, final String body, final String cc) {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array, so the single address is wrapped.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (cc != null) {
			intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc });
		}
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		intent.setType("message/rfc822");
		return intent;
	}
	
	/**
	 * Genereate a new basic share intent. 
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @return
	 */
	public static Intent newShareIntent(Context context, String title, String message) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, message);
		
		return share;
	}
}
