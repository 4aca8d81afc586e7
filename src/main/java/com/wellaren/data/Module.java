/*
 * Immutable holder of a module's guid, which serves as the key for its open count.
 */
package com.wellaren.data;

public class Module {
	private final String guid;

	public Module(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}
}
