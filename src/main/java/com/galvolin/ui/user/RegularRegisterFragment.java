/*
 * Lets a signed-in account set a username and password. onCreateView builds the form from the
 * fragment's arguments and wires the back button, the submit button and two toggles. The submit
 * button calls startRegular, which validates the three fields and sends them with the account's
 * userId and loginToken. On success the account and the saved credentials are updated, and the
 * host returns to the user center with the arguments it opened with. The host must be an
 * OriginalUserCenterActivity, since both the back path and the success path cast to it.
 */
package com.galvolin.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import com.galvolin.R;
import com.galvolin.ui.views.ToggleCheckBoxView;
import com.galvolin.ui.views.ValidatedInputView;

public class RegularRegisterFragment extends UserBaseFragment {

	ValidatedInputView usernameInput;
	ValidatedInputView passwordInput;
	ValidatedInputView passwordRepeatInput;

	/**
	 * Read once in onCreateView. It supplies display_name, userId and loginToken, and is handed
	 * back unchanged to showUserCenter so the user center reopens with the same data.
	 */
	Bundle arguments;

	/**
	 * Kept as a field so the protocol toggle's listener can find the submit button after
	 * onCreateView has returned.
	 */
	View rootView;
	
	private ToggleCheckBoxView showPasswordToggle;
	private ToggleCheckBoxView showProtocolToggle;

	@Override
	protected void returnToUserCenter() {
		OriginalUserCenterActivity uca = (OriginalUserCenterActivity) getActivity();
		uca.showUserCenter(arguments);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments must be set before the view is created; every later use reads this field.
		arguments = getArguments();

		rootView = inflater.inflate(R.layout.sevenga_regular_user_register,
				null);
		
		((TextView) rootView.findViewById(R.id.tivic_user_back_regular_username))
		.setText(arguments.getString("display_name"));
		
		
		usernameInput = new ValidatedInputView(
				(EditText) rootView
						.findViewById(R.id.tivic_regular_username_edittext),
				(ImageView) rootView
						.findViewById(R.id.tivic_regular_username_clear),
				(ImageView) rootView
						.findViewById(R.id.tivic_regular_username_alert));
		
		passwordInput = new ValidatedInputView(
				(EditText) rootView
						.findViewById(R.id.tivic_regular_password_edittext),
				(ImageView) rootView
						.findViewById(R.id.tivic_regular_password_clear),
				(ImageView) rootView
						.findViewById(R.id.tivic_regular_password_alert));
		
		passwordRepeatInput = new ValidatedInputView(
				(EditText) rootView
						.findViewById(R.id.tivic_regular_password_rep_edittext),
				(ImageView) rootView
						.findViewById(R.id.tivic_regular_password_rep_clear),
				(ImageView) rootView
						.findViewById(R.id.tivic_regular_password_rep_alert));

		rootView.findViewById(R.id.tivic_user_back_regular_btn)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						returnToUserCenter();
					}
				});

		rootView.findViewById(R.id.tivic_regular_immediately).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRegular();
			}
		});
		
		this.showPasswordToggle = new ToggleCheckBoxView(rootView.findViewById(R.id.tivic_regular_show_password_layout), (ImageView) rootView.findViewById(R.id.tivic_regular_show_password_checkbox));
		this.showPasswordToggle.setOnChangeListener(new ToggleCheckBoxView.OnChangeListener() {
			@Override
			public void onChanged(boolean isChecked) {
				// Checked means show: hideInput(false) reveals both password fields together, so
				// the field and its repeat always share one mode.
				if(isChecked){
					RegularRegisterFragment.this.passwordInput.hideInput(false);
					RegularRegisterFragment.this.passwordRepeatInput.hideInput(false);
				}else{
					RegularRegisterFragment.this.passwordInput.hideInput(true);
					RegularRegisterFragment.this.passwordRepeatInput.hideInput(true);
				}
			}
		});
		
		
		this.showProtocolToggle = new ToggleCheckBoxView(rootView.findViewById(R.id.regular_show_protocol_layout), (ImageView) rootView.findViewById(R.id.regular_show_protocol_checkbox));
		// The agreement starts accepted. The listener is attached only after this call, so this
		// initial check does not pass through it.
		this.showProtocolToggle.setChecked(true);
		this.showProtocolToggle.setOnChangeListener(new ToggleCheckBoxView.OnChangeListener() {
			@Override
			public void onChanged(boolean isChecked) {
				// Unchecking disables the submit button, so startRegular can be reached from it
				// only while the agreement is accepted.
				if(isChecked){
					RegularRegisterFragment.this.rootView
					.findViewById(R.id.tivic_regular_immediately).setEnabled(true);
				}else{
					RegularRegisterFragment.this.rootView
					.findViewById(R.id.tivic_regular_immediately).setEnabled(false);
				}
			}
		});
		rootView.findViewById(R.id.sevenga_regular_show_protocol_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ProtocolAgreementActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return rootView;
	}

	/**
	 * Checks the form (username 6-20 letters, digits or "_", password 6-20 characters, repeated
	 * equally; failing fields show their alert), then registers them for the logged-in account.
	 */
	void startRegular() {
		final String username = usernameInput.getInputText();
		final String password = passwordInput.getInputText();
		// Each result goes through check so its field shows or clears its alert. Using &= rather
		// than && keeps every check running: a username "ab" with a mismatched repeat shows both
		// alerts at once. "user_01" matches the pattern, while "ab-cde" fails on the hyphen.
		boolean valid = usernameInput.check(username.matches("[A-Za-z0-9_]{6,20}"));
		// Only the length is checked and any characters are allowed, so "abc de" (6 characters)
		// passes.
		valid &= passwordInput.check(password.length() >= 6 && password.length() <= 20);
		valid &= passwordRepeatInput.check(password.equals(passwordRepeatInput.getInputText()));
		if (!valid) {
			return;
		}
		// The request carries the existing account's userId and loginToken beside the new username
		// and password, so it names the account that receives them.
		new Api("user/register", "userId", arguments.getString("userId"), "loginToken",
				arguments.getString("loginToken"), "username", username, "password", password) {
			@Override
			public void dataReceived(JSONObject data) {
				GalvolinManager instance = GalvolinManager.getInstance();
				// The account is replaced from the response first, because the next line reads the
				// mobile from the new account.
				instance.setAccount(data);
				DeviceUtil.savePassword(username, password, instance.getAccount().getMobile(), true);
				DeviceUtil.saveGalvolinUser(instance.getAccount());
				OriginalUserCenterActivity activity = (OriginalUserCenterActivity) getActivity();
				// The user center is refreshed before it is shown, so it already reflects the new
				// username.
				activity.refreshUserCenter();
				activity.showUserCenter(arguments);
			}
		}.connect();
	}

}
