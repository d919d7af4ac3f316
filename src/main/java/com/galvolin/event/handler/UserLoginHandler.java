/*
 * Game-side callbacks for one login request. GalvolinManager hands the pending handler out once,
 * so it hears success, failure or cancel from the user center or from
 * GalvolinPlatform.onActivityResult, never two of them.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;

public abstract class UserLoginHandler {
	protected abstract void onLoginSuccess(User user);

	protected abstract void onLoginFailed();

	protected abstract void onUserCancel();

	public final void dispatchLoginSuccess(User user) {
		onLoginSuccess(user);
	}

	public final void dispatchLoginFailed() {
		onLoginFailed();
	}

	public final void dispatchUserCancel() {
		onUserCancel();
	}
}
