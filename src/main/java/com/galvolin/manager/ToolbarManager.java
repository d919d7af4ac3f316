/*
 * Lets the game register the one AccountEventHandler that GalvolinManager notifies; a later
 * registration replaces the earlier one.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.ui.user.GalvolinManager;

public class ToolbarManager {
	/** The handler hears of account changes made in the user center. */
	public void registerAccountEvent(Activity activity, AccountEventHandler handler) {
		GalvolinManager.getInstance().setAccountEventHandler(handler);
	}
}
