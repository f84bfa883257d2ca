/*
 * Robolectric tests for buying packs. Shop screens add packs to a cart kept in the ClixzzCart
 * preferences under totalValue. CartActivity shows the total and checks out, and payment results
 * decide what is confirmed. Each test signs in a unique shopper against the running back end and
 * clears earlier started activities, so getNextStartedActivity sees only this test's intents. add,
 * page and checkout wrap the steps: click a pack and take its cart dialog, wait for a pager page,
 * and check out then read back the started intents.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.beltario.TestSupport;
import com.beltario.utils.TabHistory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {
	/**
	 * Set by signIn before each test: userId is the id register returned, and name is the user
	 * name.
	 */
	String userId, name;

	@Before
	public void signIn() {
		TestSupport.startBackEnd();
		name = "shop" + System.nanoTime();
		userId = TestSupport.register(name, "secret123", "shopper", "");
		TestSupport.signIn(name, "secret123");
		// Sign-in may start activities, and clearing them keeps them out of the assertions that
		// read started intents.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	static SharedPreferences cart() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ClixzzCart", Context.MODE_PRIVATE);
	}

	/* Clicks a pack; returns the "Your Cart" dialog it opens. */
	static AlertDialog add(View root, int imageId) {
		root.findViewById(imageId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Every pack click must open a showing dialog titled "Your Cart".
		assertTrue(dialog.isShowing());
		assertEquals("Your Cart", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static View page(FragmentActivity shop, int position) {
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		// Pager pages are made after the activity starts, so it waits until the fragment with the
		// adapter's tag exists.
		TestSupport.waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return shop.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/* Checks out; asserts the return to the back-office tab; returns the page opened before it, if any. */
	static Intent checkout(CartActivity cartScreen) {
		cartScreen.onClickProceedToCheckOut(null);
		// Checkout finishes the cart screen only after it is handled, so it waits.
		TestSupport.waitFor(cartScreen::isFinishing);
		Intent tab = shadowOf(cartScreen).getNextStartedActivity(); // the latest first
		assertEquals(TabHolderActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("TAG_BACKOFFICE", TabHistory.getCurrentTab(cartScreen));
		// The second read returns the intent started before the tab, or null when only the tab was
		// started, as for an empty cart.
		return shadowOf(cartScreen).getNextStartedActivity();
	}

	static String text(CartActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void packsFromShopAndLoyaltyPagesSumInCart() {
		ShopClixzzActivity shop = Robolectric.buildActivity(ShopClixzzActivity.class).setup().get();
		// The negative button keeps shopping: the pack is added and the shop stays open.
		// ImageView06 here adds 25.
		add(shop.findViewById(android.R.id.content), R.id.ImageView06).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the posted work that stores the new total.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, cart().getInt("totalValue", 0));

		GoShoppingNewActivity goShopping = Robolectric.buildActivity(GoShoppingNewActivity.class).setup().get();
		add(page(goShopping, 0), R.id.ImageView04).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add(page(goShopping, 1), R.id.ImageView01).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// ImageView04 on page 0 and ImageView01 on page 1 together add 1100: 25 + 1100 = 1125.
		assertEquals(1125, cart().getInt("totalValue", 0));
		add(page(goShopping, 0), R.id.ImageView03).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add(page(goShopping, 1), R.id.ImageView03).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two more packs add 500: 1125 + 500 = 1625. Keeping on shopping leaves the screen open.
		assertEquals(1625, cart().getInt("totalValue", 0));
		assertFalse(goShopping.isFinishing());

		// The positive button adds the pack, 50 here (1625 + 50 = 1675), and goes on to the cart,
		// finishing the shop screen.
		add(page(goShopping, 1), R.id.ImageView05).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1675, cart().getInt("totalValue", 0));
		assertEquals(CartActivity.class.getName(), shadowOf(goShopping).getNextStartedActivity().getComponent().getClassName());
		assertTrue(goShopping.isFinishing());
	}

	@Test
	public void cartShowsTotalAndCheckoutOpensPaymentPage() throws Exception {
		ShopClixzzActivity shop = Robolectric.buildActivity(ShopClixzzActivity.class).setup().get();
		add(shop.findViewById(android.R.id.content), R.id.ImageView02).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add(shop.findViewById(android.R.id.content), R.id.ImageView03).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The clock is fixed so the cart's date line has a known value.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 24, 12, 0).getTimeInMillis());
		// The cart is built from the intent the shop started on the positive button.
		CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();

		// ImageView02 and ImageView03 on the shop screen add up to 750.
		assertEquals("750 Loyalty Clixzz", text(cartScreen, R.id.textView_cartclixzz_totalclixzz));
		assertTrue(text(cartScreen, R.id.textView2).startsWith("shop"));
		assertEquals("12/24/2026", text(cartScreen, R.id.textView3));
		// The order number is LC-, then digits, then the user id.
		assertTrue(text(cartScreen, R.id.textView4).matches("LC-\\d+" + userId));

		Intent payment = checkout(cartScreen);
		// If no payment page was opened, the failure message shown is the latest toast.
		assertNotNull(ShadowToast.getTextOfLatestToast(), payment);
		assertEquals(Intent.ACTION_VIEW, payment.getAction());
		// The payment page is fetched from its URL and must show the 750 total and an unpaid
		// state.
		try (InputStream in = new URL(payment.getData().toString()).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains(": 750 Loyalty Clixzz") && page.contains("unpaid"));
		}
	}

	/* Thanks only for a payment PayPal reports made; a bought Play pack is named by its "productId". */
	@Test
	public void purchaseResultsConfirmOnlyWhatWasPaid() {
		CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class).setup().get();
		// initLibrary and showPayPalButton are called by hand to put the button with
		// PAYPAL_BUTTON_ID in the layout.
		cartScreen.initLibrary();
		cartScreen.showPayPalButton();
		cartScreen.findViewById(CartActivity.PAYPAL_BUTTON_ID).performClick();
		Intent pay = shadowOf(cartScreen).getNextStartedActivityForResult().intent;
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A cancelled payment shows no new dialog, so the latest dialog stays the same object.
		shadowOf(cartScreen).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(cartScreen).receiveResult(pay, Activity.RESULT_OK, null);
		assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ShopClixzzActivity shop = Robolectric.buildActivity(ShopClixzzActivity.class).setup().get();
		// A result for request code 1001 carries JSON in INAPP_PURCHASE_DATA, and the toast names
		// its productId.
		shop.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"loyaltyclixzz_25\"}"));
		assertEquals("You have bought the loyaltyclixzz_25. Excellent choice,adventurer!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCartCheckoutIsRefused() {
		CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class).setup().get();
		// With nothing added, the cart shows a zero total.
		assertEquals("0 Loyalty Clixzz", text(cartScreen, R.id.textView_cartclixzz_totalclixzz));
		// Only the tab is started, so the second read is null, and a toast refuses the checkout.
		assertNull(checkout(cartScreen));
		assertEquals("Your cart is empty.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCartClearsIt() {
		ShopClixzzActivity shop = Robolectric.buildActivity(ShopClixzzActivity.class).setup().get();
		add(shop.findViewById(android.R.id.content), R.id.ImageView05).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// ImageView05 adds 50.
		assertEquals(50, cart().getInt("totalValue", 0));
		shop.findViewById(R.id.textView_emptycart).performClick();
		assertFalse(cart().contains("totalValue"));
		assertEquals("Your cart is now empty.", ShadowToast.getTextOfLatestToast());

		BackOfficeActivity backOffice = TestSupport.backOffice(name, "secret123");
		// Grid item 7 opens GoShoppingNewActivity, whose first page has its own empty-cart view.
		View firstPage = page(TestSupport.open(GoShoppingNewActivity.class, BackOfficeGridTest.click(backOffice, 7)), 0);
		add(firstPage, R.id.ImageView04).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// ImageView04 on that page adds 100 to the emptied cart.
		assertEquals(100, cart().getInt("totalValue", 0));
		// The reset ensures the toast read below comes from the second empty-cart tap and not the
		// earlier one with the same text.
		ShadowToast.reset();
		firstPage.findViewById(R.id.textView_emptycart).performClick();
		assertFalse(cart().contains("totalValue"));
		assertEquals("Your cart is now empty.", ShadowToast.getTextOfLatestToast());
	}
}
