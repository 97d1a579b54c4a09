package com.torlatro.stubs;

/**
 * Stand-in endpoints: members: log-in, register, SMS codes, passwords, avatar, real-name data, version. Not part of the app.
 */
final class AccountEndpoints {

	private AccountEndpoints() {
	}

	static void register() {
	}
}
