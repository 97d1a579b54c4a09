package com.torlatro.stubs;

/**
 * Stand-in endpoints: cart changes, order submit and the payment stand-in. Not part of the app.
 */
final class CartEndpoints {

	private CartEndpoints() {
	}

	static void register() {
	}
}
