// Stand-in for Minecraft's entity render layer (the game is not served here).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

public abstract class RenderLayer<T extends LivingEntity, M extends EntityModel<T>> {
    protected final LivingEntityRenderer<T, M> parent;

    public RenderLayer(LivingEntityRenderer<T, M> parent) {
        this.parent = parent;
    }

    /**
     * Only partialTick here; the game also passes limb swing, age and head angles.
     */
    public abstract void render(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float partialTick);
}
