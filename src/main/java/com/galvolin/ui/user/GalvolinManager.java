/*
 * Process-wide in-memory session shared by the SDK. It holds the account from the last login
 * reply, the game's pending login handler and the account event handler. The user center sets the
 * account and then calls commitLogin. commitLogin decides whether the game hears a login success
 * or an account change. UserManager, PaymentManager and GalvolinPlatform read the same instance.
 */
package com.galvolin.ui.user;

import org.json.JSONObject;

import com.galvolin.entity.User;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.UserLoginHandler;

/**
 * Holds the account, the pending login request and the account event handler.
 */
public class GalvolinManager {
	private static GalvolinManager instance;

	private GalvolinUser account;
	private UserLoginHandler loginHandler;
	private AccountEventHandler accountEventHandler;
	/**
	 * The user id of the last commitLogin, used to tell a repeat login of the same user from a
	 * switch to another.
	 */
	private String committedUserId;

	public static synchronized GalvolinManager getInstance() {
		if (instance == null) {
			instance = new GalvolinManager();
		}
		return instance;
	}

	public void setAccount(JSONObject data) {
		// The account is rebuilt from the reply object; null logs out.
		account = data == null ? null : new GalvolinUser(data);
	}

	public GalvolinUser getAccount() {
		return account;
	}

	public void setLoginHandler(UserLoginHandler handler) {
		loginHandler = handler;
	}

	/** Returns the pending login request and forgets it, so it is answered once. */
	public UserLoginHandler takeLoginHandler() {
		UserLoginHandler handler = loginHandler;
		loginHandler = null;
		return handler;
	}

	public void setAccountEventHandler(AccountEventHandler handler) {
		accountEventHandler = handler;
	}

	/**
	 * A pending login request gets the account; otherwise a userId other than the last committed
	 * one is an account change.
	 */
	public void commitLogin(String userId, String username) {
		UserLoginHandler handler = takeLoginHandler();
		if (handler != null) {
			// Relies on setAccount having stored a non-null account first, since the token comes
			// from it.
			handler.dispatchLoginSuccess(new User(userId, account.getLoginToken()));
		} else if (!userId.equals(committedUserId) && accountEventHandler != null) {
			accountEventHandler.dispatchAccountChange();
		}
		// Updated on every path, so a login made through a request still becomes the baseline for
		// the next comparison.
		committedUserId = userId;
	}
}
