/*
 * Sets up each platform test under Robolectric. A PlatformServer runs on port 18080 for the test's
 * duration, and standard output is captured into a buffer the test can read. Helpers start the
 * Hunter2 game, drive a login through the user center, and press dialogs and views. Replies come
 * from real GalvolinApi threads, so tests call awaitReply before checking effects, and each UI
 * helper idles the main looper so posted work has run when it returns.
 */
package com.galvolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.galvolin.game.hunter2.Hunter2;
import com.galvolin.ui.user.OriginalUserCenterActivity;

import server.PlatformServer;

/**
 * The base of the platform tests: the server stand-in on the manifest's port for each test, the
 * game as Lua drives it, what it prints, and the wait for the server's replies.
 */
public abstract class TestGame {
	/**
	 * Used as the key of the key=value argument the server is started with, so tests can refer to
	 * the same value.
	 */
	public static final String SIM = "460001234567890";
	/**
	 * Static and replaced before each test, so tests always reach the current test's server
	 * through it.
	 */
	public static PlatformServer server;
	private static final PrintStream console = System.out;
	/**
	 * Static and reset before each test, so printed returns only the current test's output.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void startServer() throws IOException {
		server = PlatformServer.start(18080, SIM + "=13800138000");
		printed.reset();
		// Autoflush is on, so each println lands in the buffer immediately.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void stopServer() {
		// JUnit runs this even when the test fails, so System.out is always restored.
		System.setOut(console);
		server.stop();
	}

	public static String printed() {
		return printed.toString();
	}

	/** Sets the manifest's GALVOLIN_SERVER, or removes it for null. */
	public static void setServerUrl(String url) {
		// Writes into the package info's live metaData, so the next GalvolinPlatform.init reads
		// it; a null url is stored as a null value, which init treats as missing and reports
		// status 1.
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		metaData.putString("GALVOLIN_SERVER", url);
	}

	public static Hunter2 startGame() {
		Hunter2 game = Robolectric.buildActivity(Hunter2.class).setup().get();
		// setup takes the activity through resume; idling then runs the work it posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** GameLogin, then the user center it asks for, as device deviceId, until its login is done. */
	public static OriginalUserCenterActivity login(Hunter2 game, String deviceId) {
		// Set before the user center is built, because its onCreate reads ANDROID_ID to log in.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		Hunter2.GameLogin("", "", 7);
		// Robolectric records started activities without launching them, so the user center is
		// built here from the recorded intent.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		OriginalUserCenterActivity userCenter = Robolectric.buildActivity(OriginalUserCenterActivity.class, intent).setup().get();
		// The login call starts in onCreate during setup; awaitReply lets its reply run before the
		// activity is returned.
		awaitReply();
		return userCenter;
	}

	/** Waits (at most 5 s) until no server call is under way, then runs the main looper. */
	public static void awaitReply() {
		// 500 polls of 10 ms give the 5 s limit; on timeout it still idles and returns without
		// failing.
		for (int i = 0; i < 500 && callUnderWay(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs the callbacks that Api posted to the main looper, such as dataReceived and onError.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean callUnderWay() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches the name Api.connect gives its worker thread, so any live request counts,
			// whoever started it.
			if (thread.getName().equals("GalvolinApi")) {
				return true;
			}
		}
		return false;
	}

	public static void answerPopup(int button) {
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// button is a DialogInterface constant such as BUTTON_POSITIVE, and the dialog pressed is
		// the one shown last by any code.
		popup.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike click, no looper idle follows the change.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		// Keeps only each entry's message, e.g. tag GalvolinPlatform collects what
		// ExceptionManager logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
