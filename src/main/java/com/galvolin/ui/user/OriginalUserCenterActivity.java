/*
 * Logs in as soon as it is created, by posting the device's ANDROID_ID to user/login before any
 * content is set. On success it stores the account in GalvolinManager and on disk, marks the
 * result OK, lets commitLogin answer the game, and shows UserCenterFragment. On failure it toasts,
 * reports a failed login and finishes.
 */
package com.galvolin.ui.user;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONObject;

import com.galvolin.event.handler.UserLoginHandler;

/**
 * The user center: it logs the device in, then shows the account's screens. The screens share
 * this activity's one arguments Bundle, which refreshUserCenter refills in place.
 */
public class OriginalUserCenterActivity extends Activity {
	/**
	 * One Bundle for the activity's life; fragments hold this same object, so they see refreshed
	 * values the next time they read their arguments.
	 */
	private final Bundle arguments = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device id is the only field this login sends.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new Api("user/login", "deviceId", deviceId) {
			@Override
			public void dataReceived(JSONObject data) {
				GalvolinManager instance = GalvolinManager.getInstance();
				instance.setAccount(data);
				GalvolinUser account = instance.getAccount();
				// Auto-login stays on only for a username that already had an entry, and that
				// entry is rewritten with the current mobile and an empty password.
				boolean keepPassword = DeviceUtil.autoLoginInfo().containsKey(account.getUsername());
				DeviceUtil.savePassword(account.getUsername(), "", account.getMobile(), keepPassword);
				DeviceUtil.saveGalvolinUser(account);
				DeviceUtil.saveAccessToken("" + account.getUserId(), account.getLoginToken());
				onLoginSuccess();
				// Takes the pending handler, so when this activity later finishes,
				// GalvolinPlatform.onActivityResult finds none and sends no cancel.
				instance.commitLogin("" + account.getUserId(), account.getUsername());
				// Must run before showUserCenter, because UserCenterFragment reads display_name
				// from the arguments when its view is created.
				refreshUserCenter();
				showUserCenter(arguments);
			}

			@Override
			public void onError(String errorMsg) {
				// super shows the error toast; the pending request then hears a failure, so the
				// later onActivityResult finds no handler to cancel.
				super.onError(errorMsg);
				UserLoginHandler handler = GalvolinManager.getInstance().takeLoginHandler();
				if (handler != null) {
					handler.dispatchLoginFailed();
				}
				finish();
			}
		}.connect();
	}

	public void onLoginSuccess() {
		setResult(RESULT_OK);
	}

	/** Refills the arguments from the account. */
	public void refreshUserCenter() {
		GalvolinUser account = GalvolinManager.getInstance().getAccount();
		arguments.putString("userId", "" + account.getUserId());
		arguments.putString("loginToken", account.getLoginToken());
		arguments.putString("username", account.getUsername());
		arguments.putString("mobile", account.getMobile());
		// Falls back from username to mobile to 游客 plus the id, e.g. empty username and mobile
		// with id 42 give 游客42.
		String displayName = !account.getUsername().isEmpty() ? account.getUsername()
				: !account.getMobile().isEmpty() ? account.getMobile() : "游客" + account.getUserId();
		arguments.putString("display_name", displayName);
	}

	public void showUserCenter(Bundle arguments) {
		showScreen(new UserCenterFragment(), arguments);
	}

	void showScreen(Fragment screen, Bundle arguments) {
		screen.setArguments(arguments);
		// No back stack entry is added, so the back key leaves the activity instead of returning
		// to the previous screen.
		getFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
	}
}
