/*
 * Finds skin texture data for a nickname. The profile comes from an online player first, then from
 * a server lookup by name, and otherwise is built from a UUID derived from the name by UUIDUtil.
 * The session service then fills in its properties. The first textures property, if any, supplies
 * the returned value and signature, and resolvedTexture records whether one was found.
 */
package com.valnera.npcpremium.util;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.valnera.npcpremium.NpcPremiumMod;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class NpcSkinResolver {
    private NpcSkinResolver() {
    }

    public static ResolvedSkin resolve(MinecraftServer server, String nickname) {
        String trimmed = nickname == null ? "" : nickname.trim();
        UUID fallbackUuid = UUIDUtil.m_235879_(trimmed);
        GameProfile profile = null;

        // Profiles are copied so that filling properties later cannot change the profile objects
        // held by the player or by the lookup.
        ServerPlayer onlinePlayer = server.m_6846_().m_11255_(trimmed);
        if (onlinePlayer != null) {
            profile = copyProfile(onlinePlayer.m_36316_());
        }

        if (profile == null) {
            profile = server.m_129927_().m_10996_(trimmed)
                    .map(NpcSkinResolver::copyProfile)
                    .orElse(new GameProfile(fallbackUuid, trimmed));
        }

        try {
            // A profile without an id is swapped for one with the name-derived UUID; true asks the
            // session service for signed texture data.
            GameProfile filledProfile = server.m_129925_()
                    .fillProfileProperties(profile.getId() != null ? copyProfile(profile) : new GameProfile(fallbackUuid, trimmed), true);
            if (filledProfile != null) {
                profile = copyProfile(filledProfile);
            }
        } catch (Exception exception) {
            NpcPremiumMod.LOGGER.warn("No se pudieron rellenar propiedades de skin para '{}'. Se usará Steve/Alex.", trimmed, exception);
        }

        UUID resolvedUuid = profile.getId() != null ? profile.getId() : fallbackUuid;
        Collection<Property> textures = profile.getProperties().get("textures");
        Property textureProperty = textures != null && !textures.isEmpty() ? textures.iterator().next() : null;
        if (textureProperty == null) {
            NpcPremiumMod.LOGGER.warn("No se encontró textura remota para '{}'. Se usará Steve/Alex.", trimmed);
            // Without textures the UUID is still returned, with an empty value and signature and
            // resolvedTexture set to false.
            return new ResolvedSkin(trimmed, resolvedUuid, "", "", false);
        }

        return new ResolvedSkin(trimmed, resolvedUuid, textureProperty.getValue(), textureProperty.getSignature(), true);
    }

    private static GameProfile copyProfile(GameProfile original) {
        GameProfile copy = new GameProfile(original.getId(), original.getName());
        copy.getProperties().putAll(original.getProperties());
        return copy;
    }

    public record ResolvedSkin(
            String nickname,
            UUID uuid,
            String textureValue,
            String textureSignature,
            boolean resolvedTexture
    ) {
    }
}
