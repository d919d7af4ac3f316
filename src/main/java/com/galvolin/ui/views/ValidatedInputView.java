/*
 * Adds behaviour to an existing EditText and two icons without owning their layout. The clear icon
 * empties the text, hideInput switches password masking, and the check methods toggle the alert
 * icon and return their result.
 */
package com.galvolin.ui.views;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * An input with a clear icon, which empties it, and an alert icon, which shows while the last
 * check failed.
 */
public class ValidatedInputView {
	private final EditText input;
	private final ImageView alert;

	public ValidatedInputView(final EditText input, ImageView clear, ImageView alert) {
		this.input = input;
		this.alert = alert;
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
	}

	public String getInputText() {
		return input.getText().toString();
	}

	/** true masks the input as a password. */
	public void hideInput(boolean hide) {
		// HideReturnsTransformationMethod shows characters as typed, so false reveals a password.
		input.setTransformationMethod(hide ? PasswordTransformationMethod.getInstance()
				: HideReturnsTransformationMethod.getInstance());
	}

	/** A mobile number: 11 digits starting with 1. */
	public boolean checkInputTel() {
		// matches needs the whole text to fit, so 13800138000 passes while 138-0013-8000 or a
		// 12-digit number fails; an empty field fails and shows the alert.
		return check(getInputText().matches("1[0-9]{10}"));
	}

	/** Shows the alert icon when valid is false; returns valid. */
	public boolean check(boolean valid) {
		// GONE rather than INVISIBLE, so a valid input also frees the icon's space.
		alert.setVisibility(valid ? View.GONE : View.VISIBLE);
		return valid;
	}
}
