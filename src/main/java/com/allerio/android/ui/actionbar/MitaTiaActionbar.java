package com.allerio.android.ui.actionbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.mapping.Map2DActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.others.ProoferAppSelection;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.utils.GetBitmapTask;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ProoferUtils;
import com.allerio.android.utils.help.UIUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Abstraction class for handling the complexities of the MitaTia action-bar.<br><br>
 * This class is essentially a wrapper for the action bar layout xml file.
 */
public class MitaTiaActionbar implements QuickAction.OnActionItemClickListener, View.OnClickListener 
{
	//Constants
	private static final int ID_DATA_UPDATE_AVAILABLE = 1;
	
	//Views
	private final ViewFlipper mFilterFlipper;
	private final ImageButton mButtonNotifications;
	private final ViewGroup mActionbar;
	private final Activity mActivity;
	private final TextView mFilterCount;
	
	//Variables
	private final Animation animationFadeIn;
	private final Animation animationFadeOut;
	private final Datastore mDatastore;
	private final QuickAction mQuickActionNotifications;
	private final String mWindowTitle;
	private final boolean mIsHome, mIsHideHome, mIsValid, mIsLongScreen, mGetLiveArtwork;
	private final float mScale;
	
	//###################################
	//################################### CONSTRUCT
	//###################################
	/**
	 * Default constructor for building this class.
	 * @param activity Activity calling the class - must implement {@link IMitaTiaActionbarControls} in order for the actionbar to be recognised as valid.
	 */
	public MitaTiaActionbar( Activity activity )
	{
		//Required assets
		this.mActivity = activity;
		this.mActionbar = (ViewGroup) mActivity.findViewById( R.id.action_bar );
		this.mDatastore = DataStoreSingleton.getInstance( mActivity );
		this.mScale = mActivity.getResources().getDisplayMetrics().density;
		
		//Actionbar fly out menu
		this.mQuickActionNotifications = new QuickAction(mActivity, 1, 0);
		
		// Live artwork is fetched when proofing is available or multi-event is active. In those
		// cases the bundled custom logo is never used on the home screen.
		this.mGetLiveArtwork = activity.getResources().getBoolean( R.bool.proofer_available ) || mDatastore.isMultiEventActive();

		// Only the long-screen bit of screenLayout is tested. It is passed with the display
		// density to select the app icon size.
		if( ( mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK ) == Configuration.SCREENLAYOUT_LONG_YES )
			this.mIsLongScreen = true;
		else
			this.mIsLongScreen = false;
		
		// Collected in a local because the final mIsValid can be assigned only once, and it must
		// be set before setupActionBarCommon runs, since that method and every public setter do
		// nothing while it is false.
		boolean isValid = true;
		
		//Validate the calling activity
		if( !(mActivity instanceof IMitaTiaActionbarControls ) )
		{
			Log.w( "MitaTia", "^ ACTIONBAR: CALLING ACTIVITY NOT VALID! - " + activity.getClass() );
			isValid = false;
		}
		
		// Without an action bar, every view and animation field stays null. This is harmless only
		// because every method that touches them first checks mIsValid, which is false on this
		// path.
		if( mActionbar == null )
		{
			Log.w( "MitaTia", "^ ACTIONBAR: Activity " + activity.getClass() + " has no actionbar" );
			this.mButtonNotifications = null;
			this.animationFadeIn = null;
			this.animationFadeOut = null;
			this.mFilterFlipper = null;
			this.mFilterCount = null;
			isValid = false;
		}
		else
		{
			//Get views that we will need
			this.mButtonNotifications = (ImageButton) mActionbar.findViewById( R.id.btn_title_notification );
			this.mButtonNotifications.setOnClickListener( this );
			
			//Setup actionbar overflow menu
			ActionItem updateAvailable = new ActionItem( ID_DATA_UPDATE_AVAILABLE, mActivity.getString( R.string.update_notifications_there_are_updates_available ), mActivity.getResources().getDrawable( R.drawable.ic_action_light_download ) );
			this.mFilterFlipper = (ViewFlipper) mActionbar.findViewById( R.id.flipper_title_filter );
			this.mFilterCount = (TextView) mActionbar.findViewById( R.id.badge_title_filter );

			this.mQuickActionNotifications.addActionItem(updateAvailable);
			this.mQuickActionNotifications.setOnActionItemClickListener(this);

			//Define animations
			this.animationFadeIn = AnimationUtils.loadAnimation( mActivity, R.anim.fadein_long );
			this.animationFadeOut = AnimationUtils.loadAnimation( mActivity, R.anim.fadeout_long );

			// The listener fields are initialised before the constructor body runs, so both are
			// already non-null here. They only get attached when the layout has an action bar.
			animationFadeIn.setAnimationListener( animationInListener );
			animationFadeOut.setAnimationListener(animationOutListener);
		}

		//Read the home flags and window title from the intent extras
		Bundle b = activity.getIntent().getExtras();
		// Activities started without extras get a visible home button, are not treated as home,
		// and get a null window title.
		if( b != null )
		{
			this.mIsHideHome = b.getBoolean( "hide_home", false );
			this.mIsHome = b.getBoolean( "is_home", false );
			this.mWindowTitle = b.getString( "window_title" );
		}
		else
		{
			this.mIsHideHome = false;
			this.mIsHome = false;
			this.mWindowTitle = null;
		}
		
		//Final checks
		this.mIsValid = isValid;
		
		//Set the common elements
		setupActionBarCommon();
	}

	//###################################
	//################################### PUBLIC
	//###################################
	
	//Actionbar Settings/////
	/**
	 * Applies the given colour to the image buttons and text of the actionbar.
	 * @param color
	 */
	public void applyActionBarButtonImageColour( int color )
	{
		if( mIsValid && mActionbar != null )
		{
			// Only direct children of the action bar are tinted. Views nested inside child layouts
			// keep their colours.
			for( int i = 0; i < mActionbar.getChildCount(); ++i )
			{
				View child = mActionbar.getChildAt( i );
				if( child instanceof ImageButton )
				{
					Drawable d = ((ImageButton) child).getDrawable();
					
					// SRC_ATOP tints only the opaque pixels, so icon shapes keep their
					// transparency.
					d.setColorFilter(  color, PorterDuff.Mode.SRC_ATOP  );
					((ImageButton) child).setImageDrawable( d );
				}
				else if( child instanceof TextView )
				{
					((TextView) child).setTextColor( color );
				}
				else if( child instanceof Button )
				{
					((Button) child).setTextColor( color );
				}
			}
		}
	}
	
	/**
	 * Defines the badge number on the given {@linkplain BadgeView} 
	 * @param badgeview
	 * @param number
	 */
	private void applyBadgeCount( BadgeView badgeview, int number )
	{
		if( mIsValid )
		{
			// Zero or negative counts hide the badge. Counts above 99 are capped, so 150 shows
			// "99+" and 7 shows "7".
			if( number > 0 )
			{
				if( number > 99 )
					badgeview.setText( "99+" );
				else
					badgeview.setText( String.valueOf( number ) );

				badgeview.show();
			}
			else
				badgeview.hide();
		}
	}
	
	/**
	 * Defines the badge number on the given {@linkplain TextView} 
	 * @param badgeview
	 * @param number
	 */
	private void applyBadgeCount( TextView badgeview, int number )
	{
		if( mIsValid )
		{
			// Same rule as the BadgeView overload: zero or less means GONE, and over 99 shows
			// "99+".
			if( number > 0 )
			{
				if( number > 99 )
					badgeview.setText( "99+" );
				else
					badgeview.setText( String.valueOf( number ) );

				badgeview.setVisibility( View.VISIBLE );
			}
			else
				badgeview.setVisibility( View.GONE );
		}
	}

	/**
	 * Brings the actionbar to the fore.
	 */
	public void bringActionBarToFront()
	{
		if( mIsValid )
			mActionbar.bringToFront();
	}

	/**
	 * Set the Agenda button visibility in the actionbar
	 * @param enabled
	 */
	public void displayAgenda( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_agenda ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Displays the progress indicator on the right if the home button is hidden, otherwise on the left.
	 * @param visible
	 * @param refreshActive
	 */
	public void displayAppropriateIndicator( boolean visible, boolean refreshActive )
	{
		if( mIsValid )
		{
			// Hiding home moves progress to the right slot, where it replaces the refresh button.
			// Turning that indicator off brings refresh back, so refresh is hidden again unless a
			// refresh is active.
			if( shouldIHideHome() )
			{
				displayRightIndicator( visible );
				if( !visible )
				{
					if( !refreshActive )
						displayRefresh( false );
				}

			}
			else
			{
				displayIndicator( visible );
			}
		}
	}
	
	/**
	 * Set the Category switch button visibility in the actionbar
	 * @param enabled
	 */
	public void displayCategory( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_category ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Set the Filter button/notification visibility in the actionbar
	 * @param enabled
	 * @param filtersEnabled
	 * @param notificationCount
	 */
	public void displayFilter( boolean enabled, boolean filtersEnabled, int notificationCount )
	{
		if( mIsValid )
		{
			if( filtersEnabled )
			{
				// Child 1 is the filters-enabled look and child 0 the disabled one. The flipper is
				// only switched when it shows the other child.
				if( mFilterFlipper.getDisplayedChild() != 1 )
					mFilterFlipper.setDisplayedChild(1);
			}
			else
				if( mFilterFlipper.getDisplayedChild() != 0 )
					mFilterFlipper.setDisplayedChild(0);
					
			//Display notifications
			applyBadgeCount( mFilterCount,  notificationCount );
			
			// Visibility is applied after the badge, so a hidden filter still keeps its updated
			// count and flipper state.
			mFilterFlipper.setVisibility( enabled ? View.VISIBLE : View.GONE );
		}
	}
	
	/**
	 * Set the Home button visibility in the actionbar
	 * @param enabled
	 */
	private void displayHome( boolean enabled )
	{
		if( mIsValid )
		{
			mActionbar.findViewById( R.id.btn_title_home ).setVisibility( enabled ? View.VISIBLE : View.GONE );
			// The separator is always hidden here, whatever enabled is. Only
			// displayMultiEventReturn shows it.
			mActionbar.findViewById( R.id.title_home_seperator ).setVisibility( View.GONE );
		}
	}
	
	/**
	 * Displays the left indicator. This will hide the logo/icon in the top left.
	 * @param enabled
	 */
	public void displayIndicator( boolean enabled )
	{
		if( mIsValid )
		{
			// The home logo and the left progress indicator take the same place, so exactly one of
			// them is visible.
			mActionbar.findViewById( R.id.btn_title_home ).setVisibility( enabled ? View.GONE : View.VISIBLE );
			mActionbar.findViewById( R.id.title_refresh_progress ).setVisibility( enabled ? View.VISIBLE : View.GONE );
		}
	}
	
	/**
	 * Shows or hides the multievent return button which is placed on the nav bar.
	 * @param enabled
	 */
	public void displayMultiEventReturn( boolean enabled )
	{
		if( mIsValid  )
		{
			Button b = (((Button)mActionbar.findViewById( R.id.btn_title_multievent_return ) ));
			View v = mActionbar.findViewById( R.id.title_home_seperator );
			
			// With data instance 0, the return button and separator are always hidden, whatever
			// enabled is. If the instance is non-zero but multi-event is inactive, nothing is
			// changed.
			if( mDatastore.getActiveDataInstance() == Datastore.DATA_INSTANCE_PRIMARY )
			{
				b.setVisibility( View.GONE );
				mActionbar.findViewById( R.id.title_home_seperator ).setVisibility( View.GONE );
			}
			else if( mDatastore.isMultiEventActive() )
			{
				b.setText( getConfig().getNoun( "multievent", 0 ) );
	
				// Button text and separator shade follow the nav bar text colour, so they stay
				// readable on the configured background.
				if( getConfig().getArtwork().getNavBarColour().isWhiteText() )
				{
					b.setTextColor( mActivity.getResources().getColor( android.R.color.white ) );
					v.setBackgroundColor( mActivity.getResources().getColor( R.color.title_separator_dark ) );
				}
				else
				{
					b.setTextColor( mActivity.getResources().getColor( android.R.color.black ) );
					v.setBackgroundColor( mActivity.getResources().getColor( R.color.title_separator_light ) );
				}

				b.setVisibility( enabled ? View.VISIBLE : View.GONE );
				v.setVisibility( enabled ? View.VISIBLE : View.GONE );
			}
		}
	}
	
	/**
	 * Set the notifications icon visibility and display animation on the actionbar
	 * @param visible
	 */
	public void displayNotification( boolean visible )
	{
		// On ProoferAppSelection and Map2DActivity the notification button is never shown or
		// animated by this method.
		if( mIsValid && !( mActivity instanceof ProoferAppSelection ) && !( mActivity instanceof Map2DActivity) )
		{
			mButtonNotifications.setVisibility( visible ? View.VISIBLE : View.GONE );
			
			if( visible )
				mButtonNotifications.startAnimation( animationFadeIn );
			else
				mButtonNotifications.clearAnimation();
		}
	}
	
	/**
	 * Sets the visibility of the add place marker button
	 * @param enabled
	 */
	public void displayPlaceMarker( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_place_marker ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}

	/**
	 * Set the Profile button visibility in the actionbar
	 * @param enabled
	 */
	public void displayProfile( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_profile ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Manages the QR code scanner button visibility in the actionbar.
	 * @param enabled
	 */
	public void displayQRcodeScanner( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_qrscanner ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Manages the refresh button visibility in the actionbar.
	 * @param enabled
	 */
	public void displayRefresh( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_refresh ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Displays the right indicator. This will hide the refresh button.
	 * @param enabled
	 */
	public void displayRightIndicator( boolean enabled )
	{
		if( mIsValid )
		{
			mActionbar.findViewById( R.id.btn_title_refresh ).setVisibility( enabled ? View.GONE : View.VISIBLE );
			mActionbar.findViewById( R.id.title_refresh_progress_right ).setVisibility( enabled ? View.VISIBLE : View.GONE );
		}
	}
	
	/**
	 * Manages the route button visibility in the actionbar.
	 * @param enabled
	 */
	public void displayRoute( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_route ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Set the Search button visibility in the actionbar
	 * @param enabled
	 */
	public void displaySearch( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_search ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Manages the email visibility button in the actionbar
	 * @param enabled
	 */
	public void displaySendEmail( boolean enabled )
	{
		if( mIsValid )
		{
			Button btn = (Button) mActionbar.findViewById( R.id.btn_send );
			
			if( getConfig().getArtwork().getNavBarColour().isWhiteText() )
				btn.setTextColor( mActivity.getResources().getColor( android.R.color.white ) );
			else
				btn.setTextColor( mActivity.getResources().getColor( android.R.color.black ) );
			
			btn.setVisibility( enabled ? View.VISIBLE : View.GONE );
		}
	}

	/**
	 * Manages the Server button visibility in the actionbar.
	 * @param enabled
	 */
	public void displayServers( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_servers ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}	

	/**
	 * Enables/Disables the share button in the actionbar
	 * @param enabled
	 */
	public void displayShare( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_share ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}

	/**
	 * Set the toggle button visibility in the actionbar
	 * @param enabled
	 */
	public void displayToggle( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_toggle ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Set the view button visibility in the actionbar
	 * @param enabled
	 */
	public void displayView( boolean enabled )
	{
		if( mIsValid )
			mActionbar.findViewById( R.id.btn_title_view ).setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Retrieve the current config profile from the Datastore
	 */
	private AppConfig getConfig()
	{
		return mDatastore.getConfig( mActivity, false );
	}
	
	/**
	 * Returns TRUE if actionbar is valid.
	 */
	public boolean isActionbarValid()
	{
		return this.mIsValid;
	}
	
	/**
	 * Returns true if the home button should be hidden.
	 */
	public boolean isHideHome()
	{
		return this.mIsHideHome;
	}
	
	/**
	 * Returns true if this is the home activity.
	 */
	public boolean isHome()
	{
		return this.mIsHome;
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the notification button registers this listener in the constructor.
		if( v.getId() == R.id.btn_title_notification )
		{
			mQuickActionNotifications.show( v );
		}
	}

	/**
	 * Parses the menu item selection and builds the required action.
	 * @param source
	 * @param pos
	 * @param actionId
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) 
	{
		switch( actionId )
		{
			case ( ID_DATA_UPDATE_AVAILABLE ):
			{
				//Get the available data update version
				String version = PreferenceManager.getDefaultSharedPreferences( mActivity ).getString( "data_update_version", "" );
	
				Intent intent = new Intent( mActivity, DataUpdateWaitActivity.class );
	
				Bundle b = new Bundle();
				// The Handler is tied to the looper of the thread handling the click, so replies
				// from the messenger arrive there.
				b.putParcelable( DataSyncService.EXTRA_MESSENGER, new Messenger( new Handler() ) );
				b.putInt( DataSyncService.EXTRA_ACTION, DataSyncService.ACTION_SYNC );
				b.putString( DataSyncService.EXTRA_VERSION, version );
				intent.putExtras( b );
				mActivity.startActivity( intent );
			}
			break;
		}
	}
	
	/**
	 * Defines the Actionbar background from a drawable.
	 * @param d
	 */
	public void setActionBarBackground( Drawable d )
	{
		if( mIsValid )
		{
			UIUtils.setBackgroundDrawable( mActionbar, d );
		}
	}
	
	/**
	 * Set the My Agenda colour strip on the actionbar
	 */
	public void setActionBarMyAgendaColour()
	{
		if( mIsValid )
			mActionbar.setBackgroundResource( R.drawable.action_bar_bg_myagenda );
	}
	
	/**
	 * Defines a transparent background for the Actionbar
	 */
	public void setActionBarTransparentColour()
	{
		if( mIsValid )	
			mActionbar.setBackgroundResource( R.drawable.action_bar_bg_transparent );
	}
	
	/**
	 * Toggles the actionbar visibility
	 */
	public void setActionBarVisibility( Boolean visible )
	{
		if( mIsValid )
		{
			if( visible )
				mActionbar.setVisibility( View.VISIBLE );
			else
				mActionbar.setVisibility( View.GONE );
		}
	}
	
	/**
	 * Sets the actionbar visibility after starting the given animation
	 */
	public void setActionBarVisibility( int visibility, Animation animation )
	{
		if( mIsValid )
		{
			// The visibility argument is used directly as a View visibility constant. The
			// animation starts before the visibility changes.
			mActionbar.startAnimation( animation );
			mActionbar.setVisibility( visibility );
		}
	
	}
		
	/**
	 * Set the Logo to display in the actionbar by passing in a bitmap.<br><br>
	 * This will also handle preparing the layout and setting the correct visibilities.
	 * @param image
	 */
	public void setLogo( Bitmap image )
	{
		if( mIsValid )
		{
			mActionbar.findViewById( R.id.title_text ).setVisibility( View.INVISIBLE );
			
			// The title text is made INVISIBLE rather than GONE, so it keeps its layout space
			// under the logo.
			ImageView logo = (ImageView) mActionbar.findViewById( R.id.title_logo_img );
			
			logo.setImageBitmap( image );
			
			mActionbar.findViewById( R.id.title_logo ).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Set the Logo to display in the actionbar by passing in a drawable reference.<br><br>
	 * This will also handle preparing the layout and setting the correct visibilities. 
	 * @param resource
	 */
	public void setLogo( int resource )
	{
		if( mIsValid )
		{
			mActionbar.findViewById( R.id.title_text ).setVisibility( View.INVISIBLE );
			
			ImageView logo = (ImageView) mActionbar.findViewById( R.id.title_logo_img );
			
			logo.setImageResource( resource );
			
			mActionbar.findViewById( R.id.title_logo ).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the actionbar title to the given resource (obtained as a string via the context)<br><br>
	 * If args are given the text will be treated as the format string and be parsed like so:<br>
	 * <li>
	 * A resource of "ABCD %1$s EFGH" will be parsed with an argument of "=1234=" to display "ABCD =1234= EFGH"
	 * </li>
	 * @param resource String resource to display
	 * @param args Optional arguments to format args
	 */
	public void setTitle( int resource, Object... args )
	{
		if( mIsValid )
		{
			String v = mActivity.getString( resource );
			
			// With no format args, the text is shown literally, so a '%' in the resource is not
			// parsed.
			if( args != null && args.length != 0 )
				((TextView)mActionbar.findViewById( R.id.title_text )).setText( String.format( v, args ) );
			else
				((TextView)mActionbar.findViewById( R.id.title_text )).setText( v );
		}
	}
	
	/**
	 * Set the actionbar title to the given string
	 * @param title
	 */
	public void setTitle( String title )
	{
		if( mIsValid )
			((TextView)mActionbar.findViewById( R.id.title_text )).setText( title );
	}

	//###################################
	//################################### PRIVATE
	//###################################
	/**
	 * This method will set up the ActionBar variables such as the home, multievent and filter buttons to be appropriate to the config
	 */
	private void setupActionBarCommon()
	{	
		// Order matters here. Background and window title come first. The black tint is applied
		// only for dark-on-light nav bars, and on the home screen the event name or logo then
		// replaces the window title.
		if( mIsValid )
		{
			//Apply common values from prefs
			setActionBarBackground( getConfig().getArtwork().getNavBarColour().getTitleBarColour() );
			
			//Set default title to the activity title
			setTitle( mWindowTitle );
				
			if( !getConfig().getArtwork().getNavBarColour().isWhiteText() )
				applyActionBarButtonImageColour( Color.BLACK );
			
			//Determine if this is the home activity to display the proper imageview
			if( mIsHome )
			{
				displayMultiEventReturn( true );
				
				// A bundled logo is used only when artwork exists and live artwork is off.
				// Otherwise the event name becomes the title.
				if( getConfig().getArtwork().hasNavBarLogoArtwork() && !mGetLiveArtwork )
					setLogo( R.drawable.custom_logo );
				else
					setTitle( getConfig().getEventName() );

				if( mGetLiveArtwork )
					ProoferUtils.getProoferPreviewArtwork( mActivity, getConfig(), true, false, false );
			}
			
			// The home button is hidden for login, home or hide_home. Otherwise its icon is
			// changed only when proofing is available.
			if( shouldIHideHome() )
				displayHome( false );
			else
			{
				if( mIsValid )
				{
					if( mActivity.getResources().getBoolean( R.bool.proofer_available ) )
					{
						if( mDatastore.getConfig( mActivity, false ).getArtwork().hasAppIconArtwork() )
						{
							String imgUrlUpper = mDatastore.getConfig( mActivity, false ).getArtwork().getAppIcon( mScale, mIsLongScreen );
							long namespace = mDatastore.getConfig( mActivity, false ).getNamespace();
							new GetBitmapTask( mActivity, namespace )
							{
								@Override
								protected void onPostExecute(Bitmap result) 
								{
									// A null bitmap leaves the current home icon unchanged. The
									// view is looked up again because the callback runs after the
									// constructor has returned.
									if( result != null )
									{
										ProoferUtils.setBitmapDensity( result, mScale );
										
										ImageView bg = (ImageView) mActionbar.findViewById( R.id.btn_title_home );										
										if( bg != null )
											bg.setImageBitmap( result );
									}
								}
							}.execute( imgUrlUpper );
						}
						else
						{
							((ImageView) mActionbar.findViewById( R.id.btn_title_home )).setImageResource( R.drawable.ic_launcher );
						}
					}
					
				}				
			}
		}
	}
	
	private void setupBadge( BadgeView badgeview )
	{
		badgeview.setBadgePosition( 4 );
		badgeview.setTextSize( 10 );
		UIUtils.setBackgroundDrawable( badgeview, mActivity.getResources().getDrawable( R.drawable.badge_grid ) );
	}
	
	/**
	 * Ask if this activity should hide the home button - if we're at the login screen or home activity, or hiding was requested, it will return true
	 */
	private boolean shouldIHideHome()
	{
		// Any one of these three conditions is enough to hide the home button.
		return mActivity instanceof LoginActivity ||  mIsHome || mIsHideHome;
		
	}
	
	/**
	 * Sets the toggle button image to the "go to today" icon
	 */
	public void switchToggleDrawable()
	{
		if( mIsValid )
		{
			ImageButton ib = (ImageButton) mActionbar.findViewById( R.id.btn_title_toggle );
			ib.setImageResource( R.drawable.ic_action_dark_go_to_today );
		}
	}
	
	/**
	 * Switches the filter button between its enabled and disabled state.
	 * @param filtersEnabled
	 */
	public void toggleFilter( boolean filtersEnabled )
	{
		if( mIsValid )
		{
			// Same index meaning as displayFilter: 1 means filters are enabled, 0 means disabled.
			if( filtersEnabled )
				mFilterFlipper.setDisplayedChild(1);
			else
				mFilterFlipper.setDisplayedChild(0);
		}
	}

	//###################################
	//###################################
	//################################### INNER CLASSES
	//###################################
	//###################################
	Animation.AnimationListener animationInListener = new Animation.AnimationListener()
	{
		// Fade-in and fade-out start each other when they end, so the notification button keeps
		// pulsing until displayNotification(false) clears the animation.
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			mButtonNotifications.startAnimation( animationFadeOut );
		}
		@Override
		public void onAnimationRepeat(Animation animation) 
		{
			
		}
		@Override
		public void onAnimationStart(Animation animation) 
		{
			
		}
		};
	
		Animation.AnimationListener animationOutListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				mButtonNotifications.startAnimation( animationFadeIn );
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
			};
}
