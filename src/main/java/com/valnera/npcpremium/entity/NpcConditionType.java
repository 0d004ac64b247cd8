/*
 * Lists condition kinds with their stored names; HOLDING_ITEM is stored as holding, not as its
 * constant name.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcConditionType {
	PERMISSION("permission"),
	HOLDING_ITEM("holding"),
	WORLD("world"),
	TIME("time"),
	CHANCE("chance");

	private final String serializedName;

	NpcConditionType(String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return serializedName;
	}

	/**
	 * Unmatched or null text falls back to PERMISSION, so an unreadable stored condition becomes a
	 * permission check instead of an error.
	 */
	public static NpcConditionType fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcConditionType value : values()) {
			if (value.serializedName.equals(normalized)) {
				return value;
			}
		}
		return PERMISSION;
	}
}
