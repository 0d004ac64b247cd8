package com.valnera.npcpremium.command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.valnera.npcpremium.entity.NpcActionMode;
import com.valnera.npcpremium.entity.NpcAiPreset;
import com.valnera.npcpremium.entity.NpcClickAction;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcInteractionStep;
import com.valnera.npcpremium.entity.NpcMessageMode;
import com.valnera.npcpremium.entity.NpcWaypoint;
import com.valnera.npcpremium.text.LegacyTextParser;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class NpcPremiumCommands {
    /**
     * Player-facing error messages are in Spanish while success messages are in English; keep the
     * existing language of each when editing text.
     */
    private static final DynamicCommandExceptionType NPC_ALREADY_EXISTS = new DynamicCommandExceptionType(name -> message("Ya existe un NPC llamado '" + name + "'."));
    private static final SimpleCommandExceptionType CREATE_FAILED = new SimpleCommandExceptionType(message("No se pudo crear el NPC."));
    private static final SimpleCommandExceptionType INDEX_OUT_OF_RANGE = new SimpleCommandExceptionType(message("El indice indicado no existe."));

    private static int clearAiGreetingMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearAiGreetingMessage();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared AI greeting message for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiGreetingCooldown(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int ticks = IntegerArgumentType.getInteger(context, "ticks");
        npc.setAiGreetingCooldown(ticks);
        // The confirmation reads the cooldown back from the NPC instead of echoing the argument,
        // so any adjustment made by the setter is what the player sees.
        sendSuccess(context.getSource(), Component.m_237113_("AI greeting cooldown set to " + npc.getAiGreetingCooldown() + " ticks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiGreetingEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String emoteName = StringArgumentType.getString(context, "emoteName");
        npc.setAiGreetingEmoteName(emoteName);
        sendSuccess(context.getSource(), Component.m_237113_("AI greeting emote -> " + npc.getAiGreetingEmoteName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearAiGreetingEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // An empty name is how a cleared greeting emote is stored; this command has no separate
        // clear method on the NPC.
        npc.setAiGreetingEmoteName("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared AI greeting emote for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiAmbientEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String emoteName = StringArgumentType.getString(context, "emoteName");
        npc.setAiAmbientEmoteName(emoteName);
        sendSuccess(context.getSource(), Component.m_237113_("AI ambient emote -> " + npc.getAiAmbientEmoteName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearAiAmbientEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // An empty name is stored to clear the ambient emote, in the same way as the greeting
        // emote.
        npc.setAiAmbientEmoteName("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared AI ambient emote for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiAmbientInterval(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int ticks = IntegerArgumentType.getInteger(context, "ticks");
        npc.setAiAmbientEmoteInterval(ticks);
        // As with the greeting cooldown, the shown interval is the value the NPC kept, not the raw
        // argument.
        sendSuccess(context.getSource(), Component.m_237113_("AI ambient interval set to " + npc.getAiAmbientEmoteInterval() + " ticks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Shared handler for every preset subcommand; the preset object decides which settings change
     * on the NPC.
     */
    private static int applyAiPreset(CommandContext<CommandSourceStack> context, NpcAiPreset preset) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        preset.applyTo(npc);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Applied AI preset ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(preset.serializedName()).m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npc.getNpcName()).m_130940_(ChatFormatting.AQUA)));
        return 1;
    }

    private static int addAiWaypoint(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // Snap to the player's block center so the stored waypoint lines up nicely with the world grid.
        Vec3 waypoint = Vec3.m_82539_(player.m_20183_());
        npc.addAiWaypoint(waypoint);
        // The reported number is the list size after adding, which equals the new waypoint's
        // 1-based position only because addAiWaypoint appends it at the end.
        sendSuccess(context.getSource(), Component.m_237113_("Added waypoint #" + npc.getAiWaypoints().size() + " at " + formatCoords(waypoint)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int listAiWaypoints(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        if (npc.getAiWaypoints().isEmpty()) {
            sendInfo(context.getSource(), Component.m_237113_("This NPC has no patrol waypoints.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }

        sendSection(context.getSource(), "AI waypoints: " + npc.getNpcName());
        for (int index = 0; index < npc.getAiWaypoints().size(); index++) {
            NpcWaypoint waypoint = npc.getAiWaypoints().get(index);
            // The waypoint matching the NPC's current waypoint index is highlighted and tagged as
            // next, so the list shows where patrol will resume.
            boolean current = index == npc.getAiWaypointIndex();
            sendInfo(context.getSource(), Component.m_237119_()
                    .m_7220_(Component.m_237113_((index + 1) + ". ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(formatCoords(waypoint.pos())).m_130940_(current ? ChatFormatting.AQUA : ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(" wait=" + waypoint.waitTicks() + " speed=" + String.format("%.2f", waypoint.speedMultiplier())).m_130940_(ChatFormatting.GRAY))
                    .m_7220_(waypoint.lookYawSet()
                            ? Component.m_237113_(" look=" + String.format("%.1f", waypoint.lookYaw())).m_130940_(ChatFormatting.GRAY)
                            : Component.m_237119_())
                    .m_7220_(!waypoint.arrivalEmote().isBlank()
                            ? Component.m_237113_(" emote=" + waypoint.arrivalEmote()).m_130940_(ChatFormatting.LIGHT_PURPLE)
                            : Component.m_237119_())
                    .m_7220_(!waypoint.arrivalCommand().isBlank()
                            ? Component.m_237113_(" cmd=" + waypoint.arrivalCommand()).m_130940_(ChatFormatting.GOLD)
                            : Component.m_237119_())
                    .m_7220_(current ? Component.m_237113_("  <next>").m_130940_(ChatFormatting.LIGHT_PURPLE) : Component.m_237119_()));
        }
        return 1;
    }

    private static int removeAiWaypoint(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // The index argument is 1-based as shown to players in the list output; subtracting 1
        // turns it into the list position, so an argument of 3 removes the third waypoint at
        // position 2. Whether the position is in range is decided by removeAiWaypoint, and a false
        // result becomes the shared out-of-range error.
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeAiWaypoint(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }

        sendSuccess(context.getSource(), Component.m_237113_("Removed AI waypoint #" + (index + 1)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearAiWaypoints(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearAiWaypoints();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared all AI waypoints for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setAiWaypointWaitTicks(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withWaitTicks(IntegerArgumentType.getInteger(context, "ticks")), "waypoint wait");
    }

    private static int setAiWaypointSpeed(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withSpeedMultiplier(FloatArgumentType.getFloat(context, "multiplier")), "waypoint speed");
    }

    private static int setAiWaypointLookYaw(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withLookYaw(FloatArgumentType.getFloat(context, "yaw")), "waypoint look yaw");
    }

    private static int clearAiWaypointLook(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Passing null clears the look yaw, which the list output then treats as unset and omits.
        return updateAiWaypoint(context, waypoint -> waypoint.withLookYaw(null), "waypoint look yaw");
    }

    private static int setAiWaypointEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalEmote(StringArgumentType.getString(context, "emoteName")), "waypoint emote");
    }

    private static int clearAiWaypointEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Clearing stores an empty emote; the waypoint list skips blank emotes, so a cleared
        // waypoint shows no emote entry.
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalEmote(""), "waypoint emote");
    }

    private static int setAiWaypointCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalCommand(StringArgumentType.getString(context, "command")), "waypoint command");
    }

    private static int clearAiWaypointCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Clearing stores an empty command, which the waypoint list skips as blank.
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalCommand(""), "waypoint command");
    }

    private static int cloneNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        String sourceNpcName = StringArgumentType.getString(context, "sourceNpc");
        String newNpcName = StringArgumentType.getString(context, "newNpcName");
        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        // The name is checked against the server-wide index before anything is created, so a
        // duplicate name fails without spawning or registering a second entity under that name.
        if (indexState.exists(newNpcName)) {
            throw NPC_ALREADY_EXISTS.create(newNpcName);
        }

        // The source NPC is resolved after the duplicate check, so a missing source and a taken
        // target name produce different errors, with the name clash reported first.
        NpcEntity sourceNpc = requireNpc(source, sourceNpcName);
        NpcEntity clonedNpc = createNpcBase(source.m_81372_(), newNpcName);
        if (clonedNpc == null) {
            throw CREATE_FAILED.create();
        }

        // Configuration is copied before positioning and before the entity is added to the level,
        // so the clone enters the world already carrying the source NPC's settings.
        clonedNpc.copyConfigurationFrom(sourceNpc);
        Vec3 spawnPos = resolveSpawnPosition(player);
        // The clone is placed at the spawn position chosen for the player but keeps the source
        // NPC's yaw and pitch, so it faces the same way as the original.
        clonedNpc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, sourceNpc.m_146908_(), sourceNpc.m_146909_());
        // The AI home is reset to the new spawn position; otherwise the copied configuration could
        // leave the clone tied to the source NPC's home.
        clonedNpc.setAiHome(spawnPos);
        // If the level refuses the entity, the command fails before registration, so the index
        // never lists a clone that is not in the world.
        if (!source.m_81372_().m_7967_(clonedNpc)) {
            throw CREATE_FAILED.create();
        }
        // Registration happens only after a successful add, keeping the index in step with
        // entities that actually exist.
        indexState.register(clonedNpc);
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Cloned ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(sourceNpcName).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" into ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(newNpcName).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        return 1;
    }

    private static int setDamageAllowed(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setDamageAllowed(enabled);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Damage for ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npc.getNpcName()).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" -> " + onOff(enabled)).m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)));
        return 1;
    }

    private static int setClickMessage(CommandContext<CommandSourceStack> context, NpcMessageMode messageMode) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String text = StringArgumentType.getString(context, "text");
        npc.setClickMessage(text, messageMode);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Click message -> ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(messageMode.serializedName()).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(LegacyTextParser.parse(text)));
        return 1;
    }

    private static int clearClickMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearClickMessage();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared click message for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setClickSound(CommandContext<CommandSourceStack> context, boolean hasVolume, boolean hasPitch) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String soundId = StringArgumentType.getString(context, "soundId");
        ResourceLocation identifier = ResourceLocation.m_135820_(soundId);
        // The id must both parse and exist in the sound event registry; an unparseable id yields
        // null, so both cases are rejected with the same message before the NPC is changed.
        if (identifier == null || !BuiltInRegistries.f_256894_.m_7804_(identifier)) {
            throw new SimpleCommandExceptionType(message("Ese sound id no existe en el registro: " + soundId)).create();
        }

        // Volume and pitch default to 1.0 when the command form omits them, so the shorter command
        // variants still store complete sound settings.
        float volume = hasVolume ? FloatArgumentType.getFloat(context, "volume") : 1.0F;
        float pitch = hasPitch ? FloatArgumentType.getFloat(context, "pitch") : 1.0F;
        npc.setClickSound(soundId, volume, pitch);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Click sound -> ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(soundId).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" volume=" + volume + " pitch=" + pitch).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    private static int clearClickSound(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearClickSound();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared click sound for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int addClickAction(CommandContext<CommandSourceStack> context, NpcActionMode mode) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String command = StringArgumentType.getString(context, "command");
        npc.addClickAction(mode, command);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Added [" + modeLabel(mode) + "] ").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(NpcClickAction.normalizeCommand(command)).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    private static int removeClickAction(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // Same 1-based to 0-based conversion as waypoint removal, matching the numbering printed
        // by listClickActions; a false return from removeClickAction is reported as an
        // out-of-range index rather than silently ignored.
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeClickAction(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }

        sendSuccess(context.getSource(), Component.m_237113_("Removed click action from " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearClickActions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearClickActions();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared all click actions for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int listClickActions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        if (npc.getClickActions().isEmpty()) {
            sendInfo(context.getSource(), Component.m_237113_("This NPC has no click actions.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }

        sendSection(context.getSource(), "Click actions: " + npc.getNpcName());
        for (int index = 0; index < npc.getClickActions().size(); index++) {
            NpcClickAction action = npc.getClickActions().get(index);
            int displayIndex = index + 1;
            sendInfo(context.getSource(), Component.m_237119_()
                    .m_7220_(Component.m_237113_(displayIndex + ". ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_("[" + modeLabel(action.mode()) + "] ").m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Component.m_237113_(action.command()).m_130940_(ChatFormatting.WHITE)));
        }
        return 1;
    }

    /**
     * Shared handler for the interaction step subcommands; the step is built by the caller and
     * only appended and described here.
     */
    private static int addInteractionStep(CommandContext<CommandSourceStack> context, NpcInteractionStep step) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.addInteractionStep(step);
        sendSuccess(context.getSource(), Component.m_237113_("Added action: " + step.describe()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

}
