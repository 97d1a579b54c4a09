package com.torlatro.stubs;

/**
 * Stand-in endpoints: delivery addresses and invoices. Not part of the app.
 */
final class AddressEndpoints {

	private AddressEndpoints() {
	}

	static void register() {
	}
}
