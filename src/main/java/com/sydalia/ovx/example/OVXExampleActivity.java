package com.sydalia.ovx.example;

import android.app.Activity;
import android.os.Bundle;

import com.sydalia.ovx.OVXCallListener;
import com.sydalia.ovx.OVXView;

/**
 * The OVX library example: a host activity that puts an OVXView on its screen, configures it and places a
 * call. Its title shows how the call goes. The key and secret are the example app's, registered with the OVX
 * server.
 */
public class OVXExampleActivity extends Activity implements OVXCallListener
{
    public static final String API_KEY = "example-key";
    public static final String API_SECRET = "example-secret";

    OVXView ovxView;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        ovxView = new OVXView (this);
        setContentView (ovxView);
        ovxView.setApiKey (API_KEY);
        ovxView.setApiSecret (API_SECRET);
        ovxView.setOvxUserId ("example-user");
        ovxView.setOvxUserName ("Example User");
        ovxView.setOvxGroupId ("example-group");
        ovxView.callListener = this;
        ovxView.call ();
    }

    public void callStarted () { setTitle ("Call started"); }
    public void recordedCallStart () { setTitle ("Recording"); }
    public void recordedCallStop (String recordedCallPath) { setTitle ("Recorded: " + recordedCallPath); }
    public void callEnded () { setTitle ("Call ended"); }
    public void callFailed () { setTitle ("Call failed"); }
    public void opxConnectionReady () { setTitle ("OPX ready"); }
    public void opxConnectionFailed (String message) { setTitle ("OPX failed: " + message); }
    public void opxConnectionClosed (int code, String reason) { setTitle ("OPX closed: " + reason); }
    public void opxAuthenticationFailed (String message) { setTitle ("OPX sign-in failed: " + message); }
    public void opxDidReceiveMessage (String message) { setTitle ("OPX: " + message); }
    public void callTerminated (String message) { setTitle ("Call terminated: " + message); }
    public void ovxReceivedData (String message) { setTitle ("Data: " + message); }
    public void onNotificationEvent (String key, String value) { setTitle (key + ": " + value); }
}
