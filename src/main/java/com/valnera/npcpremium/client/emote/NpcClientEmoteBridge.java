/*
 * Hook for posing a PlayerModel from an NpcEntity's emote at a given partial tick, with NOOP
 * leaving the model as it is.
 */
package com.valnera.npcpremium.client.emote;

import com.valnera.npcpremium.entity.NpcEntity;

import net.minecraft.client.model.PlayerModel;

public interface NpcClientEmoteBridge {
    NpcClientEmoteBridge NOOP = (model, entity, partialTick) -> {
    };

    void applyEmotePose(PlayerModel<NpcEntity> model, NpcEntity entity, float partialTick);
}
