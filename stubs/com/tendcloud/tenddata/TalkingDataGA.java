/*
 * Stand-in for the TalkingData game analytics SDK: nothing is sent; each event is logged under
 * the tag "TalkingDataGA" with the current account.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	static void log(String event) {
		Log.i("TalkingDataGA", "[" + (TDGAAccount.current == null ? "" : TDGAAccount.current.accountId) + "] " + event);
	}

	public static void init(Context context, String appId, String channelId) {
		log("init " + appId + " " + channelId);
	}

	public static void onResume(Activity activity) {
		log("onResume");
	}

	public static void onPause(Activity activity) {
		log("onPause");
	}
}
