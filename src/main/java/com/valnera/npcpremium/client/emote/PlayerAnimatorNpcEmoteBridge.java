/*
 * Poses an NPC's player model from a keyframe emote on each render call. applyEmotePose reads the
 * entity's active emote name and sequence, keeps playback state per entity, builds a new
 * AnimationApplier whenever either changes, ticks it once per elapsed entity tick, then copies six
 * body part poses onto the model and its overlay parts. Animations are looked up first in
 * Emotecraft's client emote list, reached by reflection, then in an emotecraft:emotes JSON
 * resource whose contents are cached. Names and UUIDs match after trimming and lowercasing, or
 * with only letters and digits kept.
 */
package com.valnera.npcpremium.client.emote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.entity.NpcEntity;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationJson;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

final class PlayerAnimatorNpcEmoteBridge implements NpcClientEmoteBridge {
    private static final String CLIENT_API_CLASS = "io.github.kosmx.emotes.api.events.client.ClientEmoteAPI";
    private static final Gson EMOTE_GSON = new GsonBuilder()
            .registerTypeAdapter(AnimationJson.getListedTypeToken(), new AnimationJson())
            .create();

    /**
     * Playback state keyed by the entity's m_19879_ value; an entry is dropped when the entity's
     * m_213877_ is true or it has no active emote.
     */
    private final Map<Integer, NpcAnimationState> states = new HashMap<>();
    /**
     * Animations parsed from resource files, under name and UUID keys; entries are only ever
     * added, so a file is not parsed again for a name it provides.
     */
    private final Map<String, KeyframeAnimation> resourceCache = new HashMap<>();
    private Method clientEmoteListMethod;
    /**
     * Set on the first lookup, whether it succeeds or not, so a failed reflective lookup is not
     * retried and a null method then means no client list.
     */
    private boolean clientApiLookupDone;

    @Override
    public void applyEmotePose(PlayerModel<NpcEntity> model, NpcEntity entity, float tickDelta) {
        if (entity.m_213877_()) {
            this.states.remove(entity.m_19879_());
            return;
        }

        String emoteName = entity.getActiveEmoteName();
        int sequence = entity.getActiveEmoteSequence();
        // A non-positive sequence or a blank name means no emote is playing; dropping the state
        // makes the next emote start fresh.
        if (sequence <= 0 || emoteName == null || emoteName.isBlank()) {
            this.states.remove(entity.m_19879_());
            return;
        }

        NpcAnimationState state = this.states.computeIfAbsent(entity.m_19879_(), ignored -> new NpcAnimationState());
        // Either a new name or a new sequence restarts playback, e.g. replaying the same emote
        // with sequence 3 then 4 builds a fresh applier; lastAge is set to the current age so no
        // catch-up ticks run for time before the start.
        if (state.sequence != sequence || !Objects.equals(state.emoteName, emoteName)) {
            state.sequence = sequence;
            state.emoteName = emoteName;
            state.lastAge = entity.f_19797_;
            state.applier = createApplier(entity, emoteName);
        }

        // An unresolved emote leaves a null applier while name and sequence stay stored, so the
        // lookup and its warning are not repeated every frame until either changes.
        if (state.applier == null) {
            return;
        }

        advanceAnimation(state, entity.f_19797_);
        state.applier.setTickDelta(clampTickDelta(tickDelta));
        if (!state.applier.isActive()) {
            return;
        }

        updatePart(state.applier, "head", model.f_102808_, model.f_102809_);
        updatePart(state.applier, "torso", model.f_102810_, model.f_103378_);
        updatePart(state.applier, "rightArm", model.f_102811_, model.f_103375_);
        updatePart(state.applier, "leftArm", model.f_102812_, model.f_103374_);
        updatePart(state.applier, "rightLeg", model.f_102813_, model.f_103377_);
        updatePart(state.applier, "leftLeg", model.f_102814_, model.f_103376_);
    }

    private AnimationApplier createApplier(NpcEntity entity, String emoteName) {
        KeyframeAnimation animation = resolveAnimation(emoteName);
        if (animation == null) {
            if (NpcPremiumMod.getConfig().debugEmoteFailures) {
                NpcPremiumMod.LOGGER.warn("No se pudo resolver el emote '{}' para el NPC '{}'.", emoteName, entity.getNpcName());
            }
            return null;
        }
        return new AnimationApplier(new KeyframeAnimationPlayer(animation));
    }

    private KeyframeAnimation resolveAnimation(String emoteName) {
        String normalized = normalize(emoteName);
        if (normalized.isBlank()) {
            return null;
        }

        // The index is rebuilt from the current client list on each resolution, which only happens
        // when an NPC's emote changes, so later additions to that list are found; a match there
        // wins over a resource file.
        Map<String, KeyframeAnimation> index = new HashMap<>();
        for (KeyframeAnimation animation : getClientAnimations()) {
            indexAnimation(index, animation);
        }

        KeyframeAnimation resolved = findIndexed(index, normalized);
        if (resolved != null) {
            return resolved;
        }

        return loadResourceAnimation(normalized);
    }

    private Collection<KeyframeAnimation> getClientAnimations() {
        Method method = getClientEmoteListMethod();
        if (method == null) {
            return List.of();
        }

        try {
            // The method is invoked as static; a result that is not a non-empty collection gives
            // an empty list, and elements that are not KeyframeAnimation are skipped.
            Object rawCollection = method.invoke(null);
            if (!(rawCollection instanceof Collection<?> collection) || collection.isEmpty()) {
                return List.of();
            }

            List<KeyframeAnimation> animations = new ArrayList<>();
            for (Object rawAnimation : collection) {
                if (rawAnimation instanceof KeyframeAnimation animation) {
                    animations.add(animation);
                }
            }
            return animations;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (NpcPremiumMod.getConfig().debugEmoteFailures) {
                NpcPremiumMod.LOGGER.warn("Fallo al leer la lista de emotes del cliente desde Emotecraft.", exception);
            }
            return List.of();
        }
    }

    private Method getClientEmoteListMethod() {
        if (this.clientApiLookupDone) {
            return this.clientEmoteListMethod;
        }

        this.clientApiLookupDone = true;
        try {
            Class<?> clientApiClass = Class.forName(CLIENT_API_CLASS);
            this.clientEmoteListMethod = clientApiClass.getMethod("clientEmoteList");
        } catch (ReflectiveOperationException exception) {
            if (NpcPremiumMod.getConfig().debugEmoteFailures) {
                NpcPremiumMod.LOGGER.warn("No se pudo enlazar ClientEmoteAPI de Emotecraft.", exception);
            }
            this.clientEmoteListMethod = null;
        }
        return this.clientEmoteListMethod;
    }

    private KeyframeAnimation loadResourceAnimation(String emoteName) {
        KeyframeAnimation cached = findIndexed(this.resourceCache, emoteName);
        if (cached != null) {
            return cached;
        }

        Minecraft client = Minecraft.m_91087_();
        // Resource names are lowercased with spaces as underscores, e.g. "Wave Hello" reads
        // emotecraft:emotes/wave_hello.json. A name that makes no valid path finds no resource.
        ResourceLocation identifier = ResourceLocation.m_214293_("emotecraft", "emotes/" + normalizeResourceName(emoteName) + ".json");
        Optional<Resource> optionalResource = identifier == null ? Optional.empty() : client.m_91098_().m_213713_(identifier);
        if (optionalResource.isEmpty()) {
            return null;
        }

        // The file is read as a list of animations and every one is indexed, so one file can serve
        // several names; the requested name may still match none of them, which returns null.
        try (Reader reader = optionalResource.get().m_215508_()) {
            List<KeyframeAnimation> animations = EMOTE_GSON.fromJson(reader, AnimationJson.getListedTypeToken());
            if (animations == null || animations.isEmpty()) {
                return null;
            }

            for (KeyframeAnimation animation : animations) {
                indexAnimation(this.resourceCache, animation);
            }
            return findIndexed(this.resourceCache, emoteName);
        } catch (Exception exception) {
            if (NpcPremiumMod.getConfig().debugEmoteFailures) {
                NpcPremiumMod.LOGGER.warn("No se pudo cargar el recurso del emote '{}'.", emoteName, exception);
            }
            return null;
        }
    }

    private void advanceAnimation(NpcAnimationState state, int currentAge) {
        // If the entity's age went backwards, tracking restarts at the new age without ticking.
        if (state.lastAge > currentAge) {
            state.lastAge = currentAge;
        }

        // Catch up one animation tick per elapsed entity tick
        while (state.lastAge < currentAge && state.applier != null && state.applier.isActive()) {
            // For example, lastAge 100 and age 103 run three ticks, fewer if the animation stops
            // being active first.
            state.applier.tick();
            state.lastAge++;
        }
    }

    private static void updatePart(AnimationApplier applier, String partName, ModelPart part, ModelPart overlay) {
        applier.updatePart(partName, part);
        // Runs after the base part is posed, so m_104315_ on the overlay is given the animated
        // part.
        overlay.m_104315_(part);
    }

    private static void indexAnimation(Map<String, KeyframeAnimation> index, KeyframeAnimation animation) {
        putIndexed(index, safeName(animation), animation);
        // putIfAbsent in putIndexed keeps the first animation stored under a key, so among client
        // emotes sharing a name the earlier one in the list wins.
        putIndexed(index, animation.getUuid().toString(), animation);
    }

    private static KeyframeAnimation findIndexed(Map<String, KeyframeAnimation> index, String key) {
        String normalized = normalize(key);
        if (normalized.isBlank()) {
            return null;
        }

        // An exact normalized match is tried before the compact form, e.g. " Wave-Hello" is looked
        // up as "wave-hello" and then "wavehello".
        KeyframeAnimation direct = index.get(normalized);
        if (direct != null) {
            return direct;
        }

        return index.get(compact(normalized));
    }

    private static void putIndexed(Map<String, KeyframeAnimation> index, String key, KeyframeAnimation animation) {
        String normalized = normalize(key);
        // Blank keys are skipped, so an animation without a name can only be found by its UUID.
        if (normalized.isBlank()) {
            return;
        }
        index.putIfAbsent(normalized, animation);
        // The compact key lets lookups ignore spacing and punctuation, e.g. a UUID also matches
        // without its hyphens.
        index.putIfAbsent(compact(normalized), animation);
    }

    private static String safeName(KeyframeAnimation animation) {
        Object rawName = animation.extraData.get("name");
        if (rawName == null) {
            return "";
        }
        String value = Objects.toString(rawName, "");
        if (value.isBlank()) {
            return "";
        }
        try {
            // A name stored as a JSON string literal loses its quotes and escapes, e.g. "\"Wave\""
            // becomes Wave; text that fails to parse is returned unchanged.
            return JsonParser.parseString(value).getAsString();
        } catch (JsonParseException ignored) {
            return value;
        }
    }

    private static float clampTickDelta(float tickDelta) {
        // Keeps the partial tick within 0 to 1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0.
        return Math.max(0.0F, Math.min(1.0F, tickDelta));
    }

    private static String normalizeResourceName(String value) {
        return normalize(value).replace(' ', '_');
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private static String compact(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char current = value.charAt(index);
            // isLetterOrDigit also keeps non-ASCII letters, e.g. "wave_hello!" compacts to
            // "wavehello".
            if (Character.isLetterOrDigit(current)) {
                builder.append(current);
            }
        }
        return builder.toString();
    }

    /**
     * Per-entity playback record: lastAge is the entity age up to which the applier has been
     * ticked, and applier stays null when the emote could not be resolved.
     */
    private static final class NpcAnimationState {
        private int sequence;
        private int lastAge;
        private String emoteName = "";
        private AnimationApplier applier;
    }
}
