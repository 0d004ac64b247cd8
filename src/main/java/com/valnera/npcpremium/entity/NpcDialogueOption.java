/*
 * Immutable dialogue choice made of a trimmed label, a target page id, an optional interaction
 * step and a close flag, saved to and loaded from an NBT compound.
 */
package com.valnera.npcpremium.entity;

import net.minecraft.nbt.CompoundTag;

public record NpcDialogueOption(String label, String nextPageId, NpcInteractionStep step, boolean closeAfter) {
	public NpcDialogueOption {
		label = label == null ? "" : label.trim();
		nextPageId = nextPageId == null ? "" : nextPageId.trim();
	}

	/**
	 * The Step key is written only when step is non-null; fromNbt checks for it and passes null
	 * otherwise, so an absent step survives the round trip.
	 */
	public CompoundTag toNbt() {
		CompoundTag compound = new CompoundTag();
		compound.m_128359_("Label", label);
		compound.m_128359_("NextPageId", nextPageId);
		compound.m_128379_("CloseAfter", closeAfter);
		if (step != null) {
			compound.m_128365_("Step", step.toNbt());
		}
		return compound;
	}

	/**
	 * CloseAfter is read only if the key is present, so compounds without it load as false.
	 */
	public static NpcDialogueOption fromNbt(CompoundTag compound) {
		return new NpcDialogueOption(
			compound.m_128461_("Label"),
			compound.m_128461_("NextPageId"),
			compound.m_128425_("Step", 10)
				? NpcInteractionStep.fromNbt(compound.m_128469_("Step"))
				: null,
			compound.m_128441_("CloseAfter") && compound.m_128471_("CloseAfter")
		);
	}
}
