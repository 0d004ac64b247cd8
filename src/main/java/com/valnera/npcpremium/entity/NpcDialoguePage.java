/*
 * Mutable dialogue page holding a fixed id, editable raw text and an ordered list of options.
 * Callers read the options through an unmodifiable view and change them only through addOption,
 * removeOption and clearOptions. toNbt writes each option's compound into an Options list in
 * order, and fromNbt rebuilds the page by adding the options back in that same order.
 */
package com.valnera.npcpremium.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class NpcDialoguePage {
	private final String id;
	private String textRaw;
	private final List<NpcDialogueOption> options = new ArrayList<>();

	/**
	 * The id is trimmed, but the text is kept as given, with only null replaced by an empty
	 * string, so leading spaces in dialogue text survive.
	 */
	public NpcDialoguePage(String id, String textRaw) {
		this.id = id == null ? "" : id.trim();
		this.textRaw = textRaw == null ? "" : textRaw;
	}

	public String id() {
		return id;
	}

	public String textRaw() {
		return textRaw;
	}

	public void setTextRaw(String textRaw) {
		this.textRaw = textRaw == null ? "" : textRaw;
	}

	/**
	 * Returns a live read-only view: later edits to the page show through it, but callers cannot
	 * modify the list directly.
	 */
	public List<NpcDialogueOption> options() {
		return Collections.unmodifiableList(options);
	}

	/**
	 * Null options are silently ignored, which keeps the list free of nulls for toNbt.
	 */
	public void addOption(NpcDialogueOption option) {
		if (option == null) {
			return;
		}
		options.add(option);
	}

	/**
	 * The index is zero-based. Out-of-range values return false and leave the list unchanged, for
	 * example index 3 on a page with two options.
	 */
	public boolean removeOption(int zeroBasedIndex) {
		if (zeroBasedIndex < 0 || zeroBasedIndex >= options.size()) {
			return false;
		}
		options.remove(zeroBasedIndex);
		return true;
	}

	public void clearOptions() {
		options.clear();
	}

	public CompoundTag toNbt() {
		CompoundTag compound = new CompoundTag();
		compound.m_128359_("Id", id);
		compound.m_128359_("TextRaw", textRaw);
		ListTag optionList = new ListTag();
		for (NpcDialogueOption option : options) {
			optionList.add(option.toNbt());
		}
		compound.m_128365_("Options", optionList);
		return compound;
	}

	public static NpcDialoguePage fromNbt(CompoundTag compound) {
		NpcDialoguePage page = new NpcDialoguePage(compound.m_128461_("Id"), compound.m_128461_("TextRaw"));
		ListTag optionList = compound.m_128437_("Options", 10);
		for (int index = 0; index < optionList.size(); index++) {
			page.addOption(NpcDialogueOption.fromNbt(optionList.m_128728_(index)));
		}
		return page;
	}
}
