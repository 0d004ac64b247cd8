/*
 * Lists the kinds of interaction steps with their snake_case stored names and maps stored text
 * back to a kind.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcInteractionStepType {
	PLAYER_COMMAND("player_command"),
	CONSOLE_COMMAND("console_command"),
	CHAT_MESSAGE("chat_message"),
	ACTIONBAR_MESSAGE("actionbar_message"),
	SOUND("sound"),
	EMOTE("emote"),
	GIVE_ITEM("give_item"),
	TELEPORT("teleport");

	private final String serializedName;

	NpcInteractionStepType(String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return serializedName;
	}

	/**
	 * Input is trimmed and lowercased; null or unknown text yields PLAYER_COMMAND instead of an
	 * error, so a bad saved step loads as a player command.
	 */
	public static NpcInteractionStepType fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcInteractionStepType value : values()) {
			if (value.serializedName.equals(normalized)) {
				return value;
			}
		}
		return PLAYER_COMMAND;
	}
}
