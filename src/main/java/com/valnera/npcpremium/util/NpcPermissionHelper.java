/*
 * Decides whether a command source or player passes a permission check. For players, empty or
 * "none" passes everyone, and "op", "opN" or a bare number check operator levels locally. Any
 * other node goes to an optional permissions library found by reflection, or falls back to a level
 * check with the default level. The first exception from the library turns it off for every later
 * check.
 */
package com.valnera.npcpremium.util;

import com.valnera.npcpremium.NpcPremiumMod;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class NpcPermissionHelper {
    private static final String PERMISSIONS_CLASS = "me.lucko.fabric.api.permissions.v0.Permissions";

    private static boolean reflectionLookupDone;
    private static boolean permissionsApiDisabled;
    private static Method sourceCheckMethod;
    private static Method playerCheckMethod;

    private NpcPermissionHelper() {
    }

    public static boolean hasAdminCommandPermission(CommandSourceStack source, int defaultOpLevel) {
        // Uses the fixed node "npcpremium.admin". The level result is computed up front and
        // returned when the library is missing or fails.
        return tryPermissionsApiCheck(source, "npcpremium.admin", defaultOpLevel, source.m_6761_(defaultOpLevel));
    }

    public static boolean hasRequiredPermission(ServerPlayer player, String permissionNode, int defaultOpLevel) {
        String normalized = normalize(permissionNode);
        // For example "OP3" becomes "op3" and checks level 3, "2" checks level 2, "op" alone uses
        // defaultOpLevel, and "opx" goes to the library.
        if (normalized.isEmpty() || normalized.equals("none")) {
            return true;
        }
        if (normalized.equals("op")) {
            return player.m_20310_(defaultOpLevel);
        }
        if (normalized.startsWith("op")) {
            String levelPart = normalized.substring(2);
            if (!levelPart.isEmpty() && levelPart.chars().allMatch(Character::isDigit)) {
                return player.m_20310_(Integer.parseInt(levelPart));
            }
        }
        if (normalized.chars().allMatch(Character::isDigit)) {
            return player.m_20310_(Integer.parseInt(normalized));
        }
        return tryPermissionsApiCheck(player, normalized, defaultOpLevel, player.m_20310_(defaultOpLevel));
    }

    public static String normalize(String permissionNode) {
        return permissionNode == null ? "" : permissionNode.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean tryPermissionsApiCheck(Object target, String permissionNode, int fallbackLevel, boolean fallbackResult) {
        if (permissionsApiDisabled) {
            return fallbackResult;
        }

        resolvePermissionsApi();
        // Only CommandSourceStack targets use the source overload; anything else takes the player
        // overload.
        Method method = target instanceof CommandSourceStack ? sourceCheckMethod : playerCheckMethod;
        if (method == null) {
            return fallbackResult;
        }

        try {
            // The default level is passed along so the library can apply its own fallback; a
            // result that is not a Boolean uses fallbackResult.
            Object result = method.invoke(null, target, permissionNode, fallbackLevel);
            return result instanceof Boolean value ? value : fallbackResult;
        } catch (Throwable throwable) {
            // Any Throwable, including linkage errors from a mismatched library, sets this flag,
            // so later calls skip the library without retrying.
            permissionsApiDisabled = true;
            NpcPremiumMod.LOGGER.warn(
                    "Se desactiva la compatibilidad opcional con fabric-permissions-api por una implementacion incompatible.",
                    throwable
            );
            return fallbackResult;
        }
    }

    private static void resolvePermissionsApi() {
        if (reflectionLookupDone) {
            return;
        }

        reflectionLookupDone = true;
        try {
            Class<?> permissionsClass = Class.forName(PERMISSIONS_CLASS);
            sourceCheckMethod = permissionsClass.getMethod("check", CommandSourceStack.class, String.class, int.class);
            playerCheckMethod = permissionsClass.getMethod("check", ServerPlayer.class, String.class, int.class);
        } catch (ReflectiveOperationException exception) {
            sourceCheckMethod = null;
            playerCheckMethod = null;
        }
    }
}
