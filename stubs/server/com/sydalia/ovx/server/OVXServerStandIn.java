// Stand-in for the OVX media server (mcg.sydalia.com), which can't be had: it replaces the REST API that
// com.sydalia.ovx.HttpRequestTaskPhone calls (sessions/screens, layers, layouts, records, the authentication
// service) and the media rooms the WebRTC client joins. Listens on the port of system property ovx.host, over TLS
// with the key store of javax.net.ssl.keyStore (the build makes one for localhost; the tests trust it).
// Its state lives in a map shared through the system properties, so every Robolectric sandbox sees the same
// server whichever sandbox started it.
package com.sydalia.ovx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OVXServerStandIn {
    // app/<key> -> secret, session/<screen> -> session id, owner/<screen> -> api key, max/<screen> -> max layers,
    // layer/<screen>/<layer> -> client id, active/<screen> -> layer, layout/<screen>, recording/<screen> -> ref,
    // record/<screen>/<ref> -> url, code/<identity> -> code sent, room/<screen>/<user>, busy/<key> -> creates left
    @SuppressWarnings("unchecked")
    private static final Map<String, String> S = (Map<String, String>) System.getProperties()
            .computeIfAbsent("ovx.server.state", k -> new ConcurrentHashMap<String, String>());
    private static final String HOST_PORT = System.getProperty("ovx.host", "localhost:18081");
    private static final String HOST = HOST_PORT.split(":")[0];
    private static final int PORT = Integer.parseInt(HOST_PORT.split(":")[1]);
    private static HttpsServer server;

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpsServer.create(new InetSocketAddress(PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (BindException e) {
            return; // already served (by another sandbox)
        } catch (IOException | GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, String.valueOf(e));
            }
        });
        server.start();
    }

    /** Registers an app the server knows (the product's server holds its apps' keys). */
    public static void addApp(String apiKey, String secret) {
        S.put("app/" + apiKey, secret);
    }

    /** Makes the next {@code creates} session.create calls of the app find the server busy (root code 7). */
    public static void busy(String apiKey, int creates) {
        S.put("busy/" + apiKey, String.valueOf(creates));
    }

    /** The last code the authentication service sent to the identity. */
    public static String sentCode(String identity) {
        return S.get("code/" + identity);
    }

    public static String activeLayer(String screenId) {
        return S.get("active/" + screenId);
    }

    public static String layout(String screenId) {
        return S.get("layout/" + screenId);
    }

    public static List<String> layers(String screenId) {
        return keysUnder("layer/" + screenId + "/");
    }

    public static List<String> roomMembers(String screenId) {
        return keysUnder("room/" + screenId + "/");
    }

    private static List<String> keysUnder(String prefix) {
        List<String> l = new ArrayList<String>();
        for (String k : S.keySet()) if (k.startsWith(prefix)) l.add(k.substring(prefix.length()));
        Collections.sort(l);
        return l;
    }

    private static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/room/")) {
            Map<String, String> f = params(new String(body, "UTF-8"));
            String screen = f.get("screen"), user = f.get("user"), pass = f.get("pass");
            if (path.equals("/room/join")) {
                String prefix = "rtc_" + screen + "_";
                boolean ok = pass != null && pass.startsWith(prefix)
                        && S.containsKey("layer/" + screen + "/" + pass.substring(prefix.length()));
                if (ok) S.put("room/" + screen + "/" + user, pass.substring(prefix.length()));
                send(ex, ok ? 200 : 403, ok ? "joined" : "wrong room password");
            } else if (path.equals("/room/leave")) {
                S.remove("room/" + screen + "/" + user);
                send(ex, 200, "left");
            } else send(ex, 404, "not found");
            return;
        }
        String raw = ex.getRequestURI().getRawQuery();
        int sig = raw == null ? -1 : raw.lastIndexOf("&signature=");
        Map<String, String> q = params(raw);
        String key = q.get("api_key"), secret = key == null ? null : S.get("app/" + key);
        if (sig < 0 || secret == null || !URLDecoder.decode(raw.substring(sig + 11), "ISO-8859-1")
                .equals(sign("https://" + ex.getRequestHeaders().getFirst("Host") + path + "?" + raw.substring(0, sig), secret))) {
            send(ex, 403, "unknown api_key or bad signature");
            return;
        }
        Document doc = body.length == 0 ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body));
        String screen = q.get("screenId");
        if (path.equals("/v1/ocScreen/session.create")) {
            String max = text(doc, "maxLayers"), busy = S.get("busy/" + key);
            if (busy != null && Integer.parseInt(busy) > 0) {
                S.put("busy/" + key, String.valueOf(Integer.parseInt(busy) - 1));
                reply(ex, 7, "retryTimerVal", "500");
            } else if (q.get("clientId") == null || max == null || !max.matches("[1-9][0-9]*")) {
                reply(ex, 1, "errReason", "clientId required, maxLayers > 0");
            } else {
                String id = next(), session = "S" + next();
                S.put("session/" + id, session);
                S.put("owner/" + id, key);
                S.put("max/" + id, max);
                S.put("active/" + id, "0");
                reply(ex, 0, "sessionId", session, "screenId", id,
                        "broadcastUrl", "https://" + HOST_PORT + "/broadcast/" + id);
            }
        } else if (path.startsWith("/v1/ovxService/service.")) {
            String to = URLDecoder.decode(text(doc, "to"), "UTF-8");
            S.put("code/" + to, String.valueOf(100000 + new SecureRandom().nextInt(900000))); // it makes the code
            reply(ex, 0);
        } else if (!key.equals(S.get("owner/" + screen)) || !S.get("session/" + screen).equals(q.get("sessionId"))) {
            reply(ex, 1, "errReason", "unknown session or screen");
        } else if (path.equals("/v1/ocScreen/screen.layer.add")) {
            if (layers(screen).size() >= Integer.parseInt(S.get("max/" + screen))) {
                reply(ex, 1, "errReason", "screen full");
            } else {
                String layer = next();
                S.put("layer/" + screen + "/" + layer, q.get("clientId"));
                reply(ex, 0, "layerId", layer, "layerUrl", "sip://" + HOST + ":" + screen + ":" + layer + ":" + PORT);
            }
        } else if (path.equals("/v1/ocScreen/screen.layer.switch")) {
            String layer = ((Element) doc.getElementsByTagName("new").item(0)).getAttribute("layerId");
            if (layer.equals("0") || S.containsKey("layer/" + screen + "/" + layer)) {
                S.put("active/" + screen, layer);
                reply(ex, 0, "layerId", layer);
            } else reply(ex, 1, "errReason", "unknown layer " + layer);
        } else if (path.equals("/v1/ocScreen/screen.layer.delete")) {
            String layer = q.get("layer");
            if (S.remove("layer/" + screen + "/" + layer) == null) {
                reply(ex, 1, "errReason", "unknown layer " + layer);
            } else {
                if (layer.equals(S.get("active/" + screen))) S.put("active/" + screen, "0");
                reply(ex, 0, "layerId", layer);
            }
        } else if (path.equals("/v1/ocScreen/screen.layout")) {
            Element l = (Element) doc.getElementsByTagName("layout").item(0);
            S.put("layout/" + screen, l.getAttribute("template") + ":" + text(doc, "newLayout"));
            reply(ex, 0, "screenId", screen);
        } else if (path.equals("/v1/ocScreen/screen.record")) {
            String ref = text(doc, "recordRef"), current = S.get("recording/" + screen);
            if ("start".equals(q.get("action")) && current == null) {
                ref = next();
                S.put("recording/" + screen, ref);
                S.put("record/" + screen + "/" + ref, "https://" + HOST_PORT + "/records/" + screen + "/" + ref + ".mp4");
                reply(ex, 0, "recordRef", ref, "recordUrl", S.get("record/" + screen + "/" + ref));
            } else if ("stop".equals(q.get("action")) && current != null && current.equals(ref)) {
                S.remove("recording/" + screen);
                reply(ex, 0, "recordRef", ref, "recordUrl", S.get("record/" + screen + "/" + ref));
            } else reply(ex, 1, "errReason", "no such recording action");
        } else send(ex, 404, "not found");
    }

    private static String next() {
        return S.merge("seq", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
    }

    private static String sign(String url, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(secret.getBytes(), mac.getAlgorithm()));
        return Base64.getEncoder().encodeToString(mac.doFinal(url.getBytes()));
    }

    private static String text(Document doc, String tag) {
        if (doc == null || doc.getElementsByTagName(tag).getLength() == 0) return null;
        return doc.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s != null) for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String... elements) throws IOException {
        StringBuilder b = new StringBuilder("<ovxResponse code='" + code + "'>");
        for (int i = 0; i < elements.length; i += 2)
            b.append('<').append(elements[i]).append('>').append(elements[i + 1].replace("&", "&amp;")
                    .replace("<", "&lt;")).append("</").append(elements[i]).append('>');
        send(ex, 200, b.append("</ovxResponse>").toString());
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
