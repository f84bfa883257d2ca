/*
 * Helpers that let Robolectric tests drive the app the way a user would. They register members
 * through the same HTTP endpoints that registration uses, sign in through MainActivity's login,
 * and reach Back Office by tapping its tab. Navigation relies on Robolectric recording started
 * intents: open pops the next intent an activity started and builds the target activity from it.
 * waitFor pumps the main looper, because background results are posted there. The tests call
 * startBackEnd before any helper that makes requests.
 */
package com.beltario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beltario.activity.BackOfficeActivity;
import com.beltario.activity.MainActivity;
import com.beltario.activity.R;
import com.beltario.activity.TabHolderActivity;
import com.beltario.backend.CliXzzBackEnd;
import com.beltario.utils.JSONParser;
import com.beltario.utils.QRCodeEncoder;
import com.beltario.utils.URLs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/* Shared test helpers: the back-end stand-in, registering members and signing in as the app does. */
public class TestSupport {

    public static void startBackEnd() {
        CliXzzBackEnd.start();
    }

    /* Registers a member through the endpoints RegistrationActivity uses; returns the new user id. */
    public static String register(String username, String password, String userType, String sponsorQrKey) {
        try {
            // Checked exceptions are rethrown as AssertionError, so a failed registration fails
            // the test and callers need no throws clause.
            return registerMember(username, password, userType, sponsorQrKey);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String registerMember(String username, String password, String userType, String sponsorQrKey) throws Exception {
        JSONParser parser = new JSONParser();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The first request asks for a new user id in the reply's "msg" field. That id feeds the
        // QR key below and is returned.
        params.add(new BasicNameValuePair("get_user", "YES"));
        String id = parser.makeHttpRequest(URLs.url_get_user_id, "POST", params).getString("msg");

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes the QR key text as a 200-pixel QR code and writes it as PNG, which is lossless,
        // so the quality argument has no effect. The bytes are Base64-encoded into the form.
        new QRCodeEncoder("CL?ZZ" + id, null, "TEXT_TYPE", "QR_CODE", 200).encodeAsBitmap()
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        String[][] form = {{"username", username}, {"email", username + "@mail.example"}, {"fname", username},
                {"lname", "Member"}, {"address", "1 Main St"}, {"city", "Town"}, {"state", "State"}, {"postcode", "1000"},
                {"country", "Belgium"}, {"mobile", "+3212345678"}, {"password", password}, {"hereaboutus", "bsp site"},
                {"Date_Year", "1990"}, {"Date_Month", "1"}, {"Date_Day", "1"}, {"Sponsor_QRKEY", sponsorQrKey},
                {"user_type", userType.equals("shopper") ? "normal" : userType.equals("ambassador") ? "amb" : userType},
                {"device_id", "test"}, {"language_id", "1"}, {"profile_picture", ""}, {"qr_code_key", "CL?ZZ" + id},
                {"Qr_code_image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)}};
        // The list is cleared so that the get_user parameter is not posted again with the
        // registration form.
        params.clear();
        for (String[] f : form) params.add(new BasicNameValuePair(f[0], f[1]));
        JSONObject reply = parser.makeHttpRequest(URLs.url_update_register, "POST", params);
        // Any reply whose error field is not "false" in any case counts as a refusal, including a
        // missing field, which optString returns as "".
        if (!reply.optString("error").equalsIgnoreCase("false")) throw new AssertionError("registration refused: " + reply);
        return id;
    }

    /* Signs in through MainActivity's login, which stores the prefs the other screens read. */
    public static MainActivity signIn(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editText_username)).setText(username);
        ((EditText) main.findViewById(R.id.editText_password)).setText(password);
        // The count taken before login lets a newly shown refusal toast be told apart from older
        // ones.
        int toasts = ShadowToast.shownToastCount();
        main.onClickLogin(null);
        // Login ends either with MainActivity finishing or with a new toast, so the wait stops at
        // whichever comes first.
        waitFor(() -> main.isFinishing() || ShadowToast.shownToastCount() > toasts);
        if (!main.isFinishing()) throw new AssertionError("login refused: " + ShadowToast.getTextOfLatestToast());
        return main;
    }

    /* Signs in, then taps the Back Office tab on Home, as a user would; returns that screen. */
    public static BackOfficeActivity backOffice(String username, String password) {
        // The login must have started TabHolderActivity, and open asserts this.
        TabHolderActivity home = open(TabHolderActivity.class, signIn(username, password));
        click(home.getWindow().getDecorView(), "Back Office");
        // The tap makes home start another TabHolderActivity, which in turn starts
        // BackOfficeActivity. open asserts both hops.
        return open(BackOfficeActivity.class, open(TabHolderActivity.class, home));
    }

    /* Taps the button showing text, as a user would (through the layout's android:onClick or its own listener). */
    public static boolean click(View v, String text) {
        // Depth-first search: the first Button whose text matches exactly is clicked, and its
        // performClick result is returned.
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v.performClick();
        // The loop condition repeats the ViewGroup test, so a plain View runs no iterations and
        // yields false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /* Opens the activity that from started last, as the system would; asserts it is a type. */
    public static <T extends Activity> T open(Class<T> type, Activity from) {
        // Each call removes the intent it returns, so the next call yields the one started after
        // it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup drives the new activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /* Runs the main looper (AsyncTasks post their results there) until cond holds; fails after 30 s (slow machines). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the tasks already posted to the main looper, which is where AsyncTask results
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep gives background threads time to progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
