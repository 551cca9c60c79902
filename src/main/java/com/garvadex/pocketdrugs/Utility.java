/*
 * Reads and writes strings in the null-named private preferences that MainiActivity also reads.
 */
package com.garvadex.pocketdrugs;

import android.content.Context;

public class Utility {

	public static void setSharedPreference(Context context, String key, String value) {
		context.getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * A missing key gives "false", and only "true" in any case reads as true.
	 */
	public static boolean getSharedPreferencesBoolean(Context context, String key) {
		return Boolean.valueOf(context.getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(key, "false"));
	}
}
