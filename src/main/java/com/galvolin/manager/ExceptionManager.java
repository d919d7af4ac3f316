/*
 * Installs a process-wide default uncaught-exception handler that logs under the tag
 * GalvolinPlatform and then chains to the previous default.
 */
package com.galvolin.manager;

import android.util.Log;

public class ExceptionManager {
	/** Logs every uncaught exception, then hands it on to the handler that was there before. */
	public void enableAutoCatchException() {
		// Captured before replacing, so each call wraps whatever was installed; a second call
		// makes each exception log twice.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				Log.e("GalvolinPlatform", "Uncaught exception in " + thread.getName(), throwable);
				// With no earlier handler, the exception is only logged.
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}
}
