// Stand-in for PlayerAnimator's keyframe animation (the mod is not served here).
package dev.kosmx.playerAnim.core.data;

import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One emote: its name, id, length in ticks and, per body part, keyframes sorted by tick. */
public final class KeyframeAnimation {
    /** A pose of one part at one tick; angles in radians. */
    public record Keyframe(int tick, float pitch, float yaw, float roll) {
    }

    /** Extra values by key; "name" holds the name as a JSON string literal (e.g. "\"wave\""). */
    public final Map<String, Object> extraData = new HashMap<>();
    private final UUID uuid;
    private final String name;
    public final int endTick;
    public final Map<String, List<Keyframe>> parts;

    public KeyframeAnimation(String name, UUID uuid, int endTick, Map<String, List<Keyframe>> parts) {
        this.name = name;
        this.uuid = uuid;
        this.endTick = endTick;
        this.parts = parts;
        this.extraData.put("name", new JsonPrimitive(name).toString());
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
