/*
 * Checks which page WebViewActivity loads for each "video" extra and where its back button leads.
 * The helpers build the activity from an intent, read the WebView's last loaded URL through its
 * shadow, and assert that back starts TabHolderActivity with the expected TabHistory tab. The
 * apprtc case first shows a room dialog; confirming loads the call page, and cancelling returns to
 * the back-office tab.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.beltario.TestSupport;
import com.beltario.utils.TabHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	static WebViewActivity open(Intent i) {
		// Fails early if the intent targets a different activity.
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
	}

	static String loaded(WebViewActivity w) {
		return shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	static void assertBackGoesTo(WebViewActivity w, String tab) {
		// Null takes the place of the clicked view, since the handler is called directly.
		// Afterwards the WebView must be blanked and the activity finishing.
		w.onCLickBackButton(null);
		assertEquals(TabHolderActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertEquals(tab, TabHistory.getCurrentTab(w));
		assertEquals("about:blank", loaded(w));
		assertTrue(w.isFinishing());
	}

	static WebViewActivity open(String video) {
		return open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("video", video));
	}

	@Test
	public void auctionsLoadsTheSeatAuctionPage() {
		// The extra value auctionss selects the seat auction page.
		assertEquals("http://auction.app-vendor.example/seat_auction.html", loaded(open("auctionss")));
	}

	@Test
	public void apprtcAsksForTheRoomThenLoadsTheCallPageOrCancelsToBackOffice() {
		WebViewActivity w = open("apprtc");
		AlertDialog room = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Video System", shadowOf(room).getTitle().toString());
		((EditText) shadowOf(room).getView()).setText("42");
		// The typed room 42 becomes the last path segment of the loaded call URL.
		room.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the button click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://apprtc-m.appspot.com/r/42", loaded(w));
		WebView page = (WebView) w.findViewById(R.id.webView1);
		// Robolectric does not load pages, so onPageFinished is invoked by hand. This must dismiss
		// the first dialog shown, the loading dialog.
		shadowOf(page).getWebViewClient().onPageFinished(page, loaded(w));
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing()); // "Please wait Loading..."

		w = open("apprtc");
		// Cancelling the room dialog leaves the page and returns to the back-office tab.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabHolderActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertEquals("TAG_BACKOFFICE", TabHistory.getCurrentTab(w));
	}

	/* The back office's FAQ item opens the FAQ page; back returns to the back-office tab. */
	@Test
	public void backOfficeFaqBackGoesToBackOfficeTab() {
		TestSupport.startBackEnd();
		String name = "web" + System.nanoTime();
		TestSupport.register(name, "secret123", "shopper", "");
		// Grid item index 3 is the FAQ entry; the intent it starts is what open receives.
		BackOfficeActivity office = BackOfficeGridTest.click(TestSupport.backOffice(name, "secret123"), 3);
		WebViewActivity w = open(shadowOf(office).getNextStartedActivity());
		assertEquals("http://faq.app-vendor.example", loaded(w));
		assertBackGoesTo(w, "TAG_BACKOFFICE");
	}
}
