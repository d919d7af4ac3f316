/*
 * Game-side account callbacks; only account change has a public dispatcher, which
 * GalvolinManager.commitLogin calls.
 */
package com.galvolin.event.handler;

public abstract class AccountEventHandler {
	protected abstract void onAccountLogout();

	protected abstract void onAccountLogin();

	protected abstract void onAccountChange();

	public final void dispatchAccountChange() {
		onAccountChange();
	}
}
