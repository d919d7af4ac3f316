/*
 * Immutable pair of the platform user id, as a decimal string, and the login token, handed to the
 * game's login and logout handlers.
 */
package com.galvolin.entity;

/**
 * The logged-in platform user as the game sees it.
 */
public class User {
	private final String userId;
	private final String token;

	public User(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
