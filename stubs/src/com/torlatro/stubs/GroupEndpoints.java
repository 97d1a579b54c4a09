package com.torlatro.stubs;

/**
 * Stand-in endpoints: group buys and their orders. Not part of the app.
 */
final class GroupEndpoints {

	private GroupEndpoints() {
	}

	static void register() {
	}
}
