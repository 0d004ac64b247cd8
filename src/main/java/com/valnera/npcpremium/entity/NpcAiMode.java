/*
 * Enumerates NPC behavior modes, each carrying its stored name and two flags; every mode except
 * STATIC sets both flags. next cycles through the modes in declaration order, and fromString falls
 * back to STATIC for unknown text.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcAiMode {
	STATIC("static", false, false),
	WANDER("wander", true, true),
	PATROL("patrol", true, true),
	FOLLOW("follow", true, true),
	GUARD("guard", true, true),
	ORBIT("orbit", true, true),
	GREET("greet", true, true),
	FLEE("flee", true, true),
	MIRROR("mirror", true, true),
	SHOWCASE("showcase", true, true);

	private final String serializedName;
	private final boolean usesMovement;
	private final boolean controlsFacing;

	NpcAiMode(String serializedName, boolean usesMovement, boolean controlsFacing) {
		this.serializedName = serializedName;
		this.usesMovement = usesMovement;
		this.controlsFacing = controlsFacing;
	}

	public String serializedName() {
		return serializedName;
	}

	public boolean usesMovement() {
		return usesMovement;
	}

	public boolean controlsFacing() {
		return controlsFacing;
	}

	/**
	 * Wraps around by modulo: SHOWCASE, ordinal 9 of 10, gives (9 + 1) % 10 = 0, which is STATIC.
	 */
	public NpcAiMode next() {
		NpcAiMode[] values = values();
		return values[(ordinal() + 1) % values.length];
	}

	/**
	 * Unknown input is not an error here: after trimming and lowercasing, null or unmatched text
	 * yields STATIC.
	 */
	public static NpcAiMode fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcAiMode value : values()) {
			if (value.serializedName.equals(normalized)) {
				return value;
			}
		}
		return STATIC;
	}
}
