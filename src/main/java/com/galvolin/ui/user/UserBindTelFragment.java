/*
 * Binds a phone number to the signed-in account in one of two ways. In the SMS path, the code
 * button requests a code for a checked mobile; once the request is accepted, a 60-second countdown
 * runs on the button, and the bind button then submits the mobile and the code. When the telephony
 * subscriber id is available, a one-key path also appears: it fetches a masked number, asks for
 * confirmation and then polls the bind state inside a 30-second window. Both success paths replace
 * the account, save credentials and token, commit the login and return to the user center. A small
 * loading-dialog state machine (state, dismissPending, progressDialog) is driven through a
 * main-looper handler, so show and finish requests can arrive in either order.
 */
package com.galvolin.ui.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.galvolin.R;
import com.galvolin.engine.manager.impl.ActivityTracker;
import com.galvolin.ui.views.ValidatedInputView;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

public class UserBindTelFragment extends UserBaseFragment {
	Bundle arguments;
	
	ValidatedInputView mobileInput;
	ValidatedInputView verifyCodeInput;
	
	private Button obtainVerifyCodeButton;
	/**
	 * Static, so it belongs to the class rather than one fragment. Each onCreateView replaces it
	 * with a timer tied to the new fragment's button.
	 */
	static ResendCodeTimer resendTimer;
	/**
	 * Started only when the one-key confirmation is accepted. It is cancelled on success or when
	 * the screen is left.
	 */
	BindPollTimer bindTimer;
	
	private TelephonyManager telephonyManager;
	
	/**
	 * Null when the telephony service reports no subscriber id, which hides the one-key controls.
	 * Otherwise it is sent with the one-key and bind-state requests.
	 */
	String subscriberId;
	Button oneKeyBindButton;
	private TextView oneKeyBindSelectText;
	private LinearLayout oneKeyBindSelectLayout1;
	private LinearLayout oneKeyBindButtonTextLayout;
	
	@Override
	protected void returnToUserCenter() {
		// Cancel first so later ticks stop changing the button, or polling, after this screen is left.
		resendTimer.cancel();
		bindTimer.cancel();
		OriginalUserCenterActivity uca = (OriginalUserCenterActivity) getActivity();
		uca.showUserCenter(arguments);
	}

	/**
	 * Keeps the code button disabled during the countdown while showing the seconds left, then
	 * makes it clickable again with the resend label.
	 */
	class ResendCodeTimer extends CountDownTimer {

		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			obtainVerifyCodeButton.setClickable(true);
			obtainVerifyCodeButton
					.setBackgroundResource(R.drawable.galvolin_btn_code1);
			obtainVerifyCodeButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			obtainVerifyCodeButton.setClickable(false);
			obtainVerifyCodeButton
					.setBackgroundResource(R.drawable.galvolin_btn_code2);
			// Integer division truncates, so 42999 ms left shows 42.
			obtainVerifyCodeButton.setText("重新获取" + millisUntilFinished / 1000
					+ "秒");
		}
	}
	
	/**
	 * Each tick asks the server whether the one-key bind is done, and onFinish is the timeout.
	 * With 30000 ms and a 10000 ms interval, the first poll runs right after start and a few more
	 * follow before the window ends.
	 */
	class BindPollTimer extends CountDownTimer {

		public BindPollTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs only if the window ran out, because a successful poll cancels this timer first.
			showMessage("绑定失败！");
			onLoadingFinished();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Called on every tick, but showLoadingInContext ignores it while a dialog is showing
			// or about to show, so ticks never stack dialogs.
			showLoading(loadingMessage);
			Api.BindState bindApi = new Api.BindState(arguments.getString("userId"),arguments.getString("loginToken"),subscriberId){
				@Override
				public void handle(JSONObject data) {
					// Null data leaves the timer running, so the next tick polls again.
					if (data != null) {
						// Both timers stop before anything else, so no later tick polls again and
						// onFinish cannot report failure after a success.
						bindTimer.cancel();
						resendTimer.cancel();
						showMessage("绑定成功");
						GalvolinManager instance = GalvolinManager.getInstance();
						instance.setAccount(data);
						// The bind flow has no password, so an empty one is saved below. The flag
						// passed along is whether autoLoginInfo already holds this username.
						boolean keepPassword = DeviceUtil.autoLoginInfo()
								.containsKey(
										instance.getAccount().getUsername());
						DeviceUtil.savePassword(instance.getAccount()
								.getUsername(), "", instance.getAccount()
								.getMobile(), keepPassword);
						DeviceUtil.saveGalvolinUser(instance.getAccount());
						// The numeric user id becomes a string through concatenation with "".
						DeviceUtil.saveAccessToken(""
								+ instance.getAccount().getUserId(), instance
								.getAccount().getLoginToken());
						((OriginalUserCenterActivity) getActivity()).onLoginSuccess();
						GalvolinManager.getInstance().commitLogin(
								"" + instance.getAccount().getUserId(),
								instance.getAccount().getUsername());
						((OriginalUserCenterActivity) getActivity()).refreshUserCenter();
						OriginalUserCenterActivity activity = (OriginalUserCenterActivity) getActivity();
						activity.showUserCenter(arguments);
						// The loading dialog is closed last, after the user center has been shown.
						onLoadingFinished();
					}	
				}
				
				@Override
				public void onError(String errorMsg) {
					// The running window polls again on its next tick and still ends in onFinish.
					onLoadingFinished();
				}
			};
			bindApi.connect();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sevenga_fragment_user_bind_tel,
				null);		
		telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		activityTracker = new ActivityTracker();
		// Bound to the main looper, so anything sent through postToMainThread touches the dialog
		// on the UI thread, whichever thread posts it.
		mainHandler = new Handler(Looper.getMainLooper());
		// Must be read before the one-key controls are configured below, since their visibility
		// depends on it.
		subscriberId = telephonyManager.getSubscriberId();
		loadingMessage = GalvolinString.network_loading_loading;

		arguments = getArguments();		
		// The timers are only created here. The resend countdown starts after an SMS request
		// succeeds, and the bind window starts after confirmation.
		resendTimer = new ResendCodeTimer(60000, 1000);
		bindTimer = new BindPollTimer(30000,10000);
	
		// The username must be present in the arguments, though it may be empty; when it is empty
		// the header shows the mobile instead.
		if (!arguments.getString("username").isEmpty()) {
			((TextView) view.findViewById(R.id.center_username_tel))
					.setText(arguments.getString("username"));
		} else {
			((TextView) view.findViewById(R.id.center_username_tel))
					.setText(arguments.getString("mobile"));
		}
		
		this.oneKeyBindSelectText = (TextView) view.findViewById(R.id.sevenga_one_key_bind_tel_select);
		this.oneKeyBindSelectLayout1 = (LinearLayout) view.findViewById(R.id.sevenga_one_key_bind_tel_select1);
		this.oneKeyBindButtonTextLayout = (LinearLayout) view.findViewById(R.id.sevenga_one_key_bind_tel_one_btn_text);
		this.oneKeyBindButton = (Button) view.findViewById(R.id.sevenga_one_key_bind_tel);
		if(this.subscriberId != null){
			this.oneKeyBindSelectText.setVisibility(View.VISIBLE);
			this.oneKeyBindSelectLayout1.setVisibility(View.VISIBLE);
			this.oneKeyBindButtonTextLayout.setVisibility(View.VISIBLE);
			this.oneKeyBindButton.setVisibility(View.VISIBLE);
			this.oneKeyBindButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Api.OneKeyBindApi bindApi = new Api.OneKeyBindApi(arguments.getString("userId"),arguments.getString("loginToken"),subscriberId) {
						@Override
						public void dataReceived(JSONObject data) {
							try {
								// A response without maskedMobile throws here and is caught below,
								// so no popup appears.
								String tel = data.getString("maskedMobile");
								String bindNotification = "绑定号码为：" + tel + ",是否要用此号码登陆并绑定?";
								ConfirmPopup confirmPopup = new ConfirmPopup(bindNotification,"",new ConfirmPopup.ClickListener() {
									@Override
									public boolean onAffirmBtnClicked() {
										// Confirming starts the poll window.
										bindTimer.start();
										showMessage("正在绑定中.....");
										return true;
									}
									
									@Override
									public boolean onCancelBtnClicked() {
										return false;
									}
								});
								UserBindTelFragment.this.showPopup(confirmPopup);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					bindApi.connect();
				}
			});
		}else{
			this.oneKeyBindSelectText.setVisibility(View.GONE);
			this.oneKeyBindSelectLayout1.setVisibility(View.GONE);
			this.oneKeyBindButtonTextLayout.setVisibility(View.GONE);
			this.oneKeyBindButton.setVisibility(View.GONE);
		}

		view.findViewById(R.id.tivic_user_back_btn_tel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						returnToUserCenter();
					}
				});

		mobileInput = new ValidatedInputView(
				(EditText) view.findViewById(R.id.sevenga_user_bind_tel),
				(ImageView) view.findViewById(R.id.sevenga_user_bind_clear),
				(ImageView) view.findViewById(R.id.sevenga_user_bind_alert));

		verifyCodeInput = new ValidatedInputView(
				(EditText) view
						.findViewById(R.id.tivic_user_verify_num_edittext),
				(ImageView) view.findViewById(R.id.tivic_user_verify_num_clear),
				(ImageView) view.findViewById(R.id.tivic_user_verify_num_alert));

		obtainVerifyCodeButton = (Button) view
				.findViewById(R.id.sevenga_obtain_verify_num);
		obtainVerifyCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code request is sent only when checkInputTel accepts the typed mobile.
				if (mobileInput.checkInputTel()) {
					String mobile = mobileInput.getInputText();
					Api.MobileSMSApi smsApi = new Api.MobileSMSApi(mobile,UserBindTelFragment.this.arguments.getString("userId"),UserBindTelFragment.this.arguments.getString("loginToken")) {
						@Override
						public void dataReceived(JSONObject dataObject) {
							// The countdown starts only once the request is accepted, so a failed
							// request leaves the button clickable.
							resendTimer.start();
						}
					};
					smsApi.connect();
				}
			}
		});

		view.findViewById(R.id.tivic_bind_mobile_immediately).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mobile and the code are sent as typed, and the outcome rests on the
				// response.
				String mobile = mobileInput.getInputText();
				String code = verifyCodeInput.getInputText();
				Api.BindMobileSMSApi mobileSMSApi = new Api.BindMobileSMSApi(arguments.getString("userId"),arguments.getString("loginToken"),mobile,code) {
					@Override
					public void dataReceived(JSONObject dataObject) {
						// Stops the countdown, because the screen is about to be left for the user
						// center.
						resendTimer.cancel();
						showMessage("绑定成功");
						GalvolinManager instance = GalvolinManager.getInstance();
						instance.setAccount(dataObject);
						boolean keepPassword = DeviceUtil.autoLoginInfo()
								.containsKey(
										instance.getAccount().getUsername());
						DeviceUtil.savePassword(instance.getAccount()
								.getUsername(), "", instance.getAccount()
								.getMobile(), keepPassword);
						DeviceUtil.saveGalvolinUser(instance.getAccount());
						DeviceUtil.saveAccessToken(""
								+ instance.getAccount().getUserId(), instance
								.getAccount().getLoginToken());
						((OriginalUserCenterActivity) getActivity()).onLoginSuccess();
						GalvolinManager.getInstance().commitLogin(
								"" + instance.getAccount().getUserId(),
								instance.getAccount().getUsername());
						((OriginalUserCenterActivity) getActivity()).refreshUserCenter();
						OriginalUserCenterActivity activity = (OriginalUserCenterActivity) getActivity();
						activity.showUserCenter(arguments);
					}
				};
				mobileSMSApi.connect();
			}
		});
		
		return view;
	}
	
	
	
	
	protected String loadingMessage;
	private Handler mainHandler;
	/** A flag to check validity of current state. */
	int state = LOADING_NONE;
	private ActivityTracker activityTracker;
	/**
	 * NONE means nothing is shown. TRANSITION means a show task is posted but the dialog is not
	 * yet on screen. SHOWN is set by onShow.
	 */
	static final int LOADING_NONE = 0, LOADING_TRANSITION = 1, LOADING_SHOWN = 2;
	
	/**
	 * Only one dialog exists at a time, so calls during TRANSITION or SHOWN are dropped. An empty
	 * message falls back to the default loading text. dismissPending is reset so that a finish
	 * from an earlier cycle cannot close the new dialog.
	 */
	public void showLoadingInContext(Context context, String message) {
		if (state == LOADING_SHOWN || state == LOADING_TRANSITION) return;
		
		if (!VerifyUtil.notEmpty(message)) message = GalvolinString.network_loading_loading;
		dismissPending = false;
		state = LOADING_TRANSITION;
		postToMainThread(new ShowLoadingTask(context, message));
	}
	
	public void postToMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}
	
	public void showLoading(String message) {
		// Prefers the activity the tracker reports as active and falls back to the fragment's own
		// activity.
		showLoadingInContext(activityTracker.getActiveActivity() == null ? getActivity() : activityTracker.getActiveActivity(), message);
	}

	/**
	 * A dialog still in TRANSITION cannot be dismissed yet, so the request is recorded and onShow
	 * carries it out. In SHOWN the dialog is dismissed now, and in NONE nothing happens. Example:
	 * a show followed by an immediate finish gives state TRANSITION with dismissPending true; the
	 * dialog appears, and onShow sets SHOWN and dismisses it.
	 */
	public void onLoadingFinished() {
		switch (state) {
			case LOADING_TRANSITION: {
				dismissPending = true;
				break;
			}
			case LOADING_SHOWN: {
				dismissProgressDialog();
				break;
			}
		}
	}

	class ShowLoadingTask implements Runnable {
		private final Context context;
		private final String message;

		ShowLoadingTask(Context context, String message) {
			this.context = context;
			this.message = message;
		}

		@Override
		public void run() {
			// An existing dialog is reused, and only its text is updated.
			if (progressDialog == null) {
				showProgressDialog(context);
			}
			progressDialogText.setText(message);
			// Posted again, so it runs after this task, once the dialog exists.
			refreshProgressDialog();
		}
	}
	
	/**
	 * A message of 0 dismisses the dialog; other values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				progressDialog.dismiss();
				break;
			}
		}
	};
	
	boolean dismissPending;
	private void showProgressDialog(Context context){
		progressDialog = new Dialog(context, R.style.sevenga_transparent_dialog);
		progressDialog.setContentView(R.layout.sevenga_progress_dialog);
		progressDialogText = (TextView) progressDialog.findViewById(R.id.progress_dialog_text);
		// The back key cannot close it; it goes away only through a dismiss call.
		progressDialog.setCancelable(false);
		progressDialog.setOnShowListener(new OnShowListener() { @Override public void onShow(DialogInterface dialog) {
			// This is where TRANSITION becomes SHOWN and where a finish that arrived early is
			// carried out.
			state = LOADING_SHOWN;
			if (dismissPending) {
				dismissProgressDialog();
				return;
			}
		}});
		progressDialog.setOnDismissListener(new OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) {
			// Resetting to NONE and nulling the dialog lets the next ShowLoadingTask build a fresh
			// dialog.
			state = LOADING_NONE;
			progressDialog = null;
		}});
		progressDialog.show();
	}
	final void dismissProgressDialog() {
		postToMainThread(new Runnable() { @Override public void run() {
			
			// The dialog may already be gone between posting and running, for example when two
			// dismisses are queued.
			if (progressDialog == null) {
				return;
			}
			progressDialog.dismiss();
		}});
	}
	
	final void refreshProgressDialog() {
		postToMainThread(new Runnable() { @Override public void run() {
			if (progressDialog == null) {
				return;
			}
			WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
			int oldFlags = lp.flags;
			// Clears FLAG_NOT_TOUCHABLE if it is set. setAttributes runs only when the flags
			// actually changed.
			if ((oldFlags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) != 0) {
				lp.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
			if (lp.flags != oldFlags) {
				progressDialog.getWindow().setAttributes(lp);
			}
		}});
		
	}

	Dialog progressDialog;
	TextView progressDialogText;
}
