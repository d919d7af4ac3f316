/*
 * Game-side callbacks for the exit popup, reached only through the final dispatch methods.
 */
package com.galvolin.event.handler;

public abstract class ExitHandler {
	protected abstract void onExit();

	protected abstract void onCancel();

	public final void dispatchExit() {
		onExit();
	}

	public final void dispatchCancel() {
		onCancel();
	}
}
