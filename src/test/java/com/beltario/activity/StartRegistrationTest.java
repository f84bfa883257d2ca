/*
 * Drives sign-up and sign-in through real activities under Robolectric, against a back end that
 * TestSupport starts before each test. The sponsor test chains three screens. MainActivity
 * forwards the typed qrkey to RegistrationActivity in the started intent. Registration keeps the
 * member's id in the "CL?ZZ_user" preferences, and a later login reads the same preferences before
 * starting TabHolderActivity. The other tests check refusals by toast or field error, and check
 * that the tab bar moves between home, back office and settings while TabHistory records the
 * chosen tab. User names carry System.nanoTime() so repeated runs do not collide on the server.
 */
package com.beltario.activity;

import static com.beltario.TestSupport.click;
import static com.beltario.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.beltario.TestSupport;
import com.beltario.fragment.BusinessOwnerFragment;
import com.beltario.utils.JSONParser;
import com.beltario.utils.TabHistory;
import com.beltario.utils.URLs;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartRegistrationTest {

    @Before
    public void setUp() {
        // Runs before every test because each test registers or signs in users over HTTP.
        TestSupport.startBackEnd();
    }

    /**
     * Fills an EditText by view id; the cast throws ClassCastException if the id names another
     * widget type.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh MainActivity, fills both credentials and presses Login. The outcome arrives
     * later, so callers wait on isFinishing or a toast themselves.
     */
    private static MainActivity login(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.editText_username, username);
        type(main, R.id.editText_password, password);
        // The assertion fails when click reports false for the Login label.
        assertTrue(click(main.getWindow().getDecorView(), "Login"));
        return main;
    }

    @Test
    public void memberRegisteredWithSponsorKeyLogsInToTheTabs() {
        // Registers the sponsor directly through TestSupport rather than the UI; the returned id
        // becomes the tail of the member's qrkey.
        String sponsorId = TestSupport.register("sponsor" + System.nanoTime(), "sponsorpass", "shopper", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The qrkey is the fixed prefix followed by the sponsor id; the next lines check it is
        // forwarded unchanged in the "qrkey" extra.
        type(main, R.id.editText_qrkey, "CL?ZZ" + sponsorId);
        assertTrue(click(main.getWindow().getDecorView(), "Register"));
        Intent toRegistration = shadowOf(main).getNextStartedActivity();
        assertEquals("CL?ZZ" + sponsorId, toRegistration.getStringExtra("qrkey"));

        // Building RegistrationActivity from the captured intent reproduces exactly what
        // MainActivity asked to launch.
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, toRegistration).setup().get();
        SharedPreferences user = reg.getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);
        // The form is filled only after temp_user_id is stored. After registration the same key
        // holds the new member's id, which is read below.
        TestSupport.waitFor(() -> !user.getString("temp_user_id", "").isEmpty());
        String name = "member" + System.nanoTime();
        type(reg, R.id.editText_username, name);
        type(reg, R.id.editText_email, name + "@mail.example");
        type(reg, R.id.editText_fname, "Ann");
        type(reg, R.id.editText_lname, "Lee");
        type(reg, R.id.editText_password, "secret123");
        type(reg, R.id.EditText01_confirmpass, "secret123");
        type(reg, R.id.editText4_phone, "+3212345678");
        // Focusing the date field opens a DatePickerDialog, which the test picks up as the latest
        // dialog shown.
        reg.findViewById(R.id.editText_date).requestFocus();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May. The field then reads 17/5/1990:
        // day/month/year with no zero padding.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so its listener has written the date before the field is
        // read.
        TestSupport.waitFor(() -> !date.isShowing());
        assertEquals("17/5/1990", ((EditText) reg.findViewById(R.id.editText_date)).getText().toString());
        ((Spinner) reg.findViewById(R.id.spinner_country)).setSelection(1);
        ((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
        // Spinner index 1 and the ticked checkbox are set just above; both must be in place before
        // Register is pressed.
        assertTrue(click(reg.getWindow().getDecorView(), "Register"));
        // On success the activity finishes, shows the shopper toast and starts MainActivity again.
        TestSupport.waitFor(reg::isFinishing);
        assertEquals("Registered Successfully as Shopper.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        String memberId = user.getString("temp_user_id", "");
        // Asks the back end for the sponsor's shoppers. The member's id must appear as a quoted
        // JSON field, which shows the qrkey linked member to sponsor.
        JSONObject sponsored = new JSONParser().makeHttpRequest(URLs.url_organization_shopper, "POST",
                Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", sponsorId)));
        assertTrue(sponsored.toString().contains("\"user_id\":\"" + memberId + "\""));

        // Signing in as the new member writes its profile into the same preferences file that user
        // reads.
        MainActivity signIn = login(name, "secret123");
        TestSupport.waitFor(signIn::isFinishing);
        assertEquals(TabHolderActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals(memberId, user.getString("user_id", ""));
        assertEquals("Ann Lee", user.getString("name", ""));
        // The bonus is stored as a string; a new member is expected to start with 5.
        assertEquals("5", user.getString("bonus_clixzz", ""));
        String apiKey = user.getString("api_key", "");
        assertFalse(apiKey.isEmpty());
        // The api key must not appear in any log message that Robolectric captured.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(apiKey)));
        // The ambassador and ordinary QR image entries must hold the same value.
        assertEquals(user.getString("ambassador_qrcode_image", ""), user.getString("qr_code_image", ""));
        // A separate preferences file records which kind of user logged in.
        assertEquals("shopper", signIn.getSharedPreferences("CheckWhoseLogin", Context.MODE_PRIVATE).getString("loginwhat", ""));
        // After login, TabHistory starts on the home tab.
        assertEquals("TAG_HOME", TabHistory.getCurrentTab(signIn));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        String name = "member" + System.nanoTime();
        TestSupport.register(name, "rightpass", "shopper", "");
        MainActivity main = login(name, "wrongpass");
        // Waits for any toast, then requires the latest one to be the wrong-password message. No
        // activity may start and user_id must stay unset.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", main.getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE).getString("user_id", ""));

        // A password of a single space counts as empty: the field gets an error and nothing is
        // sent.
        MainActivity empty = login(name, " ");
        assertEquals("Password is required.", ((EditText) empty.findViewById(R.id.editText_password)).getError().toString());
    }

    @Test
    public void emptyRegistrationFieldIsFlagged() {
        // An empty qrkey extra means no sponsor. With only the username filled, the email field is
        // the one that gets the error.
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent().putExtra("qrkey", "")).setup().get();
        type(reg, R.id.editText_username, "member" + System.nanoTime());
        assertTrue(click(reg.getWindow().getDecorView(), "Register"));
        assertEquals("Email Address is required.", ((EditText) reg.findViewById(R.id.editText_email)).getError().toString());
    }

    @Test
    public void tabBarOnEachTabOpensTheOthers() {
        String name = "owner" + System.nanoTime();
        // An owner account, so the home tab content should be BusinessOwnerFragment.
        TestSupport.register(name, "secret123", "owner", "");
        MainActivity main = login(name, "secret123");
        TestSupport.waitFor(main::isFinishing);
        TabHolderActivity home = open(TabHolderActivity.class, main);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof BusinessOwnerFragment);
        // The Back Office label must exist on the home tab bar.
        assertTrue(click(home.getWindow().getDecorView(), "Back Office"));

        // Back Office opens through a new tab holder before BackOfficeActivity appears, hence the
        // nested open.
        BackOfficeActivity backOffice = open(BackOfficeActivity.class, open(TabHolderActivity.class, home));
        assertTrue(click(backOffice.getWindow().getDecorView(), "Settings"));
        // Pressing a tab finishes the current screen and records the target tab in TabHistory.
        assertTrue(backOffice.isFinishing());
        assertEquals("TAG_SETTINGS", TabHistory.getCurrentTab(backOffice));

        SettingsActivity settings = open(SettingsActivity.class, open(TabHolderActivity.class, backOffice));
        assertTrue(click(settings.getWindow().getDecorView(), "Home"));
        assertTrue(settings.isFinishing());
        // Home from settings leads back to a tab holder that again shows the owner fragment.
        home = open(TabHolderActivity.class, settings);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof BusinessOwnerFragment);
    }
}
