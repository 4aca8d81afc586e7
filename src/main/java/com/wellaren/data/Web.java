/*
 * Immutable pair of a module's content type and data, both read as strings from its JSON entry.
 */
package com.wellaren.data;

/**
 * A module's web content: a URL when the type is "Link", inline HTML otherwise.
 */
public class Web {
	private final String type;
	private final String data;

	public Web(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
