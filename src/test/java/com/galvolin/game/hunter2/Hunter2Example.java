package com.galvolin.game.hunter2;

import static com.galvolin.TestGame.answerPopup;
import static com.galvolin.TestGame.awaitReply;
import static com.galvolin.TestGame.login;
import static com.galvolin.TestGame.logs;
import static com.galvolin.TestGame.startGame;

import android.app.AlertDialog;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvolin.TestGame;

import server.PlatformServer;

/**
 * The start: the server stand-in on the manifest's port, then the game driven as its Lua does
 * (login, role, pay, analytics), printing what Lua and TalkingData receive.
 * Run: mvn test -Dtest=Hunter2Example (plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Hunter2Example {
	@Test
	public void play() throws IOException {
		TestGame.server = PlatformServer.start(18080);
		try {
			Hunter2 game = startGame();
			login(game, "example-device");
			Hunter2.getsid("r1", "Hero", "s1", "Server 1");
			awaitReply();
			Hunter2.getucsid("r1", "Hero", "s1", "Server 1", 12);
			awaitReply();
			Hunter2.GamePay("p1", "Gems", "CNY", "r1", "s1", "x", 6.0f);
			answerPopup(AlertDialog.BUTTON_POSITIVE);
			awaitReply();
			Hunter2.onChargeRequest("r1", "o1", "Gems", "p1", 6.0f);
			Hunter2.talkingdengji("r1", 12);
			for (String call : logs("Cocos2dxLuaJavaBridge")) {
				System.out.println("Lua received: " + call);
			}
			for (String event : logs("TalkingDataGA")) {
				System.out.println("TalkingData: " + event);
			}
			System.out.println("Server roles: " + TestGame.server.roles);
		} finally {
			TestGame.server.stop();
		}
	}
}
