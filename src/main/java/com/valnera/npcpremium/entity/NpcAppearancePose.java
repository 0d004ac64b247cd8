/*
 * Names the two body poses an NPC can be stored with; fromString turns stored text back into a
 * pose.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcAppearancePose {
	STANDING("standing"),
	SNEAKING("sneaking");

	private final String serializedName;

	NpcAppearancePose(String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return serializedName;
	}

	/**
	 * Trims and lowercases first; null, blank or unknown text falls back to STANDING instead of
	 * failing.
	 */
	public static NpcAppearancePose fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcAppearancePose value : values()) {
			if (value.serializedName.equals(normalized)) {
				return value;
			}
		}
		return STANDING;
	}
}
