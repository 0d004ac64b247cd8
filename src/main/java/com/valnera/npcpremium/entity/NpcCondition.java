/*
 * Immutable condition made of a type plus two trimmed text fields, convertible to and from an NBT
 * compound and to a short readable label.
 */
package com.valnera.npcpremium.entity;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public record NpcCondition(NpcConditionType type, String value, String extra) {
	/**
	 * A null value or extra becomes an empty string, so both fields are always non-null.
	 */
	public NpcCondition {
		type = Objects.requireNonNull(type, "type");
		value = value == null ? "" : value.trim();
		extra = extra == null ? "" : extra.trim();
	}

	public CompoundTag toNbt() {
		CompoundTag compound = new CompoundTag();
		compound.m_128359_("Type", type.serializedName());
		compound.m_128359_("Value", value);
		compound.m_128359_("Extra", extra);
		return compound;
	}

	/**
	 * An unknown stored type is read as PERMISSION, because NpcConditionType.fromString defaults
	 * to it.
	 */
	public static NpcCondition fromNbt(CompoundTag compound) {
		return new NpcCondition(
			NpcConditionType.fromString(compound.m_128461_("Type")),
			compound.m_128461_("Value"),
			compound.m_128461_("Extra")
		);
	}

	/**
	 * Only value appears in the label; extra is left out. CHANCE appends a percent sign, so value
	 * 25 gives chance=25%. The switch expression must cover every type, so a new constant needs a
	 * case here.
	 */
	public String describe() {
		return switch (type) {
			case PERMISSION -> "permission=" + value;
			case HOLDING_ITEM -> "holding=" + value;
			case WORLD -> "world=" + value;
			case TIME -> "time=" + value;
			case CHANCE -> "chance=" + value + "%";
		};
	}
}
