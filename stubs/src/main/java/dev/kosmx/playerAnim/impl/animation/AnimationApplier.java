// Stand-in for PlayerAnimator's animation applier (the mod is not served here).
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;

import net.minecraft.client.model.geom.ModelPart;

/** Ticks a player and, while it is active, sets a model part's rotations from its keyframes. */
public class AnimationApplier {
    private final KeyframeAnimationPlayer player;
    private float tickDelta;

    public AnimationApplier(KeyframeAnimationPlayer player) {
        this.player = player;
    }

    public void tick() {
        player.tick();
    }

    public boolean isActive() {
        return player.isActive();
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    public void updatePart(String partName, ModelPart part) {
        float[] pose = isActive() ? player.pose(partName, tickDelta) : null;
        if (pose != null) {
            part.xRot = pose[0];
            part.yRot = pose[1];
            part.zRot = pose[2];
        }
    }
}
