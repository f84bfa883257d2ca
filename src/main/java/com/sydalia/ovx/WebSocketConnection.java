/*
 * Wraps one WebSocket client for a view, queueing outgoing messages until the socket is open and
 * flushing them in order from onOpen under the same lock that send takes. Each incoming message is
 * parsed as JSON. A REGISTER_RESPONSE sets the view's registered flag and is reported as ready,
 * authentication failure or failure, and any other message is forwarded as raw text. Close clears
 * the flag, and every listener call is posted to the main thread through report, which drops it if
 * no listener is set by then. connect must run before send or disconnect, because both use client.
 */
package com.sydalia.ovx;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OPX messaging connection (a WebSocket) of an OVXView. Messages sent before it is open wait for it;
 * open (the REGISTER acknowledged), messages, close and failure reach the view's call listener on the UI thread.
 */
class WebSocketConnection
{
    private final OVXView view;
    private final Handler ui = new Handler (Looper.getMainLooper ());
    /**
     * Messages sent while the socket is not open, kept in send order and guarded by this object's
     * monitor, which both send and onOpen hold.
     */
    private final List<String> pending = new ArrayList<String> ();
    /**
     * Null until connect runs, so send or disconnect called before that would throw.
     */
    private WebSocketClient client;

    WebSocketConnection (OVXView view)
    {
        this.view = view;
    }

    void connect ()
    {
        // The server URI comes from the system property opx.url, falling back to the built-in
        // default address.
        client = new WebSocketClient (URI.create (System.getProperty ("opx.url", "wss://opx.sydalia.com:8080/")))
        {
            @Override
            public void onOpen (ServerHandshake handshake)
            {
                // Holding the outer object's monitor keeps send from adding to pending while the
                // queue is flushed and cleared.
                synchronized (WebSocketConnection.this)
                {
                    for (String msg : pending)
                        send (msg);
                    pending.clear ();
                }
            }

            @Override
            public void onMessage (final String message)
            {
                // The empty defaults send an unparsable message down the else branch, where it is
                // forwarded raw.
                String type = "", code = "", reason = "";
                try
                {
                    JSONObject msg = new JSONObject (message);
                    type = msg.optString ("msgtype");
                    code = msg.optString ("errorcode");
                    reason = msg.optString ("reason");
                }
                catch (JSONException e)
                {
                    OVXLog.e ("INDUS", "OPX message: " + e);
                }
                // For example, errorcode "0" gives ready, "401" with reason "bad key" gives
                // opxAuthenticationFailed("bad key"), and any other code, including a missing one,
                // gives opxConnectionFailed.
                if (type.equals ("REGISTER_RESPONSE"))
                {
                    final boolean registered = code.equals ("0");
                    // The flag is set on the socket thread, before the posted callback runs.
                    view.opx_registered = registered;
                    final String why = reason;
                    final boolean wrongCode = code.equals ("401");
                    report (new Runnable () { public void run () {
                        if (registered) view.callListener.opxConnectionReady ();
                        else if (wrongCode) view.callListener.opxAuthenticationFailed (why);
                        else view.callListener.opxConnectionFailed (why);
                    } });
                }
                else
                    report (new Runnable () { public void run () { view.callListener.opxDidReceiveMessage (message); } });
            }

            @Override
            public void onClose (final int code, final String reason, boolean remote)
            {
                // Cleared on every close, whether the server or this side closed the socket.
                view.opx_registered = false;
                report (new Runnable () { public void run () { view.callListener.opxConnectionClosed (code, reason); } });
            }

            @Override
            public void onError (final Exception ex)
            {
                // String.valueOf turns a null exception message into the text "null".
                report (new Runnable () { public void run () { view.callListener.opxConnectionFailed (String.valueOf (ex.getMessage ())); } });
            }
        };
        client.connect ();
    }

    synchronized void send (String msg)
    {
        if (client.isOpen ())
            client.send (msg);
        else
            pending.add (msg);
    }

    void disconnect ()
    {
        client.close ();
    }

    private void report (final Runnable call)
    {
        // The listener is checked only when the posted task runs on the main thread, so a listener
        // set or cleared after posting is the one that counts.
        ui.post (new Runnable ()
        {
            public void run ()
            {
                if (view.callListener != null)
                    call.run ();
            }
        });
    }
}
