/*
 * Shows a non-cancelable AlertDialog whose OK and cancel buttons forward to a ClickListener. The
 * context passed to show must be an Activity, because an application context cannot host a dialog
 * window.
 */
package com.galvolin.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with OK and cancel; each calls its listener method, and the dialog closes after either.
 */
public class ConfirmPopup {
	public interface ClickListener {
		boolean onAffirmBtnClicked();

		boolean onCancelBtnClicked();
	}

	private final String message;
	private final String title;
	private final ClickListener listener;

	public ConfirmPopup(String message, String title, ClickListener listener) {
		this.message = message;
		this.title = title;
		this.listener = listener;
	}

	public void show(Context context) {
		// setCancelable(false) keeps the back key and outside taps from closing the dialog, so it
		// ends through one of the two buttons.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onAffirmBtnClicked();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancelBtnClicked();
					}
				}).show();
	}
}
