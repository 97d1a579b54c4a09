package com.torlatro.stubs;

/**
 * Stand-in endpoints: goods detail and the catalogue's other requests (issue Catalogue). Not part of the app.
 */
final class CatalogueEndpoints {

	private CatalogueEndpoints() {
	}

	static void register() {
	}
}
