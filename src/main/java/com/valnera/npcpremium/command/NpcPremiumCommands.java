package com.valnera.npcpremium.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.entity.NpcActionMode;
import com.valnera.npcpremium.entity.NpcAiMode;
import com.valnera.npcpremium.entity.NpcAiPreset;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcLookMode;
import com.valnera.npcpremium.util.NpcPermissionHelper;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/*
 * Builds the npcpremium admin command tree and the npcpremiumdialogue player command,
 * together with the exception types shared by the command handlers.
 */
public final class NpcPremiumCommands {
    /**
     * The message is the thrown argument itself, so callers pass the complete text, not just an
     * NPC name.
     */
    private static final DynamicCommandExceptionType UNKNOWN_NPC = new DynamicCommandExceptionType(NpcPremiumCommands::message);


    /**
     * The offending name is quoted in the message, so callers pass the requested name exactly as
     * typed.
     */
    private static final DynamicCommandExceptionType NPC_ALREADY_EXISTS = new DynamicCommandExceptionType(name -> message("Ya existe un NPC llamado '" + name + "'."));


    private static final SimpleCommandExceptionType CREATE_FAILED = new SimpleCommandExceptionType(message("No se pudo crear el NPC."));


    /**
     * Thrown when the emote trigger is switched on without an emote name to play.
     */
    private static final SimpleCommandExceptionType NEED_EMOTE_NAME = new SimpleCommandExceptionType(message("Debes indicar un nombre de emote al activar el trigger."));


    /**
     * Shared by every handler that takes a 1-based index (waypoints, click actions), whatever list
     * the index points into.
     */
    private static final SimpleCommandExceptionType INDEX_OUT_OF_RANGE = new SimpleCommandExceptionType(message("El indice indicado no existe."));


    /**
     * Suggestions are read from the saved NPC index on every request, so NPCs created or deleted
     * since registration show up without re-registering. They are only hints: a name not in the
     * list still parses, and each handler must reject it itself.
     */
    private static final SuggestionProvider<CommandSourceStack> NPC_SUGGESTIONS = (context, builder) -> {
        NpcIndexState.get(context.getSource().m_81377_()).listEntries().forEach(entry -> builder.suggest(entry.npcName()));
        return builder.buildFuture();
    };


    private NpcPremiumCommands() {
    }

    /**
     * Builds and registers both command trees once. Each then() call builds its child at once, so
     * every subcommand must be attached to root before root is passed to the dispatcher.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess, Commands.CommandSelection environment) {
        // The permission check reads the config each time it runs, so a changed admin permission
        // level takes effect without re-registering. The check sits on the root, so every
        // subcommand below inherits it. Sources that fail it do not see the tree in suggestions
        // either.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("npcpremium").requires(s -> NpcPermissionHelper.hasAdminCommandPermission(s, NpcPremiumMod.getConfig().adminPermissionLevel));


        root.then(buildHelpNode("help"));


        root.then(buildCreateNode("create"));


        root.then(buildDeleteNode("delete"));


        root.then(buildListNode("list"));


        root.then(buildTeleportNode("tp"));


        root.then(buildInfoNode("info"));


        root.then(buildGuiNode("gui"));


        root.then(buildTitleNode("name", "clear"));


        root.then(buildSubtitleNode("subname", "clear"));


        root.then(buildSkinNode("skin", "clear"));


        root.then(buildMoveNode("move"));


        root.then(buildRotateNode("rotate"));


        root.then(buildLookNode("look"));


        root.then(buildAiNode("ai"));


        root.then(buildCloneNode("clone"));


        root.then(buildDamageNode("damage", "on", "off"));


        root.then(buildOnClickCommand("onclick", "add", "remove", "clear", "list", "player", "console"));


        root.then(buildActionNode("action"));


        root.then(buildConditionNode("condition"));


        root.then(buildDialogueNode("dialogue"));


        root.then(buildMessageNode("message", "chat", "actionbar", "clear"));


        root.then(buildSoundNode("sound", "clear"));


        root.then(buildEmoteCommand("emote", "status", "click", "near", "on", "off"));


        root.then(buildNearNode("near", "radius"));


        root.then(buildCooldownCommand("cooldown", "click", "near"));


        root.then(buildInteractCommand("interact", "onlyplayers", "requirepermission", "on", "off"));


        root.then(buildAppearanceNode("appearance"));
        root.then(buildProfileNode("profile"));

        root.then(buildExportNode("export"));

        root.then(buildImportNode("import"));

        root.then(buildValidateNode("validate"));

        root.then(buildDebugNode("debug"));

        root.then(buildPlaceholdersNode("placeholders"));


        // Root is registered only after all children are attached. The dialogue command below is a
        // separate root, not a child of this one. This keeps it out of the admin check: any player
        // may run it, but the source must be a ServerPlayer, so the console and command blocks
        // cannot choose options. The option number starts at 1.
        dispatcher.register(root);


        // Dialogue choices are only accepted from players.
        dispatcher.register((LiteralArgumentBuilder) ((LiteralArgumentBuilder)
                      ((LiteralArgumentBuilder) Commands.m_82127_("npcpremiumdialogue").requires(source -> source.m_81373_() instanceof ServerPlayer))
                      .then(Commands.m_82127_("choose")
                              .then(Commands.m_82129_("npcName", StringArgumentType.word())
                                      .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                              .then(Commands.m_82129_("option", IntegerArgumentType.integer(1))


                                                      .executes(NpcPremiumCommands::chooseDialogueOption)))))));
    }


    private static ArgumentBuilder<CommandSourceStack, ?> buildHelpNode(String literalName) {
        return Commands.m_82127_(literalName).executes(NpcPremiumCommands::showHelp);
    }


    /**
     * The new name is a single word without spaces. It does not use NPC suggestions, because the
     * NPC does not exist yet.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildCreateNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(Commands.m_82129_("npcName", StringArgumentType.word())


                        .executes(NpcPremiumCommands::createNpc));
    }


    /**
     * Most per-NPC nodes follow the same shape: the literal, then an NPC name argument with
     * suggestions, then the action.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildDeleteNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::deleteNpc));
    }


    /**
     * With no page argument, page 1 is listed. An explicit page must be at least 1, so handlers
     * never see zero or negative pages.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildListNode(String literalName) {
        return Commands.m_82127_(literalName)

                .executes(ctx -> listNpcs(ctx, 1))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))


                        .executes(ctx -> listNpcs(ctx, IntegerArgumentType.getInteger(ctx, "page"))));
    }


    private static ArgumentBuilder<CommandSourceStack, ?> buildTeleportNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::teleportToNpc));
    }


    private static ArgumentBuilder<CommandSourceStack, ?> buildInfoNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::showNpcInfo));
    }


    private static ArgumentBuilder<CommandSourceStack, ?> buildGuiNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::openGuiEditor));
    }


    /**
     * The "clear" literal and the greedy text argument are siblings. When the input is exactly
     * "clear", the literal wins, so a title whose whole text is "clear" cannot be set. The greedy
     * text takes the rest of the line, spaces included.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildTitleNode(String literalName, String clearLiteral) {
        return Commands.m_82127_(literalName)
                .then((ArgumentBuilder) ((RequiredArgumentBuilder) npcArgument("npcName")
                              .then(Commands.m_82127_(clearLiteral)

                                      .executes(NpcPremiumCommands::clearTitle)))

                      .then(Commands.m_82129_("text", StringArgumentType.greedyString())

                              .executes(NpcPremiumCommands::setTitle)));
    }


    /**
     * Same layout as the title node: "clear" wins over a subtitle text that is exactly "clear".
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildSubtitleNode(String literalName, String clearLiteral) {
        return Commands.m_82127_(literalName)
                .then((ArgumentBuilder) ((RequiredArgumentBuilder) npcArgument("npcName")
                              .then(Commands.m_82127_(clearLiteral)

                                      .executes(NpcPremiumCommands::clearSubtitle)))

                      .then(Commands.m_82129_("text", StringArgumentType.greedyString())

                              .executes(NpcPremiumCommands::setSubtitle)));
    }


    /**
     * The player nick is a single word, unlike titles. "clear" takes precedence over a player
     * literally named "clear".
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildSkinNode(String literalName, String clearLiteral) {
        return Commands.m_82127_(literalName)
                .then((ArgumentBuilder) ((RequiredArgumentBuilder) npcArgument("npcName")
                              .then(Commands.m_82127_(clearLiteral)

                                      .executes(NpcPremiumCommands::clearSkin)))

                      .then(Commands.m_82129_("playerNick", StringArgumentType.word())

                              .executes(NpcPremiumCommands::setSkin)));
    }


    private static ArgumentBuilder<CommandSourceStack, ?> buildMoveNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::moveNpc));
    }


    /**
     * Rotation forms, all under the NPC name:
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildRotateNode(String literalName) {
        return Commands.m_82127_(literalName)


                .then((ArgumentBuilder) ((RequiredArgumentBuilder)

                        ((RequiredArgumentBuilder)

                                ((RequiredArgumentBuilder)

                                        ((RequiredArgumentBuilder)

                                                ((RequiredArgumentBuilder)

                                                        ((RequiredArgumentBuilder) npcArgument("npcName")
                                                                .then(Commands.m_82127_("here")

                                                                        .executes(ctx -> NpcPremiumCommands.rotateNpcLikePlayer(ctx, true))))



                                                        .then(Commands.m_82127_("flat")

                                                                .executes(ctx -> NpcPremiumCommands.rotateNpcLikePlayer(ctx, false))))



                                                .then(Commands.m_82127_("north")


                                                        .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, 180.0F))))



                                        .then(Commands.m_82127_("south")


                                                .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, 0.0F))))



                                .then(Commands.m_82127_("east")


                                        .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, -90.0F))))



                        .then(Commands.m_82127_("west")


                                .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, 90.0F))))



                      .then(((RequiredArgumentBuilder)

                              ((RequiredArgumentBuilder) Commands.m_82129_("yaw", FloatArgumentType.floatArg(-360.0F, 360.0F))

                                      .executes(ctx -> rotateNpc(ctx, false))))


                              .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(-90.0F, 90.0F))

                                      .executes(ctx -> NpcPremiumCommands.rotateNpc(ctx, true)))));
    }


    /**
     * "static" and "nearest" set the look mode directly. "range" takes a distance of at least 1
     * block.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildLookNode(String literalName) {
        return Commands.m_82127_(literalName)


                .then((ArgumentBuilder) ((RequiredArgumentBuilder)

                        ((RequiredArgumentBuilder) npcArgument("npcName")
                                .then(Commands.m_82127_("static")

                                        .executes(ctx -> NpcPremiumCommands.setLookMode(ctx, NpcLookMode.STATIC))))



                                .then(Commands.m_82127_("nearest")

                                        .executes(ctx -> NpcPremiumCommands.setLookMode(ctx, NpcLookMode.NEAREST_PLAYER))))


                      .then(Commands.m_82127_("range")
                              .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(1.0F))


                                      .executes(NpcPremiumCommands::setLookRange))));
    }


    /**
     * The NPC argument is built first and then given every AI subcommand. It is attached to the
     * literal only at the end, because then() builds the child immediately. Any subcommand added
     * to npcNode after the return line would be lost.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildAiNode(String literalName) {
        RequiredArgumentBuilder<CommandSourceStack, String> npcNode = npcArgument("npcName");
        npcNode.then(Commands.m_82127_("status")

                .executes(NpcPremiumCommands::showAiStatus));

        npcNode.then(Commands.m_82127_("home")

                .executes(NpcPremiumCommands::setAiHomeToCurrent));

        // The wander range must be at least 2 blocks. There is no upper bound here.
        npcNode.then(Commands.m_82127_("range")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(2.0F))


                        .executes(NpcPremiumCommands::setAiRange)));

        // Movement speed is limited to 0.02..0.8. Values outside this range are rejected while
        // parsing, before the handler runs.
        npcNode.then(Commands.m_82127_("speed")
                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.02F, 0.8F))


                        .executes(NpcPremiumCommands::setAiSpeed)));

        npcNode.then(Commands.m_82127_("radius")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(1.0F))


                        .executes(NpcPremiumCommands::setAiRadius)));

        // The stop distance is limited to 0.6..8 blocks.
        npcNode.then(Commands.m_82127_("stopdistance")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(0.6F, 8.0F))


                        .executes(NpcPremiumCommands::setAiStopDistance)));

        // The teleport range is limited to 4..64 blocks.
        npcNode.then(Commands.m_82127_("teleportrange")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(4.0F, 64.0F))


                        .executes(NpcPremiumCommands::setAiTeleportRange)));

        // The ambient interval is in ticks and must be at least 20 ticks, which is one second at
        // the normal 20 ticks per second.
        npcNode.then(Commands.m_82127_("ambientinterval")
                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(20))


                        .executes(NpcPremiumCommands::setAiAmbientInterval)));

        // "off" clears the ambient emote. Because the literal wins over the greedy name, an emote
        // called exactly "off" cannot be set this way.
        npcNode.then((

                ArgumentBuilder) ((LiteralArgumentBuilder) Commands.m_82127_("ambientemote")
                .then(Commands.m_82127_("off")

                        .executes(NpcPremiumCommands::clearAiAmbientEmote)))

                .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())

                        .executes(NpcPremiumCommands::setAiAmbientEmote)));

        // Each preset literal maps one-to-one to an NpcAiPreset constant. Adding a preset needs
        // both a constant and a branch here.
        npcNode.then((

                ArgumentBuilder) ((LiteralArgumentBuilder)


                        ((LiteralArgumentBuilder)

                                ((LiteralArgumentBuilder)

                                        ((LiteralArgumentBuilder)

                                                ((LiteralArgumentBuilder)

                                                        ((LiteralArgumentBuilder) Commands.m_82127_("preset")
                                                                .then(Commands.m_82127_("host")

                                                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.HOST))))



                                                                .then(Commands.m_82127_("guard")

                                                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.GUARD))))



                                                        .then(Commands.m_82127_("pet")

                                                                .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.PET))))



                                                .then(Commands.m_82127_("shy")

                                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.SHY))))



                                        .then(Commands.m_82127_("mirror")

                                                .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.MIRROR))))



                                .then(Commands.m_82127_("showcase")

                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.SHOWCASE))))



                        .then(Commands.m_82127_("patrol")

                                .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.PATROL))));

        // Waypoint subcommands: "add" and "list" take no index. Every per-waypoint edit takes a
        // 1-based index, and the handlers raise INDEX_OUT_OF_RANGE when it is past the end. Wait
        // ticks may be 0. The speed multiplier must be at least 0.1. The look yaw is limited to
        // -360..360. For "look", "emote" and "command", the "clear" or "off" literal wins over a
        // value spelled the same. Emote names and commands are greedy, so they take the rest of
        // the line.
        npcNode.then((

                ArgumentBuilder) ((LiteralArgumentBuilder)


                        ((LiteralArgumentBuilder)

                                ((LiteralArgumentBuilder)

                                        ((LiteralArgumentBuilder)

                                                ((LiteralArgumentBuilder)

                                                        ((LiteralArgumentBuilder)

                                                                ((LiteralArgumentBuilder)

                                                                        ((LiteralArgumentBuilder) Commands.m_82127_("waypoint")
                                                                                .then(Commands.m_82127_("add")

                                                                                        .executes(NpcPremiumCommands::addAiWaypoint)))

                                                                                .then(Commands.m_82127_("list")

                                                                                        .executes(NpcPremiumCommands::listAiWaypoints)))

                                                                        .then(Commands.m_82127_("clear")

                                                                                .executes(NpcPremiumCommands::clearAiWaypoints)))

                                                                .then(Commands.m_82127_("remove")
                                                                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))


                                                                                .executes(NpcPremiumCommands::removeAiWaypoint))))

                                                        .then(Commands.m_82127_("wait")
                                                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                                                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))


                                                                                .executes(NpcPremiumCommands::setAiWaypointWaitTicks)))))



                                        .then(Commands.m_82127_("speed")
                                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                                        .then(Commands.m_82129_("multiplier", FloatArgumentType.floatArg(0.1F))


                                                                .executes(NpcPremiumCommands::setAiWaypointSpeed)))))


                                .then(Commands.m_82127_("look")
                                        .then(((RequiredArgumentBuilder) Commands.m_82129_("index", IntegerArgumentType.integer(1))

                                                              .then(Commands.m_82127_("clear")

                                                                      .executes(NpcPremiumCommands::clearAiWaypointLook)))

                                              .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-360.0F, 360.0F))

                                                      .executes(NpcPremiumCommands::setAiWaypointLookYaw)))))


                        .then(Commands.m_82127_("emote")
                                .then(((RequiredArgumentBuilder) Commands.m_82129_("index", IntegerArgumentType.integer(1))

                                                      .then(Commands.m_82127_("off")

                                                              .executes(NpcPremiumCommands::clearAiWaypointEmote)))

                                      .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())

                                              .executes(NpcPremiumCommands::setAiWaypointEmote)))))


                .then(Commands.m_82127_("command")
                        .then(((RequiredArgumentBuilder) Commands.m_82129_("index", IntegerArgumentType.integer(1))

                                              .then(Commands.m_82127_("clear")

                                                      .executes(NpcPremiumCommands::clearAiWaypointCommand)))

                              .then(Commands.m_82129_("command", StringArgumentType.greedyString())

                                      .executes(NpcPremiumCommands::setAiWaypointCommand)))));

        // Greeting settings: a cooldown in ticks (0 allowed), a message that takes the rest of the
        // line, and an emote. "off" wins over an emote named "off".
        npcNode.then((

                ArgumentBuilder) ((LiteralArgumentBuilder)

                        ((LiteralArgumentBuilder)

                                ((LiteralArgumentBuilder) Commands.m_82127_("greeting")
                                        .then(Commands.m_82127_("clear")

                                                .executes(NpcPremiumCommands::clearAiGreetingMessage)))

                                        .then(Commands.m_82127_("cooldown")
                                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))


                                                        .executes(NpcPremiumCommands::setAiGreetingCooldown))))


                        .then(Commands.m_82127_("message")
                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())


                                        .executes(NpcPremiumCommands::setAiGreetingMessage))))


                .then((

                        ArgumentBuilder) ((LiteralArgumentBuilder) Commands.m_82127_("emote")
                        .then(Commands.m_82127_("off")

                                .executes(NpcPremiumCommands::clearAiGreetingEmote)))

                        .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())

                                .executes(NpcPremiumCommands::setAiGreetingEmote))));

        // Each mode literal maps one-to-one to an NpcAiMode constant. "patrol", "guard", "mirror"
        // and "showcase" exist both as modes and as presets: "mode" sets only the mode, while
        // "preset" applies a whole NpcAiPreset.
        npcNode.then((

                ArgumentBuilder) ((LiteralArgumentBuilder)

                        ((LiteralArgumentBuilder)

                                ((LiteralArgumentBuilder)

                                        ((LiteralArgumentBuilder)

                                                ((LiteralArgumentBuilder)

                                                        ((LiteralArgumentBuilder)

                                                                ((LiteralArgumentBuilder)

                                                                        ((LiteralArgumentBuilder)

                                                                                ((LiteralArgumentBuilder) Commands.m_82127_("mode")
                                                                                        .then(Commands.m_82127_("static")

                                                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.STATIC))))



                                                                                        .then(Commands.m_82127_("wander")

                                                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.WANDER))))



                                                                        .then(Commands.m_82127_("patrol")

                                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.PATROL))))



                                                                .then(Commands.m_82127_("follow")

                                                                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.FOLLOW))))



                                                        .then(Commands.m_82127_("guard")

                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.GUARD))))



                                                .then(Commands.m_82127_("orbit")

                                                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.ORBIT))))



                                        .then(Commands.m_82127_("greet")

                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.GREET))))



                                .then(Commands.m_82127_("flee")

                                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.FLEE))))



                        .then(Commands.m_82127_("mirror")

                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.MIRROR))))



                .then(Commands.m_82127_("showcase")

                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.SHOWCASE))));

        // By this point every AI subcommand must already be attached to npcNode.
        return Commands.m_82127_(literalName).then(npcNode);
    }


    /**
     * The source NPC gets name suggestions because it must exist. The new name is a plain word
     * with no suggestions, since it must not exist yet.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildCloneNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("sourceNpc")
                        .then(Commands.m_82129_("newNpcName", StringArgumentType.word())


                                .executes(NpcPremiumCommands::cloneNpc)));
    }


    /**
     * The on and off branches differ only in the flag passed to setDamageAllowed.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildDamageNode(String literalName, String onLiteral, String offLiteral) {
        return Commands.m_82127_(literalName)
                .then((ArgumentBuilder) ((RequiredArgumentBuilder) npcArgument("npcName")


                              .then(Commands.m_82127_(onLiteral)

                                      .executes(ctx -> setDamageAllowed(ctx, true))))


                      .then(Commands.m_82127_(offLiteral)

                              .executes(ctx -> setDamageAllowed(ctx, false))));
    }


    /**
     * The literal order is "near radius <npc> <blocks>", with the NPC after "radius" rather than
     * directly after "near". The radius must be at least 0.5 blocks.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildNearNode(String literalName, String radiusLiteral) {
        return Commands.m_82127_(literalName)
                .then(Commands.m_82127_(radiusLiteral)

                        .then(npcArgument("npcName")


                                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(0.5F))


                                        .executes(NpcPremiumCommands::setNearRadius))));
    }

    /**
     * The literal names are passed in, so only their spelling is configurable, not the tree shape.
     * Adding a command takes "add <npc> player|console <command>". The command takes the rest of
     * the line and is stored with its NpcActionMode. "remove" takes a 1-based index of at least 1.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildOnClickCommand(String rootLiteral, String addLiteral, String removeLiteral, String clearLiteral, String listLiteral, String playerLiteral, String consoleLiteral) {
        return (ArgumentBuilder
                        ) (((LiteralArgumentBuilder)


                ((LiteralArgumentBuilder)

                        Commands.m_82127_(rootLiteral)

                                .then(Commands.m_82127_(addLiteral)
                                        .then(((RequiredArgumentBuilder) npcArgument("npcName")
                                                              .then(Commands.m_82127_(playerLiteral)

                                                                      .then(Commands.m_82129_("command", StringArgumentType.greedyString())

                                                                              .executes(ctx -> NpcPremiumCommands.addClickAction(ctx, NpcActionMode.PLAYER)))))


                                              .then(Commands.m_82127_(consoleLiteral)

                                                      .then(Commands.m_82129_("command", StringArgumentType.greedyString())

                                                              .executes(ctx -> NpcPremiumCommands.addClickAction(ctx, NpcActionMode.CONSOLE)))))))



                        .then(Commands.m_82127_(removeLiteral)
                                .then(npcArgument("npcName")


                                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))


                                                .executes(NpcPremiumCommands::removeClickAction))))


                )

                .then(Commands.m_82127_(clearLiteral)
                        .then(npcArgument("npcName")


                                .executes(NpcPremiumCommands::clearClickActions)))


        )

                .then(Commands.m_82127_(listLiteral)
                        .then(npcArgument("npcName")


                                .executes(NpcPremiumCommands::listClickActions)));
    }


}
