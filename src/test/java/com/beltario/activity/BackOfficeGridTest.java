/*
 * Robolectric tests of BackOfficeActivity's 13-item grid. Most positions must start a given
 * activity, some with an extra or a stored preference. Position 2 goes through a dialog to a
 * transfer, position 10 through a dialog to a URI, and position 12 shows a toast. Two tests run
 * against the back end with freshly registered members: one transfers to a contact, and one checks
 * that the same image opens a different screen for a shopper and for an owner. The click, next and
 * answer helpers tap a grid item, pop the started intent and answer a dialog.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.beltario.TestSupport;

import net.sourceforge.opencamera.OpenCameraMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackOfficeGridTest {

    /**
     * Builds a fresh activity with no sign-in for each tap.
     */
    static BackOfficeActivity click(int position) {
        return click(Robolectric.buildActivity(BackOfficeActivity.class).setup().get(), position);
    }

    static BackOfficeActivity click(BackOfficeActivity a, int position) {
        GridView gv = (GridView) a.findViewById(R.id.gridView1);
        // Checks the item count so that the fixed positions below still point at the expected
        // items.
        assertEquals(13, gv.getAdapter().getCount());
        // The view is null, and the position doubles as the item id.
        gv.performItemClick(null, position, position);
        return a;
    }

    static Intent next(BackOfficeActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void answer(AlertDialog d, String text, int button) {
        // A null text leaves the dialog's field untouched; otherwise the dialog's view must be an
        // EditText.
        if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(button).performClick();
        // Runs the work posted by the button handler before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridOpensEveryTarget() {
        // Pairs each position with the activity it must start. Positions 2, 10 and 12 are left out
        // because they show a dialog or a toast first.
        Object[][] targets = {{0, ScanQRtoGetPaidActivity.class}, {1, MyOrganizationActivity.class},
                {3, WebViewActivity.class}, {4, DownloadNewActivity.class}, {5, WebViewActivity.class},
                {6, MoneyBackGuaranteeActivity.class}, {7, GoShoppingNewActivity.class},
                {8, OpenCameraMainActivity.class}, {9, KeywordActivity.class}, {11, AuctionActivity.class}};
        for (Object[] t : targets) {
            BackOfficeActivity a = click((Integer) t[0]);
            assertEquals(((Class<?>) t[1]).getName(), next(a).getComponent().getClassName());
        }
        assertEquals("paywithclixzz", next(click(0)).getStringExtra("paywithclixzz"));
        BackOfficeActivity a = click(3);
        next(a);
        // Tapping position 3 must also store "backoffice" under webwhat in the CheckWeb
        // preferences.
        assertEquals("backoffice", a.getSharedPreferences("CheckWeb", Context.MODE_PRIVATE).getString("webwhat", ""));

        a = click(2);
        // With no text entered, the positive button must start an activity carrying the transfer
        // extra.
        answer(ShadowAlertDialog.getLatestAlertDialog(), null, AlertDialog.BUTTON_POSITIVE);
        assertEquals("transfer", next(a).getStringExtra("transfer"));

        a = click(10);
        // The typed "42" must end up as the last path segment of the started intent's data URI.
        answer(ShadowAlertDialog.getLatestAlertDialog(), "42", AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://apprtc.appspot.com/r/42", next(a).getDataString());

        click(12);
        assertEquals("This functionality is currently under development and will be available soon.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferToAContact() {
        TestSupport.startBackEnd();
        // nanoTime makes each run's usernames unique, so registrations do not collide with earlier
        // runs.
        String n = "bo" + System.nanoTime();
        String sponsor = TestSupport.register(n, "secret12", "shopper", "");
        // The second member is registered with the sponsor's QR key, so the sponsor gets exactly
        // one contact, named n + "f".
        TestSupport.register(n + "f", "secret12", "shopper", "CL?ZZ" + sponsor);
        // an empty amount is refused; contacts chosen twice are listed once
        String[][] tries = {{"", "Insufficient CliXzz."}, {"3", "3 CliXzz transferred to " + n + "f Member."}};
        for (String[] t : tries) {
            // Each try signs in again, because both outcomes finish the Back Office screen.
            BackOfficeActivity a = TestSupport.backOffice(n, "secret12");
            for (int k = 0; k < 2; k++) {
                click(a, 2);
                // The negative button leads to the contact list dialog. The wait covers contacts
                // that load in the background.
                answer(ShadowAlertDialog.getLatestAlertDialog(), null, AlertDialog.BUTTON_NEGATIVE);
                TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
            }
            ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
            assertEquals(1, list.getAdapter().getCount());
            // Choosing the only contact opens the amount dialog, which t[0] answers.
            list.performItemClick(null, 0, 0);
            answer(ShadowAlertDialog.getLatestAlertDialog(), t[0], AlertDialog.BUTTON_POSITIVE);
            TestSupport.waitFor(() -> a.isFinishing());
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
            // Both the refusal and the success must return to TabHolderActivity.
            assertEquals(TabHolderActivity.class.getName(), next(a).getComponent().getClassName());
        }
    }

    @Test
    public void promotionFilterOpensTheListForAShopperAndKeywordsForAnOwner() {
        TestSupport.startBackEnd();
        // Pairs each user type with the activity that tapping ImageView11 must start for it.
        String[][] logins = {{"shopper", AlphabeticalListActivity.class.getName()}, {"owner", KeywordActivity.class.getName()}};
        for (String[] login : logins) {
            String n = "pf" + System.nanoTime();
            TestSupport.register(n, "secret12", login[0], "");
            BackOfficeActivity a = TestSupport.backOffice(n, "secret12");
            a.findViewById(R.id.ImageView11).performClick();
            assertEquals(login[1], next(a).getComponent().getClassName());
        }
    }
}
