package com.torlatro.stubs;

/**
 * Stand-in endpoints: order lists, cancel, receipt, reviews and the express track. Not part of the app.
 */
final class OrderEndpoints {

	private OrderEndpoints() {
	}

	static void register() {
	}
}
