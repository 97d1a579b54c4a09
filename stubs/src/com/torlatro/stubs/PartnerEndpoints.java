package com.torlatro.stubs;

/**
 * Stand-in endpoints: partner malls, their orders and claiming an order. Not part of the app.
 */
final class PartnerEndpoints {

	private PartnerEndpoints() {
	}

	static void register() {
	}
}
