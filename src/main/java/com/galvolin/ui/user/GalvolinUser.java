/*
 * Immutable account read from the server's login data: a missing userId reads as 0 and missing
 * strings as empty strings, so the getters never return null. Only classes in this package can
 * construct it.
 */
package com.galvolin.ui.user;

import org.json.JSONObject;

/**
 * The platform account, as the server sends it.
 */
public class GalvolinUser {
	private final long userId;
	private final String username;
	private final String mobile;
	private final String loginToken;

	GalvolinUser(JSONObject data) {
		userId = data.optLong("userId");
		username = data.optString("username");
		mobile = data.optString("mobile");
		loginToken = data.optString("loginToken");
	}

	public long getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLoginToken() {
		return loginToken;
	}
}
