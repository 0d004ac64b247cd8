// Stand-in for PlayerAnimator's keyframe animation player (the mod is not served here).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.Keyframe;

import java.util.List;

/** Plays one animation once from tick 0; active until endTick ticks have passed. */
public class KeyframeAnimationPlayer {
    private final KeyframeAnimation animation;
    private int tick;

    public KeyframeAnimationPlayer(KeyframeAnimation animation) {
        this.animation = animation;
    }

    public void tick() {
        if (isActive()) {
            tick++;
        }
    }

    public boolean isActive() {
        return tick < animation.endTick;
    }

    /** The part's {pitch, yaw, roll} at the current tick plus tickDelta, linear between keyframes; null if the part has none. */
    public float[] pose(String part, float tickDelta) {
        List<Keyframe> frames = animation.parts.get(part);
        if (frames == null || frames.isEmpty()) {
            return null;
        }
        float time = Math.min(tick + tickDelta, animation.endTick);
        Keyframe before = frames.get(0);
        Keyframe after = before;
        for (Keyframe frame : frames) {
            after = frame;
            if (frame.tick() > time) {
                break;
            }
            before = frame;
        }
        float span = after.tick() - before.tick();
        float t = span <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, (time - before.tick()) / span));
        return new float[] {
                before.pitch() + (after.pitch() - before.pitch()) * t,
                before.yaw() + (after.yaw() - before.yaw()) * t,
                before.roll() + (after.roll() - before.roll()) * t};
    }
}
