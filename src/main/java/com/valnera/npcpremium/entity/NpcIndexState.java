/*
 * Keeps a persisted, server-wide index from NPC names to where each NPC entity was last recorded:
 * its UUID, dimension id and block position. Names are keyed case-insensitively through
 * normalizeName, so lookup, registration and removal all go through the same normalized key.
 * findEntity uses an entry to locate the live entity, first by UUID, then optionally after loading
 * its chunk, and finally by scanning loaded entities by name. The index also hands out numeric
 * names from a counter that skips names already taken, and each change to the entries or the
 * counter is followed by a call to m_77762_.
 */
package com.valnera.npcpremium.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.saveddata.SavedData;

public final class NpcIndexState extends SavedData {
	private static final String STATE_KEY = "npcpremium_npcs";

	/**
	 * Keys are normalized names from normalizeName, while each Entry keeps the original spelling.
	 */
	private final Map<String, Entry> entries = new HashMap<>();
	/**
	 * Holds the next candidate for allocateGeneratedNpcName; it stays at least 1 and is pushed
	 * past names already used as keys.
	 */
	private int nextGeneratedId = 1;

	/**
	 * Obtains the shared instance stored under STATE_KEY, passing fromNbt and the no-argument
	 * constructor as the two ways to build it.
	 */
	public static NpcIndexState get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(NpcIndexState::fromNbt, NpcIndexState::new, STATE_KEY);
	}

	public boolean exists(String npcName) {
		return entries.containsKey(normalizeName(npcName));
	}

	public Optional<Entry> getEntry(String npcName) {
		return Optional.ofNullable(entries.get(normalizeName(npcName)));
	}

	/**
	 * Builds a new list sorted by name ignoring case, so callers get a stable order out of the
	 * hash map.
	 */
	public List<Entry> listEntries() {
		return entries.values().stream()
			.sorted(Comparator.comparing(Entry::npcName, String.CASE_INSENSITIVE_ORDER))
			.toList();
	}

	/**
	 * Blank names are not indexed. An Entry is rebuilt from the entity's current state and stored,
	 * followed by m_77762_, only when it differs from the stored one, so re-registering an NPC
	 * that has not moved changes nothing.
	 */
	public void register(NpcEntity entity) {
		if (entity.getNpcName().isBlank()) {
			return;
		}

		Entry next = new Entry(
			entity.getNpcName(),
			entity.m_20148_(),
			entity.m_9236_().m_46472_().m_135782_().toString(),
			entity.m_20183_()
		);
		String key = normalizeName(entity.getNpcName());
		Entry current = entries.get(key);
		if (!next.equals(current)) {
			entries.put(key, next);
			m_77762_();
		}
	}

	/**
	 * With entries 1 and 2 and the counter at 1, the bump moves the counter to 3, then 3 is
	 * returned and the counter becomes 4. The counter advances even if the caller never registers
	 * the name.
	 */
	public String allocateGeneratedNpcName() {
		bumpNextGeneratedIdPastExisting();
		String generatedName = Integer.toString(nextGeneratedId);
		nextGeneratedId++;
		m_77762_();
		return generatedName;
	}

	/**
	 * m_77762_ runs only when a key was actually removed.
	 */
	public void unregister(String npcName) {
		if (entries.remove(normalizeName(npcName)) != null) {
			m_77762_();
		}
	}

	/**
	 * Returns null when the name is unknown, when the stored dimension id does not yield a
	 * location, or when the server has no level for it.
	 */
	public NpcEntity findEntity(MinecraftServer server, String npcName, boolean loadChunk) {
		Entry entry = entries.get(normalizeName(npcName));
		if (entry == null) {
			return null;
		}

		ResourceLocation worldId = ResourceLocation.m_135820_(entry.dimensionId);

		if (worldId == null) {
			return null;
		}

		ResourceKey<Level> worldKey = ResourceKey.m_135785_(Registries.f_256858_, worldId);
		ServerLevel world = server.m_129880_(worldKey);
		if (world == null) {
			return null;
		}

		Entity byUuid = world.m_8791_(entry.entityUuid);
		if (byUuid instanceof NpcEntity npc) {
			return npc;
		}

		// Shifting right by 4 turns block coordinates into chunk coordinates, so x = 37 gives
		// chunk 2 and x = -1 gives chunk -1. The UUID lookup is then retried.
		if (loadChunk) {
			world.m_7726_().m_7587_(entry.blockPos.m_123341_() >> 4, entry.blockPos.m_123343_() >> 4, ChunkStatus.f_62326_, true);
			byUuid = world.m_8791_(entry.entityUuid);
			if (byUuid instanceof NpcEntity npc) {
				return npc;
			}
		}

		// As a last resort, scans the level's entities for an NpcEntity that answers to the
		// entry's name. The first match is re-registered, so the index picks up its current UUID
		// and position.
		List<NpcEntity> loaded = new ArrayList<>();
		for (Entity entity : world.m_8583_()) {
			if (entity instanceof NpcEntity npc && npc.hasNpcName(entry.npcName)) {
				loaded.add(npc);
			}
		}

		if (!loaded.isEmpty()) {
			NpcEntity npc = loaded.get(0);
			register(npc);
			return npc;
		}

		return null;
	}

	/**
	 * Writes every entry into an Entries list together with the counter; fromNbt reads the same
	 * keys back.
	 */
	@Override
	public CompoundTag m_7176_(CompoundTag nbt) {
		ListTag list = new ListTag();
		for (Entry entry : entries.values()) {
			list.add(entry.toNbt());
		}
		nbt.m_128365_("Entries", list);
		nbt.m_128405_("NextGeneratedId", nextGeneratedId);
		return nbt;
	}

	/**
	 * Entries with blank names are dropped. A missing or non-positive NextGeneratedId becomes 1,
	 * and the counter is then bumped past any numeric names already present, so a stored value of
	 * 0 with an entry named 1 loads as 2.
	 */
	private static NpcIndexState fromNbt(CompoundTag nbt) {
		NpcIndexState state = new NpcIndexState();
		ListTag list = nbt.m_128437_("Entries", 10);
		for (int index = 0; index < list.size(); index++) {
			Entry entry = Entry.fromNbt(list.m_128728_(index));
			if (!entry.npcName().isBlank()) {
				state.entries.put(normalizeName(entry.npcName()), entry);
			}
		}
		state.nextGeneratedId = Math.max(1, nbt.m_128441_("NextGeneratedId")
			? nbt.m_128451_("NextGeneratedId")
			: 1);
		state.bumpNextGeneratedIdPastExisting();
		return state;
	}

	/**
	 * Null becomes an empty string; otherwise the name is trimmed and lowercased, so " Guard " and
	 * "guard" share a key.
	 */
	public static String normalizeName(String npcName) {
		return npcName == null ? "" : npcName.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Checks against normalized keys. Digit strings do not change when lowercased, so an NPC named
	 * 5 blocks generated id 5.
	 */
	private void bumpNextGeneratedIdPastExisting() {
		while (entries.containsKey(Integer.toString(nextGeneratedId))) {
			nextGeneratedId++;
		}
	}

	/**
	 * Snapshot of where an NPC was last seen; record equality lets register detect when nothing
	 * has changed.
	 */
	public record Entry(String npcName, UUID entityUuid, String dimensionId, BlockPos blockPos) {
		private CompoundTag toNbt() {
			CompoundTag compound = new CompoundTag();
			compound.m_128359_("NpcName", npcName);
			compound.m_128362_("EntityUuid", entityUuid);
			compound.m_128359_("Dimension", dimensionId);
			compound.m_128405_("X", blockPos.m_123341_());
			compound.m_128405_("Y", blockPos.m_123342_());
			compound.m_128405_("Z", blockPos.m_123343_());
			return compound;
		}

		private static Entry fromNbt(CompoundTag compound) {
			return new Entry(
				compound.m_128461_("NpcName"),
				compound.m_128342_("EntityUuid"),
				compound.m_128461_("Dimension"),
				new BlockPos(compound.m_128451_("X"), compound.m_128451_("Y"), compound.m_128451_("Z"))
			);
		}
	}
}
