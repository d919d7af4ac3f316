/*
 * Holds the process-wide platform state that the rest of the SDK reaches through getInstance: the
 * application context, the server URL and channel read once at init, and one each of the user,
 * payment, exception and toolbar managers. init must run before anything calls getInstance,
 * because Api.connect, DeviceUtil and the toasts all dereference the instance and would throw
 * before init or after release. The game forwards its activity lifecycle and activity results
 * here. Resume and pause keep ActivityTracker in step, and a login request result becomes a cancel
 * when the user center left the login unanswered.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvolin.engine.manager.impl.ActivityTracker;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.ToolbarManager;
import com.galvolin.manager.UserManager;
import com.galvolin.ui.user.ConfirmPopup;
import com.galvolin.ui.user.GalvolinManager;

/**
 * The platform SDK's entry point. init reads the server URL and the channel from the manifest's
 * meta-data GALVOLIN_SERVER and GALVOLIN_CHANNEL.
 */
public class GalvolinPlatform {
	public interface PlatformInitCompleteCallback {
		void onPlatformInitComplete(int status);
	}

	/**
	 * Replaced by each init and cleared by release, so callers get null before init and after
	 * release.
	 */
	private static GalvolinPlatform instance;

	private final Context context;
	private final Activity gameActivity;
	private final String serverUrl;
	private final String channel;
	private final UserManager userManager = new UserManager();
	private final PaymentManager paymentManager = new PaymentManager();
	private final ExceptionManager exceptionManager = new ExceptionManager();
	private final ToolbarManager toolbarManager = new ToolbarManager();

	private GalvolinPlatform(Activity gameActivity, Bundle metaData) {
		// The application context outlives the activity, so toasts and SharedPreferences can still
		// use it after the game activity is gone.
		this.context = gameActivity.getApplicationContext();
		this.gameActivity = gameActivity;
		// With no meta-data at all, both values stay null and init reports status 1.
		this.serverUrl = metaData == null ? null : metaData.getString("GALVOLIN_SERVER");
		this.channel = metaData == null ? null : metaData.getString("GALVOLIN_CHANNEL");
	}

	/** Calls back 0 when the platform is ready, 1 when GALVOLIN_SERVER is missing. */
	public static void init(Activity activity, PlatformInitCompleteCallback callback) {
		Bundle metaData = null;
		try {
			// A NameNotFoundException leaves metaData null, so the platform is still created and
			// reports status 1 instead of throwing.
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		instance = new GalvolinPlatform(activity, metaData);
		// Only the server URL decides the status; a missing channel still gives 0.
		callback.onPlatformInitComplete(instance.serverUrl == null ? 1 : 0);
	}

	public static GalvolinPlatform getInstance() {
		return instance;
	}

	public static void release() {
		instance = null;
	}

	public Context getContext() {
		return context;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getChannel() {
		return channel;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public PaymentManager getPaymentManager() {
		return paymentManager;
	}

	public ExceptionManager getExceptionManager() {
		return exceptionManager;
	}

	public ToolbarManager getToolbarManager() {
		return toolbarManager;
	}

	public void exit(Activity activity, final ExitHandler handler) {
		// The popup cannot be cancelled by the back key, so the handler hears either exit or
		// cancel from one of the two buttons.
		new ConfirmPopup("确定退出游戏吗？", "退出游戏", new ConfirmPopup.ClickListener() {
			@Override
			public boolean onAffirmBtnClicked() {
				handler.dispatchExit();
				return true;
			}

			@Override
			public boolean onCancelBtnClicked() {
				handler.dispatchCancel();
				return true;
			}
		}).show(activity);
	}

	public void onActivityResume() {
		// Always stores the game activity given at init, not whichever activity called this.
		ActivityTracker.setActiveActivity(gameActivity);
	}

	public void onActivityPause() {
		ActivityTracker.setActiveActivity(null);
	}

	public void onActivityStart() {
	}

	public void onActivityStop() {
	}

	/** The user center has closed: a login request that it did not complete is cancelled. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so an OK result still ends here. After a successful
		// login, commitLogin has already taken the handler, so takeLoginHandler returns null and
		// no cancel is sent.
		if (requestCode == UserManager.REQUEST_LOGIN) {
			UserLoginHandler handler = GalvolinManager.getInstance().takeLoginHandler();
			if (handler != null) {
				handler.dispatchUserCancel();
			}
		}
	}
}
