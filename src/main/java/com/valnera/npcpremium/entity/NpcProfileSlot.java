/*
 * Maps the names "default", "day" and "night" to profile slots; fromString trims and lowercases
 * with the root locale, and null, blank or unrecognised input resolves to DEFAULT.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcProfileSlot {
    DEFAULT("default"),
    DAY("day"),
    NIGHT("night");

    private final String serializedName;

    NpcProfileSlot(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public static NpcProfileSlot fromString(String input) {
        String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        for (NpcProfileSlot value : values()) {
            if (value.serializedName.equals(normalized)) {
                return value;
            }
        }
        return DEFAULT;
    }
}
