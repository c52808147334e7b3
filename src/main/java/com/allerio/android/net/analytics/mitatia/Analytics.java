package com.allerio.android.net.analytics.mitatia;

import android.content.Context;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.services.ffq.FireAndForgetQueueNetwork;
import com.allerio.android.services.ffq.container.FfQueueItem;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ScheduleUtils;

import java.util.Date;

/**
 * Queues MitaTia analytics events as form-encoded POSTs on the fire-and-forget queue, each
 * tagged with the current widget. init() must run before any other method, since every call reads
 * breadCrumb.
 */
public class Analytics {
    
    private static volatile BreadCrumbGm breadCrumb;

    public static synchronized String getCurrentWidget(){
	return Analytics.breadCrumb.getCurrentWidget();
    }

    private static synchronized void setCurrentWidget(String newWidget){
	Analytics.breadCrumb.setCurrentWidget(newWidget);
    }
    
    /**
     * Replaces the crumb, so the current widget goes back to WIDGET_APPLICATION_GM.
     */
    public static synchronized void init(){
	Analytics.breadCrumb = new BreadCrumbGm();
    }

    private static synchronized void addEvent(Context context, String actionType){
	addEvent(context, actionType, null);
    }
    /**
     * Builds and queues one event. If getHeaders returns null, nothing is queued and the event is
     * dropped with no retry here.
     */
    private static synchronized void addEvent(Context context, String actionType, String data){
	final Datastore dataStoreSingleton = DataStoreSingleton.getInstance(context);
	
	// The namespace picks the REST path. For example, namespace 42 gives
	// /secure/rest/apps/42/rpc/log_activity.
	final long namespace = dataStoreSingleton.getConfig(context, false).getNamespace();

	final String headers = FireAndForgetQueueNetwork.getHeaders(context, namespace);
	if(headers!=null){
	    final String endPoint = calculateRestEndPoint(context,namespace);
	    // Reads the widget current at call time, so a widget change must be logged before the
	    // crumb is updated.
	    final FfQueueItem mItem = new FfQueueItem(FfQueueItem.TYPE_MITATIA, FfQueueItem.METHOD_POST, endPoint, formData(context, actionType, getCurrentWidget(), data));
	    mItem.setRequestHeaders(headers);

	    AlleRioApplication.addToFFQueue(context, mItem);
	}
    }


    // Notify Calls	
    public static synchronized void notifyAdvertisementClicked(Context context, long id){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Ad clicked: "+id);
	// Associated data is the item's REST path. For example, id 7 gives /secure/rest/adbanners/7.
	addEvent(context, AnalyticsActions.ACTION_AD_BANNER_CLICK, "/secure/rest/adbanners/"+id);
    }
    public static synchronized void notifyAppOpened(Context context, boolean firstTime){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - App Opened - First Time: "+firstTime);
	if(firstTime)
	    addEvent(context, AnalyticsActions.ACTION_APP_OPEN_FIRST_TIME);
	else
	    addEvent(context, AnalyticsActions.ACTION_APP_OPEN);
    }
    public static synchronized void notifyCategoryOpened(Context context, String entityName, String categoryName){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Category opened: "+entityName+"/"+categoryName);
	addEvent(context, AnalyticsActions.ACTION_ENTITY_VIEW, "/secure/rest/"+entityName+"/"+categoryName);
    }
    
    public static synchronized void notifyDataVersionUpdated(Context context, String name){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Data version updated: "+name);
	addEvent(context, AnalyticsActions.ACTION_DATA_UPGRADE_DOWNLOADED, "/secure/rest/dataversions/"+name);
    }
    
    public static synchronized void notifyDetailsOpen(Context context, String entity, long id){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Details Opened: "+entity+", id="+id);
	addEvent(context, AnalyticsActions.ACTION_ENTITY_VIEW, "/secure/rest/"+entity+"/"+id);
    }
    
    public static synchronized void notifyEntityFavouriteChanged(Context context, String entity, boolean isFav, long id){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Favourite changed: "+entity+", id="+id+", action="+isFav);
	if(isFav)
	    addEvent(context, AnalyticsActions.ACTION_FAVOURITE_ADD, "/secure/rest/"+entity+"/"+id);
	else
	    addEvent(context, AnalyticsActions.ACTION_FAVOURITE_REMOVE, "/secure/rest/"+entity+"/"+id);
    }
    
    public static synchronized void notifyFeedbackSent(Context mContext, String entityName, long itemId){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Feedback sent: "+entityName+", id="+itemId);
	addEvent(mContext, AnalyticsActions.ACTION_SESSION_FEEDBACK_SENT, "/secure/rest/"+entityName+"/"+itemId);
    }
    
    public static void notifyLoginStateChange(Context context, boolean login){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Login state changed: "+login);
	if(login)
	    addEvent(context, AnalyticsActions.ACTION_LOG_IN);
	else
	    addEvent(context, AnalyticsActions.ACTION_LOG_OUT);
    }
    
    public static synchronized void notifyMugshotUpload(Context context){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Mugshot Uploaded");
	addEvent(context, AnalyticsActions.ACTION_PROFILE_MUGSHOT_UPLOAD);
    }
    
    public static synchronized void notifyNetworkingOptinChanged(Context context, boolean value){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Networking Optin changed: "+value);
	if(value)
	    addEvent(context, AnalyticsActions.ACTION_NETWORKING_OPT_IN);
	else
	    addEvent(context, AnalyticsActions.ACTION_NETWORKING_OPT_OUT);
    }
    
    public static synchronized void notifyProfileUpdate(Context context){
	Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Profile Updated");
	addEvent(context, AnalyticsActions.ACTION_PROFILE_UPDATE);
    }
    
    public static synchronized void notifyWidgetOpen(Context context, String newWidget){
	// Only a non-empty name that differs from the current widget is logged, so reopening the same
	// widget sends nothing.
	if((newWidget != null) && (newWidget.length() >= 1) && !(Analytics.breadCrumb.getCurrentWidget().equals(newWidget))){
	    Log.d("MitaTia", "GMA: Current Widget: "+getCurrentWidget()+" - Widget Opened: "+newWidget);
	    // Queued before setCurrentWidget, so currentwidget holds the widget being left and
	    // associateddata the one opened. For example, going from app to schedule sends
	    // currentwidget=app and associateddata=schedule.
	    addEvent(context, AnalyticsActions.ACTION_WIDGET_OPEN, newWidget);
	    setCurrentWidget(newWidget);
	}
    }
    

    /**
     * Fields for sending Analytics events
     */
    static interface AnalyticsActions {

        /**  Action for when a user opens an app widget - data being the widget id */
        public static final String ACTION_WIDGET_OPEN = "1000";

        /** Action for when a user views an entity's details - data being the entity type and id of the entity */
        public static final String ACTION_ENTITY_VIEW = "2000";

        /**  Action for when a user favourites an entity - data being the entity type and id of the entity */
        public static final String ACTION_FAVOURITE_ADD = "2001";

        /**  Action for when a user un-favourites an entity - data being the entity type and id of the entity */
        public static final String ACTION_FAVOURITE_REMOVE = "2002";

        /** Action for when a user logs in */
        public static final String ACTION_LOG_IN = "3000";

        /** Action for when a user logs out */
        public static final String ACTION_LOG_OUT = "3001";

        /** Action for when the App is opened the first time */
        public static final String ACTION_APP_OPEN_FIRST_TIME = "3003";

        /** Action for when the App is opened */
        public static final String ACTION_APP_OPEN = "3002";

        /** Action for when new Data is Loaded. Data being the name of the data version. */
        public static final String ACTION_DATA_UPGRADE_DOWNLOADED = "3004";

        /** Action for when a Appstore Upgrade is installed */
        public static final String ACTION_APPSTORE_UPGRADE_DOWNLOADED = "3005";

        /** Action for opting in to networking */
        public static final String ACTION_NETWORKING_OPT_IN = "4006";

        /** Action for opting out of networking */
        public static final String ACTION_NETWORKING_OPT_OUT = "4007";

        /** Action for changing profile data */
        public static final String ACTION_PROFILE_UPDATE = "4008";

        /** Action for uploading a new mugshot picture */
        public static final String ACTION_PROFILE_MUGSHOT_UPLOAD = "4009";

        /**  Action to submit feedback for an item. Data being the entity type and item id. */
        public static final String ACTION_SESSION_FEEDBACK_SENT = "9001";

        /** Action for opening an ad banner. Data being the Ad ID */
        public static final String ACTION_AD_BANNER_CLICK = "9000";
        
    }

    /**
     * Parameter names of the form body built by formData.
     */
    static interface AnalyticsFields {
	
	/** Timestamp is the time the action event occurred */
	static final String FIELD_TIMESTAMP = "timestamp";
	
	/**  actiontype is related to the action the user has performed with the app/device */
	static final String FIELD_ACTION_TYPE = "actiontype";
	
	/**  currentwidget is related to the widget the user is on in the app */
	static final String FIELD_CURRENT_WIDGET = "currentwidget";
	
	/**  associateddata is the data associated with an action/currentwidget - optional */
	static final String FIELD_ASSOCIATED_DATA = "associateddata";
	
    }

    public interface AnalyticsHeaders {
	public static final String HEADER_GM_UUID = "X-GM-UUID";
	public static final String HEADER_GM_USER_AGENT = "X-GM-User-Agent";
	public static final String HEADER_GM_PLATFORM = "X-GM-Platform";
	public static final String VALUE_PLATFORM_ANDROID = "android";
    }
    
    /**
     * Builds the POST body in a fixed order. For example:
     * timestamp=<time>&actiontype=1000&currentwidget=app&associateddata=schedule.
     */
    private static synchronized String formData(Context context, String actionType, String currentWidget, String associatedData) {
	final StringBuffer queryString = new StringBuffer();

	// Add current time in our JSON format
	queryString.append(AnalyticsFields.FIELD_TIMESTAMP);
	queryString.append("=");
	// The time the body is built, not when the queue later sends it.
	queryString.append(ScheduleUtils.doFormat(ScheduleUtils.jsonFormat, new Date()));
	queryString.append("&");

	// Add actionType 
	queryString.append(AnalyticsFields.FIELD_ACTION_TYPE);
	queryString.append("=");
	queryString.append(actionType);
	queryString.append("&");

	// Add currentWidget
	queryString.append(AnalyticsFields.FIELD_CURRENT_WIDGET);
	queryString.append("=");
	queryString.append(currentWidget);

	// Add Associated Data if its available
	if (associatedData != null && associatedData.length() > 0) {
	    queryString.append("&");
	    queryString.append(AnalyticsFields.FIELD_ASSOCIATED_DATA);
	    queryString.append("=");
	    queryString.append(associatedData);
	}

	// trim only strips whitespace at the two ends of the whole body, so it can only affect the
	// last value appended.
	return queryString.toString().trim();

    }

    private static synchronized String calculateRestEndPoint(Context context, long namespace) {
	return "/secure/rest/apps/" + namespace + "/rpc/log_activity";
    }
    
}
