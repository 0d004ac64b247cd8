// Stand-in for PlayerAnimator's JSON emote reader (the mod is not served here).
package dev.kosmx.playerAnim.core.data.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation.Keyframe;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Reads a list of emotes (or one emote object):
 * {"name": "wave", "uuid": "optional", "endTick": 20,
 *  "keyframes": [{"tick": 0, "part": "rightArm", "pitch": 0, "yaw": 0, "roll": 0}, ...]}
 * Parts: head, torso, rightArm, leftArm, rightLeg, leftLeg. Angles in radians; a missing angle is 0.
 * A missing uuid is derived from the name; a missing endTick is the last keyframe's tick.
 */
public final class AnimationJson implements JsonDeserializer<List<KeyframeAnimation>> {
    private static final Set<String> PARTS = Set.of("head", "torso", "rightArm", "leftArm", "rightLeg", "leftLeg");

    public static Type getListedTypeToken() {
        return new TypeToken<List<KeyframeAnimation>>() { }.getType();
    }

    @Override
    public List<KeyframeAnimation> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // This stub accepts a JSON array of emotes or a single emote object, all in its own flat
        // keyframe format, whereas PlayerAnimator's reader expects one object whose animation sits
        // under an "emote" key.
        JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
        if (json.isJsonObject()) {
            array.add(json);
        }
        List<KeyframeAnimation> animations = new ArrayList<>();
        for (JsonElement element : array) {
            animations.add(readAnimation(element.getAsJsonObject()));
        }
        return animations;
    }

    private static KeyframeAnimation readAnimation(JsonObject object) {
        if (!object.has("name")) {
            throw new JsonParseException("emote without a name");
        }
        String name = object.get("name").getAsString();
        UUID uuid = object.has("uuid") ? UUID.fromString(object.get("uuid").getAsString())
                : UUID.nameUUIDFromBytes(("emote:" + name).getBytes(StandardCharsets.UTF_8));
        Map<String, List<Keyframe>> parts = new LinkedHashMap<>();
        int lastTick = 0;
        JsonArray keyframes = object.has("keyframes") ? object.getAsJsonArray("keyframes") : new JsonArray();
        for (JsonElement element : keyframes) {
            JsonObject frame = element.getAsJsonObject();
            String part = frame.get("part").getAsString();
            if (!PARTS.contains(part)) {
                throw new JsonParseException("emote " + name + ": unknown part " + part);
            }
            int tick = frame.get("tick").getAsInt();
            lastTick = Math.max(lastTick, tick);
            parts.computeIfAbsent(part, ignored -> new ArrayList<>())
                    .add(new Keyframe(tick, angle(frame, "pitch"), angle(frame, "yaw"), angle(frame, "roll")));
        }
        parts.values().forEach(list -> list.sort(Comparator.comparingInt(Keyframe::tick)));
        int endTick = object.has("endTick") ? object.get("endTick").getAsInt() : lastTick;
        return new KeyframeAnimation(name, uuid, endTick, parts);
    }

    private static float angle(JsonObject frame, String key) {
        return frame.has(key) ? frame.get(key).getAsFloat() : 0.0F;
    }
}
