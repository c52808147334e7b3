/*
 * Shows messages from the local database, filtered by an integer extra into inbox, sent, alerts or
 * all messages, and refreshes them from the server. onCreate picks one cursor, records the newest
 * stored message timestamp and binds the cursor through MessageAdapter. onResume requeries that
 * same cursor and onDestroy closes it. A refresh runs GetMessagesTask, which downloads deletions
 * and newer messages in one database transaction, then on the UI thread requeries the cursor and
 * moves latestMessageTime forward. The activity must run inside MyInboxActivity, because
 * showIndicator and hideIndicator cast getParent() to it.
 */
package com.allerio.android.activities.networking;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.MyInboxConfig;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.intents.IntentFactory;

public class MessageListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

	public static final String FILTER_TYPE_EXTRA = "filter_type";
	public static final int FILTER_TYPE_INBOX = 1;
	public static final int FILTER_TYPE_SENT = 2;
	public static final int FILTER_TYPE_ALERTS = 3;
		
	private AlleRioDatabase db;
	/**
	 * 0 matches none of the FILTER_TYPE constants, so a missing extra lands in the default branch,
	 * which lists every message.
	 */
	private int filterType = 0;
	private Cursor messageCursor;
	private SimpleCursorAdapter adapter;
	private String latestMessageTime;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        View actionBar = this.findViewById(R.id.action_bar);
    	actionBar.setVisibility(View.GONE);
        
        Bundle b = this.getIntent().getExtras();
        db = getDataStore(this).getDB();
        if(b != null){        	
	        filterType = b.getInt(FILTER_TYPE_EXTRA, 0);
        }
        // The user id stays null for an unauthenticated visitor, and an id of 0 is also turned
        // into null, so the inbox and sent queries never receive 0.
        Long userID = null;
        if(LoginManager.isVisitorAuthenticated(this)){
        	userID = LoginManager.getVisitorCredentials(this).getUserId();
        	if (userID == 0){
        		userID = null;
        	}
        }
        switch(filterType){
        case FILTER_TYPE_INBOX:
        	messageCursor = db.getInboxMessages(userID);
        	break;
        case FILTER_TYPE_SENT:
        	messageCursor = db.getSentMessages(userID);
        	break;
        case FILTER_TYPE_ALERTS:
        	// Alerts ignore the user and are selected only by message type.
        	messageCursor = db.getMessages(null, MessageActivity.TYPE_ALERT);
        	break;
        default:
        	messageCursor = db.getMessages(null, null);
        	break;
        }
        
        // Read once the cursor exists; this is the lower bound GetMessagesTask passes to both
        // message downloads.
        latestMessageTime = db.getLatestMessageTimestamp();
        this.populateUI();
        
        MyInboxConfig config = getWidgetConfig().getMyInbox();
        showAdvert(config);
    }
    
    @Override
    protected void onResume(){
    	// Requeried before the base onResume so that rows changed while the activity was in the
    	// background are shown.
    	requery(messageCursor);
    	super.onResume();
    }
    
    @Override
    protected void onDestroy(){
    	close(messageCursor);
    	super.onDestroy();
    }
    
    private void populateUI() {
    	// The second column feeds the view with the message_author id, but in the sent filter that
    	// view shows the recipient. The type column only drives the icon through setViewImage.
    	adapter = new MessageAdapter(this, R.layout.list_item_message, messageCursor,
                new String[] { "subject", (filterType == FILTER_TYPE_SENT ? "recipient" : "author"), "timestamp", "type"},
                new int[] { R.id.message_subject, R.id.message_author, R.id.message_timestamp, R.id.icon });            
		// With transcript mode disabled, the list does not scroll itself to the end when the
		// cursor gains rows.
		getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

    /**
     * Force a refresh of the message
     */
    public void refreshMessages(){
    	// only check for new data if we have a network connection
		// show useful UI error messages if we need a network connection and one doesn't exist
		if(NetworkDownloader.isConnected(this)){
			// The indicator is turned off again in GetMessagesTask.onPostExecute.
			showIndicator();
	    	GetMessagesTask getMessagesTask = new GetMessagesTask();
	    	getMessagesTask.execute(false);
		} else {
			UserNotifications.showNoNetworkToast(this);
		}
    }
    
    
    public void showIndicator(){
		// Throws ClassCastException unless the hosting activity is a MyInboxActivity.
		MyInboxActivity parent = (MyInboxActivity)getParent();
    	parent.showIndicator(true);
    }
    public void hideIndicator(){
		MyInboxActivity parent = (MyInboxActivity)getParent();
    	parent.showIndicator(false);
    }
    
	public void onRefreshClick(View v) {
		refreshMessages();
	}
	
    /**
     * Keeps its own reference to the cursor so the bind callbacks can read columns that are not
     * mapped, namely isRead and noChildren, from the row being drawn.
     */
    public class MessageAdapter extends SimpleCursorAdapter
	{
    	Cursor c;
		public MessageAdapter(Context context,
                int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.c = c;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions the shared cursor on this row before binding, so setViewText and
			// setViewImage read isRead and noChildren from the same row as the text they receive.
			c.moveToPosition(position);
			return super.getView(position, convertView, parent);
		}
			
		@Override
		public void setViewText(TextView v, String text) {
			// Only the value 1 counts as read. Any other value gives a bold subject and a darkened
			// icon.
			int read = c.getInt(c.getColumnIndexOrThrow("isRead"));
			// Turn the timestamp into readable time.
			if (v.getId() == R.id.message_timestamp) {
				// The raw timestamp string is reformatted with the 12-hour time and short day
				// patterns.
				v.setText(ScheduleUtils.doLocalTimeFormatAbbreviated(ScheduleUtils.timeFormat12Hr, ScheduleUtils.shortDayFormat, text));
			} else if(v.getId() == R.id.message_subject) {
				if (read == 1) {
					v.setTypeface(null, Typeface.NORMAL);
				}
				else {
					v.setTypeface(null, Typeface.BOLD);
				}
				v.setText(text);
				
			} else {
				super.setViewText(v, text);
			}
		}

		/**
		 * Sets an image in an image-type view.
		 */
		@Override
		public void setViewImage(ImageView v, String value) {
			if (v.getId() == R.id.icon) {
				
				int read = c.getInt(c.getColumnIndexOrThrow("isRead"));
				if (read == 1) {
					v.setColorFilter(null);
				} else {
					// MULTIPLY with opaque black turns every colour channel to zero and keeps the
					// icon's alpha, so an unread icon appears as a black silhouette.
					v.setColorFilter(0xFF000000, PorterDuff.Mode.MULTIPLY);
				}
				
				// Parses the type column as an int, which throws if it is null or not numeric.
				// Types above TYPE_DIRECT use the schedule icon, and lower types use the replied
				// icon when noChildren is above 0.
				if (Integer.parseInt(value) > MessageActivity.TYPE_DIRECT) {
					v.setImageResource(R.drawable.list_schedule);
				} else {
					int children = c.getInt(c.getColumnIndexOrThrow("noChildren"));
					if ( children > 0) {
						v.setImageResource(R.drawable.list_messages_replied);
					} else {
						v.setImageResource(R.drawable.list_messages);
					}
				}
			} else {
				super.setViewImage(v, value);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id is the clicked row's _id, which opens that message's detail screen.
		Intent intent = IntentFactory.getEntityDetailsIntent(this, "messages", id, null);
        startActivityCarefully(this, intent);
	}
	
	// inner class to fetch the messages from the server
	class GetMessagesTask extends AsyncTask<Boolean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) {
			Log.i("MitaTia", "starting GetMessagesTask...");
		    // The deletes, the message download and the meetings download share one transaction.
		    // If any of them throws, setTransactionSuccessful is skipped and endTransaction rolls
		    // everything back.
		    SQLiteDatabase egdb = db.getWritableDatabase();
		    egdb.beginTransaction();
		    try {
		        NetworkDownloader net = new NetworkDownloader(MessageListActivity.this);
		        
		        // Deletions are applied before new data, and both are limited by the timestamp
		        // captured at the last query.
		        net.getLiveDeletes("messages", latestMessageTime, egdb);
		        net.downloadLiveData("messages", null, null, false, latestMessageTime, egdb);
	            
		        // download any available meetings info too
		        if(LoginManager.isVisitorAuthenticated(MessageListActivity.this)){
		        	// Meetings are requested with a null timestamp, so latestMessageTime does not
		        	// limit them.
		        	net.downloadLiveData("meetings", null, null, false, null, egdb);
		        }
		        
    			egdb.setTransactionSuccessful();  
		    } finally {
    			egdb.endTransaction();
		    }

			// The result is always true and onPostExecute does not use it.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			hideIndicator();
			// The cursor is requeried first, so the timestamp read next includes the rows just
			// downloaded.
			requery(messageCursor);
			latestMessageTime = db.getLatestMessageTimestamp();
		}
	}

	@Override
	public String getCurrentWidget() {
		return "myinbox";
	}
}
