/*
 * Player-shaped model for the NPC entity that hands the posed model to a client emote bridge, so
 * an emote can adjust the standard player pose each frame.
 */
package com.valnera.npcpremium.client.render;

import com.valnera.npcpremium.client.emote.NpcClientEmoteBridge;
import com.valnera.npcpremium.client.emote.NpcClientEmoteBridgeHolder;
import com.valnera.npcpremium.entity.NpcEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

public final class NpcEntityModel extends PlayerModel<NpcEntity> {
    private final NpcClientEmoteBridge emoteBridge;

    public NpcEntityModel(ModelPart root, boolean thinArms) {
        super(root, thinArms);
        // Fetched once per model instance, so the model keeps whichever bridge the holder returned
        // when the model was built.
        this.emoteBridge = NpcClientEmoteBridgeHolder.get();
    }

    @Override
    public void m_6973_(NpcEntity entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        // The standard pose is computed first, so the bridge's emote pose overrides it instead of
        // being overwritten.
        super.m_6973_(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        // animationProgress includes the whole tick count; only the partial tick is passed on
        emoteBridge.applyEmotePose(this, entity, animationProgress - entity.f_19797_);
    }
}
