/*
 * Game-side callbacks for one payment request, each reached through a final public dispatcher so
 * the platform never calls the protected hooks directly. PaymentManager.requestPay fires one of
 * them per request. It sends token unavailable when no account is logged in and user cancel from
 * the confirm popup. It sends server error when the call fails, and success, processing or failed
 * from the order status.
 */
package com.galvolin.event.handler;

import com.galvolin.event.PaymentEvent;

public abstract class PaymentHandler {
	protected abstract void onPaymentSuccess(PaymentEvent paymentEvent);

	protected abstract void onPaymentFailed();

	protected abstract void onPaymentProcessing();

	protected abstract void onUserCancel();

	protected abstract void onUserTokenUnavailable();

	protected abstract void onServerError();

	public final void dispatchPaymentSuccess(PaymentEvent paymentEvent) {
		onPaymentSuccess(paymentEvent);
	}

	public final void dispatchPaymentFailed() {
		onPaymentFailed();
	}

	public final void dispatchPaymentProcessing() {
		onPaymentProcessing();
	}

	public final void dispatchUserCancel() {
		onUserCancel();
	}

	public final void dispatchUserTokenUnavailable() {
		onUserTokenUnavailable();
	}

	public final void dispatchServerError() {
		onServerError();
	}
}
