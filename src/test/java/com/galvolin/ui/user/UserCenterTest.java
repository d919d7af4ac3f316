package com.galvolin.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.galvolin.R;
import com.galvolin.TestGame;
import com.galvolin.game.hunter2.Hunter2;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends TestGame {
	@Test
	public void registerAUsernameAndPassword() {
		OriginalUserCenterActivity userCenter = login(startGame(), "device1");
		click(userCenter, R.id.galvolin_user_center_register);
		assertEquals("游客10001", text(userCenter, R.id.tivic_user_back_regular_username));

		click(userCenter, R.id.tivic_regular_show_password_layout);
		assertFalse(((EditText) userCenter.findViewById(R.id.tivic_regular_password_edittext)).getTransformationMethod() instanceof PasswordTransformationMethod);
		assertFalse(((EditText) userCenter.findViewById(R.id.tivic_regular_password_rep_edittext)).getTransformationMethod() instanceof PasswordTransformationMethod);
		click(userCenter, R.id.regular_show_protocol_layout);
		assertFalse(userCenter.findViewById(R.id.tivic_regular_immediately).isEnabled());
		click(userCenter, R.id.regular_show_protocol_layout);
		assertTrue(userCenter.findViewById(R.id.tivic_regular_immediately).isEnabled());
		click(userCenter, R.id.sevenga_regular_show_protocol_text);
		Intent agreement = shadowOf(userCenter).getNextStartedActivity();
		ViewGroup agreementScreen = (ViewGroup) Robolectric.buildActivity(ProtocolAgreementActivity.class, agreement).setup().get().findViewById(android.R.id.content);
		assertTrue(((TextView) ((ViewGroup) agreementScreen.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("用户协议"));
		click(userCenter, R.id.tivic_user_back_regular_btn);
		assertEquals("游客10001", text(userCenter, R.id.galvolin_user_center_name));

		// A short username is refused before anything is sent: the server would keep it.
		click(userCenter, R.id.galvolin_user_center_register);
		type(userCenter, R.id.tivic_regular_username_edittext, "pl01");
		type(userCenter, R.id.tivic_regular_password_edittext, "secret1");
		type(userCenter, R.id.tivic_regular_password_rep_edittext, "secret1");
		click(userCenter, R.id.tivic_regular_immediately);
		assertEquals(View.VISIBLE, userCenter.findViewById(R.id.tivic_regular_username_alert).getVisibility());
		assertEquals(View.GONE, userCenter.findViewById(R.id.tivic_regular_password_alert).getVisibility());
		type(userCenter, R.id.tivic_regular_username_edittext, "player_01");
		click(userCenter, R.id.tivic_regular_immediately);
		awaitReply();
		assertEquals("player_01", text(userCenter, R.id.galvolin_user_center_name));
	}

	@Test
	public void bindAMobileBySmsCode() {
		OriginalUserCenterActivity userCenter = login(startGame(), "device1");
		click(userCenter, R.id.galvolin_user_center_bind);
		assertEquals(View.GONE, userCenter.findViewById(R.id.sevenga_one_key_bind_tel).getVisibility());
		type(userCenter, R.id.sevenga_user_bind_tel, "12345");
		click(userCenter, R.id.sevenga_obtain_verify_num);
		assertEquals(View.VISIBLE, userCenter.findViewById(R.id.sevenga_user_bind_alert).getVisibility());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		type(userCenter, R.id.sevenga_user_bind_tel, "13800138000");
		click(userCenter, R.id.sevenga_obtain_verify_num);
		awaitReply();
		Button obtain = (Button) userCenter.findViewById(R.id.sevenga_obtain_verify_num);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		assertEquals("重新获取59秒", obtain.getText().toString());
		assertEquals(R.drawable.galvolin_btn_code2, shadowOf(obtain.getBackground()).getCreatedFromResId());
		assertFalse(obtain.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", obtain.getText().toString());
		assertTrue(obtain.isClickable());

		type(userCenter, R.id.tivic_user_verify_num_edittext, "wrong");
		click(userCenter, R.id.tivic_bind_mobile_immediately);
		awaitReply();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", GalvolinManager.getInstance().getAccount().getMobile());
		type(userCenter, R.id.tivic_user_verify_num_edittext, server.lastCode("13800138000"));
		click(userCenter, R.id.tivic_bind_mobile_immediately);
		awaitReply();
		assertEquals("13800138000", text(userCenter, R.id.galvolin_user_center_name));
	}

	@Test
	public void oneKeyBindPollsUntilBoundOrTheWindowEnds() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId(SIM);
		OriginalUserCenterActivity userCenter = login(startGame(), "device1");
		click(userCenter, R.id.galvolin_user_center_bind);
		click(userCenter, R.id.sevenga_one_key_bind_tel);
		awaitReply();
		assertEquals("绑定号码为：138****8000,是否要用此号码登陆并绑定?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The first poll binds, and may do so while the looper still runs: the loading dialog has
		// been shown, then closed.
		answerPopup(AlertDialog.BUTTON_POSITIVE);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("加载中...", ((TextView) loading.findViewById(R.id.progress_dialog_text)).getText().toString());
		awaitReply();
		assertTrue(shadowOf(loading).hasBeenDismissed());
		assertEquals("13800138000", text(userCenter, R.id.galvolin_user_center_name));

		// Polling again finds no pending bind: data null until the window ends.
		click(userCenter, R.id.galvolin_user_center_bind);
		((UserBindTelFragment) userCenter.getFragmentManager().findFragmentById(android.R.id.content)).bindTimer.start();
		shadowOf(Looper.getMainLooper()).idle();
		loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
	}

	@Test
	public void oneKeyBindFailsOfflineAndStopsWhenLeft() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId(SIM);
		OriginalUserCenterActivity userCenter = login(startGame(), "device1");
		click(userCenter, R.id.galvolin_user_center_bind);
		click(userCenter, R.id.sevenga_one_key_bind_tel);
		awaitReply();
		// Offline, a failed poll waits for the window's next tick, and the window still ends at 30 s.
		server.stop();
		answerPopup(AlertDialog.BUTTON_POSITIVE);
		awaitReply();
		Thread.sleep(500);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());

		// Leaving the screen ends its polling.
		((UserBindTelFragment) userCenter.getFragmentManager().findFragmentById(android.R.id.content)).bindTimer.start();
		shadowOf(Looper.getMainLooper()).idle();
		awaitReply();
		click(userCenter, R.id.tivic_user_back_btn_tel);
		int toasts = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		awaitReply();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void bindingIntoAnotherAccountChangesTheGameAccount() {
		Hunter2 game = startGame();
		bindBySms(login(game, "device1"), "13900001111");
		assertFalse(logs("Cocos2dxLuaJavaBridge").toString().contains("SDKChangeAccount"));

		bindBySms(login(game, "device2"), "13900001111");
		assertEquals(10001, GalvolinManager.getInstance().getAccount().getUserId());
		assertTrue(logs("Cocos2dxLuaJavaBridge").contains("callLuaGlobalFunctionWithString SDKChangeAccount "));
		// Queued for the GL thread: onAccountChange had returned before Lua ran.
		assertTrue(printed().indexOf("onAccountChange----over1111") < printed().indexOf("onAccountChange----middd"));
	}

	private static void bindBySms(OriginalUserCenterActivity userCenter, String mobile) {
		click(userCenter, R.id.galvolin_user_center_bind);
		type(userCenter, R.id.sevenga_user_bind_tel, mobile);
		click(userCenter, R.id.sevenga_obtain_verify_num);
		awaitReply();
		type(userCenter, R.id.tivic_user_verify_num_edittext, server.lastCode(mobile));
		click(userCenter, R.id.tivic_bind_mobile_immediately);
		awaitReply();
	}
}
