/*
 * Lists the two ways an NPC click action can run, each tied to a lowercase name used for storage.
 * fromString maps that text back and rejects anything else.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcActionMode {
	PLAYER("player"),
	CONSOLE("console");

	private final String serializedName;

	NpcActionMode(String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return serializedName;
	}

	/**
	 * Input is trimmed and lowercased before comparing, so " Console " gives CONSOLE. Null becomes
	 * an empty string, matches nothing and throws.
	 */
	public static NpcActionMode fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcActionMode value : values()) {
			if (value.serializedName.equals(normalized)) {
				return value;
			}
		}
		throw new IllegalArgumentException("Modo de acción desconocido: " + input);
	}
}
