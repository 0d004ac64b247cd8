/*
 * Renders the NPC entity as a player-shaped figure with armour and held-item layers. Its skin
 * comes from a profile the entity builds, with a fallback to a default skin. The render method
 * draws the name labels itself: the base name tag is disabled, and up to two labels, a custom name
 * and a subtitle, are placed at fixed vertical offsets.
 */
package com.valnera.npcpremium.client.render;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valnera.npcpremium.entity.NpcEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class NpcEntityRenderer extends LivingEntityRenderer<NpcEntity, NpcEntityModel> {
    public NpcEntityRenderer(EntityRendererProvider.Context context) {
        // Uses the wide-arm player model (thinArms false) and a 0.5 shadow radius.
        super(context, new NpcEntityModel(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
            new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public void m_7392_(NpcEntity entity, float entityYaw, float tickDelta, PoseStack matrices, MultiBufferSource vertexConsumers, int light) {
        // Applied to the model before the superclass draw so it takes effect for this frame.
        this.f_115290_.m_8009_(true);
        super.m_7392_(entity, entityYaw, tickDelta, matrices, vertexConsumers, light);
        Component customLabel = entity.m_7770_();
        // Null or whitespace-only names draw nothing. Each label sits in its own push/pop, so its
        // offset does not carry into the next: the name is lowered 0.08 and the subtitle raised
        // 0.28.
        if (customLabel != null && !customLabel.getString().isBlank()) {
            matrices.m_85836_();
            matrices.m_85837_(0.0D, -0.08D, 0.0D);
            m_7649_(entity, customLabel, matrices, vertexConsumers, light);
            matrices.m_85849_();
        }
        Component subtitle = entity.getSubtitleText();
        if (!subtitle.getString().isBlank()) {
            matrices.m_85836_();
            matrices.m_85837_(0.0D, 0.28D, 0.0D);
            m_7649_(entity, subtitle, matrices, vertexConsumers, light);
            matrices.m_85849_();
        }
    }

    @Override
    protected boolean m_6512_(NpcEntity entity) {
        // Returning false stops the base renderer from drawing its own name tag, so the labels
        // drawn above are not doubled.
        return false;
    }

    @Override
    public ResourceLocation m_5478_(NpcEntity entity) {
        GameProfile skinProfile = entity.createSkinProfile();
        ResourceLocation skinTexture = Minecraft.m_91087_().m_91109_().m_240306_(skinProfile);
        // When the skin lookup returns null, the default player skin chosen from the profile's id
        // is used.
        return skinTexture != null ? skinTexture : DefaultPlayerSkin.m_118627_(skinProfile.getId());
    }
}
