package com.torlatro.stubs;

/**
 * Stand-in endpoints: merchant cooperation, the store desk and pensions. Not part of the app.
 */
final class DeskEndpoints {

	private DeskEndpoints() {
	}

	static void register() {
	}
}
