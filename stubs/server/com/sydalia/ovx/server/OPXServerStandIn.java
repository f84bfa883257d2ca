// Stand-in for the OPX messaging server (the WebSocket server com.sydalia.ovx.WebSocketConnection talks to),
// which can't be had: REGISTER registers a connection under its id ("<api key>:<identity>") when its code is the
// one the OVX authentication service sent to the identity (errorcode 401 otherwise), MSG_REQUEST from the
// connection registered under its fromid is forwarded to the connection registered under its toid (an error
// answer when there is none). Listens on the port of system property opx.url, over TLS 1.2 with the key store of
// javax.net.ssl.keyStore (as OVXServerStandIn).
package com.sydalia.ovx.server;

import java.net.InetSocketAddress;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class OPXServerStandIn {
    private static WebSocketServer server;
    private static final Map<String, WebSocket> registered = new ConcurrentHashMap<String, WebSocket>();

    public static synchronized void start() {
        if (server != null) return;
        final CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress(
                URI.create(System.getProperty("opx.url", "wss://localhost:18082/")).getPort())) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                received(conn, text);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                String id = conn.getAttachment();
                if (id != null) registered.remove(id, conn);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) started.countDown(); // e.g. the port already bound (by another sandbox)
            }
        };
        try {
            SSLParameters parameters = new SSLParameters();
            parameters.setProtocols(new String[] {"TLSv1.2"});
            server.setWebSocketFactory(new SSLParametersWebSocketServerFactory(SSLContext.getDefault(), parameters));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.setConnectionLostTimeout(0); // no pings: the sandbox's clock is not real time
        server.start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void received(WebSocket conn, String text) {
        try {
            JSONObject msg = new JSONObject(text);
            String type = msg.optString("msgtype");
            if (type.equals("REGISTER")) {
                String id = msg.getString("id"), code = OVXServerStandIn.sentCode(id.substring(id.indexOf(':') + 1));
                boolean ok = code != null && code.equals(msg.optString("code"));
                if (ok) {
                    registered.put(id, conn);
                    conn.setAttachment(id);
                }
                conn.send(new JSONObject().put("msgtype", "REGISTER_RESPONSE").put("id", id)
                        .put("errorcode", ok ? "0" : "401").put("reason", ok ? "NA" : "wrong code").toString());
            } else if (type.equals("MSG_REQUEST")) {
                String toid = msg.optString("toid");
                WebSocket to = registered.get(toid);
                if (!msg.optString("fromid").equals(conn.getAttachment())) // only a proven identity sends
                    conn.send(new JSONObject().put("msgtype", "MSG_RESPONSE").put("msgId", msg.opt("msgId"))
                            .put("errorcode", "401").put("reason", "sender not registered").toString());
                else if (to != null) to.send(text);
                else conn.send(new JSONObject().put("msgtype", "MSG_RESPONSE").put("msgId", msg.opt("msgId"))
                        .put("errorcode", "404").put("reason", toid + " not registered").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
