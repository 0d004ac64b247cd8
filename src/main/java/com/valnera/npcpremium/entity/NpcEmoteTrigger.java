/*
 * Names the two events that can fire an NPC emote, with their stored names; fromString converts
 * text back to an event.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcEmoteTrigger {
	CLICK("click"),
	NEAR("near");

	private final String serializedName;

	NpcEmoteTrigger(String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return serializedName;
	}

	/**
	 * Trims and lowercases the input; null or unknown names throw IllegalArgumentException instead
	 * of defaulting.
	 */
	public static NpcEmoteTrigger fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcEmoteTrigger value : values()) {
			if (value.serializedName.equals(normalized)) {
				return value;
			}
		}
		throw new IllegalArgumentException("Trigger de emote desconocido: " + input);
	}
}
