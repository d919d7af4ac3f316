/*
 * Inflates the user center layout, shows the display name from the shared arguments, and wires
 * three buttons. Two switch the hosting activity to the register or mobile-binding screen with the
 * same arguments. The third finishes the activity, which hands control back to the game's
 * onActivityResult.
 */
package com.galvolin.ui.user;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolin.R;

/**
 * The account's home screen: its display name, registration, mobile binding and a way back to
 * the game.
 */
public class UserCenterFragment extends UserBaseFragment {

	/**
	 * Left empty because this screen is the user center itself.
	 */
	@Override
	protected void returnToUserCenter() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters on the root element are not applied.
		View view = inflater.inflate(R.layout.galvolin_user_center, null);
		((TextView) view.findViewById(R.id.galvolin_user_center_name))
				.setText(getArguments().getString("display_name"));
		// Each target screen is created once per view and reused by every click on its button.
		view.findViewById(R.id.galvolin_user_center_register).setOnClickListener(openScreen(new RegularRegisterFragment()));
		view.findViewById(R.id.galvolin_user_center_bind).setOnClickListener(openScreen(new UserBindTelFragment()));
		view.findViewById(R.id.galvolin_user_center_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	private OnClickListener openScreen(final Fragment screen) {
		// The cast requires the host to be OriginalUserCenterActivity, and getArguments passes on
		// the shared Bundle, so the next screen sees the same account values.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalUserCenterActivity) getActivity()).showScreen(screen, getArguments());
			}
		};
	}
}
