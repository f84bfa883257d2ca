package com.sydalia.ovx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Timer;

import org.appspot.apprtc.AppRTCClient;

import unnamed.BorderDrawable;
import unnamed.RemotePreviewView;

/**
 * The OVX view: a host activity puts it on its screen, sets its API key and secret, user and group, and
 * places calls with {@link #call()}; the call's events reach its {@link OVXCallListener}.
 */
public class OVXView extends FrameLayout
{
    public static OVXView ovx_instance;
    public static Activity parentActivity;
    public static SharedPreferences prefs;
    public static String remote_animURL;
    static boolean callActive;
    static AppRTCClient apprtc;

    public OVXCallListener callListener;
    public OVXClickListener clickListener;
    public boolean opx_registered;
    public boolean hideBitmap;
    public View remotePreview;
    public float remoteX, remoteY;
    public int remoteWidth = 320, remoteHeight = 240;
    public String callMode = "dial-in", chat_cond;
    public boolean added_dialoutlayer;

    String session_id, screen_id, layerId, sip_server;
    String record_ref, recordedUrl, dialout_layer, appKey, fName, lName, pic_url, authCode;
    int sip_server_port, maxLayers = 4, latency_value;
    boolean voiceProfile, recording, isSwitchLayer, isPacketTimerSet, videoMuted;
    boolean showMenuOnTap = true;
    HashMap<String, String> dialoutLayers;
    AlertDialog errorDialog;

    private String apiKey, apiSecret, ovxUserId, ovxUserName, ovxGroupId, broadcastUrl;
    private final RelativeLayout container;
    private View loadingView, localPreview;
    private RemotePreviewView remoteView;
    private NodeWeb nodeWeb;

    public OVXView (Activity activity)
    {
        super (activity);
        ovx_instance = this;
        parentActivity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences (activity);
        RemotePreviewView.extractImageResource ();
        container = new RelativeLayout (activity);
        setOnTouchListener (new OVXViewClosure14 (this, false, 10, container, !showMenuOnTap));
        addView (container, new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        apprtc = new AppRTCClient (new AppRTCClient.Events ()
        {
            public void onConnectedToRoom ()
            {
                callActive = true;
                if (callListener != null)
                    callListener.callStarted ();
                new Timer ().schedule (new OVXViewClosure12 (), 500);
            }

            public void onChannelError (String description)
            {
                OVXLog.e ("INDUS", "room: " + description);
                showErrorDialog ();
                if (callListener != null)
                    callListener.callFailed ();
                exitCall ();
            }
        });
    }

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
    public boolean isCallOn () { return callActive; }
    public int getScreenHeight () { return getResources ().getDisplayMetrics ().heightPixels; }
    public int getScreenWidth () { return getResources ().getDisplayMetrics ().widthPixels; }

    /** Places a call: creates a screen on the OVX server, adds this user's layer and joins its room. */
    public void call ()
    {
        loadingView = new ProgressBar (parentActivity);
        addView (loadingView, new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new HttpRequestTaskPhone (parentActivity).execute (this, "create_screen");
    }

    public void clearLoadingViews ()
    {
        if (loadingView != null)
            removeView (loadingView);
        loadingView = null;
    }

    /** The call is up: shows the remote video, the local preview, and opens the data channel. */
    void loadInCallView ()
    {
        if (!callActive)
            return;
        clearLoadingViews ();
        remotePreview = new SurfaceView (parentActivity);
        container.addView (remotePreview, new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        remoteView = new RemotePreviewView (parentActivity, remoteWidth, remoteHeight, remoteX, remoteY, container, null, this, true, false);
        remoteView.setOnTouchListener (new OVXViewClosure20 (this));
        addView (remoteView, new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        localPreview = new SurfaceView (parentActivity);
        addView (localPreview, new FrameLayout.LayoutParams (remoteWidth / 3, remoteHeight / 3, Gravity.BOTTOM | Gravity.RIGHT));
        nodeWeb = new NodeWeb (parentActivity);
        nodeWeb.loadUrl (broadcastUrl);
    }

    /** Ends the call: deletes this user's layer, leaves the room and tells the listener. */
    public void exitCall ()
    {
        parentActivity.runOnUiThread (new Runnable ()
        {
            public void run ()
            {
                clearLoadingViews ();
                if (layerId != null)
                    new HttpRequestTaskPhone (parentActivity).execute (OVXView.this, "delete_layer", layerId);
                layerId = null;
                apprtc.disconnectFromRoom ();
                if (!callActive)
                    return;
                callActive = false;
                if (remoteView != null)
                    ((ViewGroup) remoteView.getParent ()).removeView (remoteView);
                if (container.getParent () != OVXView.this)
                {
                    ((ViewGroup) container.getParent ()).removeView (container);
                    addView (container, 0, new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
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
        isSwitchLayer = true;
        new HttpRequestTaskPhone (parentActivity).execute (this, action, layerId);
    }

    static String extractLayerId (String response) throws OVXException
    {
        ParseOVX.setXMLData (response);
        String layer = ParseOVX.getValue ("layerId");
        if (layer == null)
            throw new OVXException ("no layerId in " + response);
        return layer;
    }

    /** A "control" message of the data channel: "key:value" is passed to the listener as a notification. */
    void updateViewOnStatus (String status) throws OVXException
    {
        int colon = (status == null) ? -1 : status.indexOf (':');
        if (colon < 0)
            throw new OVXException ("bad status: " + status);
        if (callListener != null)
            callListener.onNotificationEvent (status.substring (0, colon), status.substring (colon + 1));
    }

    void updateVideoOrientation ()
    {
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
        float[] radii = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
        remotePreview.setBackgroundDrawable (new BorderDrawable (new RoundRectShape (radii, null, null), Color.BLACK, Color.LTGRAY, 4));
    }

    void toggleFullScreen ()
    {
        if ((parentActivity.getWindow ().getAttributes ().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
            parentActivity.getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            parentActivity.getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static AudioManager audio ()
    {
        return (AudioManager) parentActivity.getSystemService (Context.AUDIO_SERVICE);
    }

    boolean isAudioMuteOn () { return audio ().isMicrophoneMute (); }

    void setAudioMute (boolean mute) { audio ().setMicrophoneMute (mute); }

    void setVideoMute (boolean mute)
    {
        isPacketTimerSet = mute;
        apprtc.setVideoEnabled (!mute);
    }

    /** Speaker / headset. */
    static void toggleSpeakerphone ()
    {
        audio ().setSpeakerphoneOn (!audio ().isSpeakerphoneOn ());
    }

    static AlertDialog showItemsDialog (OVXView view, String heading, CharSequence[] items, boolean inCall)
    {
        AlertDialog dialog = new AlertDialog.Builder (parentActivity).setTitle (heading)
                .setItems (items, new OVXViewClosure17 (view, inCall)).create ();
        dialog.show ();
        return dialog;
    }

    void showSimpleDialog (String heading, CharSequence[] items)
    {
        errorDialog = showItemsDialog (this, heading, items, false);
    }

    public void showOVXMenu ()
    {
        CharSequence[] items = callActive
                ? new CharSequence[] { "Exit", audio ().isSpeakerphoneOn () ? "Headset" : "Speaker", "Full Screen",
                        isAudioMuteOn () ? "Audio Unmute" : "Audio Mute", "OPX", isPacketTimerSet ? "Video Unmute" : "Video Mute", "About" }
                : new CharSequence[] { "Call", "OPX", "About" };
        errorDialog = new AlertDialog.Builder (parentActivity).setTitle ("OVX")
                .setItems (items, new OVXViewClosure17 (this, true)).create ();
        errorDialog.show ();
    }

    void showErrorDialog ()
    {
        parentActivity.runOnUiThread (new Runnable ()
        {
            public void run ()
            {
                errorDialog = new AlertDialog.Builder (parentActivity).setTitle ("Error")
                        .setMessage ("The OVX service could not complete the request.")
                        .setPositiveButton ("OK", new OVXViewClosure18 (OVXView.this)).create ();
                errorDialog.show ();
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
                        authCode = code.getText ().toString ().trim ();
                        prefs.edit ().putString ("Authentication_Id", identity).commit ();
                        OPXMessaging.connect (OVXView.this);
                        OPXMessaging.register_opx (OVXView.this, identity);
                    }
                }).show ();
    }
}
