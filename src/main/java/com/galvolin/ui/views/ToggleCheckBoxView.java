/*
 * Wraps an ImageView as a check box whose state lives in a field rather than in the view: the
 * image is redrawn from that field, and a click anywhere on the given layout toggles it.
 */
package com.galvolin.ui.views;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

/**
 * A check box drawn by an image: a click on its layout flips it and tells the listener.
 */
public class ToggleCheckBoxView {
	public interface OnChangeListener {
		void onChanged(boolean isChecked);
	}

	private final ImageView box;
	private boolean checked;
	private OnChangeListener listener;

	public ToggleCheckBoxView(View layout, ImageView box) {
		this.box = box;
		// Sets the image before the click listener exists, so construction never notifies a
		// listener.
		setChecked(false);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChecked called from code changes the image silently; only clicks reach the
				// listener, with the new state.
				setChecked(!checked);
				if (listener != null) {
					listener.onChanged(checked);
				}
			}
		});
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		box.setImageResource(checked ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}
}
