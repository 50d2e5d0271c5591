/*
 * Thin static wrappers that write a string or int into Settings.Secure through the given resolver
 * and return its boolean result.
 */
package com.oppo.launcher;

import android.content.ContentResolver;
import android.provider.Settings;

public class SecureSettings {

	public static boolean putString(ContentResolver cr, String name,
			String value) {
		return Settings.Secure.putString(cr, name, value);
	}

	public static boolean putInt(ContentResolver cr, String name, int value) {
		return Settings.Secure.putInt(cr, name, value);
	}

}
