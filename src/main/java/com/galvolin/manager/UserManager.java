/*
 * Handles the game's account calls. Login opens the user center for a result, logout drops the
 * account kept in GalvolinManager, and bind and update post the game role to the server. The login
 * handler is parked in GalvolinManager before the activity starts, so both the user center and
 * GalvolinPlatform.onActivityResult can answer it.
 */
package com.galvolin.manager;

import android.app.Activity;
import android.content.Intent;

import com.galvolin.entity.User;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.ui.user.Api;
import com.galvolin.ui.user.GalvolinManager;
import com.galvolin.ui.user.GalvolinUser;
import com.galvolin.ui.user.OriginalUserCenterActivity;

public class UserManager {
	/**
	 * The game's activity must pass this request code on to GalvolinPlatform.onActivityResult so
	 * that an unanswered login is cancelled.
	 */
	public static final int REQUEST_LOGIN = 0x7001;

	/** The game role, as the game reports it. */
	public static class GameUserInfo {
		String userId;
		String username;
		String serverId;
		String serverName;
		int userLevel;

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}

		public void setUserLevel(int userLevel) {
			this.userLevel = userLevel;
		}
	}

	/** The user center logs in; the handler hears from it once. */
	public void requestLogin(Activity activity, UserLoginHandler handler) {
		// Set before the activity starts so the handler is pending when the login reply arrives. A
		// second request before the first is answered replaces the first handler, which then hears
		// nothing.
		GalvolinManager.getInstance().setLoginHandler(handler);
		activity.startActivityForResult(new Intent(activity, OriginalUserCenterActivity.class), REQUEST_LOGIN);
	}

	public void requestLogout(UserLogoutHandler handler) {
		GalvolinManager manager = GalvolinManager.getInstance();
		GalvolinUser account = manager.getAccount();
		if (account == null) {
			handler.dispatchUserNotLogin();
			return;
		}
		// Only the in-memory account is cleared, with no server call; the User returned is built
		// from the account just removed.
		manager.setAccount(null);
		handler.dispatchLogoutSuccess(new User("" + account.getUserId(), account.getLoginToken()));
	}

	public void bindGameUserInfo(GameUserInfo gameUserInfo) {
		sendGameUserInfo("bind", gameUserInfo);
	}

	public void updateGameUserInfo(GameUserInfo gameUserInfo) {
		sendGameUserInfo("update", gameUserInfo);
	}

	private void sendGameUserInfo(String action, GameUserInfo info) {
		GalvolinUser account = GalvolinManager.getInstance().getAccount();
		// Without an account the role is still sent, with empty userId and loginToken; the reply
		// is not handled, so a failure shows only the default error toast.
		new Api("user/gameUser", "userId", account == null ? "" : "" + account.getUserId(),
				"loginToken", account == null ? "" : account.getLoginToken(), "action", action,
				"roleId", info.userId, "roleName", info.username, "serverId", info.serverId,
				"serverName", info.serverName, "level", "" + info.userLevel).connect();
	}
}
