/*
 * Stand-in for the CliXzz back end: the PHP server behind com.beltario.utils.URLs (BASE + "<name>.php"),
 * which can't be had. A small in-memory HTTP server on the loopback address and port of the system property
 * clixzz.url (default http://localhost:18080/clixzzapi/), answering what the app's callers send and read:
 * temporary ids, registration, login, the organization lists, transfers, bid packs, buying bids (with a
 * payment page that answers unpaid) and the member map.
 */
package com.beltario.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CliXzzBackEnd {
    static final String BASE = System.getProperty("clixzz.url", "http://localhost:18080/clixzzapi/");
    static final int[] BIDPACKS_A = {25, 50, 100, 250, 500, 1000};
    static HttpServer server;
    static boolean running;
    static int nextId = 1, nextOrder = 1;
    static final Map<Integer, Map<String, String>> members = new LinkedHashMap<>();
    static final Map<Integer, Map<String, String>> orders = new LinkedHashMap<>();

    /** Starts the server once; a port already bound (by another Robolectric sandbox's copy) counts as running. */
    public static synchronized void start() {
        if (running) return;
        try {
            URI uri = URI.create(BASE);
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext(uri.getPath(), CliXzzBackEnd::handle);
            server.start();
        } catch (BindException e) {
            // already served on this port
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        running = true;
    }

    static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(body));
        String name = ex.getRequestURI().getPath().substring(URI.create(BASE).getPath().length()).replace(".php", "");
        String reply, type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (CliXzzBackEnd.class) {
            try {
                if (name.equals("buy_bids_payment")) {
                    reply = paymentPage(p);
                    type = "text/html; charset=utf-8";
                } else {
                    JSONObject r = answer(name, p);
                    if (r == null) { status = 404; r = new JSONObject().put("error", "true").put("message", "No such page."); }
                    reply = r.toString();
                }
            } catch (Exception e) {
                status = 500;
                reply = "{\"error\":\"true\",\"message\":\"" + e + "\"}";
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static JSONObject answer(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "get_user_id": return new JSONObject().put("error", "false").put("msg", String.valueOf(nextId++));
            case "update_register": return register(p);
            case "login": return login(p);
            case "organization": return organization(p, null);
            case "organization_shopper": return organization(p, "normal");
            case "organization_ambassador": return organization(p, "amb");
            case "transfer_credits": return transfer(p);
            case "shopping_bidpacks": return bidpacks(p);
            case "shopping_buy_bids": return buyBids(p);
            case "map": return map(p);
            default: return null;
        }
    }

    static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s.trim();
    }

    /** The member a key names: its id, bare or after a CL?ZZ / CL?XZZ prefix. */
    static Map<String, String> member(String key) {
        String digits = key == null ? "" : key.replaceFirst("^CL\\?X?ZZ", "").trim();
        try { return members.get(Integer.parseInt(digits)); } catch (NumberFormatException e) { return null; }
    }

    static JSONObject fail(String key, String msg) throws Exception {
        return new JSONObject().put("error", "true").put(key, msg);
    }

    static JSONObject register(Map<String, String> p) throws Exception {
        Map<String, String> temp = member(v(p, "qr_code_key"));
        String id = v(p, "qr_code_key").replaceFirst("^CL\\?ZZ", "");
        if (!v(p, "qr_code_key").startsWith("CL?ZZ") || !id.matches("\\d+") || Integer.parseInt(id) >= nextId)
            return fail("msg", "Invalid registration key. Please try again.");
        if (temp != null) return fail("msg", "This registration was already made. Please try again.");
        for (String k : new String[]{"username", "email", "fname", "lname", "password", "mobile", "user_type"})
            if (v(p, k).isEmpty()) return fail("msg", "The field " + k + " is required.");
        for (Map<String, String> m : members.values())
            if (m.get("username").equalsIgnoreCase(v(p, "username"))) return fail("msg", "Username already exists.");
        Map<String, String> sponsor = member(v(p, "Sponsor_QRKEY"));
        if (!v(p, "Sponsor_QRKEY").isEmpty() && sponsor == null) return fail("msg", "Sponsor QR key not found.");
        Map<String, String> m = new HashMap<>();
        for (String k : new String[]{"username", "email", "fname", "lname", "address", "city", "state", "postcode",
                "country", "mobile", "password", "user_type", "device_id", "profile_picture", "Date_Year", "Date_Month", "Date_Day"})
            m.put(k, v(p, k));
        m.put("profile_picture", p.getOrDefault("profile_picture", ""));
        m.put("qr_code_image", p.getOrDefault("Qr_code_image", ""));
        m.put("user_id", id);
        m.put("qr_code_key", "CL?ZZ" + id);
        m.put("sponsor_id", sponsor == null ? "" : sponsor.get("user_id"));
        m.put("api_key", UUID.randomUUID().toString().replace("-", ""));
        m.put("bonus_clixzz", m.get("user_type").equalsIgnoreCase("normal") ? "5" : "0");
        m.put("date_registered", LocalDate.now().toString());
        members.put(Integer.parseInt(id), m);
        String msg = m.get("user_type").equalsIgnoreCase("normal") ? "Registered Successfully as Shopper."
                : BASE + "buy_bids_payment.php?user_id=" + id; // other kinds go on to pay their membership
        return new JSONObject().put("error", "false").put("msg", msg).put("user_id", id);
    }

    static JSONObject login(Map<String, String> p) throws Exception {
        for (Map<String, String> m : members.values())
            if (m.get("username").equalsIgnoreCase(v(p, "username"))) {
                if (!m.get("password").equals(p.getOrDefault("password", "")))
                    return new JSONObject().put("success", 0).put("message", "Wrong password.");
                JSONObject r = new JSONObject().put("success", 1).put("message", "Login successful.")
                        .put("name", m.get("fname") + " " + m.get("lname"));
                for (String k : new String[]{"user_id", "api_key", "bonus_clixzz", "qr_code_image", "user_type"}) r.put(k, m.get(k));
                return r;
            }
        return new JSONObject().put("success", 0).put("message", "No member with that username.");
    }

    /** kind null: the whole downline with depths; else the members the user sponsored directly, of that kind. */
    static JSONObject organization(Map<String, String> p, String kind) throws Exception {
        Map<String, String> user = member(v(p, "user_id"));
        if (user == null) return fail("message", "Member not found.").put("organization", new JSONArray());
        JSONArray list = new JSONArray();
        List<String> level = List.of(user.get("user_id"));
        for (int depth = 1; !level.isEmpty() && (kind == null || depth == 1); depth++) {
            List<String> next = new ArrayList<>();
            for (Map<String, String> m : members.values()) {
                if (!level.contains(m.get("sponsor_id"))) continue;
                next.add(m.get("user_id"));
                if (kind != null && !kind.equalsIgnoreCase(m.get("user_type"))) continue;
                list.put(new JSONObject().put("user_id", m.get("user_id")).put("name", m.get("fname") + " " + m.get("lname"))
                        .put("email", m.get("email")).put("country", m.get("country")).put("profile_picture", m.get("profile_picture"))
                        .put("date_registered", m.get("date_registered")).put("level_in_matrix", String.valueOf(depth))
                        .put("phone", m.get("mobile")).put("user_type", m.get("user_type")));
            }
            level = next;
        }
        String what = kind == null ? "member(s) in your organization" : kind.equals("normal") ? "shopper(s) sponsored" : "ambassador(s) sponsored";
        return new JSONObject().put("error", "false").put("organization", list)
                .put("message", list.length() == 0 ? "No " + what.replace("(s)", "s") + " yet." : list.length() + " " + what + ".");
    }

    static JSONObject transfer(Map<String, String> p) throws Exception {
        Map<String, String> from = member(v(p, "user_id")), to = member(v(p, "friend_id"));
        int amount;
        try { amount = Integer.parseInt(v(p, "amount")); } catch (NumberFormatException e) { amount = 0; }
        if (from == null) return fail("message", "Member not found.");
        if (to == null) return fail("message", "The receiving member was not found.");
        if (to == from) return fail("message", "You cannot transfer CliXzz to yourself.");
        if (amount <= 0) return fail("message", "Please enter an amount to transfer.");
        int have = Integer.parseInt(from.get("bonus_clixzz"));
        if (have < amount) return fail("message", "Insufficient CliXzz.");
        from.put("bonus_clixzz", String.valueOf(have - amount));
        to.put("bonus_clixzz", String.valueOf(Integer.parseInt(to.get("bonus_clixzz")) + amount));
        return new JSONObject().put("error", "false").put("bonus_clixzz", from.get("bonus_clixzz"))
                .put("message", amount + " CliXzz transferred to " + to.get("fname") + " " + to.get("lname") + ".");
    }

    static JSONObject bidpacks(Map<String, String> p) throws Exception {
        if (!v(p, "bidpack_type").equalsIgnoreCase("A")) return fail("message", "No bid packs of that type.");
        JSONArray packs = new JSONArray();
        for (int i = 0; i < BIDPACKS_A.length; i++)
            packs.put(new JSONObject().put("bidpack_id", String.valueOf(i + 1)).put("bidpack_type", "A").put("clixzz", String.valueOf(BIDPACKS_A[i])));
        return new JSONObject().put("error", "false").put("message", packs.length() + " bid packs.").put("bidpacks", packs);
    }

    static JSONObject buyBids(Map<String, String> p) throws Exception {
        if (member(v(p, "user_id")) == null) return fail("msg", "Member not found.");
        int amount;
        try { amount = Integer.parseInt(v(p, "amount_id")); } catch (NumberFormatException e) { amount = 0; }
        if (amount <= 0) return fail("msg", "Your cart is empty.");
        int id = nextOrder++;
        Map<String, String> o = new HashMap<>();
        o.put("user_id", v(p, "user_id"));
        o.put("bidpack_type", v(p, "bidpack_type"));
        o.put("amount", String.valueOf(amount));
        o.put("status", "unpaid");
        orders.put(id, o);
        return new JSONObject().put("error", "false").put("msg", "Order " + id + " placed.").put("order_id", String.valueOf(id))
                .put("Apiurl", BASE + "buy_bids_payment.php?order_id=" + id);
    }

    /** The payment page of an order (or of a membership): nothing is paid here. */
    static String paymentPage(Map<String, String> p) {
        Map<String, String> o = orders.get(v(p, "order_id").matches("\\d+") ? Integer.valueOf(v(p, "order_id")) : 0);
        String what = o != null ? "Order " + v(p, "order_id") + ": " + o.get("amount") + " Loyalty Clixzz"
                : member(v(p, "user_id")) != null ? "Membership of member " + v(p, "user_id") : "Unknown order";
        return "<html><body><p>" + what + "</p><p>Status: " + (o != null ? o.get("status") : "unpaid") + "</p></body></html>";
    }

    static JSONObject map(Map<String, String> p) throws Exception {
        Map<String, String> me = member(v(p, "user_id"));
        if (me != null && !v(p, "latitude").isEmpty() && !v(p, "longitude").isEmpty()) {
            me.put("latitude", v(p, "latitude"));
            me.put("longitude", v(p, "longitude"));
        }
        JSONArray people = new JSONArray();
        for (Map<String, String> m : members.values()) {
            if (m == me || m.get("latitude") == null) continue;
            people.put(new JSONObject().put("user_id", m.get("user_id")).put("fullname", m.get("fname") + " " + m.get("lname"))
                    .put("username", m.get("username")).put("email", m.get("email")).put("country", m.get("country"))
                    .put("mobile", m.get("mobile")).put("user_type", m.get("user_type")).put("profile_picture", m.get("profile_picture"))
                    .put("latitude", m.get("latitude")).put("longitude", m.get("longitude")));
        }
        return new JSONObject().put("error", "false").put("message", people.length() + " member(s) on the map.").put("people", people);
    }
}
