/*
 * Robolectric tests for SettingsActivity and the screens it opens: the toast toggle, version text,
 * profile, language choice, web pages and log out. The helpers build a fresh activity for each
 * case and read SharedPreferences by name. signedInSettings first registers and signs in a unique
 * shopper against the running back end, for the cases that need a member.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.beltario.TestSupport;
import com.beltario.utils.TabHistory;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static SharedPreferences prefs(Context c, String name) {
		return c.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static SettingsActivity signedInSettings() {
		TestSupport.startBackEnd();
		// nanoTime keeps the name unique across runs against the same back end.
		String name = "set" + System.nanoTime();
		TestSupport.register(name, "secret123", "shopper", "");
		TestSupport.signIn(name, "secret123");
		return settings();
	}

	@Test
	public void toggleToastsOnAndOffAndScreenShowsVersion() {
		SettingsActivity s = settings();
		assertEquals("Version: 1.0", ((TextView) s.findViewById(R.id.textView_moneyCountDown)).getText().toString());
		// Each click flips the toggle, and its toast names the new state.
		s.findViewById(R.id.toggleButton1).performClick();
		assertEquals("On", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.toggleButton1).performClick();
		assertEquals("Off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateProfileShowsTheMemberAndGoesBackToSettingsTab() {
		SettingsActivity s = signedInSettings();
		s.onClickUpdateProfile(null);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(UpdateProfileActivity.class.getName(), next.getComponent().getClassName());
		UpdateProfileActivity p = Robolectric.buildActivity(UpdateProfileActivity.class, next).setup().get();
		// The name stored at sign-in is what the profile screen must show.
		String name = prefs(p, "CL?ZZ_user").getString("name", "");
		assertEquals(name, ((TextView) p.findViewById(R.id.textView_profile_name)).getText().toString());
		p.onCLickBackButton(null);
		assertEquals(TabHolderActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// Back from the profile makes the settings tab current.
		assertEquals("TAG_SETTINGS", TabHistory.getCurrentTab(p));
	}

	@Test
	public void chosenLanguageIsStoredAndSetAfterConfirmation() {
		String[][] choices = {{"Spanish", "es"}, {"Russian", "ru"}};
		for (int i = 0; i < choices.length; i++) {
			SettingsActivity s = settings();
			s.onClickLanguage(null);
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			// The list has nine entries. The index 2 + 4 * i picks 2 (Spanish) for i = 0 and 6
			// (Russian) for i = 1.
			assertEquals(9, list.getListView().getAdapter().getCount());
			shadowOf(list).clickOnItem(2 + 4 * i);
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			// The confirmation dialog repeats the chosen language's name as its message.
			assertEquals(choices[i][0], shadowOf(confirm).getMessage().toString());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling runs what the confirmation posted before the stored choice and the locale are
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			// The name is stored, while the locale gets the matching code: Spanish gives es.
			assertEquals(choices[i][0], prefs(s, "CL?ZZ_LANGUAGE").getString("language", ""));
			assertEquals(choices[i][1], s.getResources().getConfiguration().locale.getLanguage());
			assertEquals(TabHolderActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
			// The settings screen finishes after it starts TabHolderActivity.
			assertTrue(s.isFinishing());
		}
	}

	/* Each page handler opens WebViewActivity with its page; its back button returns to the settings tab. */
	@Test
	public void pagesOpenInTheWebViewAndBackGoesToSettingsTab() {
		// handlers and pages are matched by index.
		List<Consumer<SettingsActivity>> handlers = Arrays.asList(s -> s.onClickPrivacyPolicy(null),
				s -> s.onClickAboutUs(null), s -> s.onClicklikeFB(null), s -> s.onClickTwitter(null));
		String[] pages = {"https://partner-site.example/appapi/app_privacy_policy.html", "http://faq.app-vendor.example",
				"http://facebook.com", "http://twitter.com"};
		for (int i = 0; i < pages.length; i++) {
			SettingsActivity s = settings();
			// Clearing CheckWeb first shows that each handler writes webwhat itself.
			prefs(s, "CheckWeb").edit().clear().commit();
			handlers.get(i).accept(s);
			// webwhat records which screen opened the web view.
			assertEquals("settingsactivity", prefs(s, "CheckWeb").getString("webwhat", ""));
			WebViewActivity w = WebViewTest.open(shadowOf(s).getNextStartedActivity());
			assertEquals(pages[i], WebViewTest.loaded(w));
			WebViewTest.assertBackGoesTo(w, "TAG_SETTINGS");
		}
	}

	@Test
	public void logOutReturnsToLoginWithoutUserIdOrCart() {
		SettingsActivity s = signedInSettings();
		// A cart total is stored first, so log out can be seen removing it.
		prefs(s, "ClixzzCart").edit().putString("totalValue", "25").commit();
		s.onClickLogOut(null);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(prefs(s, "CL?ZZ_user").contains("user_id"));
		assertFalse(prefs(s, "ClixzzCart").contains("totalValue"));
	}
}
