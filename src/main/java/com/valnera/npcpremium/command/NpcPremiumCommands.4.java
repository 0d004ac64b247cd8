package com.valnera.npcpremium.command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valnera.npcpremium.entity.NpcAiMode;
import com.valnera.npcpremium.entity.NpcClickAction;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcLookMode;
import com.valnera.npcpremium.entity.NpcProfileSlot;
import com.valnera.npcpremium.network.NpcPremiumNetworking;
import com.valnera.npcpremium.text.LegacyTextParser;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;

public final class NpcPremiumCommands {

    /**
     * Prints one line per NPC setting, then lists the click actions. It returns 1, which Brigadier
     * counts as one success. The NPC lookup happens first, so any failure to find the NPC stops
     * the command before anything is sent.
     */
    private static int showNpcInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = (CommandSourceStack)context.getSource();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));

        sendSection(source, "NPC info: " + npc.getNpcName());
        // The dimension id is shortened by simplifyDimension before the coordinates are appended,
        // giving one readable location line.
        sendInfo(source, labelValue("Position", simplifyDimension(npc.m_9236_().m_46472_().m_135782_().toString()) + " " + formatCoords(npc.m_20182_())));
        sendInfo(source, labelValue("Rotation", String.format("yaw %.1f, pitch %.1f", npc.m_146908_(), npc.m_146909_())));
        // The raw text and the parsed preview are both shown, so the legacy formatting codes can
        // be compared with how they render.
        sendInfo(source, labelValue("Raw name", displayOrNone(npc.getTitleRaw())));
        sendInfo(source, Component.m_237119_().m_7220_(Component.m_237113_("Name preview: ").m_130940_(ChatFormatting.YELLOW)).m_7220_(LegacyTextParser.parse(npc.getTitleRaw())));
        sendInfo(source, labelValue("Raw subname", displayOrNone(npc.getSubtitleRaw())));
        // The subname preview uses the entity's own subtitle component, while the name preview
        // parses the raw title here. The two previews are built differently.
        sendInfo(source, Component.m_237119_().m_7220_(Component.m_237113_("Subname preview: ").m_130940_(ChatFormatting.YELLOW)).m_7220_(npc.getSubtitleText()));
        // A blank nickname means no custom skin, so the default fallback wording is shown instead
        // of an empty value.
        sendInfo(source, labelValue("Skin", npc.getSkinNick().isBlank() ? "default (Steve/Alex)" : npc.getSkinNick()));
        sendInfo(source, labelValue("Click cooldown", npc.getClickCooldownTicks() + " ticks"));
        sendInfo(source, labelValue("Near cooldown", npc.getNearCooldownTicks() + " ticks"));
        sendInfo(source, labelValue("Near radius", npc.getNearRadius() + " blocks"));
        sendInfo(source, labelValue("Only players", onOff(npc.onlyPlayers())));
        sendInfo(source, labelValue("Permission", npc.getRequiredPermission()));
        sendInfo(source, labelValue("Look mode", npc.getLookMode().serializedName()));
        sendInfo(source, labelValue("Look range", npc.getLookRange() + " blocks"));
        sendInfo(source, labelValue("AI mode", npc.getAiMode().serializedName()));
        sendInfo(source, labelValue("AI range", npc.getAiRange() + " blocks"));
        sendInfo(source, labelValue("AI speed", String.format("%.2f", npc.getAiSpeed())));
        sendInfo(source, labelValue("AI radius", npc.getAiRadius() + " blocks"));
        sendInfo(source, labelValue("AI stop distance", String.format("%.2f blocks", npc.getAiStopDistance())));
        sendInfo(source, labelValue("AI teleport range", String.format("%.1f blocks", npc.getAiTeleportDistance())));
        sendInfo(source, labelValue("AI home", formatCoords(npc.getAiHomePos())));
        // The stored waypoint index counts from zero, and one is added for display. With 3
        // waypoints and index 0 this prints "3 (next 1)". An empty list prints "none" and the
        // index is not read.
        sendInfo(source, labelValue("AI waypoints", npc.getAiWaypoints().isEmpty() ? "none" : npc.getAiWaypoints().size() + " (next " + (npc.getAiWaypointIndex() + 1) + ")"));
        // The raw greeting text is read only when hasAiGreetingMessage reports one. Otherwise
        // "none" is printed.
        sendInfo(source, labelValue("AI greeting", npc.hasAiGreetingMessage() ? npc.getAiGreetingMessageRaw() : "none"));
        sendInfo(source, labelValue("AI greeting emote", displayOrNone(npc.getAiGreetingEmoteName())));
        sendInfo(source, labelValue("AI greeting cooldown", npc.getAiGreetingCooldown() + " ticks"));
        sendInfo(source, labelValue("AI ambient emote", displayOrNone(npc.getAiAmbientEmoteName())));
        sendInfo(source, labelValue("AI ambient interval", npc.getAiAmbientEmoteInterval() + " ticks"));
        sendInfo(source, labelValue("Damage", yesNo(npc.isDamageAllowed())));
        sendInfo(source, labelValue("Click message", formatMessageLine(npc)));
        sendInfo(source, labelValue("Click sound", formatSoundLine(npc)));
        sendInfo(source, labelValue("Click emote", formatEmoteLine(npc.isClickEmoteEnabled(), npc.getClickEmoteName())));
        sendInfo(source, labelValue("Near emote", formatEmoteLine(npc.isNearEmoteEnabled(), npc.getNearEmoteName())));
        sendInfo(source, labelValue("Advanced actions", Integer.toString(npc.getInteractionSteps().size())));
        sendInfo(source, labelValue("Conditions", Integer.toString(npc.getInteractionConditions().size())));
        sendInfo(source, labelValue("Dialogue start", displayOrNone(npc.getDialogueStartPageId())));
        sendInfo(source, labelValue("Dialogue pages", Integer.toString(npc.getDialoguePages().size())));
        sendInfo(source, labelValue("Appearance pose", npc.getAppearancePose().serializedName()));
        // Each profile slot is reported on its own. A missing snapshot prints "no" for that slot
        // and does not affect the others.
        sendInfo(source, labelValue("Profiles", "default=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.DEFAULT)) + ", day=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.DAY)) + ", night=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.NIGHT))));
        // The emptiness check comes before the registry lookup, so an empty hand prints "empty"
        // rather than the registry id of whatever the empty stack holds.
        sendInfo(source, labelValue("Main hand", npc.m_6844_(EquipmentSlot.MAINHAND).m_41619_() ? "empty" : BuiltInRegistries.f_257033_.m_7981_(npc.m_6844_(EquipmentSlot.MAINHAND).m_41720_()).toString()));
        sendInfo(source, labelValue("Off hand", npc.m_6844_(EquipmentSlot.OFFHAND).m_41619_() ? "empty" : BuiltInRegistries.f_257033_.m_7981_(npc.m_6844_(EquipmentSlot.OFFHAND).m_41720_()).toString()));

        // An empty action list prints a single "none" line. Otherwise a section header is sent,
        // followed by one numbered line per action.
        if (npc.getClickActions().isEmpty()) {
            sendInfo(source, labelValue("On click", "none"));
        } else {
            sendSection(source, "On click actions");
            for (int index = 0; index < npc.getClickActions().size(); index++) {
                NpcClickAction action = npc.getClickActions().get(index);
                // Entries are numbered from 1 for display. The list itself stays zero-based.
                int displayIndex = index + 1;
                sendInfo(source, Component.m_237119_().m_7220_(Component.m_237113_(displayIndex + ". ").m_130940_(ChatFormatting.DARK_GRAY)).m_7220_(Component.m_237113_("[" + modeLabel(action.mode()) + "] ").m_130940_(ChatFormatting.GOLD)).m_7220_(Component.m_237113_(action.command()).m_130940_(ChatFormatting.WHITE)));
            }
        }

        return 1;
    }

    /**
     * The editor is sent to the player running the command, so the source must be a player. The
     * NPC is looked up after the player, and the success message is sent only after openEditor
     * returns.
     */
    private static int openGuiEditor(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = (CommandSourceStack)context.getSource();
        ServerPlayer player = source.m_81375_();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        NpcPremiumNetworking.openEditor(player, npc);
        // The NPC name is styled aqua and bold to stand out from the grey lead-in text.
        sendSuccess(source, Component.m_237119_().m_7220_(Component.m_237113_("Opening editor for ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(npc.getNpcName()).m_130944_(new ChatFormatting[]{ChatFormatting.AQUA, ChatFormatting.BOLD})));
        return 1;
    }

    private static int setTitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        String text = StringArgumentType.getString(context, "text");
        npc.setTitleRaw(text);
        // The preview parses the argument text as typed rather than reading it back from the
        // entity.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Updated name preview: ").m_130940_(ChatFormatting.GRAY)).m_7220_(LegacyTextParser.parse(text)));
        return 1;
    }

    private static int clearTitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        // An empty string is how a cleared name is stored. The same convention is used for the
        // subname.
        npc.setTitleRaw("");
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("Cleared main name for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setSubtitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        String text = StringArgumentType.getString(context, "text");
        npc.setSubtitleRaw(text);
        // Like setTitle, the preview parses the argument text directly.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Updated subname preview: ").m_130940_(ChatFormatting.GRAY)).m_7220_(LegacyTextParser.parse(text)));
        return 1;
    }

    private static int clearSubtitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setSubtitleRaw("");
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("Cleared top subname for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setSkin(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        String playerNick = StringArgumentType.getString(context, "playerNick");
        // A false result does not fail the command. The skin is still set, and the message says
        // the Steve/Alex fallback is in use.
        boolean resolvedTexture = npc.setSkinFromNickname(((CommandSourceStack)context.getSource()).m_81377_(), playerNick);
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Skin updated to ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(playerNick).m_130940_(ChatFormatting.AQUA)).m_7220_(Component.m_237113_(resolvedTexture ? " (remote texture resolved)" : " (using Steve/Alex fallback)").m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    private static int clearSkin(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearSkin();
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("Cleared custom skin for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int moveNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = (CommandSourceStack)context.getSource();
        ServerPlayer player = source.m_81375_();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        Vec3 spawnPos = resolveSpawnPosition(player);
        // The NPC keeps its current yaw and pitch; only the position changes.
        npc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, npc.m_146908_(), npc.m_146909_());
        // The AI home is moved together with the NPC, so home-based AI behaviour centres on the
        // new spot instead of the old one.
        npc.setAiHome(spawnPos);
        // The NPC is registered again after the move, so the server-wide index holds its current
        // state.
        NpcIndexState.get(source.m_81377_()).register(npc);
        sendSuccess(source, Component.m_237119_().m_7220_(Component.m_237113_("Moved ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(npc.getNpcName()).m_130940_(ChatFormatting.AQUA)).m_7220_(Component.m_237113_(" to " + formatCoords(spawnPos)).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    /**
     * When no pitch argument was given, the NPC's existing pitch is kept and only the yaw changes.
     */
    private static int rotateNpc(CommandContext<CommandSourceStack> context, boolean hasPitch) throws CommandSyntaxException {
        CommandSourceStack source = (CommandSourceStack)context.getSource();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        float yaw = FloatArgumentType.getFloat(context, "yaw");
        float pitch = hasPitch ? FloatArgumentType.getFloat(context, "pitch") : npc.m_146909_();
        return applyRotation(source, npc, yaw, pitch, "Manual rotation applied.");
    }

    /**
     * Copies the command player's yaw. The pitch is either copied as well or set to 0 for a level
     * gaze, and the result message matches the choice.
     */
    private static int rotateNpcLikePlayer(CommandContext<CommandSourceStack> context, boolean copyPitch) throws CommandSyntaxException {
        CommandSourceStack source = (CommandSourceStack)context.getSource();
        ServerPlayer player = source.m_81375_();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        float yaw = player.m_146908_();
        float pitch = copyPitch ? player.m_146909_() : 0.0F;
        String detail = copyPitch ? "Copied your current look direction." : "Copied your yaw and flattened the pitch.";
        return applyRotation(source, npc, yaw, pitch, detail);
    }

    /**
     * The caller passes the yaw for the chosen direction. The pitch is always reset to 0.
     */
    private static int rotateNpcToDirection(CommandContext<CommandSourceStack> context, float yaw) throws CommandSyntaxException {
        CommandSourceStack source = (CommandSourceStack)context.getSource();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        return applyRotation(source, npc, yaw, 0.0F, "Applied a cardinal direction.");
    }

    private static int setLookMode(CommandContext<CommandSourceStack> context, NpcLookMode lookMode) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setLookMode(lookMode);
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Look mode -> ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(lookMode.serializedName()).m_130940_(ChatFormatting.AQUA)));
        return 1;
    }

    private static int setLookRange(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        float range = FloatArgumentType.getFloat(context, "blocks");
        npc.setLookRange(range);
        // The message reads the range back through the getter rather than echoing the argument, so
        // it shows whatever value the setter actually stored.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("Look range set to " + npc.getLookRange() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Shows only the AI-related subset of the fields printed by showNpcInfo, using the same
     * formats.
     */
    private static int showAiStatus(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        sendSection((CommandSourceStack)context.getSource(), "AI status: " + npc.getNpcName());
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Mode", npc.getAiMode().serializedName()));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Range", npc.getAiRange() + " blocks"));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Speed", String.format("%.2f", npc.getAiSpeed())));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Radius", npc.getAiRadius() + " blocks"));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Stop distance", String.format("%.2f blocks", npc.getAiStopDistance())));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Teleport range", String.format("%.1f blocks", npc.getAiTeleportDistance())));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Home", formatCoords(npc.getAiHomePos())));
        // The waypoint number is 1-based here as well, matching the full info listing.
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Waypoints", npc.getAiWaypoints().isEmpty() ? "none" : npc.getAiWaypoints().size() + " (next " + (npc.getAiWaypointIndex() + 1) + ")"));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Greeting message", npc.hasAiGreetingMessage() ? npc.getAiGreetingMessageRaw() : "none"));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Greeting emote", displayOrNone(npc.getAiGreetingEmoteName())));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Greeting cooldown", npc.getAiGreetingCooldown() + " ticks"));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Ambient emote", displayOrNone(npc.getAiAmbientEmoteName())));
        sendInfo((CommandSourceStack)context.getSource(), labelValue("Ambient interval", npc.getAiAmbientEmoteInterval() + " ticks"));
        return 1;
    }

    private static int setAiMode(CommandContext<CommandSourceStack> context, NpcAiMode aiMode) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setAiMode(aiMode);
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("AI mode -> ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(aiMode.serializedName()).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        return 1;
    }

    private static int setAiRange(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        float range = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiRange(range);
        // The value is read back from the NPC, so the message reflects what was stored rather than
        // the raw argument.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("AI range set to " + npc.getAiRange() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiSpeed(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        float speed = FloatArgumentType.getFloat(context, "value");
        npc.setAiSpeed(speed);
        // The speed is formatted to two decimals, the same as in the status listings.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("AI speed set to " + String.format("%.2f", npc.getAiSpeed())).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiRadius(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        float radius = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiRadius(radius);
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("AI radius set to " + npc.getAiRadius() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiStopDistance(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        float distance = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiStopDistance(distance);
        // The value is read back and shown with two decimals, matching the status output.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("AI stop distance set to " + String.format("%.2f", npc.getAiStopDistance()) + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiTeleportRange(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        float distance = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiTeleportDistance(distance);
        // The teleport range is shown with one decimal, matching the status output.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("AI teleport range set to " + String.format("%.1f", npc.getAiTeleportDistance()) + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiHomeToCurrent(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        // The home is taken from wherever the NPC stands now, not from the command player's
        // position.
        npc.setAiHomeToCurrentPos();
        // The home is read back after saving, so the message shows the coordinates that were
        // actually stored.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237113_("AI home saved at " + formatCoords(npc.getAiHomePos())).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiGreetingMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc((CommandSourceStack)context.getSource(), StringArgumentType.getString(context, "npcName"));
        String text = StringArgumentType.getString(context, "text");
        npc.setAiGreetingMessage(text);
        // The preview parses the argument text; the stored greeting is not read back.
        sendSuccess((CommandSourceStack)context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("AI greeting message -> ").m_130940_(ChatFormatting.GRAY)).m_7220_(LegacyTextParser.parse(text)));
        return 1;
    }

}
