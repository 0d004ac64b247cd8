/*
 * Reports whether the Emotecraft emote index can be read on the server, and answers lookups
 * against it without a compile-time dependency. Mod presence is checked through the Forge ModList.
 * getReflectionHooks resolves three methods by class name once and caches the outcome, including a
 * failure. Every query then calls collectLoadedEmoteKeys, which builds a fresh set of lowercase
 * emote names and UUID strings. The count, membership and similarity methods all read that set,
 * and any reflective failure gives an empty set instead of an exception.
 */
package com.valnera.npcpremium.compat;

import com.valnera.npcpremium.NpcPremiumMod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

public final class EmotecraftCompat {
    private static final String SERVER_API_CLASS = "io.github.kosmx.emotes.api.events.server.ServerEmoteAPI";
    private static final String KEYFRAME_ANIMATION_CLASS = "dev.kosmx.playerAnim.core.data.KeyframeAnimation";

    /**
     * Set at the start of the first getReflectionHooks call, before the lookup runs. A failed
     * lookup is therefore never retried, and reflectionHooks stays null for the rest of the run.
     */
    private static boolean reflectionLookupDone;
    private static ReflectionHooks reflectionHooks;

    private EmotecraftCompat() {
    }

    public static boolean isEmotecraftInstalled() {
        return ModList.get().isLoaded("emotecraft");
    }

    public static boolean isPlayerAnimatorInstalled() {
        return ModList.get().isLoaded("playeranimator");
    }

    /**
     * The checks run in order, so the first missing piece decides the message. Only when mod
     * presence and the reflection hooks both check out is playback reported as available.
     */
    public static String describeMode(MinecraftServer server) {
        if (!isEmotecraftInstalled()) {
            return "Emotecraft not installed";
        }

        if (!isPlayerAnimatorInstalled()) {
            return "Missing playeranimator";
        }

        if (getReflectionHooks() == null) {
            return "Server emote index unavailable";
        }

        return "NPC-side playback via synced client animation";
    }

    public static int getLoadedEmoteCount(MinecraftServer server) {
        return collectLoadedEmoteKeys().size();
    }

    public static boolean isEmoteKnown(MinecraftServer server, String emoteName) {
        String normalized = normalize(emoteName);
        // Blank input is rejected before any lookup, so an empty name is never known. The key set
        // holds both names and UUID strings, so a UUID also counts as a known emote.
        return !normalized.isEmpty() && collectLoadedEmoteKeys().contains(normalized);
    }

    public static List<String> findSimilarEmotes(MinecraftServer server, String emoteName) {
        String normalized = normalize(emoteName);
        if (normalized.isEmpty()) {
            return List.of();
        }

        List<String> matches = new ArrayList<>();
        for (String candidate : collectLoadedEmoteKeys()) {
            // Substrings are matched in both directions. Query wave_big matches candidate wave
            // because the query contains it, and query wav matches wave because the candidate
            // contains it.
            if (candidate.contains(normalized) || normalized.contains(candidate)) {
                matches.add(candidate);
            }

            // Checked after each candidate, so at most five matches come back, in the key set's
            // insertion order.
            if (matches.size() >= 5) {
                break;
            }
        }

        return matches;
    }

    private static Collection<String> collectLoadedEmoteKeys() {
        ReflectionHooks hooks = getReflectionHooks();
        if (hooks == null) {
            return Collections.emptySet();
        }

        try {
            // Invoked with a null receiver, so getLoadedEmotes must be a static method. Only the
            // map's values are read, never its keys.
            Object rawMap = hooks.getLoadedEmotes.invoke(null);
            if (!(rawMap instanceof Map<?, ?> loadedEmotes) || loadedEmotes.isEmpty()) {
                return Collections.emptySet();
            }

            LinkedHashSet<String> keys = new LinkedHashSet<>();
            for (Object rawAnimation : loadedEmotes.values()) {
                // A name that is not a String throws ClassCastException. The catch below then
                // turns the whole index into an empty result, not just this entry.
                String name = normalize((String) hooks.getName.invoke(rawAnimation));
                if (!name.isEmpty()) {
                    keys.add(name);
                }

                Object rawUuid = hooks.getUuid.invoke(rawAnimation);
                if (rawUuid != null) {
                    // UUID strings are normalized too, so lookups by UUID ignore case.
                    keys.add(normalize(rawUuid.toString()));
                }
            }

            return keys;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            NpcPremiumMod.LOGGER.debug("No se pudo leer el indice de emotes de Emotecraft.", exception);
            return Collections.emptySet();
        }
    }

    private static ReflectionHooks getReflectionHooks() {
        if (reflectionLookupDone) {
            return reflectionHooks;
        }

        reflectionLookupDone = true;

        try {
            Class<?> apiClass = Class.forName(SERVER_API_CLASS);
            Class<?> animationClass = Class.forName(KEYFRAME_ANIMATION_CLASS);
            Method getLoadedEmotes = apiClass.getMethod("getLoadedEmotes");
            Method getName = animationClass.getMethod("getName");
            Method getUuid = animationClass.getMethod("getUuid");
            reflectionHooks = new ReflectionHooks(getLoadedEmotes, getName, getUuid);
        } catch (ReflectiveOperationException exception) {
            NpcPremiumMod.LOGGER.debug("No se pudo inicializar la lectura reflectiva de emotes de Emotecraft.", exception);
            reflectionHooks = null;
        }

        return reflectionHooks;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private record ReflectionHooks(Method getLoadedEmotes, Method getName, Method getUuid) {
    }
}
