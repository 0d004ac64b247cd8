// Stand-in for Minecraft's living entity renderer (the game is not served here): poses the model, asks the texture, runs the layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    /** model */
    protected M f_115290_;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        f_115290_ = model;
    }

    /** addLayer */
    protected final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    public M getModel() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        float headYaw = ((entity.f_20885_ - entity.f_20883_) % 360 + 540) % 360 - 180;
        // Limb swing and amount are fixed at 0 and yaws are not interpolated, unlike the game,
        // which reads the walk animation and lerps by partialTick.
        f_115290_.m_6973_(entity, 0, 0, entity.f_19797_ + partialTick, headYaw, entity.m_146909_());
        drawn.add("texture " + m_5478_(entity));
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, buffers, light, entity, partialTick);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, light);
    }
}
