/*
 * Embeds a video call in a host activity's layout. The constructor stores itself and its activity
 * in static fields, and the static helpers, timer task and dialog listeners reach through those,
 * so they act on the most recently built view. call() starts the create_screen request. When the
 * AppRTC client reports the room connected, a timer builds the remote, local and web views.
 * exitCall deletes the layer, leaves the room and removes those views. A tap opens a menu whose
 * items depend on whether a call is active.
 */
package com.sydalia.ovx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.appspot.apprtc.AppRTCClient;

import unnamed.BorderDrawable;
import unnamed.RemotePreviewView;

/**
 * The OVX view: a host activity puts it on its screen, sets its API key and secret, user and group, and
 * places calls with {@link #call()}; the call's events reach its {@link OVXCallListener}.
 */
public class OVXView extends FrameLayout
{
    /**
     * Each constructor overwrites these three static fields. LoadInCallViewTask and the About
     * items act on whichever view was built last.
     */
    public static OVXView ovx_instance;
    /**
     * This activity is the context for every dialog, audio query and UI-thread hop here, so no
     * static helper can run before a view is constructed.
     */
    public static Activity parentActivity;
    public static SharedPreferences prefs;
    public static String remote_animURL;
    /**
     * The active-call flag is static and shared across instances. It is set on room connect and
     * cleared in exitCall, and loadInCallView, showOVXMenu and MenuClickListener branch on it.
     */
    static boolean callActive;
    static AppRTCClient apprtc;

    /**
     * callListener may be null, and every notification checks for that first.
     */
    public OVXCallListener callListener;
    public OVXClickListener clickListener;
    public boolean opx_registered;
    public boolean hideBitmap;
    public View remotePreview;
    /**
     * The remote view's position is updated by one-finger drags and handed to RemotePreviewView
     * when the call view loads.
     */
    public float remoteX, remoteY;
    /**
     * This is the remote video size. The local preview is a third of it by integer division, 106 x
     * 80 with these defaults.
     */
    public int remoteWidth = 320, remoteHeight = 240;
    public String callMode = "dial-in", chat_cond;
    public boolean added_dialoutlayer;

    String session_id, screen_id, layerId, sip_server;
    String record_ref, recordedUrl, dialout_layer, appKey, fName, lName, pic_url, authCode;
    int sip_server_port, maxLayers = 4, latency_value;
    boolean voiceProfile, recording, isSwitchLayer, isPacketTimerSet, videoMuted;
    /**
     * Read live at tap time, while the touch listener's dragEnabled is fixed at construction to
     * its opposite. With the default true, a tap opens the menu and never toggles full screen.
     */
    boolean showMenuOnTap = true;
    HashMap<String, String> dialoutLayers;
    /**
     * Holds the dialog stored last by showOVXMenu, showSimpleDialog or showErrorDialog. The
     * dismiss listeners close this dialog, not the one that fired.
     */
    AlertDialog shownDialog;

    private String apiKey, apiSecret, ovxUserId, ovxUserName, ovxGroupId, broadcastUrl;
    /**
     * Added first in the constructor, so it sits at child index 0, below everything a call adds.
     */
    private final RelativeLayout container;
    private View loadingView, localPreview;
    private RemotePreviewView remoteView;
    private NodeWeb nodeWeb;

    public OVXView (Activity activity)
    {
        super (activity);
        ovx_instance = this;
        parentActivity = activity;
        // The OPX sign-in stores the identity in these static preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences (activity);
        RemotePreviewView.extractImageResource ();
        container = new RelativeLayout (activity);
        // Touches on the whole view go here with pinch off and a 10 px step. One-finger moves drag
        // container.
        setOnTouchListener (new TapPinchDragListener (this, false, 10, container, !showMenuOnTap));
        addView (container, new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Both callbacks route their view work through the UI thread: the connect path through a
        // timer task, and the error path through showErrorDialog and exitCall, which post
        // themselves.
        apprtc = new AppRTCClient (new AppRTCClient.Events ()
        {
            public void onConnectedToRoom ()
            {
                callActive = true;
                if (callListener != null)
                    callListener.callStarted ();
                // Waits 500 ms before building the in-call views. loadInCallView checks callActive
                // again in case the call ended in between.
                new Timer ().schedule (new LoadInCallViewTask (), 500);
            }

            public void onChannelError (String description)
            {
                OVXLog.e ("INDUS", "room: " + description);
                showErrorDialog ();
                if (callListener != null)
                    callListener.callFailed ();
                // If the room never connected, callActive is still false, so exitCall deletes the
                // layer and leaves the room but skips the view teardown and callEnded. The
                // listener then hears only callFailed.
                exitCall ();
            }
        });
    }

    /**
     * The key is also copied into appKey.
     */
    public void setApiKey (String apiKey) { this.apiKey = apiKey; appKey = apiKey; }
    public String getApiKey () { return apiKey; }
    public void setApiSecret (String apiSecret) { this.apiSecret = apiSecret; }
    public String getApiSecret () { return apiSecret; }
    public void setOvxUserId (String ovxUserId) { this.ovxUserId = ovxUserId; }
    public String getOvxUserId () { return ovxUserId; }
    public void setOvxUserName (String ovxUserName) { this.ovxUserName = ovxUserName; }
    public String getOvxUserName () { return ovxUserName; }
    public void setOvxGroupId (String ovxGroupId) { this.ovxGroupId = ovxGroupId; }
    public String getOvxGroupId () { return ovxGroupId; }
    public String getLayerId () { return layerId; }
    public void setBroadcastUrl (String broadcastUrl) { this.broadcastUrl = broadcastUrl; }
    public String getBroadcastUrl () { return broadcastUrl; }
    /**
     * Reads the static flag, so any instance's active call counts.
     */
    public boolean isCallOn () { return callActive; }
    public int getScreenHeight () { return getResources ().getDisplayMetrics ().heightPixels; }
    public int getScreenWidth () { return getResources ().getDisplayMetrics ().widthPixels; }

    /** Places a call: creates a screen on the OVX server, adds this user's layer and joins its room. */
    public void call ()
    {
        // The spinner stays centred until clearLoadingViews removes it, either when the call view
        // loads or on exit.
        loadingView = new ProgressBar (parentActivity);
        addView (loadingView, new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new HttpRequestTaskPhone (parentActivity).execute (this, "create_screen");
    }

    public void clearLoadingViews ()
    {
        // Clearing the field makes a second call do nothing.
        if (loadingView != null)
            removeView (loadingView);
        loadingView = null;
    }

    /** The call is up: shows the remote video, the local preview, and opens the data channel. */
    void loadInCallView ()
    {
        // A call that ended during the 500 ms delay leaves nothing to build.
        if (!callActive)
            return;
        clearLoadingViews ();
        // remotePreview goes inside container so it moves with drags. remoteView is layered over
        // the whole view above it.
        remotePreview = new SurfaceView (parentActivity);
        container.addView (remotePreview, new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        remoteView = new RemotePreviewView (parentActivity, remoteWidth, remoteHeight, remoteX, remoteY, container, null, this, true, false);
        remoteView.setOnTouchListener (new DisallowInterceptTouchListener (this));
        addView (remoteView, new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        localPreview = new SurfaceView (parentActivity);
        // The local camera view sits at the bottom right, above both remote views.
        addView (localPreview, new FrameLayout.LayoutParams (remoteWidth / 3, remoteHeight / 3, Gravity.BOTTOM | Gravity.RIGHT));
        nodeWeb = new NodeWeb (parentActivity);
        // The host must set broadcastUrl before the call connects, because it is read only here.
        nodeWeb.loadUrl (broadcastUrl);
    }

    /** Ends the call: deletes this user's layer, leaves the room and tells the listener. */
    public void exitCall ()
    {
        // Posted to the UI thread because it removes views and is also reached from the AppRTC
        // error callback.
        parentActivity.runOnUiThread (new Runnable ()
        {
            public void run ()
            {
                clearLoadingViews ();
                // The layer delete is sent whether or not the call connected. layerId is then
                // cleared so a repeated exit sends no second delete.
                if (layerId != null)
                    new HttpRequestTaskPhone (parentActivity).execute (OVXView.this, "delete_layer", layerId);
                layerId = null;
                // The room is left even when the call never connected. Only the teardown below
                // needs an active call.
                apprtc.disconnectFromRoom ();
                if (!callActive)
                    return;
                callActive = false;
                if (remoteView != null)
                    ((ViewGroup) remoteView.getParent ()).removeView (remoteView);
                // If container has ended up under another parent, it is moved back to index 0
                // here, beneath the other children, as the constructor placed it.
                if (container.getParent () != OVXView.this)
                {
                    ((ViewGroup) container.getParent ()).removeView (container);
                    addView (container, 0, new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                // Empties container, including remotePreview, so the next call starts from a bare
                // container.
                container.removeAllViews ();
                removeView (localPreview);
                if (nodeWeb != null)
                    nodeWeb.destroy ();
                remoteView = null;
                if (callListener != null)
                    callListener.callEnded ();
            }
        });
    }

    void switchLayer (String layerId, String action)
    {
        // The flag marks the request that follows as a layer switch. action names the server
        // operation and layerId its target.
        isSwitchLayer = true;
        new HttpRequestTaskPhone (parentActivity).execute (this, action, layerId);
    }

    static String extractLayerId (String response) throws OVXException
    {
        // ParseOVX keeps the parsed XML statically, so the lookup must come straight after
        // setXMLData. A reply without a layerId throws.
        ParseOVX.setXMLData (response);
        String layer = ParseOVX.getValue ("layerId");
        if (layer == null)
            throw new OVXException ("no layerId in " + response);
        return layer;
    }

    /** A "control" message of the data channel: "key:value" is passed to the listener as a notification. */
    void updateViewOnStatus (String status) throws OVXException
    {
        // Splits at the first colon: "mute:on" gives key "mute" and value "on", and "a:b:c" gives
        // "a" and "b:c". Null or colon-free text throws.
        int colon = (status == null) ? -1 : status.indexOf (':');
        if (colon < 0)
            throw new OVXException ("bad status: " + status);
        if (callListener != null)
            callListener.onNotificationEvent (status.substring (0, colon), status.substring (colon + 1));
    }

    void updateVideoOrientation ()
    {
        // Does nothing until loadInCallView has built the remote view.
        if (remoteView != null)
            remoteView.fitToScreen ();
    }

    void setLocalPreview (boolean show)
    {
        if (localPreview != null)
            localPreview.setVisibility (show ? VISIBLE : GONE);
    }

    public void createRoundedDrawable ()
    {
        // The eight values are an x and a y radius of 10 px for each of the four corners.
        // remotePreview exists only after loadInCallView, so this must be called after it.
        float[] radii = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
        remotePreview.setBackgroundDrawable (new BorderDrawable (new RoundRectShape (radii, null, null), Color.BLACK, Color.LTGRAY, 4));
    }

    void toggleFullScreen ()
    {
        // Tests the window's FLAG_FULLSCREEN bit and flips it.
        if ((parentActivity.getWindow ().getAttributes ().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
            parentActivity.getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            parentActivity.getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static AudioManager audio ()
    {
        // Mute and speaker state are read from and written to the system AudioManager, not held in
        // this view.
        return (AudioManager) parentActivity.getSystemService (Context.AUDIO_SERVICE);
    }

    boolean isAudioMuteOn () { return audio ().isMicrophoneMute (); }

    void setAudioMute (boolean mute) { audio ().setMicrophoneMute (mute); }

    void setVideoMute (boolean mute)
    {
        // isPacketTimerSet holds the video-mute state that showOVXMenu's label and menu item 5
        // read.
        isPacketTimerSet = mute;
        apprtc.setVideoEnabled (!mute);
    }

    /** Speaker / headset. */
    static void toggleSpeakerphone ()
    {
        // Flips the speakerphone, so the same menu item alternates between speaker and headset.
        audio ().setSpeakerphoneOn (!audio ().isSpeakerphoneOn ());
    }

    static AlertDialog showItemsDialog (OVXView view, String heading, CharSequence[] items, boolean isMenu)
    {
        // Item taps go to MenuClickListener. With isMenu false, a tap only closes shownDialog.
        AlertDialog dialog = new AlertDialog.Builder (parentActivity).setTitle (heading)
                .setItems (items, new MenuClickListener (view, isMenu)).create ();
        dialog.show ();
        return dialog;
    }

    void showSimpleDialog (String heading, CharSequence[] items)
    {
        shownDialog = showItemsDialog (this, heading, items, false);
    }

    public void showOVXMenu ()
    {
        // MenuClickListener switches on these indexes. Before a call they are 0 Call, 1 OPX, 2
        // About. During a call they are 0 Exit through 6 About. Toggle labels name the action a
        // tap would take, such as "Headset" while the speaker is on.
        CharSequence[] items = callActive
                ? new CharSequence[] { "Exit", audio ().isSpeakerphoneOn () ? "Headset" : "Speaker", "Full Screen",
                        isAudioMuteOn () ? "Audio Unmute" : "Audio Mute", "OPX", isPacketTimerSet ? "Video Unmute" : "Video Mute", "About" }
                : new CharSequence[] { "Call", "OPX", "About" };
        shownDialog = new AlertDialog.Builder (parentActivity).setTitle ("OVX")
                .setItems (items, new MenuClickListener (this, true)).create ();
        shownDialog.show ();
    }

    void showErrorDialog ()
    {
        parentActivity.runOnUiThread (new Runnable ()
        {
            public void run ()
            {
                shownDialog = new AlertDialog.Builder (parentActivity).setTitle ("Error")
                        .setMessage ("The OVX service could not complete the request.")
                        .setPositiveButton ("OK", new DismissDialogListener (OVXView.this)).create ();
                shownDialog.show ();
            }
        });
    }

    /*
     * OPX sign-in. "login_authenticate" (service.authenticate) asks the OVX server to make a code and send it
     * to the identity; its reply is only an acknowledgement. The code typed in showAuthCodeDialog goes with the
     * OPX REGISTER, and the server registers the identity only if it is the code it sent.
     */
    static void askOpxIdentity (final OVXView view)
    {
        final EditText identity = new EditText (parentActivity);
        new AlertDialog.Builder (parentActivity).setTitle ("OPX").setMessage ("Your identity (e-mail or phone):")
                .setView (identity).setPositiveButton ("Send code", new DialogInterface.OnClickListener ()
                {
                    public void onClick (DialogInterface dialog, int which)
                    {
                        // Sends the operation name, the service name, the trimmed identity
                        // (possibly empty) and the message text to HttpRequestTaskPhone, which
                        // runs the request asynchronously.
                        new HttpRequestTaskPhone (parentActivity).execute (view, "login_authenticate", "authenticate",
                                identity.getText ().toString ().trim (), "Your OPX sign-in code");
                    }
                }).show ();
    }

    void showAuthCodeDialog (final String identity) throws OVXException
    {
        final EditText code = new EditText (parentActivity);
        new AlertDialog.Builder (parentActivity).setTitle ("OPX").setMessage ("The code sent to " + identity + ":")
                .setView (code).setPositiveButton ("Sign in", new DialogInterface.OnClickListener ()
                {
                    public void onClick (DialogInterface dialog, int which)
                    {
                        // The typed code is stored before connect and register_opx run.
                        authCode = code.getText ().toString ().trim ();
                        // The identity is saved to the static preferences before the OPX calls
                        // begin.
                        prefs.edit ().putString ("Authentication_Id", identity).commit ();
                        // The connection is opened before registering.
                        OPXMessaging.connect (OVXView.this);
                        OPXMessaging.register_opx (OVXView.this, identity);
                    }
                }).show ();
    }

    /**
     * Timer tasks run on the timer's thread, so the view work is posted to the UI thread and
     * reaches the view through the static ovx_instance.
     */
    private static final class LoadInCallViewTask extends TimerTask
    {
        @Override
        public final void run ()
        {    	
        	OVXView.parentActivity.runOnUiThread (new Runnable ()
            {  		 
                @Override
                public final void run ()
                {
    	        OVXView.ovx_instance.loadInCallView ();
                }
            });
    
        }
    }

    /**
     * Classifies gestures: pressed is set on DOWN and cleared by any MOVE, so only a DOWN followed
     * directly by UP counts as a tap. Pinch resizes the touched view in steps, and one-finger
     * moves reposition dragView.
     */
    private static final class TapPinchDragListener implements View.OnTouchListener
    {
        private final boolean pinchEnabled;
        private final View dragView;

        private long lastPinchTime;
        private final int stepSize;
    	public static final float SCALE_STEP = 0.1f;
    
        final OVXView ovxView;
    
        @Override
    	public final boolean onTouch (View v, MotionEvent event) 
        {
            final int action = event.getAction ();
            // Masking drops the pointer index bits so that POINTER_DOWN matches for any finger.
            final int actionCode = action & MotionEvent.ACTION_MASK;
        
            float sampleX = 0.0f;
            float sampleY = 0.0f;

    	final int pointerCount = event.getPointerCount(); //number of touches

            switch (actionCode)
            {
            	case MotionEvent.ACTION_DOWN:
            		pressed = true;
            		break;
    	    case MotionEvent.ACTION_UP:
    		OVXLog.d("INDUS","msg");
            		// A tap shows the menu when showMenuOnTap is on and dragging is off. It
            		// toggles full screen when showMenuOnTap is off and dragging is on. Otherwise
            		// it does nothing.
            		if( pressed && !dragEnabled && ovxView.showMenuOnTap )
            		{        		
            			ovxView.showOVXMenu();
            		}
            		else if( pressed && !ovxView.showMenuOnTap && dragEnabled )
            		{
            			ovxView.toggleFullScreen();            		
    	}             	
    	            break;

    		 case MotionEvent.ACTION_POINTER_DOWN:
    			sampleX = event.getX(0); 
    			sampleY = event.getY(0);
    			// The second finger's arrival starts the 100 ms throttle below.
    			lastPinchTime = SystemClock.uptimeMillis();
    			break;
			
    		 case MotionEvent.ACTION_MOVE:
			
    			startX=event.getX(0); 
    			startY=event.getY(0);
    			// Pinch runs only when enabled and with two or more fingers down. A single finger
    			// falls through to the drag branch.
    			if(pointerCount > 1 && pinchEnabled)
    			{
    				secondX = event.getX(1);
    				secondY = event.getY(1);
				
    				// Orders the two points so the leftmost comes first. The distance is the same
    				// either way.
    				if (startX > secondX) {
    					float tempX = startX;
    					startX = secondX;
    					secondX = tempX;
    					float tempY = startY;
    					startY = secondY;
    					secondY = tempY;				
    				}
    				pinchDistance = (float) Math.sqrt(Math.pow((secondX - startX), 2.0D) + Math.pow((secondY - startY), 2.0D));
    				// previousDistance starts at -1, so the first pinch step always grows: a 200
    				// px spread gives a delta of 201.
    				distanceDelta = pinchDistance - previousDistance;
				
    				final long curTime = SystemClock.uptimeMillis ();
			
    				// At most one resize step runs per 100 ms of uptime.
    				if ((curTime - lastPinchTime) > 100)
    				{
    					lastPinchTime = 0;
					
    					ScaleAnimation pinchAnimation = null;
    					String pinchMode;
					
    					if (distanceDelta > 0) 
    					{
    						// scaleX and scaleY track the cumulative scale, moving 0.1 per step.
    						pinchAnimation = new ScaleAnimation (scaleX, scaleX += SCALE_STEP, scaleY, scaleY += SCALE_STEP, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    						pinchMode ="grow";						
    					} 
    					else
    					{
    						pinchAnimation = new ScaleAnimation (scaleX, scaleX -= SCALE_STEP, scaleY, scaleY -= SCALE_STEP, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    						pinchMode = "shrink";
						
    					}
    					pinchAnimation.setDuration (1);
					
    					pinchAnimation.setInterpolator (OVXView.parentActivity, android.R.anim.accelerate_interpolator);
    					pinchAnimation.setAnimationListener (new Animation.AnimationListener ()
    					{
						
    						@Override
    						public final void onAnimationStart (final Animation arg0)
    						{
    						}
						
    						@Override
    						public final void onAnimationRepeat (final Animation arg0)
    						{
    							// not used.
    						}
						
    						@Override
    						public final void onAnimationEnd (final Animation arg0)
    						{
    						}
    					});
					
    					lastPinchTime = curTime;
					
    					OVXLog.d("INDUS", "dist_cur:" + pinchDistance +"---pinch_mode:"+pinchMode + "dist_pre:" + previousDistance); 
					
    					//if the distance between touch points has increased, then grow
    					if (pinchMode.equals("grow"))  
    					{
    						FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) v.getLayoutParams(); 
    						OVXLog.d("INDUS", "Before growing par.height" +par.height + "---par.width:" + par.width); 
    						// Grow adds one step to both layout sides: with step 10, 300 x 200
    						// becomes 310 x 210.
    						par.height += stepSize;
    						par.width += stepSize;
						
    						v.setLayoutParams(par);
						
    					} 
    					//if the distance between touch points has decreased, then shrink
    					else if( pinchMode.equals("shrink"))  
    					{
    						FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) v.getLayoutParams(); 
    						// Shrinks only while both sides exceed one step, so neither reaches
    						// zero. At 10 x 40 with step 10, the size stays unchanged.
    						if (par.height > stepSize && par.width > stepSize)
    						{
    							par.height -= stepSize;
    							par.width -= stepSize;
    						}
					
    						v.setLayoutParams(par);
    						OVXLog.d("INDUS", "After shrinking par.height" +par.height + "---par.width:" + par.width);
						
    					}
							
    				// Updated only when a step runs, so throttled moves are compared with the
    				// distance of the last step.
    				previousDistance = pinchDistance;
    			  }
	
    			} 	
    				else if(pointerCount == 1)
    				{
    					FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) dragView.getLayoutParams();	
				
    					par.gravity=(Gravity.LEFT|Gravity.TOP);   	
    					// Puts dragView's bottom edge at the finger and centres it horizontally: a
    					// finger at raw (500, 800) on a 320 x 240 view gives left 340 and top 560.
    					par.topMargin = ((int) event.getRawY() - dragView.getHeight());
    					par.leftMargin = ((int) event.getRawX() - (dragView.getWidth()/2));
    					dragView.setLayoutParams(par);
    					// The drag position is remembered so the next loadInCallView places the
    					// remote view there.
    					ovxView.remoteY = par.topMargin;
    					ovxView.remoteX = par.leftMargin;
    				}
    				// Any move ends the tap, so the UP that follows does nothing.
    				pressed = false; 
    				break;    					
                 	default:
                     break;
            }
            // Consuming every event, including DOWN, keeps the rest of the gesture coming to this
            // listener.
            return true;
        }
    
        public boolean pressed;

        public static final int STATE_IDLE = 0;
        public static final int STATE_DRAG = 1;
        public static final int STATE_PINCH = 2;
        public static final int STATE_SINGLE = 1;

        protected float startX;
        protected float startY;
        protected float secondX;
        protected float secondY;
        protected float scaleX;
        protected float scaleY;
        protected float pinchDistance;
        protected float previousDistance;
        protected float distanceDelta;

        TapPinchDragListener (final OVXView ovxView, final boolean pinchEnabled,  final int stepSize, final View dragView, final boolean dragEnabled)
        {
        	this.ovxView = ovxView;
        
            this.pinchEnabled = pinchEnabled;
      
            this.stepSize = stepSize;
        
            this.dragView = dragView;
        
            this.dragEnabled = dragEnabled;
        
            this.pressed = false;
            this.scaleX = 1;
            this.scaleY = 1;
            // -1 means no distance has been measured yet.
            this.pinchDistance = -1.0f;
            this.previousDistance = -1.0f;
            this.distanceDelta = 0.0f;
        }
    
        private final boolean dragEnabled;
    }

    /**
     * Serves both the OVX menu (isMenu true) and plain item dialogs (isMenu false, which only
     * close shownDialog). It reads callActive at click time to pick which item table applies.
     */
    private static final class MenuClickListener implements DialogInterface.OnClickListener
    {
        private final boolean isMenu;

         final OVXView ovxView;
    
        @Override
        public final void onClick (final DialogInterface dialog, final int item)
        {
        	String heading;
        	int versionNumber = 0;
        	String app_name = null;
        	String versionName = null;
    	    // Package details feed the About text. If the lookup fails, they stay null and 0.
    	    try
    	    {
    	        PackageManager manager = OVXView.parentActivity.getPackageManager();
    	        PackageInfo info = manager.getPackageInfo(OVXView.parentActivity.getPackageName(), 0);
    			versionNumber = info.versionCode;
    			versionName = info.versionName;
    			app_name= info.applicationInfo.loadLabel(OVXView.parentActivity.getPackageManager()).toString();
    	        } 
    	        catch (PackageManager.NameNotFoundException e) 
    	        {
    			OVXLog.e("INDUS","Exception:"+e.getMessage());
    	        }
	
            if (!OVXView.callActive)
            {
        	    if (isMenu)
    	    {
            		switch (item)
    		    {
            		    case 0:
            			try
            			{
    				     // A failure in call() shows the error dialog instead of escaping the
    				     // click handler.
    				     OVXView.ovx_instance.call ();
            			}
            			catch (Exception e)
            			{
            				OVXLog.e("INDUS","Exception:"+e.getMessage());
            				ovxView.showErrorDialog ();
            			}
        			
            			break;
        			
            		    case 1:
            		    {	
            				OVXView.askOpxIdentity (ovxView);
            		    	break;
            		    }
        			
            		    case 2:
    				    OVXLog.d("INDUS","app_name:"+app_name+"versionNumber:"+versionName+"build:"+versionNumber);
            		    	heading = "About";
     	 	    		    CharSequence items[] = new CharSequence[]
     	 	    		    { "OVX SDK by Example Vendor\n  Version : 3.1.3\n  Build :20141117\n\n" +app_name+"\n  Version:"+versionName+"\n  Build:"+versionNumber+"\n"};
     	 	    		    OVXView.showItemsDialog (OVXView.ovx_instance, heading, items, false);
            			// About opens its own dialog, and this dismiss closes the menu still held
            			// in shownDialog, since showItemsDialog's result is not stored.
            			ovxView.shownDialog.dismiss ();
        			
            			break;
        			
            		    default:
            			break;
            		}
        	    }
        	    else
        	    {
        		ovxView.shownDialog.dismiss ();
        	    }
        	}
            else
            {
        	    if (isMenu)
        	    {
            		switch (item)
    		    {
            		    case 0:
            			ovxView.exitCall ();
            			break;
        			
            		    case 1:
    	                OVXLog.d("INDUS", "Headset/Speaker invoke");
    	                OVXView.toggleSpeakerphone ();
    	                break;
        			
            		    case 2:            			
            			ovxView.toggleFullScreen ();
            			break;
        			
            		    case 3:   
            			// Flips the microphone mute to the opposite of its current system state.
            			ovxView.setAudioMute (!ovxView.isAudioMuteOn ());
            			break;
        			
            		    case 4:
            		    {	
            				OVXView.askOpxIdentity (ovxView);
            		    	break;
            		    }
        			
            		    case 5:
            			// Flips video mute and keeps videoMuted in step with it.
            			if (!ovxView.isPacketTimerSet)
            			{
            			    ovxView.setVideoMute (true);
            			    ovxView.videoMuted = true;
            			}
            			else
            			{
            			    ovxView.setVideoMute (false);
            			    ovxView.videoMuted = false;
            			}
            			break;
        			
            		    case 6:
    				    OVXLog.d("INDUS","app_name:"+app_name+"versionNumber:"+versionName+"build:"+versionNumber);
            	        	heading = "About";
     		    		    CharSequence items[] = new CharSequence[]
     		    		    { "OVX SDK by Example Vendor\n  Version : 3.1.3\n  Build :20141117\n\n" +app_name+"\n  Version:"+versionName+"\n  Build:"+versionNumber+"\n"};
     		    		    OVXView.showItemsDialog (OVXView.ovx_instance, heading, items, false);
            			ovxView.shownDialog.dismiss ();
            			break;
        			
            		    default:
            			break;
            		}
        	    }
        	    else
        	    {
        		ovxView.shownDialog.dismiss ();
        	    }
            }
        }
    
        MenuClickListener (final OVXView ovxView, final boolean isMenu)
        {
        	this.ovxView = ovxView;
            this.isMenu = isMenu;
        }
    }

    private static final class DismissDialogListener implements DialogInterface.OnClickListener
    {
        final OVXView ovxView;
        @Override
        public final void onClick (final DialogInterface dialog, final int id)
        {
        	// Closes the dialog stored last in shownDialog, which showErrorDialog sets to the
        	// error dialog itself.
        	ovxView.shownDialog.dismiss ();
        }

        DismissDialogListener (final OVXView ovxView)
        {
        	this.ovxView = ovxView;
        }
    }

    private static final class DisallowInterceptTouchListener implements View.OnTouchListener
    {

        final OVXView ovxView;
        @Override
    	public final boolean onTouch(View v, MotionEvent event) 
        {
        	 OVXLog.d("INDUS","child touch");
        	// Asks the ancestors not to intercept the rest of this gesture. Returning false leaves
        	// the touch unconsumed here.
        	if (v.getParent() != null)
        	{
        	v.getParent().requestDisallowInterceptTouchEvent(true);
        	}
    	    return false;
        }
    
        DisallowInterceptTouchListener (final OVXView ovxView)
    
        {
        	this.ovxView = ovxView;
        }
    }
}
