/*
 * Robolectric tests for MyOrganizationActivity and DownlineActivity against the running back end.
 * Each test registers a sponsor and members under it with unique names, signs in and opens the
 * screen. It then waits for the lists to load and reads rows through the adapter. Pager pages are
 * found by the tag FragmentPagerAdapter gives them: "android:switcher:", then the pager id and the
 * position. contact taps a row, presses a dialog button and returns the intent started.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    @Before
    public void setUp() {
        // Runs before each test, so the back end is up before any register or signIn call.
        TestSupport.startBackEnd();
    }

    /* Registers a member under the sponsor (id or ""); returns its user name. */
    private static String member(String kind, String sponsorId) {
        String name = kind + System.nanoTime();
        // An empty id registers the member with no sponsor; any other id is sent with the CL?ZZ
        // prefix in front.
        TestSupport.register(name, "password1", kind, sponsorId.isEmpty() ? "" : "CL?ZZ" + sponsorId);
        return name;
    }

    private static ListView page(MyOrganizationActivity activity, int position) {
        // The tag is built as FragmentPagerAdapter builds it. If the page was never made,
        // findFragmentByTag returns null and the next line fails.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return (ListView) page.getView().findViewById(R.id.list);
    }

    /* Destroys and recreates the page's view, as the pager does for a page it leaves; returns its list once loaded again. */
    private static ListView recreated(MyOrganizationActivity activity, int position) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        // Detach, then attach, rebuilds the page's view while the fragment itself stays.
        // executePendingTransactions makes each step happen now rather than later.
        fm.beginTransaction().detach(page).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(page).commit();
        fm.executePendingTransactions();
        // The latest dialog is taken as the page's loading dialog, and its closing marks the list
        // as loaded again.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        // The list is looked up again because the old view was destroyed.
        return page(activity, position);
    }

    private static String row(ListView list, int position, int textId) {
        // The row view is built from the adapter rather than read from the list's children, so it
        // needs no layout.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /* Chooses a member of the list and presses one of the contact dialog's buttons; returns the intent started. */
    private static Intent contact(android.app.Activity activity, ListView list, int position, int button) {
        // The laid-out child at the position is passed as the view, and the position as both
        // position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the button click posted before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void myOrganizationListsShoppersOnPageOneAndAmbassadorsOnPageTwo() {
        String sponsor = "sponsor" + System.nanoTime();
        // register returns the new member's id, which serves as the sponsor id below.
        String sponsorId = TestSupport.register(sponsor, "password1", "shopper", "");
        String shopper = member("shopper", sponsorId), ambassador = member("ambassador", sponsorId);
        TestSupport.signIn(sponsor, "password1");

        // visible() attaches the window so the pages lay out and their list children exist for
        // contact.
        MyOrganizationActivity activity = Robolectric.buildActivity(MyOrganizationActivity.class).setup().visible().get();
        ListView shoppers = page(activity, 0), ambassadors = page(activity, 1);
        // The lists fill asynchronously. One shopper and one ambassador were registered, so each
        // page should reach exactly one row.
        TestSupport.waitFor(() -> shoppers.getCount() == 1 && ambassadors.getCount() == 1);
        // A row shows the user name followed by " Member".
        assertEquals(shopper + " Member", row(shoppers, 0, R.id.textView_membername));
        assertEquals(ambassador + " Member", row(ambassadors, 0, R.id.textView_membername));

        // The negative button opens an SMS view intent and the positive one a call.
        Intent sms = contact(activity, shoppers, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:+3212345678", sms.getDataString());
        Intent call = contact(activity, ambassadors, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3212345678", call.getDataString());
        // After being rebuilt, each page loads its row again rather than staying empty.
        assertEquals(1, recreated(activity, 0).getCount());
        assertEquals(1, recreated(activity, 1).getCount());

        // The back handler is called directly, with null as its view argument.
        activity.onCLickBackImageView(null);
        assertEquals(TabHolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("TAG_BACKOFFICE", com.beltario.utils.TabHistory.getCurrentTab(activity));
    }

    @Test
    public void downlineListsEveryLevelAndContactsAMember() {
        String sponsor = "sponsor" + System.nanoTime();
        String sponsorId = TestSupport.register(sponsor, "password1", "shopper", "");
        String child = member("ambassador", sponsorId);
        // A second level-1 member, named after child plus "c", whose id sponsors the grandchild.
        // The list therefore holds three rows: two at level 1 and one at level 2.
        String childId = TestSupport.register(child + "c", "password1", "shopper", "CL?ZZ" + sponsorId);
        String grandChild = member("shopper", childId);
        // Signs in through the back office and taps grid item index 1 to reach
        // MyOrganizationActivity.
        MyOrganizationActivity organization = TestSupport.open(MyOrganizationActivity.class,
                BackOfficeGridTest.click(TestSupport.backOffice(sponsor, "password1"), 1));
        assertTrue(TestSupport.click(organization.getWindow().getDecorView(), "Whole Organization"));
        DownlineActivity activity = TestSupport.open(DownlineActivity.class, organization);
        ListView list = (ListView) activity.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getCount() == 3);
        // Rows come in level order, so both level-1 members come before the level-2 grandchild.
        assertEquals(child + " Member", row(list, 0, R.id.textView_membername));
        assertEquals("Level 1", row(list, 1, R.id.textView_memberlevel));
        assertEquals(grandChild + " Member", row(list, 2, R.id.textView_membername));
        assertEquals("Level 2", row(list, 2, R.id.textView_memberlevel));

        Intent call = contact(activity, list, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3212345678", call.getDataString());
        // The neutral button sends mail through a chooser that wraps an ACTION_SEND intent.
        Intent mail = contact(activity, list, 0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void memberWithoutDownlineSeesAnEmptyListAndTheServersMessage() {
        String lone = member("shopper", "");
        TestSupport.signIn(lone, "password1");
        // The toast count is taken first, so the wait below only ends on a toast shown after the
        // activity starts.
        int toasts = ShadowToast.shownToastCount();

        DownlineActivity activity = Robolectric.buildActivity(DownlineActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("No members in your organization yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());
    }
}
