/*
 * Immutable carrier of the order id that PaymentManager reads from the server's reply to a paid
 * order.
 */
package com.galvolin.event;

/**
 * A paid order.
 */
public class PaymentEvent {
	private final String orderId;

	public PaymentEvent(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
