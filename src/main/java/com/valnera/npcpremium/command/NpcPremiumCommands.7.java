package com.valnera.npcpremium.command;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.compat.EmotecraftCompat;
import com.valnera.npcpremium.entity.NpcActionMode;
import com.valnera.npcpremium.entity.NpcDialogueOption;
import com.valnera.npcpremium.entity.NpcDialoguePage;
import com.valnera.npcpremium.entity.NpcEmoteTrigger;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcInteractionStep;
import com.valnera.npcpremium.entity.NpcInteractionStepType;
import com.valnera.npcpremium.entity.NpcProfileSlot;
import com.valnera.npcpremium.entity.NpcWaypoint;
import com.valnera.npcpremium.registry.NpcPremiumEntities;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcPremiumCommands {
    private static final DynamicCommandExceptionType UNKNOWN_NPC = new DynamicCommandExceptionType(NpcPremiumCommands::message);
    private static final SimpleCommandExceptionType NEED_EMOTE_NAME = new SimpleCommandExceptionType(message("Debes indicar un nombre de emote al activar el trigger."));
    private static final SimpleCommandExceptionType INDEX_OUT_OF_RANGE = new SimpleCommandExceptionType(message("El indice indicado no existe."));

    /**
     * This check only reports problems and changes nothing. It looks for three kinds of issue: a
     * missing start page, sound or item steps whose id does not parse or is not registered, and
     * dialogue options that point to pages that do not exist. A blank start page or blank next
     * page means none is set and is not counted. The command returns 1 even when issues are found.
     */
    private static int validateNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int issues = 0;
        sendSection(context.getSource(), "Validation: " + npc.getNpcName());

        if (!npc.getDialogueStartPageId().isBlank() && npc.getDialoguePage(npc.getDialogueStartPageId()) == null) {
            sendInfo(context.getSource(), Component.m_237113_("Missing dialogue start page: " + npc.getDialogueStartPageId()).m_130940_(ChatFormatting.RED));
            issues++;
        }

        for (int index = 0; index < npc.getInteractionSteps().size(); index++) {
            NpcInteractionStep step = npc.getInteractionSteps().get(index);
            if (step.type() == NpcInteractionStepType.SOUND) {
                // An id that cannot be parsed gives null here, and null is reported the same way
                // as an unregistered id.
                ResourceLocation id = ResourceLocation.m_135820_(step.value());
                if (id == null || !BuiltInRegistries.f_256894_.m_7804_(id)) {
                    // Action numbers shown to the user start at 1, matching the waypoint commands.
                    sendInfo(context.getSource(), Component.m_237113_("Invalid sound in action #" + (index + 1) + ": " + step.value()).m_130940_(ChatFormatting.RED));
                    issues++;
                }
            }
            if (step.type() == NpcInteractionStepType.GIVE_ITEM) {
                ResourceLocation id = ResourceLocation.m_135820_(step.value());
                if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) {
                    sendInfo(context.getSource(), Component.m_237113_("Invalid item in action #" + (index + 1) + ": " + step.value()).m_130940_(ChatFormatting.RED));
                    issues++;
                }
            }
        }

        Iterator<NpcDialoguePage> pages = npc.getDialoguePages().iterator();
        while (pages.hasNext()) {
            NpcDialoguePage page = pages.next();
            Iterator<NpcDialogueOption> options = page.options().iterator();
            while (options.hasNext()) {
                NpcDialogueOption option = options.next();
                if (!option.nextPageId().isBlank() && npc.getDialoguePage(option.nextPageId()) == null) {
                    sendInfo(context.getSource(), Component.m_237113_("Dialogue page '" + page.id() + "' points to missing page '" + option.nextPageId() + "'.").m_130940_(ChatFormatting.RED));
                    issues++;
                }
            }
        }

        // The green all-clear line appears only when the three checks above found nothing.
        if (issues == 0) {
            sendInfo(context.getSource(), Component.m_237113_("No validation issues found.").m_130940_(ChatFormatting.GREEN));
        }
        return 1;
    }

    private static int debugNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        sendSection(context.getSource(), "Debug: " + npc.getNpcName());
        sendInfo(context.getSource(), labelValue("Pose", npc.getAppearancePose().serializedName()));
        sendInfo(context.getSource(), labelValue("Advanced actions", Integer.toString(npc.getInteractionSteps().size())));
        sendInfo(context.getSource(), labelValue("Conditions", Integer.toString(npc.getInteractionConditions().size())));
        sendInfo(context.getSource(), labelValue("Dialogue pages", Integer.toString(npc.getDialoguePages().size())));
        sendInfo(context.getSource(), labelValue("Dialogue start", displayOrNone(npc.getDialogueStartPageId())));
        sendInfo(context.getSource(), labelValue("Waypoint count", Integer.toString(npc.getAiWaypoints().size())));
        sendInfo(context.getSource(), labelValue("Profiles", "default=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.DEFAULT)) + ", day=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.DAY)) + ", night=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.NIGHT))));
        return 1;
    }

    private static int showPlaceholders(CommandContext<CommandSourceStack> context) {
        sendSection(context.getSource(), "Built-in placeholders");
        sendInfo(context.getSource(), Component.m_237113_("%player%, %player_name%, %player_uuid%, %player_x%, %player_y%, %player_z%, %player_world%").m_130940_(ChatFormatting.WHITE));
        sendInfo(context.getSource(), Component.m_237113_("%target_player%, %target_player_uuid%").m_130940_(ChatFormatting.WHITE));
        sendInfo(context.getSource(), Component.m_237113_("%npc%, %npc_name%, %npc_uuid%, %npc_x%, %npc_y%, %npc_z%, %npc_world%, %world%").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * When enabling without an emoteName argument, Brigadier throws IllegalArgumentException for
     * the missing argument. The emote already stored for that trigger is then reused. If the
     * result is still null or blank, the command fails and the NPC is left unchanged. When
     * disabling, a null name is passed to the setter.
     */
    private static int configureEmote(CommandContext<CommandSourceStack> context, NpcEmoteTrigger trigger, boolean value) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String emoteName = null;
        if (value) {
            try {
                emoteName = StringArgumentType.getString(context, "emoteName");
            } catch (IllegalArgumentException ignored) {
                emoteName = trigger == NpcEmoteTrigger.CLICK ? npc.getClickEmoteName() : npc.getNearEmoteName();
            }
        }
        if (value && (emoteName == null || emoteName.isBlank())) {
            throw NEED_EMOTE_NAME.create();
        }

        if (trigger == NpcEmoteTrigger.CLICK) {
            npc.setClickEmote(value, emoteName);
        } else {
            npc.setNearEmote(value, emoteName);
        }

        // The name is read back from the NPC after the setter, so the message shows what the
        // entity actually kept.
        String effectiveEmoteName = trigger == NpcEmoteTrigger.CLICK ? npc.getClickEmoteName() : npc.getNearEmoteName();
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Emote " + triggerLabel(trigger) + " -> ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(value ? "enabled" : "disabled").m_130940_(value ? ChatFormatting.GREEN : ChatFormatting.RED))
                .m_7220_(value ? Component.m_237113_(" (" + effectiveEmoteName + ")").m_130940_(ChatFormatting.WHITE) : Component.m_237119_()));

        // The server-side lookup is only a hint. An unknown emote stays configured and only a
        // warning is shown, with similar names when any are found.
        if (value && EmotecraftCompat.isEmotecraftInstalled() && !EmotecraftCompat.isEmoteKnown(context.getSource().m_81377_(), effectiveEmoteName)) {
            List<String> similar = EmotecraftCompat.findSimilarEmotes(context.getSource().m_81377_(), effectiveEmoteName);
            if (similar.isEmpty()) {
                sendInfo(context.getSource(), Component.m_237113_("Server did not find that emote in the current Emotecraft index. The NPC will still try on clients.").m_130940_(ChatFormatting.YELLOW));
            } else {
                sendInfo(context.getSource(), Component.m_237113_("Server did not find an exact match. Similar emotes: " + String.join(", ", similar)).m_130940_(ChatFormatting.YELLOW));
            }
        }
        return 1;
    }

    /**
     * The installed line asks the mod list directly for "emotecraft", while the other lines go
     * through the compat layer. The "known on server" lines appear only for triggers that are
     * enabled.
     */
    private static int showEmoteStatus(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        sendSection(context.getSource(), "Emote status: " + npc.getNpcName());
        sendInfo(context.getSource(), labelValue("Emotecraft installed", yesNo(ModList.get().isLoaded("emotecraft"))));
        sendInfo(context.getSource(), labelValue("Player animator", yesNo(EmotecraftCompat.isPlayerAnimatorInstalled())));
        sendInfo(context.getSource(), labelValue("Compat mode", EmotecraftCompat.describeMode(context.getSource().m_81377_())));
        sendInfo(context.getSource(), labelValue("Server emote index", EmotecraftCompat.getLoadedEmoteCount(context.getSource().m_81377_()) + " entries"));
        sendInfo(context.getSource(), labelValue("Click", formatEmoteLine(npc.isClickEmoteEnabled(), npc.getClickEmoteName())));
        sendInfo(context.getSource(), labelValue("Near", formatEmoteLine(npc.isNearEmoteEnabled(), npc.getNearEmoteName())));
        if (npc.isClickEmoteEnabled()) {
            sendInfo(context.getSource(), labelValue("Click known on server", yesNo(EmotecraftCompat.isEmoteKnown(context.getSource().m_81377_(), npc.getClickEmoteName()))));
        }
        if (npc.isNearEmoteEnabled()) {
            sendInfo(context.getSource(), labelValue("Near known on server", yesNo(EmotecraftCompat.isEmoteKnown(context.getSource().m_81377_(), npc.getNearEmoteName()))));
        }
        return 1;
    }

    /**
     * The value echoed back is read from the NPC after setting, so any clamping done by the setter
     * shows up in the message.
     */
    private static int setNearRadius(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float blocks = FloatArgumentType.getFloat(context, "blocks");
        npc.setNearRadius(blocks);
        sendSuccess(context.getSource(), Component.m_237113_("Near radius set to " + npc.getNearRadius() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setCooldown(CommandContext<CommandSourceStack> context, NpcEmoteTrigger trigger) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int ticks = IntegerArgumentType.getInteger(context, "ticks");
        if (trigger == NpcEmoteTrigger.CLICK) {
            npc.setClickCooldownTicks(ticks);
        } else {
            npc.setNearCooldownTicks(ticks);
        }
        // The cooldown echoed here is the raw argument, not a value read back from the NPC.
        sendSuccess(context.getSource(), Component.m_237113_(triggerLabel(trigger) + " cooldown set to " + ticks + " ticks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setOnlyPlayers(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setOnlyPlayers(enabled);
        sendSuccess(context.getSource(), Component.m_237113_("onlyplayers -> " + onOff(enabled)).m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
        return 1;
    }

    private static int setRequiredPermission(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String permission = StringArgumentType.getString(context, "permission");
        npc.setRequiredPermission(permission);
        sendSuccess(context.getSource(), Component.m_237113_("Required permission -> " + npc.getRequiredPermission()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The command index starts at 1 and the stored list starts at 0. A display index of 1 maps to
     * slot 0, and 0 or anything past the size is rejected before the updater runs.
     */
    private static int updateAiWaypoint(CommandContext<CommandSourceStack> context, UnaryOperator<NpcWaypoint> updater, String label) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int displayIndex = IntegerArgumentType.getInteger(context, "index");
        int arrayIndex = displayIndex - 1;
        if (arrayIndex < 0 || arrayIndex >= npc.getAiWaypoints().size()) {
            throw INDEX_OUT_OF_RANGE.create();
        }

        NpcWaypoint updated = updater.apply(npc.getAiWaypoints().get(arrayIndex));
        // The list is checked again on write. If the NPC's updateAiWaypoint reports failure, the
        // user sees the same out-of-range error rather than a false success.
        if (!npc.updateAiWaypoint(arrayIndex, updated)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Updated " + label + " for waypoint #" + displayIndex).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Exports go under the Forge config directory in npcpremium/exports. Only the path is built
     * here; nothing is created.
     */
    private static Path getExportDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve("npcpremium").resolve("exports");
    }

    /**
     * Null, empty or all-whitespace input becomes "npc". Otherwise the name is trimmed and every
     * character outside letters, digits, dot, underscore and hyphen becomes an underscore, so "Old
     * Bob/2" becomes "Old_Bob_2".
     */
    private static String sanitizeFileName(String value) {
        String trimmed = value == null ? "npc" : value.trim();
        if (trimmed.isBlank()) {
            return "npc";
        }
        return trimmed.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /**
     * A failed lookup does more than report the name. It also unregisters that name from the
     * index, so an index entry whose entity can no longer be found is dropped as soon as any
     * command names it.
     */
    private static NpcEntity requireNpc(CommandSourceStack source, String npcName) throws CommandSyntaxException {
        NpcIndexState state = NpcIndexState.get(source.m_81377_());
        NpcEntity npc = state.findEntity(source.m_81377_(), npcName, true);
        if (npc == null) {
            // Drop the stale index entry before reporting the missing NPC
            state.unregister(npcName);
            throw UNKNOWN_NPC.create(npcName);
        }
        return npc;
    }

    /**
     * This builds a new NPC with fixed defaults: a 4-block near radius, a 10-tick click cooldown
     * and a 40-tick near cooldown, players only, and the permission "none". Damage follows the
     * current config. Returns null if the entity type cannot create an entity in this level, so
     * callers must check before using the result.
     */
    private static NpcEntity createNpcBase(ServerLevel level, String npcName) {
        NpcEntity npc = NpcPremiumEntities.NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }
        npc.setNpcName(npcName);
        // The title starts out equal to the name and the subtitle starts out empty.
        npc.setTitleRaw(npcName);
        npc.setSubtitleRaw("");
        npc.setNearRadius(4.0F);
        npc.setClickCooldownTicks(10);
        npc.setNearCooldownTicks(40);
        npc.setOnlyPlayers(true);
        npc.setRequiredPermission("none");
        npc.setDamageAllowed(NpcPremiumMod.getConfig().allowNpcDamage);
        npc.clearSkin();
        return npc;
    }

    private static int applyRotation(CommandSourceStack source, NpcEntity npc, float yaw, float pitch, String prefix) {
        // The rotation is applied both to the entity's vanilla position and rotation and to the
        // NPC's own stored rotation, so the two agree.
        npc.m_7678_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), yaw, pitch);
        npc.setNpcRotation(yaw, pitch);
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_(prefix + " ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("yaw=" + String.format("%.1f", yaw)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("pitch=" + String.format("%.1f", pitch)).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        return 1;
    }

    /**
     * If the player's ray hits a block within the configured spawn distance, the NPC is placed on
     * the block above the hit, centred on x and z. Hitting the block at (10, 64, -3) places the
     * NPC at (10.5, 65, -2.5).
     */
    private static Vec3 resolveSpawnPosition(ServerPlayer player) {
        HitResult hit = player.m_19907_(NpcPremiumMod.getConfig().spawnRayDistance, 0.0F, false);
        if (hit instanceof BlockHitResult blockHit) {
            BlockPos placePos = blockHit.m_82425_().m_7494_();
            return new Vec3(placePos.m_123341_() + 0.5D, placePos.m_123342_(), placePos.m_123343_() + 0.5D);
        }

        // Nothing targeted: place the NPC two blocks ahead of the player
        Vec3 fallback = player.m_20252_(0.0F).m_82490_(2.0D);
        return new Vec3(player.m_20185_() + fallback.f_82479_, player.m_20186_(), player.m_20189_() + fallback.f_82481_);
    }

    private static String formatCoords(Vec3 pos) {
        return String.format("(%.1f, %.1f, %.1f)", pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /**
     * Only the "minecraft:" namespace is removed. Dimensions from other namespaces stay fully
     * qualified.
     */
    private static String simplifyDimension(String dimension) {
        return dimension.startsWith("minecraft:") ? dimension.substring("minecraft:".length()) : dimension;
    }

    private static String formatEmoteLine(boolean enabled, String name) {
        return enabled ? "enabled (" + displayOrNone(name) + ")" : "disabled";
    }

    private static String formatMessageLine(NpcEntity npc) {
        return npc.hasClickMessage() ? npc.getClickMessageMode().serializedName() + " (" + npc.getClickMessageRaw() + ")" : "none";
    }

    private static String formatSoundLine(NpcEntity npc) {
        return npc.hasClickSound() ? npc.getClickSoundId() + " vol=" + npc.getClickSoundVolume() + " pitch=" + npc.getClickSoundPitch() : "none";
    }

    private static String modeLabel(NpcActionMode mode) {
        return mode == NpcActionMode.PLAYER ? "player" : "console";
    }

    private static String triggerLabel(NpcEmoteTrigger trigger) {
        return trigger == NpcEmoteTrigger.CLICK ? "click" : "near";
    }

    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    private static String displayOrNone(String value) {
        return value == null || value.isBlank() ? "<vacio>" : value;
    }

    private static void sendSection(CommandSourceStack source, String title) {
        sendInfo(source, Component.m_237113_(title).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
    }

    /**
     * The message is built lazily, and false means the output is not broadcast to other operators.
     */
    private static void sendInfo(CommandSourceStack source, Component message) {
        source.m_288197_(() -> prefixed(message, ChatFormatting.DARK_AQUA), false);
    }

    private static void sendSuccess(CommandSourceStack source, Component message) {
        source.m_288197_(() -> prefixed(message, ChatFormatting.GREEN), false);
    }

    private static MutableComponent prefixed(Component message, ChatFormatting prefixColor) {
        return Component.m_237119_()
                .m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("NPCPremium").m_130944_(prefixColor, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(message);
    }

    private static MutableComponent labelValue(String label, String value) {
        return Component.m_237119_()
                .m_7220_(Component.m_237113_(label + ": ").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.WHITE));
    }

    private static MutableComponent usageLine(String syntax, String description) {
        return Component.m_237119_()
                .m_7220_(Component.m_237113_(syntax).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" - ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(description).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Error text for an unknown NPC. The parameter is Object so this overload can serve as the
     * DynamicCommandExceptionType function, while the String overload below wraps fixed text.
     */
    private static Message message(Object unknownName) {
        return () -> "No existe un NPC llamado '" + unknownName + "'.";
    }

    private static Message message(String text) {
        return () -> text;
    }
}
