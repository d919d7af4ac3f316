/*
 * Runs a payment. It checks that an account is logged in, asks the user to confirm product and
 * price in a popup, posts the order to the server's pay/order path and maps the reply onto the
 * game's PaymentHandler. Nothing happens after show returns; the rest runs later on the main
 * thread, first from the popup buttons and then from the Api reply.
 */
package com.galvolin.manager;

import android.app.Activity;

import org.json.JSONObject;

import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.ui.user.Api;
import com.galvolin.ui.user.ConfirmPopup;
import com.galvolin.ui.user.GalvolinManager;
import com.galvolin.ui.user.GalvolinUser;

public class PaymentManager {
	/**
	 * Plain settings filled by the game: an unset string reaches the popup and the server as the
	 * text null through concatenation and String.valueOf, and an unset amount is 0.
	 */
	public static class PaymentRequest {
		String productId;
		String productName;
		float amount;
		String currency;
		String gameUserId;
		String gameExtra;
		String serverId;

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setAmount(float amount) {
			this.amount = amount;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
		}

		public void setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}
	}

	/** The user confirms the order, then the server places it; the handler hears the outcome. */
	public void requestPay(Activity activity, final PaymentRequest request, final PaymentHandler handler) {
		final GalvolinUser account = GalvolinManager.getInstance().getAccount();
		// With no account, the popup never shows and only the token-unavailable callback fires.
		if (account == null) {
			handler.dispatchUserTokenUnavailable();
			return;
		}
		// The float prints through string concatenation, so an amount of 6 shows and is sent as
		// 6.0.
		String message = "商品：" + request.productName + "\n金额：" + request.amount + " " + request.currency;
		new ConfirmPopup(message, "确认支付", new ConfirmPopup.ClickListener() {
			@Override
			public boolean onAffirmBtnClicked() {
				// The account was read before the popup, so the order carries the user and token
				// that were logged in when payment was requested, even if the account changed
				// meanwhile.
				new Api("pay/order", "userId", "" + account.getUserId(), "loginToken", account.getLoginToken(),
						"productId", request.productId, "productName", request.productName,
						"amount", "" + request.amount, "currency", request.currency,
						"gameUserId", request.gameUserId, "serverId", request.serverId,
						"gameExtra", request.gameExtra) {
					@Override
					public void dataReceived(JSONObject data) {
						// Only paid carries an order id, e.g. status paid with orderId A1 gives a
						// PaymentEvent for A1; any other status, or none, counts as failed.
						String status = data.optString("status");
						if ("paid".equals(status)) {
							handler.dispatchPaymentSuccess(new PaymentEvent(data.optString("orderId")));
						} else if ("processing".equals(status)) {
							handler.dispatchPaymentProcessing();
						} else {
							handler.dispatchPaymentFailed();
						}
					}

					@Override
					public void onError(String errorMsg) {
						handler.dispatchServerError();
					}
				}.connect();
				return true;
			}

			@Override
			public boolean onCancelBtnClicked() {
				handler.dispatchUserCancel();
				return true;
			}
		}).show(activity);
	}
}
