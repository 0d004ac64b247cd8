/*
 * Expands placeholders in NPC commands before they run for a player. Built-in %tokens% for the
 * player, the NPC and their worlds are replaced first, matched without regard to case. If an
 * optional placeholder library is on the classpath, the text is then passed through its parser by
 * reflection. The reflection lookup runs once, and its result, found or not, is cached in static
 * fields for all later calls.
 */
package com.valnera.npcpremium.util;

import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.entity.NpcEntity;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class NpcCommandPlaceholders {
    private static final String PLACEHOLDERS_CLASS = "eu.pb4.placeholders.api.Placeholders";
    private static final String CONTEXT_CLASS = "eu.pb4.placeholders.api.PlaceholderContext";

    private static boolean reflectionLookupDone;
    private static PlaceholderApiHooks placeholderApiHooks;

    private NpcCommandPlaceholders() {
    }

    /**
     * Built-in tokens run first, so text they insert, such as the player name, is also seen by the
     * external parser.
     */
    public static String resolve(String command, NpcEntity npc, ServerPlayer player) {
        String resolved = applyBuiltInPlaceholders(command, npc, player);
        return applyPlaceholderApi(resolved, player);
    }

    private static String applyBuiltInPlaceholders(String command, NpcEntity npc, ServerPlayer player) {
        // Null or blank commands become the empty string, which also skips the external step.
        if (command == null || command.isBlank()) {
            return "";
        }

        BlockPos npcPos = npc.m_20183_();
        BlockPos playerPos = player.m_20183_();
        // Each token includes both percent signs, so %player% never matches inside %player_name%.
        // The linked map keeps the replacement order as listed.
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("%player%", player.m_7755_().getString());
        placeholders.put("%player_name%", player.m_7755_().getString());
        placeholders.put("%player_uuid%", player.m_20149_());
        placeholders.put("%player_x%", Integer.toString(playerPos.m_123341_()));
        placeholders.put("%player_y%", Integer.toString(playerPos.m_123342_()));
        placeholders.put("%player_z%", Integer.toString(playerPos.m_123343_()));
        placeholders.put("%player_world%", player.m_9236_().m_46472_().m_135782_().toString());
        // The target tokens resolve to the same player who triggered the command.
        placeholders.put("%target_player%", player.m_7755_().getString());
        placeholders.put("%target_player_uuid%", player.m_20149_());
        placeholders.put("%npc%", npc.getNpcName());
        placeholders.put("%npc_name%", npc.getNpcName());
        placeholders.put("%npc_uuid%", npc.m_20149_());
        placeholders.put("%npc_x%", Integer.toString(npcPos.m_123341_()));
        placeholders.put("%npc_y%", Integer.toString(npcPos.m_123342_()));
        placeholders.put("%npc_z%", Integer.toString(npcPos.m_123343_()));
        placeholders.put("%npc_world%", npc.m_9236_().m_46472_().m_135782_().toString());
        // %world% is the NPC's dimension id, not the player's.
        placeholders.put("%world%", npc.m_9236_().m_46472_().m_135782_().toString());

        String resolved = command;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            resolved = replaceIgnoreCase(resolved, entry.getKey(), entry.getValue());
        }
        return resolved;
    }

    private static String applyPlaceholderApi(String command, ServerPlayer player) {
        PlaceholderApiHooks hooks = getPlaceholderApiHooks();
        // Without the library, or for blank text, the command is returned unchanged.
        if (hooks == null || command.isBlank()) {
            return command;
        }

        try {
            Object context = hooks.contextOfPlayer.invoke(null, player);
            Object parsedText = hooks.parseText.invoke(null, Component.m_237113_(command), context);
            // If parsing does not give a Component, or any reflective call throws, the original
            // command is kept. Failures are logged only when the debugEmoteFailures config flag is
            // on.
            if (!(parsedText instanceof Component text)) {
                return command;
            }
            return text.getString();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (NpcPremiumMod.getConfig().debugEmoteFailures) {
                NpcPremiumMod.LOGGER.warn("No se pudieron aplicar placeholders externos al comando '{}'.", command, exception);
            }
            return command;
        }
    }

    private static PlaceholderApiHooks getPlaceholderApiHooks() {
        if (reflectionLookupDone) {
            return placeholderApiHooks;
        }

        // The flag is set before the lookup, so a missing library costs one failed class load and
        // later calls return the cached null at once.
        reflectionLookupDone = true;
        try {
            Class<?> contextClass = Class.forName(CONTEXT_CLASS);
            Class<?> placeholdersClass = Class.forName(PLACEHOLDERS_CLASS);
            Method contextOfPlayer = contextClass.getMethod("of", ServerPlayer.class);
            Method parseText = placeholdersClass.getMethod("parseText", Component.class, contextClass);
            placeholderApiHooks = new PlaceholderApiHooks(contextOfPlayer, parseText);
        } catch (ReflectiveOperationException exception) {
            placeholderApiHooks = null;
        }
        return placeholderApiHooks;
    }

    /**
     * Searches lower-cased copies but copies text from the original, so surrounding text keeps its
     * case; "say hi %PLAYER%" with token "%player%" and replacement "Builder" gives "say hi
     * Builder". The search resumes after each insert, so a replacement that contains the token is
     * not expanded again.
     */
    private static String replaceIgnoreCase(String input, String token, String replacement) {
        String normalizedInput = input.toLowerCase(Locale.ROOT);
        String normalizedToken = token.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(input.length());
        int start = 0;
        int index = normalizedInput.indexOf(normalizedToken);
        while (index >= 0) {
            builder.append(input, start, index);
            builder.append(replacement);
            start = index + token.length();
            index = normalizedInput.indexOf(normalizedToken, start);
        }
        return builder.append(input, start, input.length()).toString();
    }

    private record PlaceholderApiHooks(Method contextOfPlayer, Method parseText) {
    }
}
