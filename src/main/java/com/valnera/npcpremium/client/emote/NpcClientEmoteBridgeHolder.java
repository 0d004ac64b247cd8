/*
 * Chooses one emote bridge when the class is initialised and returns that same instance from get.
 * It falls back to NOOP unless both emotecraft and playeranimator are loaded and the
 * player-animator bridge can be built reflectively.
 */
package com.valnera.npcpremium.client.emote;

import com.valnera.npcpremium.NpcPremiumMod;

import net.minecraftforge.fml.ModList;

public final class NpcClientEmoteBridgeHolder {
    private static final NpcClientEmoteBridge INSTANCE = create();

    private NpcClientEmoteBridgeHolder() {
    }

    public static NpcClientEmoteBridge get() {
        return INSTANCE;
    }

    private static NpcClientEmoteBridge create() {
        if (!ModList.get().isLoaded("emotecraft")) {
            return NpcClientEmoteBridge.NOOP;
        }
        if (!ModList.get().isLoaded("playeranimator")) {
            NpcPremiumMod.LOGGER.warn("Emotecraft esta instalado pero falta playeranimator. Los emotes del NPC no se podran reproducir.");
            return NpcClientEmoteBridge.NOOP;
        }

        try {
            // The implementation is loaded by name rather than referenced, so its playeranimator
            // types are only linked after both mods were found; LinkageError still covers a
            // failure to link.
            Class<?> implementationClass = Class.forName("com.valnera.npcpremium.client.emote.PlayerAnimatorNpcEmoteBridge");
            return (NpcClientEmoteBridge) implementationClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            NpcPremiumMod.LOGGER.warn("No se pudo inicializar el reproductor de emotes del NPC.", exception);
            return NpcClientEmoteBridge.NOOP;
        }
    }
}
