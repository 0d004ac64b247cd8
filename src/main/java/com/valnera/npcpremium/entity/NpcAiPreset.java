/*
 * Bundles named sets of AI settings that applyTo copies onto an NpcEntity in one call: a mode,
 * five float tuning values, an ambient interval and up to three text defaults. fromString resolves
 * a preset from its lowercase name and throws on unknown input. The text defaults are applied only
 * when non-blank, so a preset with empty strings leaves the NPC's existing greeting and emote
 * settings as they were instead of clearing them.
 */
package com.valnera.npcpremium.entity;

import java.util.Locale;

public enum NpcAiPreset {
	/**
	 * Argument order is name, mode, range, speed, radius, stop distance, teleport distance and
	 * ambient interval, then greeting message, greeting emote and ambient emote; an empty string
	 * means keep the NPC's current value.
	 */
	HOST("host", NpcAiMode.GREET, 9.0F, 0.19F, 3.2F, 1.9F, 20.0F, 160, "&dHola &f%player% &7bienvenido a &b%npc%", "waving", ""),
	GUARD("guard", NpcAiMode.GUARD, 12.0F, 0.24F, 5.0F, 1.8F, 28.0F, 180, "", "", ""),
	PET("pet", NpcAiMode.FOLLOW, 10.0F, 0.22F, 3.0F, 1.4F, 18.0F, 180, "", "", ""),
	SHY("shy", NpcAiMode.FLEE, 8.0F, 0.26F, 6.0F, 3.0F, 20.0F, 220, "", "", ""),
	MIRROR("mirror", NpcAiMode.MIRROR, 8.0F, 0.18F, 3.5F, 1.8F, 16.0F, 200, "", "", ""),
	SHOWCASE("showcase", NpcAiMode.SHOWCASE, 10.0F, 0.22F, 4.4F, 2.2F, 24.0F, 120, "&dHola &f%player% &7mira a &b%npc%", "waving", "waving"),
	PATROL("patrol", NpcAiMode.PATROL, 8.0F, 0.18F, 6.0F, 1.8F, 24.0F, 200, "", "", "");

	private final String serializedName;
	private final NpcAiMode aiMode;
	private final float aiRange;
	private final float aiSpeed;
	private final float aiRadius;
	private final float aiStopDistance;
	private final float aiTeleportDistance;
	private final int aiAmbientInterval;
	private final String defaultGreetingMessage;
	private final String defaultGreetingEmote;
	private final String defaultAmbientEmote;

	NpcAiPreset(
		String serializedName,
		NpcAiMode aiMode,
		float aiRange,
		float aiSpeed,
		float aiRadius,
		float aiStopDistance,
		float aiTeleportDistance,
		int aiAmbientInterval,
		String defaultGreetingMessage,
		String defaultGreetingEmote,
		String defaultAmbientEmote
	) {
		this.serializedName = serializedName;
		this.aiMode = aiMode;
		this.aiRange = aiRange;
		this.aiSpeed = aiSpeed;
		this.aiRadius = aiRadius;
		this.aiStopDistance = aiStopDistance;
		this.aiTeleportDistance = aiTeleportDistance;
		this.aiAmbientInterval = aiAmbientInterval;
		this.defaultGreetingMessage = defaultGreetingMessage;
		this.defaultGreetingEmote = defaultGreetingEmote;
		this.defaultAmbientEmote = defaultAmbientEmote;
	}

	public String serializedName() {
		return serializedName;
	}

	/**
	 * The mode and numeric setters run unconditionally and overwrite whatever the NPC had;
	 * applying GUARD, for example, sets speed to 0.24 even if it was tuned by hand.
	 */
	public void applyTo(NpcEntity npc) {
		npc.setAiMode(aiMode);
		npc.setAiRange(aiRange);
		npc.setAiSpeed(aiSpeed);
		npc.setAiRadius(aiRadius);
		npc.setAiStopDistance(aiStopDistance);
		npc.setAiTeleportDistance(aiTeleportDistance);
		npc.setAiAmbientEmoteInterval(aiAmbientInterval);
		if (!defaultGreetingMessage.isBlank()) {
			npc.setAiGreetingMessage(defaultGreetingMessage);
		}
		if (!defaultGreetingEmote.isBlank()) {
			npc.setAiGreetingEmoteName(defaultGreetingEmote);
		}
		if (!defaultAmbientEmote.isBlank()) {
			npc.setAiAmbientEmoteName(defaultAmbientEmote);
		}
	}

	/**
	 * Uses the same trim and lowercase normalization as the other enums; null or unmatched names
	 * throw IllegalArgumentException with the raw input in the message.
	 */
	public static NpcAiPreset fromString(String input) {
		String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
		for (NpcAiPreset preset : values()) {
			if (preset.serializedName.equals(normalized)) {
				return preset;
			}
		}
		throw new IllegalArgumentException("Preset de IA desconocido: " + input);
	}
}
