/*
 * Game-side callbacks for UserManager.requestLogout: the removed user when an account was logged
 * in, otherwise the not-logged-in case.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;

public abstract class UserLogoutHandler {
	protected abstract void onLogoutSuccess(User user);

	protected abstract void onUserNotLogin();

	public final void dispatchLogoutSuccess(User user) {
		onLogoutSuccess(user);
	}

	public final void dispatchUserNotLogin() {
		onUserNotLogin();
	}
}
