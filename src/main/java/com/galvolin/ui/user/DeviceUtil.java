/*
 * Reads and writes two private SharedPreferences files through the platform's application context.
 * One maps usernames to saved login data for auto-login; the other holds the last account and a
 * token per user id. Writes use apply, so they take effect in memory at once and reach disk in the
 * background.
 */
package com.galvolin.ui.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import com.galvolin.engine.GalvolinPlatform;

/**
 * What the device keeps of its accounts, in SharedPreferences.
 */
public class DeviceUtil {
	/**
	 * Needs GalvolinPlatform.init to have run, since the context comes from the instance.
	 */
	private static SharedPreferences preferences(String name) {
		return GalvolinPlatform.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Username -> "mobile\npassword" for each account with auto-login on. */
	public static Map<String, ?> autoLoginInfo() {
		return preferences("galvolin_auto_login").getAll();
	}

	public static void savePassword(String username, String password, String mobile, boolean autoLogin) {
		SharedPreferences.Editor editor = preferences("galvolin_auto_login").edit();
		if (autoLogin) {
			// Mobile goes before the newline, e.g. mobile 138 and password pw are stored as
			// "138\npw".
			editor.putString(username, mobile + "\n" + password);
		} else {
			// Turning auto-login off removes the username's entry entirely.
			editor.remove(username);
		}
		editor.apply();
	}

	public static void saveGalvolinUser(GalvolinUser user) {
		// Holds one account only; a later save overwrites the previous user's fields.
		preferences("galvolin_user").edit().putLong("userId", user.getUserId())
				.putString("username", user.getUsername()).putString("mobile", user.getMobile()).apply();
	}

	public static void saveAccessToken(String userId, String token) {
		// Keyed per user id, e.g. token_42, so tokens of earlier accounts remain stored.
		preferences("galvolin_user").edit().putString("token_" + userId, token).apply();
	}
}
