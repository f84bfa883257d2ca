/*
 * Stores the tab to open next, which TabHolderActivity reads when it starts.
 */
package com.beltario.utils;

import android.content.Context;

public class TabHistory {

	public static void setCurrentTab(String tag, Context c) {
		// commit writes the value synchronously.
		c.getSharedPreferences("TabHistory", Context.MODE_PRIVATE).edit().putString("tab", tag).commit();
	}

	public static String getCurrentTab(Context c) {
		// With nothing stored, the result is TAG_HOME, so the home map opens.
		return c.getSharedPreferences("TabHistory", Context.MODE_PRIVATE).getString("tab", "TAG_HOME");
	}
}
