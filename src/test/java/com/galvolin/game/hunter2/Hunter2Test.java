package com.galvolin.game.hunter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.galvolin.TestGame;
import com.galvolin.engine.manager.impl.ActivityTracker;
import com.galvolin.ui.user.GalvolinManager;

@RunWith(RobolectricTestRunner.class)
public class Hunter2Test extends TestGame {
	@Test
	public void startRunsSelfInitOnlyWhenTheServerIsSet() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertFalse(startGame().isFinishing());
		assertNotNull(Thread.getDefaultUncaughtExceptionHandler());

		setServerUrl(null);
		assertTrue(startGame().isFinishing());
	}

	@Test
	public void loginGivesLuaTheAccountOnce() {
		Hunter2 game = startGame();
		login(game, "device1");
		String token = GalvolinManager.getInstance().getAccount().getLoginToken();
		assertEquals(Arrays.asList("callLuaFunctionWithString 7 {\"userId\":\"10001\",\"token\":\"" + token + "\"}",
				"releaseLuaFunction 7"), logs("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void loginFailsWithoutTheServerAndIsCancelledWhenTheUserCenterCloses() {
		setServerUrl("http://127.0.0.1:1/");
		Hunter2 game = startGame();
		assertTrue(login(game, "device1").isFinishing());
		assertTrue(printed().contains("onLoginFailed"));

		Hunter2.GameLogin("", "", 8);
		Intent userCenter = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(userCenter, Activity.RESULT_CANCELED, null);
		assertTrue(printed().contains("onUserCancel"));
		assertTrue(logs("Cocos2dxLuaJavaBridge").isEmpty());
	}

	@Test
	public void quickAccountOkLogsOut() {
		login(startGame(), "device1");
		Hunter2.QuickAccountOk("", "", 0);
		assertNull(GalvolinManager.getInstance().getAccount());
		// onLogoutSuccess posts to the handler; with nobody logged in, nothing is posted.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		Hunter2.QuickAccountOk("", "", 0);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void payIsConfirmedThenOrderedOnTheServer() {
		Hunter2 game = startGame();
		Hunter2.QuickAccountOk("", "", 0);
		Hunter2.GamePay("p1", "Gems", "CNY", "r1", "s1", "x", 6.0f);
		assertTrue(printed().contains("onUserTokenUnavailable"));

		login(game, "device1");
		Hunter2.GamePay("p1", "Gems", "CNY", "r1", "s1", "x", 6.0f);
		assertEquals("商品：Gems\n金额：6.0 CNY", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerPopup(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(printed().contains("onUserCancel"));

		Hunter2.GamePay("p1", "Gems", "CNY", "r1", "s1", "x", 6.0f);
		answerPopup(AlertDialog.BUTTON_POSITIVE);
		awaitReply();
		assertTrue(printed().contains("onPaymentFailed"));

		server.payStatus = "paid";
		Hunter2.GamePay("p1", "Gems", "CNY", "r1", "s1", "x", 6.0f);
		answerPopup(AlertDialog.BUTTON_POSITIVE);
		awaitReply();
		assertTrue(printed().contains("onPaymentSuccess"));
	}

	@Test
	public void channelIsTheManifests() {
		startGame();
		assertEquals("galvolin", Hunter2.getChannelID());
	}

	@Test
	public void roleIsBoundThenUpdated() {
		login(startGame(), "device1");
		Hunter2.getsid("r1", "Hero", "s1", "Server 1");
		awaitReply();
		assertEquals("bind", server.roles.get("r1").get("action"));
		Hunter2.getucsid("r1", "Hero", "s1", "Server 1", 12);
		awaitReply();
		Map<String, String> role = server.roles.get("r1");
		assertEquals(Arrays.asList("update", "Hero", "s1", "Server 1", "12"),
				Arrays.asList(role.get("action"), role.get("roleName"), role.get("serverId"), role.get("serverName"), role.get("level")));
	}

	@Test
	public void analyticsReachTalkingDataUnderTheRole() {
		startGame();
		Hunter2.onChargeRequest("r1", "o1", "Gems", "p1", 6.0f);
		Hunter2.onChargeSuccess("r2", "o1");
		Hunter2.talkingdaoju("r3", "potion", 2);
		Hunter2.talkingdengji("r4", 12);
		Hunter2.talkinggoumai("r5", "sword", 1, 9.5f);
		assertTrue(logs("TalkingDataGA").containsAll(Arrays.asList("[r1] onChargeRequest o1 Gems 6.0 CNY 0.0 null",
				"[r2] onChargeSuccess o1", "[r3] onUse potion 2", "[r4] setLevel 12", "[r5] onPurchase sword 1 9.5")));
	}

	@Test
	public void openUrlStartsAView() {
		Hunter2 game = startGame();
		Hunter2.openURL("http://127.0.0.1/x", "player", 2000);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/x", view.getDataString());
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		Hunter2 game = startGame();
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		answerPopup(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answerPopup(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void sysExitFinishes() {
		Hunter2 game = startGame();
		Hunter2.SysExit();
		assertTrue(game.isFinishing());
	}

	@Test
	public void resumeAndPauseTrackTheGameAndTalkingData() {
		ActivityController<Hunter2> game = Robolectric.buildActivity(Hunter2.class).setup();
		assertSame(game.get(), new ActivityTracker().getActiveActivity());
		game.pause();
		assertNull(new ActivityTracker().getActiveActivity());
		String events = logs("TalkingDataGA").toString();
		assertTrue(events, events.contains("] init YOUR_TALKINGDATA_APP_ID galvolin") && events.contains("] onResume") && events.contains("] onPause"));
	}
}
