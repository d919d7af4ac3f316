/*
 * Base for the user center's screens: toasts go through the application context, popups go to the
 * hosting activity, and each subclass defines how to return to the user center.
 */
package com.galvolin.ui.user;

import android.app.Fragment;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;

/**
 * A screen of the user center.
 */
public abstract class UserBaseFragment extends Fragment {
	protected abstract void returnToUserCenter();

	public void showMessage(String message) {
		Toast.makeText(GalvolinPlatform.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void showPopup(ConfirmPopup popup) {
		popup.show(getActivity());
	}
}
