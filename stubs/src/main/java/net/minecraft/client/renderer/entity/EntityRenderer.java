// Stand-in for Minecraft's entity renderer (the game is not served here): records what a render draws.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** What the renders drew (name tags, layers), for the host to print and clear. */
    public final List<String> drawn = new ArrayList<>();

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** render: the name tag when shouldShowName. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (m_6512_(entity)) {
            m_7649_(entity, entity.m_7770_(), poseStack, buffers, light);
        }
    }

    /** shouldShowName */
    protected boolean m_6512_(T entity) {
        return entity.m_7770_() != null;
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** renderNameTag: recorded with the pose's height offset. */
    protected void m_7649_(T entity, Component label, PoseStack poseStack, MultiBufferSource buffers, int light) {
        drawn.add(String.format(Locale.ROOT, "label \"%s\" dy=%+.2f", label.getString(), poseStack.translation()[1]));
    }
}
