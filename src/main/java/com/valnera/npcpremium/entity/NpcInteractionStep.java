/*
 * Immutable action step made of a type, two trimmed text fields and three numbers whose meaning
 * depends on the type, such as volume and pitch for SOUND or coordinates for TELEPORT. It converts
 * to and from NBT and to a readable summary.
 */
package com.valnera.npcpremium.entity;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public record NpcInteractionStep(NpcInteractionStepType type, String value, String extra, double numberA, double numberB, double numberC) {
	public NpcInteractionStep {
		type = Objects.requireNonNull(type, "type");
		value = value == null ? "" : value.trim();
		extra = extra == null ? "" : extra.trim();
	}

	public CompoundTag toNbt() {
		CompoundTag compound = new CompoundTag();
		compound.m_128359_("Type", type.serializedName());
		compound.m_128359_("Value", value);
		compound.m_128359_("Extra", extra);
		compound.m_128347_("A", numberA);
		compound.m_128347_("B", numberB);
		compound.m_128347_("C", numberC);
		return compound;
	}

	/**
	 * Unknown stored types fall back to PLAYER_COMMAND through NpcInteractionStepType.fromString,
	 * keeping the stored value as the command text.
	 */
	public static NpcInteractionStep fromNbt(CompoundTag compound) {
		return new NpcInteractionStep(
			NpcInteractionStepType.fromString(compound.m_128461_("Type")),
			compound.m_128461_("Value"),
			compound.m_128461_("Extra"),
			compound.m_128459_("A"),
			compound.m_128459_("B"),
			compound.m_128459_("C")
		);
	}

	/**
	 * Shows only the fields each type uses. GIVE_ITEM truncates numberA to an int, so 3.9 prints
	 * as x3. The switch must cover every step type, so a new type needs a case here.
	 */
	public String describe() {
		return switch (type) {
			case PLAYER_COMMAND -> "[player] " + value;
			case CONSOLE_COMMAND -> "[console] " + value;
			case CHAT_MESSAGE -> "[chat] " + value;
			case ACTIONBAR_MESSAGE -> "[actionbar] " + value;
			case SOUND -> "[sound] " + value + " vol=" + numberA + " pitch=" + numberB;
			case EMOTE -> "[emote] " + value;
			case GIVE_ITEM -> "[give] " + value + " x" + (int) numberA;
			case TELEPORT -> "[teleport] " + numberA + ", " + numberB + ", " + numberC;
		};
	}
}
