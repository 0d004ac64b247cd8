/*
 * Maps the names "chat" and "actionbar" to message modes; lookup trims and lowercases the input,
 * and null, blank or unknown text falls back to CHAT.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcMessageMode {
    CHAT("chat"),
    ACTIONBAR("actionbar");

    private final String serializedName;

    NpcMessageMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public static NpcMessageMode fromString(String input) {
        String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        for (NpcMessageMode value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return CHAT;
    }
}
