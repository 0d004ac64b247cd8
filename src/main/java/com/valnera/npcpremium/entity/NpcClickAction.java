/*
 * Immutable pairing of an execution mode and a command string, with a round trip to an NBT
 * compound under the keys Mode and Command.
 */
package com.valnera.npcpremium.entity;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public record NpcClickAction(NpcActionMode mode, String command) {
	/**
	 * Mode must be non-null. The command is normalized on every construction, so values read back
	 * from NBT get the same cleanup.
	 */
	public NpcClickAction {
		mode = Objects.requireNonNull(mode, "mode");
		command = normalizeCommand(command);
	}

	/**
	 * Strips whitespace and any number of leading slashes, re-trimming after each one: " / /say
	 * hi" becomes "say hi". Null gives an empty string.
	 */
	public static String normalizeCommand(String input) {
		String normalized = input == null ? "" : input.trim();
		while (normalized.startsWith("/")) {
			normalized = normalized.substring(1).trim();
		}
		return normalized;
	}

	public CompoundTag toNbt() {
		CompoundTag compound = new CompoundTag();
		compound.m_128359_("Mode", mode.serializedName());
		compound.m_128359_("Command", command);
		return compound;
	}

	/**
	 * An unrecognized stored mode makes NpcActionMode.fromString throw, so a bad Mode value fails
	 * the whole read.
	 */
	public static NpcClickAction fromNbt(CompoundTag compound) {
		return new NpcClickAction(
			NpcActionMode.fromString(compound.m_128461_("Mode")),
			compound.m_128461_("Command")
		);
	}
}
