/*
 * Names how an NPC picks its facing, either fixed or toward the nearest player, stored as static
 * and nearest.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcLookMode {
	STATIC("static"),
	NEAREST_PLAYER("nearest");

	private final String serializedName;

	NpcLookMode(String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return serializedName;
	}

	/**
	 * Trims and lowercases the input; anything unmatched, including null, falls back to STATIC.
	 */
	public static NpcLookMode fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcLookMode value : values()) {
			if (value.serializedName.equals(normalized)) {
				return value;
			}
		}
		return STATIC;
	}
}
