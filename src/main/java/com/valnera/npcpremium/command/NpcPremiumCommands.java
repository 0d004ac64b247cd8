/*
 * Registers the /npcpremium administration command tree and the player-only /npcpremiumdialogue
 * choose command on a Brigadier dispatcher, and holds every handler those commands run. A handler
 * reads its arguments back from the CommandContext by the names used when the tree was built. Most
 * then resolve the target NPC through requireNpc, change or read the NpcEntity, and reply through
 * sendSuccess or sendInfo, which put the same mod-name prefix on every line. The create, clone and
 * import paths share createNpcBase for default settings and resolveSpawnPosition for placement,
 * and they add the NPC to NpcIndexState only after the level has accepted the entity. Failures are
 * thrown as CommandSyntaxException built from the static exception types or from ad-hoc
 * SimpleCommandExceptionType instances, so a handler that returns 1 has finished its work.
 */
package com.valnera.npcpremium.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.compat.EmotecraftCompat;
import com.valnera.npcpremium.entity.NpcActionMode;
import com.valnera.npcpremium.entity.NpcAiMode;
import com.valnera.npcpremium.entity.NpcAiPreset;
import com.valnera.npcpremium.entity.NpcAppearancePose;
import com.valnera.npcpremium.entity.NpcClickAction;
import com.valnera.npcpremium.entity.NpcCondition;
import com.valnera.npcpremium.entity.NpcConditionType;
import com.valnera.npcpremium.entity.NpcDialogueOption;
import com.valnera.npcpremium.entity.NpcDialoguePage;
import com.valnera.npcpremium.entity.NpcEmoteTrigger;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcInteractionStep;
import com.valnera.npcpremium.entity.NpcInteractionStepType;
import com.valnera.npcpremium.entity.NpcLookMode;
import com.valnera.npcpremium.entity.NpcMessageMode;
import com.valnera.npcpremium.entity.NpcProfileSlot;
import com.valnera.npcpremium.entity.NpcWaypoint;
import com.valnera.npcpremium.network.NpcPremiumNetworking;
import com.valnera.npcpremium.registry.NpcPremiumEntities;
import com.valnera.npcpremium.text.LegacyTextParser;
import com.valnera.npcpremium.util.NpcPermissionHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/*
 * Builds the npcpremium admin command tree and the npcpremiumdialogue player command,
 * together with the exception types shared by the command handlers.
 * Player-facing error messages are in Spanish while success messages are in English; keep the
 * existing language of each when editing text.
 */
public final class NpcPremiumCommands {
    /**
     * Built from a method reference to the Object overload of message, so the name passed to
     * create(name) is placed inside the fixed Spanish "no such NPC" text; requireNpc and deleteNpc
     * are the code that raises it.
     */
    private static final DynamicCommandExceptionType UNKNOWN_NPC = new DynamicCommandExceptionType(NpcPremiumCommands::message);


    /**
     * The lambda builds a String before calling message, so Java picks the String overload and the
     * caller's name appears in quotes; create, clone and import throw this before any entity is
     * built, so a taken name costs no work.
     */
    private static final DynamicCommandExceptionType NPC_ALREADY_EXISTS = new DynamicCommandExceptionType(name -> message("Ya existe un NPC llamado '" + name + "'."));


    /**
     * Shared by create, clone and import for both points of failure: the entity type yielding no
     * entity in createNpcBase, and the level call that adds the new entity returning false.
     */
    private static final SimpleCommandExceptionType CREATE_FAILED = new SimpleCommandExceptionType(message("No se pudo crear el NPC."));


    /**
     * Raised only by configureEmote, when a trigger is being enabled and neither the typed
     * emoteName nor the name already stored on the NPC for that trigger is non-blank.
     */
    private static final SimpleCommandExceptionType NEED_EMOTE_NAME = new SimpleCommandExceptionType(message("Debes indicar un nombre de emote al activar el trigger."));


    /**
     * Used wherever a typed 1-based index is rejected; integer(1) on every index argument already
     * stops 0 and negatives at parse time, so in practice this covers indices past the end of a
     * list, plus any false result from chooseDialogueOption.
     */
    private static final SimpleCommandExceptionType INDEX_OUT_OF_RANGE = new SimpleCommandExceptionType(message("El indice indicado no existe."));


    /**
     * Suggests every name in the server's NpcIndexState, read again on each completion request, so
     * new or deleted NPCs show up without re-registering commands; suggestions do not restrict
     * input, so an unknown name still reaches the handler and fails there.
     */
    private static final SuggestionProvider<CommandSourceStack> NPC_SUGGESTIONS = (context, builder) -> {
        NpcIndexState.get(context.getSource().m_81377_()).listEntries().forEach(entry -> builder.suggest(entry.npcName()));
        return builder.buildFuture();
    };


    /**
     * The class is a holder of static builders and handlers and has no instances.
     */
    private NpcPremiumCommands() {
    }

    /**
     * Neither buildContext nor selection is read, so both command roots have the same shape on
     * every kind of server.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext, Commands.CommandSelection selection) {
        // The requires predicate calls getConfig inside the lambda on each check rather than once
        // at registration, and every subcommand attached below inherits this gate because
        // Brigadier only walks into children of a node whose requirement passes.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("npcpremium").requires(s -> NpcPermissionHelper.hasAdminCommandPermission(s, NpcPremiumMod.getConfig().adminPermissionLevel));


        // Brigadier keys children by name, and adding a child whose name is already present merges
        // it into the existing node; each builder below therefore needs a distinct literal or its
        // branches fold into an earlier one.
        root.then(buildHelpNode("help"));


        root.then(buildCreateNode("create"));


        root.then(buildDeleteNode("delete"));


        root.then(buildListNode("list"));


        root.then(buildTeleportNode("tp"));


        root.then(buildInfoNode("info"));


        root.then(buildGuiNode("gui"));


        // The second string is the literal that switches from setting text to clearing it;
        // changing it changes the word players type, and the help text in showHelp does not
        // mention it.
        root.then(buildTitleNode("name", "clear"));


        // Same shape as the name node; here the clear literal empties the subtitle instead of the
        // title.
        root.then(buildSubtitleNode("subname", "clear"));


        // The clear literal restores the default skin; any other single word is taken as a player
        // nick for setSkin.
        root.then(buildSkinNode("skin", "clear"));


        // move reads no coordinates; the destination comes from where the sender is looking,
        // through resolveSpawnPosition.
        root.then(buildMoveNode("move"));


        root.then(buildRotateNode("rotate"));


        root.then(buildLookNode("look"));


        root.then(buildAiNode("ai"));


        // The clone handler checks that the new name is free before it looks up the source NPC.
        root.then(buildCloneNode("clone"));


        // on and off are passed in as literals so the same builder could be reused with other
        // words.
        root.then(buildDamageNode("damage", "on", "off"));


        // In this node the verb comes before the NPC name (onclick add <npc> ...), unlike name,
        // skin or message where the NPC name comes first; showHelp documents the same order.
        root.then(buildOnClickCommand("onclick", "add", "remove", "clear", "list", "player", "console"));


        // action add builds the whole NpcInteractionStep inside the tree, so the handler only
        // appends it.
        root.then(buildActionNode("action"));


        // Conditions are built inside the tree the same way as actions, each with an empty second
        // string field.
        root.then(buildConditionNode("condition"));


        // dialogue puts the NPC name before the verb: dialogue <npc> start|page|option|show.
        root.then(buildDialogueNode("dialogue"));


        // The message node is separate from action add: it sets the single click message, while
        // action add appends to a list.
        root.then(buildMessageNode("message", "chat", "actionbar", "clear"));


        // The sound node sets the single click sound; the optional volume and pitch are detected
        // by which execute ran.
        root.then(buildSoundNode("sound", "clear"));


        // Emote settings live per trigger: click and near each have their own on/off state and
        // emote name.
        root.then(buildEmoteCommand("emote", "status", "click", "near", "on", "off"));


        // The radius literal comes before the NPC argument here: near radius <npc> <blocks>.
        root.then(buildNearNode("near", "radius"));


        // The click and near words pick which of the two cooldowns setCooldown writes.
        root.then(buildCooldownCommand("cooldown", "click", "near"));


        // onlyplayers and requirepermission are two separate branches, each with the NPC name
        // after the literal.
        root.then(buildInteractCommand("interact", "onlyplayers", "requirepermission", "on", "off"));


        // appearance and profile put the verb (pose, item, save, apply...) before the NPC name.
        root.then(buildAppearanceNode("appearance"));
        // Profile slots are fixed literals mapped to NpcProfileSlot, so no slot name is parsed at
        // run time.
        root.then(buildProfileNode("profile"));

        // export, import and validate share the exports folder and registry checks defined further
        // down.
        root.then(buildExportNode("export"));

        root.then(buildImportNode("import"));

        // validate only reports problems; it never changes the NPC.
        root.then(buildValidateNode("validate"));

        // debug prints counts and profile flags without changing anything.
        root.then(buildDebugNode("debug"));

        // placeholders takes no arguments and prints static text.
        root.then(buildPlaceholdersNode("placeholders"));


        // The admin root is registered once all its children are attached.
        dispatcher.register(root);


        // Dialogue choices are only accepted from players.
        dispatcher.register(Commands.m_82127_("npcpremiumdialogue").requires(source -> source.m_81373_() instanceof ServerPlayer)
                      .then(Commands.m_82127_("choose")
                              .then(Commands.m_82129_("npcName", StringArgumentType.word())
                                      .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                              .then(Commands.m_82129_("option", IntegerArgumentType.integer(1))


                                                      .executes(NpcPremiumCommands::chooseDialogueOption))))));
    }


    /**
     * help, list and placeholders are the admin subcommands that run without naming an NPC.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildHelpNode(String literalName) {
        return Commands.m_82127_(literalName).executes(NpcPremiumCommands::showHelp);
    }


    /**
     * create uses a plain word argument rather than npcArgument, so no existing names are
     * suggested for a name that must be new; word() accepts only unquoted characters (letters,
     * digits, _ - . +), so names cannot contain spaces.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildCreateNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(Commands.m_82129_("npcName", StringArgumentType.word())


                        .executes(NpcPremiumCommands::createNpc));
    }


    /**
     * delete uses npcArgument so existing names are suggested; its handler does not go through
     * requireNpc.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildDeleteNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::deleteNpc));
    }


    /**
     * The bare literal shows page 1 and the page argument (minimum 1) shows the requested page;
     * listNpcs clamps a page above the last one to the last page.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildListNode(String literalName) {
        return Commands.m_82127_(literalName)

                .executes(ctx -> listNpcs(ctx, 1))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))


                        .executes(ctx -> listNpcs(ctx, IntegerArgumentType.getInteger(ctx, "page"))));
    }


    /**
     * tp moves the sender, so the sender must be a player.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildTeleportNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::teleportToNpc));
    }


    /**
     * info reads the NPC only and lists every setting.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildInfoNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::showNpcInfo));
    }


    /**
     * gui sends the editor to the sender, so the sender must be a player.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildGuiNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::openGuiEditor));
    }


    /**
     * Under the NPC name the clear literal and a greedy text argument are siblings; when the next
     * word exactly matches a literal child Brigadier follows only that literal, so text whose
     * first word is clear goes to clearTitle, while any other input is taken whole, spaces
     * included, as the title.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildTitleNode(String literalName, String clearLiteral) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")
                              .then(Commands.m_82127_(clearLiteral)

                                      .executes(NpcPremiumCommands::clearTitle))

                      .then(Commands.m_82129_("text", StringArgumentType.greedyString())

                              .executes(NpcPremiumCommands::setTitle)));
    }


    /**
     * Same routing as the name node: a first word of clear empties the subtitle, anything else
     * becomes the raw subtitle text.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildSubtitleNode(String literalName, String clearLiteral) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")
                              .then(Commands.m_82127_(clearLiteral)

                                      .executes(NpcPremiumCommands::clearSubtitle))

                      .then(Commands.m_82129_("text", StringArgumentType.greedyString())

                              .executes(NpcPremiumCommands::setSubtitle)));
    }


    /**
     * playerNick is a single word; the lookup of the skin happens in setSkin and clear goes to
     * clearSkin.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildSkinNode(String literalName, String clearLiteral) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")
                              .then(Commands.m_82127_(clearLiteral)

                                      .executes(NpcPremiumCommands::clearSkin))

                      .then(Commands.m_82129_("playerNick", StringArgumentType.word())

                              .executes(NpcPremiumCommands::setSkin)));
    }


    /**
     * No coordinates are taken; the position comes from the sender's view ray, so non-player
     * senders cannot use it.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildMoveNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                        .executes(NpcPremiumCommands::moveNpc));
    }


    /**
     * Rotation forms, all under the NPC name: here, flat, north, south, east, west, or a yaw with
     * an optional pitch.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildRotateNode(String literalName) {
        // The cardinal literals pass fixed yaw values in the game's convention, where south is 0,
        // west 90, north 180 and east -90, and set pitch 0; typed yaw is limited to -360..360 and
        // pitch to -90..90 by the argument types, so out-of-range numbers are rejected before any
        // handler runs.
        return Commands.m_82127_(literalName)


                .then(npcArgument("npcName")
                                                                .then(Commands.m_82127_("here")

                                                                        .executes(ctx -> NpcPremiumCommands.rotateNpcLikePlayer(ctx, true)))



                                                        .then(Commands.m_82127_("flat")

                                                                .executes(ctx -> NpcPremiumCommands.rotateNpcLikePlayer(ctx, false)))



                                                .then(Commands.m_82127_("north")


                                                        .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, 180.0F)))



                                        .then(Commands.m_82127_("south")


                                                .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, 0.0F)))



                                .then(Commands.m_82127_("east")


                                        .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, -90.0F)))



                        .then(Commands.m_82127_("west")


                                .executes(ctx -> NpcPremiumCommands.rotateNpcToDirection(ctx, 90.0F)))



                      .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-360.0F, 360.0F))

                                      .executes(ctx -> rotateNpc(ctx, false))


                              .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(-90.0F, 90.0F))

                                      .executes(ctx -> NpcPremiumCommands.rotateNpc(ctx, true)))));
    }


    /**
     * static and nearest pick the look mode, and range sets the distance the help text ties to the
     * nearest-player mode; blocks below 1 are rejected by the argument type.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildLookNode(String literalName) {
        return Commands.m_82127_(literalName)


                .then(npcArgument("npcName")
                                .then(Commands.m_82127_("static")

                                        .executes(ctx -> NpcPremiumCommands.setLookMode(ctx, NpcLookMode.STATIC)))



                                .then(Commands.m_82127_("nearest")

                                        .executes(ctx -> NpcPremiumCommands.setLookMode(ctx, NpcLookMode.NEAREST_PLAYER)))


                      .then(Commands.m_82127_("range")
                              .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(1.0F))


                                      .executes(NpcPremiumCommands::setLookRange))));
    }


    /**
     * The NPC argument node is built first and each ai sub-action is attached to it in turn, then
     * it is wrapped in the ai literal at the end, which keeps the order ai <npc> <sub-action>.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildAiNode(String literalName) {
        RequiredArgumentBuilder<CommandSourceStack, String> npcNode = npcArgument("npcName");
        // status only reads; it prints the AI subset of what info shows.
        npcNode.then(Commands.m_82127_("status")

                .executes(NpcPremiumCommands::showAiStatus));

        // home takes no position: setAiHomeToCurrent stores wherever the NPC is now, unlike create
        // and move, which set home to the spawn point.
        npcNode.then(Commands.m_82127_("home")

                .executes(NpcPremiumCommands::setAiHomeToCurrent));

        // Range below 2 blocks is rejected at parse time with a syntax error, so setAiRange only
        // sees values of 2 or more.
        npcNode.then(Commands.m_82127_("range")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(2.0F))


                        .executes(NpcPremiumCommands::setAiRange)));

        // Speed is bounded to 0.02..0.8 by the argument type; for example 0.3 is accepted and 1.0
        // is rejected before setAiSpeed runs.
        npcNode.then(Commands.m_82127_("speed")
                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.02F, 0.8F))


                        .executes(NpcPremiumCommands::setAiSpeed)));

        // Radius must be at least 1 block; the help text ties it to patrol, wander and orbit
        // modes.
        npcNode.then(Commands.m_82127_("radius")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(1.0F))


                        .executes(NpcPremiumCommands::setAiRadius)));

        // Stop distance is bounded to 0.6..8 blocks at parse time.
        npcNode.then(Commands.m_82127_("stopdistance")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(0.6F, 8.0F))


                        .executes(NpcPremiumCommands::setAiStopDistance)));

        // Teleport range is bounded to 4..64 blocks at parse time.
        npcNode.then(Commands.m_82127_("teleportrange")
                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(4.0F, 64.0F))


                        .executes(NpcPremiumCommands::setAiTeleportRange)));

        // The interval must be at least 20 ticks, which is one second at the game's 20 ticks per
        // second.
        npcNode.then(Commands.m_82127_("ambientinterval")
                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(20))


                        .executes(NpcPremiumCommands::setAiAmbientInterval)));

        // The off literal sits beside a greedy emote name, so the single word off clears the
        // ambient emote, while multi-word names are taken whole.
        npcNode.then(Commands.m_82127_("ambientemote")
                .then(Commands.m_82127_("off")

                        .executes(NpcPremiumCommands::clearAiAmbientEmote))

                .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())

                        .executes(NpcPremiumCommands::setAiAmbientEmote)));

        // Each preset literal passes a fixed NpcAiPreset to applyAiPreset, which leaves every
        // field change to preset.applyTo.
        npcNode.then(Commands.m_82127_("preset")
                                                                .then(Commands.m_82127_("host")

                                                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.HOST)))



                                                                .then(Commands.m_82127_("guard")

                                                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.GUARD)))



                                                        .then(Commands.m_82127_("pet")

                                                                .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.PET)))



                                                .then(Commands.m_82127_("shy")

                                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.SHY)))



                                        .then(Commands.m_82127_("mirror")

                                                .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.MIRROR)))



                                .then(Commands.m_82127_("showcase")

                                        .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.SHOWCASE)))



                        .then(Commands.m_82127_("patrol")

                                .executes(ctx -> NpcPremiumCommands.applyAiPreset(ctx, NpcAiPreset.PATROL))));

        // Per-point subcommands take the 1-based index shown by waypoint list; wait ticks must be
        // 0 or more, speed multiplier 0.1 or more and look yaw within -360..360, and look, emote
        // and command each have a clear or off literal next to their value argument.
        npcNode.then(Commands.m_82127_("waypoint")
                                                                                .then(Commands.m_82127_("add")

                                                                                        .executes(NpcPremiumCommands::addAiWaypoint))

                                                                                .then(Commands.m_82127_("list")

                                                                                        .executes(NpcPremiumCommands::listAiWaypoints))

                                                                        .then(Commands.m_82127_("clear")

                                                                                .executes(NpcPremiumCommands::clearAiWaypoints))

                                                                .then(Commands.m_82127_("remove")
                                                                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))


                                                                                .executes(NpcPremiumCommands::removeAiWaypoint)))

                                                        .then(Commands.m_82127_("wait")
                                                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                                                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))


                                                                                .executes(NpcPremiumCommands::setAiWaypointWaitTicks))))



                                        .then(Commands.m_82127_("speed")
                                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                                        .then(Commands.m_82129_("multiplier", FloatArgumentType.floatArg(0.1F))


                                                                .executes(NpcPremiumCommands::setAiWaypointSpeed))))


                                .then(Commands.m_82127_("look")
                                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))

                                                              .then(Commands.m_82127_("clear")

                                                                      .executes(NpcPremiumCommands::clearAiWaypointLook))

                                              .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-360.0F, 360.0F))

                                                      .executes(NpcPremiumCommands::setAiWaypointLookYaw))))


                        .then(Commands.m_82127_("emote")
                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))

                                                      .then(Commands.m_82127_("off")

                                                              .executes(NpcPremiumCommands::clearAiWaypointEmote))

                                      .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())

                                              .executes(NpcPremiumCommands::setAiWaypointEmote))))


                .then(Commands.m_82127_("command")
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))

                                              .then(Commands.m_82127_("clear")

                                                      .executes(NpcPremiumCommands::clearAiWaypointCommand))

                              .then(Commands.m_82129_("command", StringArgumentType.greedyString())

                                      .executes(NpcPremiumCommands::setAiWaypointCommand)))));

        // cooldown takes 0 or more ticks, message is greedy so it can hold spaces and formatting
        // codes, and emote off clears the greeting emote.
        npcNode.then(Commands.m_82127_("greeting")
                                        .then(Commands.m_82127_("clear")

                                                .executes(NpcPremiumCommands::clearAiGreetingMessage))

                                        .then(Commands.m_82127_("cooldown")
                                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))


                                                        .executes(NpcPremiumCommands::setAiGreetingCooldown)))


                        .then(Commands.m_82127_("message")
                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())


                                        .executes(NpcPremiumCommands::setAiGreetingMessage)))


                .then(Commands.m_82127_("emote")
                        .then(Commands.m_82127_("off")

                                .executes(NpcPremiumCommands::clearAiGreetingEmote))

                        .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())

                                .executes(NpcPremiumCommands::setAiGreetingEmote))));

        // Each literal maps to one NpcAiMode constant; the mode list in showHelp names the same
        // ten modes and has to be edited alongside this block.
        npcNode.then(Commands.m_82127_("mode")
                                                                                        .then(Commands.m_82127_("static")

                                                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.STATIC)))



                                                                                        .then(Commands.m_82127_("wander")

                                                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.WANDER)))



                                                                        .then(Commands.m_82127_("patrol")

                                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.PATROL)))



                                                                .then(Commands.m_82127_("follow")

                                                                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.FOLLOW)))



                                                        .then(Commands.m_82127_("guard")

                                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.GUARD)))



                                                .then(Commands.m_82127_("orbit")

                                                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.ORBIT)))



                                        .then(Commands.m_82127_("greet")

                                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.GREET)))



                                .then(Commands.m_82127_("flee")

                                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.FLEE)))



                        .then(Commands.m_82127_("mirror")

                                .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.MIRROR)))



                .then(Commands.m_82127_("showcase")

                        .executes(ctx -> NpcPremiumCommands.setAiMode(ctx, NpcAiMode.SHOWCASE))));

        // The ai literal wraps the finished NPC node, giving ai <npc> ... .
        return Commands.m_82127_(literalName).then(npcNode);
    }


    /**
     * Only the source NPC gets suggestions; the new name is a plain word because it must not exist
     * yet.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildCloneNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("sourceNpc")
                        .then(Commands.m_82129_("newNpcName", StringArgumentType.word())


                                .executes(NpcPremiumCommands::cloneNpc)));
    }


    /**
     * on and off pass the boolean straight to setDamageAllowed; there is no form that only reports
     * the current value.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildDamageNode(String literalName, String onLiteral, String offLiteral) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")


                              .then(Commands.m_82127_(onLiteral)

                                      .executes(ctx -> setDamageAllowed(ctx, true)))


                      .then(Commands.m_82127_(offLiteral)

                              .executes(ctx -> setDamageAllowed(ctx, false))));
    }


    /**
     * blocks must be at least 0.5; the NPC argument comes after the radius literal.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildNearNode(String literalName, String radiusLiteral) {
        return Commands.m_82127_(literalName)
                .then(Commands.m_82127_(radiusLiteral)

                        .then(npcArgument("npcName")


                                .then(Commands.m_82129_("blocks", FloatArgumentType.floatArg(0.5F))


                                        .executes(NpcPremiumCommands::setNearRadius))));
    }

    /**
     * The command argument is greedy, so everything after player or console, spaces included,
     * becomes the stored command; remove takes the 1-based index shown by onclick list, and clear
     * and list need only the NPC name.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildOnClickCommand(String rootLiteral, String addLiteral, String removeLiteral, String clearLiteral, String listLiteral, String playerLiteral, String consoleLiteral) {
        return Commands.m_82127_(rootLiteral)

                                .then(Commands.m_82127_(addLiteral)
                                        .then(npcArgument("npcName")
                                                              .then(Commands.m_82127_(playerLiteral)

                                                                      .then(Commands.m_82129_("command", StringArgumentType.greedyString())

                                                                              .executes(ctx -> NpcPremiumCommands.addClickAction(ctx, NpcActionMode.PLAYER))))


                                              .then(Commands.m_82127_(consoleLiteral)

                                                      .then(Commands.m_82129_("command", StringArgumentType.greedyString())

                                                              .executes(ctx -> NpcPremiumCommands.addClickAction(ctx, NpcActionMode.CONSOLE))))))



                        .then(Commands.m_82127_(removeLiteral)
                                .then(npcArgument("npcName")


                                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))


                                                .executes(NpcPremiumCommands::removeClickAction))))




                .then(Commands.m_82127_(clearLiteral)
                        .then(npcArgument("npcName")


                                .executes(NpcPremiumCommands::clearClickActions)))




                .then(Commands.m_82127_(listLiteral)
                        .then(npcArgument("npcName")


                                .executes(NpcPremiumCommands::listClickActions)));
    }

    /*
     * NPC 指令树的各个子节点构建
     */
    // ========== 交互步骤（Action）指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildActionNode(String literalName) {
        // Each add branch builds an NpcInteractionStep with six positional values: type, main
        // value, a second string that is always empty in this tree, then three numbers. Sound uses
        // the numbers for volume and pitch, each defaulting to 1.0; give puts the count in the
        // first number, defaulting to 1; teleport leaves the main value empty and stores x, y and
        // z. Command, message and emote steps store zeros.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(literalName);
        root.then(Commands.m_82127_("add")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("command")
                                        .then(Commands.m_82127_("player")
                                                .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                        .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                NpcInteractionStepType.PLAYER_COMMAND,
                                                                StringArgumentType.getString(ctx, "command"),
                                                                "", 0, 0, 0
                                                        )))
                                                )
                                        )
                                        .then(Commands.m_82127_("console")
                                                .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                        .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                NpcInteractionStepType.CONSOLE_COMMAND,
                                                                StringArgumentType.getString(ctx, "command"),
                                                                "", 0, 0, 0
                                                        )))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("message")
                                        .then(Commands.m_82127_("chat")
                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                        .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                NpcInteractionStepType.CHAT_MESSAGE,
                                                                StringArgumentType.getString(ctx, "text"),
                                                                "", 0, 0, 0
                                                        )))
                                                )
                                        )
                                        .then(Commands.m_82127_("actionbar")
                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                        .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                NpcInteractionStepType.ACTIONBAR_MESSAGE,
                                                                StringArgumentType.getString(ctx, "text"),
                                                                "", 0, 0, 0
                                                        )))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("sound")
                                        .then(Commands.m_82129_("soundId", StringArgumentType.word())
                                                .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                        NpcInteractionStepType.SOUND,
                                                        StringArgumentType.getString(ctx, "soundId"),
                                                        "", 1.0f, 1.0f, 0
                                                )))
                                                .then(Commands.m_82129_("volume", FloatArgumentType.floatArg(0))
                                                        .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                NpcInteractionStepType.SOUND,
                                                                StringArgumentType.getString(ctx, "soundId"),
                                                                "", FloatArgumentType.getFloat(ctx, "volume"), 1.0f, 0
                                                        )))
                                                        .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(0))
                                                                .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                        NpcInteractionStepType.SOUND,
                                                                        StringArgumentType.getString(ctx, "soundId"),
                                                                        "", FloatArgumentType.getFloat(ctx, "volume"),
                                                                        FloatArgumentType.getFloat(ctx, "pitch"), 0
                                                                )))
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("emote")
                                        .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())
                                                .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                        NpcInteractionStepType.EMOTE,
                                                        StringArgumentType.getString(ctx, "emoteName"),
                                                        "", 0, 0, 0
                                                )))
                                        )
                                )
                                .then(Commands.m_82127_("give")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                        NpcInteractionStepType.GIVE_ITEM,
                                                        StringArgumentType.getString(ctx, "itemId"),
                                                        "", 1, 0, 0
                                                )))
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                NpcInteractionStepType.GIVE_ITEM,
                                                                StringArgumentType.getString(ctx, "itemId"),
                                                                "", IntegerArgumentType.getInteger(ctx, "count"), 0, 0
                                                        )))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("teleport")
                                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                                                .executes(ctx -> addInteractionStep(ctx, new NpcInteractionStep(
                                                                        NpcInteractionStepType.TELEPORT,
                                                                        "", "", DoubleArgumentType.getDouble(ctx, "x"),
                                                                        DoubleArgumentType.getDouble(ctx, "y"),
                                                                        DoubleArgumentType.getDouble(ctx, "z")
                                                                )))
                                                        )
                                                )
                                        )
                                )
                        )
                );
        // remove takes the 1-based position shown by action list; removeInteractionStep decides
        // the upper bound.
        root.then(Commands.m_82127_("remove")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                        .executes(NpcPremiumCommands::removeInteractionStep)
                                )
                        )
                );
        // clear drops every advanced action of the NPC at once.
        root.then(Commands.m_82127_("clear")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::clearInteractionSteps)
                        )
                );
        // list prints each step's describe() text with its 1-based number.
        root.then(Commands.m_82127_("list")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::listInteractionSteps)
                        )
                );
        // The literal root is returned only after all four verbs have been attached to it.
        return root;
    }

    // ========== 交互条件（Condition）指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildConditionNode(String literalName) {
        // Each condition stores its parameter as a string with an empty second field: time stores
        // the literal day or night, and chance stores the percent through Float.toString, so
        // typing 25 stores "25.0"; the percent is limited to 0..100 by the argument type.
        return Commands.m_82127_(literalName)
                .then(Commands.m_82127_("add")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("permission")
                                        .then(Commands.m_82129_("permission", StringArgumentType.word())
                                                .executes(ctx -> addInteractionCondition(ctx, new NpcCondition(
                                                        NpcConditionType.PERMISSION,
                                                        StringArgumentType.getString(ctx, "permission"),
                                                        ""
                                                )))
                                        )
                                )
                                .then(Commands.m_82127_("holding")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> addInteractionCondition(ctx, new NpcCondition(
                                                        NpcConditionType.HOLDING_ITEM,
                                                        StringArgumentType.getString(ctx, "itemId"),
                                                        ""
                                                )))
                                        )
                                )
                                .then(Commands.m_82127_("world")
                                        .then(Commands.m_82129_("worldId", StringArgumentType.word())
                                                .executes(ctx -> addInteractionCondition(ctx, new NpcCondition(
                                                        NpcConditionType.WORLD,
                                                        StringArgumentType.getString(ctx, "worldId"),
                                                        ""
                                                )))
                                        )
                                )
                                .then(Commands.m_82127_("time")
                                        .then(Commands.m_82127_("day")
                                                .executes(ctx -> addInteractionCondition(ctx, new NpcCondition(
                                                        NpcConditionType.TIME,
                                                        "day",
                                                        ""
                                                )))
                                        )
                                        .then(Commands.m_82127_("night")
                                                .executes(ctx -> addInteractionCondition(ctx, new NpcCondition(
                                                        NpcConditionType.TIME,
                                                        "night",
                                                        ""
                                                )))
                                        )
                                )
                                .then(Commands.m_82127_("chance")
                                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0, 100))
                                                .executes(ctx -> addInteractionCondition(ctx, new NpcCondition(
                                                        NpcConditionType.CHANCE,
                                                        Float.toString(FloatArgumentType.getFloat(ctx, "percent")),
                                                        ""
                                                )))
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                        .executes(NpcPremiumCommands::removeInteractionCondition)
                                )
                        )
                )
                .then(Commands.m_82127_("clear")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::clearInteractionConditions)
                        )
                )
                .then(Commands.m_82127_("list")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::listInteractionConditions)
                        )
                );
    }

    // ========== 对话系统指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildDialogueNode(String literalName) {
        // As in the ai node, the NPC argument comes first and the dialogue literal is attached
        // last, giving dialogue <npc> start|page|option|show.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(literalName);
        RequiredArgumentBuilder<CommandSourceStack, String> npcNode = npcArgument("npcName");
        // start clear is a literal beside the pageId word, so a page literally named clear cannot
        // be chosen as start through this node; setting a start page also creates that page if
        // missing.
        npcNode.then(Commands.m_82127_("start")
                                .then(Commands.m_82127_("clear")
                                        .executes(NpcPremiumCommands::clearDialogueStartPage)
                                )
                                .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                        .executes(NpcPremiumCommands::setDialogueStartPage)
                                )
                        );
        // page set creates the page if needed and stores greedy text; remove, list and clear act
        // on whole pages.
        npcNode.then(Commands.m_82127_("page")
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                        .executes(NpcPremiumCommands::setDialoguePageText)
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .executes(NpcPremiumCommands::removeDialoguePage)
                                        )
                                )
                                .then(Commands.m_82127_("list")
                                        .executes(NpcPremiumCommands::listDialoguePages)
                                )
                                .then(Commands.m_82127_("clear")
                                        .executes(NpcPremiumCommands::clearDialoguePages)
                                )
                        );
        // Each add form builds an NpcDialogueOption from a label, a next page id, an optional step
        // and false. addgoto stores the target page with a null step; the other add forms store an
        // empty next page and a step of the matching type, which is how listDialogueOptions and
        // validateNpc tell them apart. Labels are single words because they use word().
        npcNode.then(Commands.m_82127_("option")
                                .then(Commands.m_82127_("addgoto")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .then(Commands.m_82129_("label", StringArgumentType.word())
                                                        .then(Commands.m_82129_("nextPageId", StringArgumentType.word())
                                                                .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                        StringArgumentType.getString(ctx, "label"),
                                                                        StringArgumentType.getString(ctx, "nextPageId"),
                                                                        null,
                                                                        false
                                                                )))
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("addcmd")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .then(Commands.m_82129_("label", StringArgumentType.word())
                                                        .then(Commands.m_82127_("player")
                                                                .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                                        .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                                StringArgumentType.getString(ctx, "label"),
                                                                                "",
                                                                                new NpcInteractionStep(
                                                                                        NpcInteractionStepType.PLAYER_COMMAND,
                                                                                        StringArgumentType.getString(ctx, "command"),
                                                                                        "", 0, 0, 0
                                                                                ),
                                                                                false
                                                                        )))
                                                                )
                                                        )
                                                        .then(Commands.m_82127_("console")
                                                                .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                                        .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                                StringArgumentType.getString(ctx, "label"),
                                                                                "",
                                                                                new NpcInteractionStep(
                                                                                        NpcInteractionStepType.CONSOLE_COMMAND,
                                                                                        StringArgumentType.getString(ctx, "command"),
                                                                                        "", 0, 0, 0
                                                                                ),
                                                                                false
                                                                        )))
                                                                )
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("addmsg")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .then(Commands.m_82129_("label", StringArgumentType.word())
                                                        .then(Commands.m_82127_("chat")
                                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                                        .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                                StringArgumentType.getString(ctx, "label"),
                                                                                "",
                                                                                new NpcInteractionStep(
                                                                                        NpcInteractionStepType.CHAT_MESSAGE,
                                                                                        StringArgumentType.getString(ctx, "text"),
                                                                                        "", 0, 0, 0
                                                                                ),
                                                                                false
                                                                        )))
                                                                )
                                                        )
                                                        .then(Commands.m_82127_("actionbar")
                                                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                                        .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                                StringArgumentType.getString(ctx, "label"),
                                                                                "",
                                                                                new NpcInteractionStep(
                                                                                        NpcInteractionStepType.ACTIONBAR_MESSAGE,
                                                                                        StringArgumentType.getString(ctx, "text"),
                                                                                        "", 0, 0, 0
                                                                                ),
                                                                                false
                                                                        )))
                                                                )
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("addemote")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .then(Commands.m_82129_("label", StringArgumentType.word())
                                                        .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())
                                                                .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                        StringArgumentType.getString(ctx, "label"),
                                                                        "",
                                                                        new NpcInteractionStep(
                                                                                NpcInteractionStepType.EMOTE,
                                                                                StringArgumentType.getString(ctx, "emoteName"),
                                                                                "", 0, 0, 0
                                                                        ),
                                                                        false
                                                                )))
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("addgive")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .then(Commands.m_82129_("label", StringArgumentType.word())
                                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                                .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                        StringArgumentType.getString(ctx, "label"),
                                                                        "",
                                                                        new NpcInteractionStep(
                                                                                NpcInteractionStepType.GIVE_ITEM,
                                                                                StringArgumentType.getString(ctx, "itemId"),
                                                                                "", 1, 0, 0
                                                                        ),
                                                                        false
                                                                )))
                                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                                        .executes(ctx -> addDialogueOption(ctx, new NpcDialogueOption(
                                                                                StringArgumentType.getString(ctx, "label"),
                                                                                "",
                                                                                new NpcInteractionStep(
                                                                                        NpcInteractionStepType.GIVE_ITEM,
                                                                                        StringArgumentType.getString(ctx, "itemId"),
                                                                                        "", IntegerArgumentType.getInteger(ctx, "count"), 0, 0
                                                                                ),
                                                                                false
                                                                        )))
                                                                )
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("list")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .executes(NpcPremiumCommands::listDialogueOptions)
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                                        .executes(NpcPremiumCommands::removeDialogueOption)
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("clear")
                                        .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                                .executes(NpcPremiumCommands::clearDialogueOptions)
                                        )
                                )
                        );
        // show opens the page for the sender only, as a preview; it needs a player sender.
        npcNode.then(Commands.m_82127_("show")
                                .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                        .executes(NpcPremiumCommands::showDialoguePageToSelf)
                                )
                        );
        // The NPC node, holding start, page, option and show, is attached under the dialogue
        // literal.
        root.then(npcNode);
        return root;
    }

    // ========== 外观系统指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildAppearanceNode(String literalName) {
        // Hand slots accept an optional count defaulting to 1, while head, chest, legs and feet
        // always equip a count of 1; pose offers only standing and sneaking, clear takes a slot
        // literal, and swing takes only the NPC.
        return Commands.m_82127_(literalName)
                .then(Commands.m_82127_("pose")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("standing")
                                        .executes(ctx -> setAppearancePose(ctx, NpcAppearancePose.STANDING))
                                )
                                .then(Commands.m_82127_("sneaking")
                                        .executes(ctx -> setAppearancePose(ctx, NpcAppearancePose.SNEAKING))
                                )
                        )
                )
                .then(Commands.m_82127_("item")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("mainhand")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.MAINHAND, 1))
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.MAINHAND,
                                                                IntegerArgumentType.getInteger(ctx, "count")))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("offhand")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.OFFHAND, 1))
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.OFFHAND,
                                                                IntegerArgumentType.getInteger(ctx, "count")))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("head")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.HEAD, 1))
                                        )
                                )
                                .then(Commands.m_82127_("chest")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.CHEST, 1))
                                        )
                                )
                                .then(Commands.m_82127_("legs")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.LEGS, 1))
                                        )
                                )
                                .then(Commands.m_82127_("feet")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.word())
                                                .executes(ctx -> equipAppearanceItem(ctx, EquipmentSlot.FEET, 1))
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("clear")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("mainhand")
                                        .executes(ctx -> clearAppearanceItem(ctx, EquipmentSlot.MAINHAND))
                                )
                                .then(Commands.m_82127_("offhand")
                                        .executes(ctx -> clearAppearanceItem(ctx, EquipmentSlot.OFFHAND))
                                )
                                .then(Commands.m_82127_("head")
                                        .executes(ctx -> clearAppearanceItem(ctx, EquipmentSlot.HEAD))
                                )
                                .then(Commands.m_82127_("chest")
                                        .executes(ctx -> clearAppearanceItem(ctx, EquipmentSlot.CHEST))
                                )
                                .then(Commands.m_82127_("legs")
                                        .executes(ctx -> clearAppearanceItem(ctx, EquipmentSlot.LEGS))
                                )
                                .then(Commands.m_82127_("feet")
                                        .executes(ctx -> clearAppearanceItem(ctx, EquipmentSlot.FEET))
                                )
                        )
                )
                .then(Commands.m_82127_("swing")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::swingAppearanceHand)
                        )
                );
    }

    // ========== Profile 快照指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildProfileNode(String literalName) {
        // save, apply and clear each take one of three fixed slot literals mapped to
        // NpcProfileSlot; list prints every slot.
        return Commands.m_82127_(literalName)
                .then(Commands.m_82127_("save")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("default")
                                        .executes(ctx -> saveProfileSnapshot(ctx, NpcProfileSlot.DEFAULT))
                                )
                                .then(Commands.m_82127_("day")
                                        .executes(ctx -> saveProfileSnapshot(ctx, NpcProfileSlot.DAY))
                                )
                                .then(Commands.m_82127_("night")
                                        .executes(ctx -> saveProfileSnapshot(ctx, NpcProfileSlot.NIGHT))
                                )
                        )
                )
                .then(Commands.m_82127_("apply")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("default")
                                        .executes(ctx -> applyProfileSnapshot(ctx, NpcProfileSlot.DEFAULT))
                                )
                                .then(Commands.m_82127_("day")
                                        .executes(ctx -> applyProfileSnapshot(ctx, NpcProfileSlot.DAY))
                                )
                                .then(Commands.m_82127_("night")
                                        .executes(ctx -> applyProfileSnapshot(ctx, NpcProfileSlot.NIGHT))
                                )
                        )
                )
                .then(Commands.m_82127_("clear")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_("default")
                                        .executes(ctx -> clearProfileSnapshot(ctx, NpcProfileSlot.DEFAULT))
                                )
                                .then(Commands.m_82127_("day")
                                        .executes(ctx -> clearProfileSnapshot(ctx, NpcProfileSlot.DAY))
                                )
                                .then(Commands.m_82127_("night")
                                        .executes(ctx -> clearProfileSnapshot(ctx, NpcProfileSlot.NIGHT))
                                )
                        )
                )
                .then(Commands.m_82127_("list")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::listProfileSnapshots)
                        )
                );
    }

    // ========== 导出/导入/校验指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildExportNode(String literalName) {
        // Without a file name the NPC name is used as the file name; either value is passed
        // through sanitizeFileName inside exportNpc.
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")
                        .executes(ctx -> exportNpc(ctx, StringArgumentType.getString(ctx, "npcName")))
                        .then(Commands.m_82129_("fileName", StringArgumentType.word())
                                .executes(ctx -> exportNpc(ctx, StringArgumentType.getString(ctx, "fileName")))
                        )
                );
    }

    /**
     * import takes no npcArgument: the file name and the new NPC name are plain words, and the new
     * name must not be in use.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildImportNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(Commands.m_82129_("fileName", StringArgumentType.word())
                        .then(Commands.m_82129_("newNpcName", StringArgumentType.word())
                                .executes(NpcPremiumCommands::importNpc)
                        )
                );
    }

    /**
     * validate only reads the NPC and reports problems.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildValidateNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")
                        .executes(NpcPremiumCommands::validateNpc)
                );
    }

    /**
     * debug prints counts and profile flags.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildDebugNode(String literalName) {
        return Commands.m_82127_(literalName).then(npcArgument("npcName").executes(NpcPremiumCommands::debugNpc));
    }

    /**
     * placeholders has no arguments and no NPC lookup.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildPlaceholdersNode(String literalName) {
        return Commands.m_82127_(literalName).executes(NpcPremiumCommands::showPlaceholders);
    }

    /**
     * chat and actionbar pass the NpcMessageMode stored with the text; clear can sit beside them
     * as a literal because the text arguments are one level deeper, under chat or actionbar.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildMessageNode(String rootLiteral, String chatLiteral, String actionbarLiteral, String clearLiteral) {
        return Commands.m_82127_(rootLiteral)
                .then(npcArgument("npcName")
                        .then(Commands.m_82127_(chatLiteral).then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(context -> setClickMessage(context, NpcMessageMode.CHAT))))
                        .then(Commands.m_82127_(actionbarLiteral).then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(context -> setClickMessage(context, NpcMessageMode.ACTIONBAR))))
                        .then(Commands.m_82127_(clearLiteral).executes(NpcPremiumCommands::clearClickMessage)));
    }

    /**
     * Three executes share setClickSound, and the two booleans say which optional arguments were
     * typed, because reading an argument that is not in the context throws; for example sound
     * guide block.note_block.bell 0.5 runs with (true, false) and pitch falls back to 1.0.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildSoundNode(String rootLiteral, String clearLiteral) {
        return Commands.m_82127_(rootLiteral)
                .then(npcArgument("npcName")
                        .then(Commands.m_82127_(clearLiteral).executes(NpcPremiumCommands::clearClickSound))
                        .then(Commands.m_82129_("soundId", StringArgumentType.word())
                                .executes(context -> setClickSound(context, false, false))
                                .then(Commands.m_82129_("volume", FloatArgumentType.floatArg(0.0F))
                                        .executes(context -> setClickSound(context, true, false))
                                        .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(0.0F))
                                                .executes(context -> setClickSound(context, true, true))))));
    }

    /**
     * on appears both alone and with an emoteName child, both calling configureEmote with enabled
     * true; the handler tells the two forms apart by trying to read emoteName.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildEmoteCommand(String rootLiteral, String statusLiteral, String clickLiteral, String nearLiteral, String onLiteral, String offLiteral) {
        return Commands.m_82127_(rootLiteral)
                .then(npcArgument("npcName")
                        .then(Commands.m_82127_(statusLiteral).executes(NpcPremiumCommands::showEmoteStatus))
                        .then(Commands.m_82127_(clickLiteral)
                                .then(Commands.m_82127_(onLiteral).executes(context -> configureEmote(context, NpcEmoteTrigger.CLICK, true))
                                        .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())
                                                .executes(context -> configureEmote(context, NpcEmoteTrigger.CLICK, true))))
                                .then(Commands.m_82127_(offLiteral).executes(context -> configureEmote(context, NpcEmoteTrigger.CLICK, false))))
                        .then(Commands.m_82127_(nearLiteral)
                                .then(Commands.m_82127_(onLiteral).executes(context -> configureEmote(context, NpcEmoteTrigger.NEAR, true))
                                        .then(Commands.m_82129_("emoteName", StringArgumentType.greedyString())
                                                .executes(context -> configureEmote(context, NpcEmoteTrigger.NEAR, true))))
                                .then(Commands.m_82127_(offLiteral).executes(context -> configureEmote(context, NpcEmoteTrigger.NEAR, false)))));
    }

    /**
     * ticks may be 0; the trigger enum only picks which cooldown is written.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildCooldownCommand(String rootLiteral, String clickLiteral, String nearLiteral) {
        return Commands.m_82127_(rootLiteral)
                .then(Commands.m_82127_(clickLiteral)
                        .then(npcArgument("npcName").then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))
                                .executes(context -> setCooldown(context, NpcEmoteTrigger.CLICK)))))
                .then(Commands.m_82127_(nearLiteral)
                        .then(npcArgument("npcName").then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))
                                .executes(context -> setCooldown(context, NpcEmoteTrigger.NEAR)))));
    }

    /**
     * requirepermission stores a single word as given; createNpcBase sets the default to the
     * string none.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildInteractCommand(String rootLiteral, String onlyPlayersLiteral, String requirePermissionLiteral, String onLiteral, String offLiteral) {
        return Commands.m_82127_(rootLiteral)
                .then(Commands.m_82127_(onlyPlayersLiteral)
                        .then(npcArgument("npcName")
                                .then(Commands.m_82127_(onLiteral).executes(context -> setOnlyPlayers(context, true)))
                                .then(Commands.m_82127_(offLiteral).executes(context -> setOnlyPlayers(context, false)))))
                .then(Commands.m_82127_(requirePermissionLiteral)
                        .then(npcArgument("npcName").then(Commands.m_82129_("permission", StringArgumentType.word())
                                .executes(NpcPremiumCommands::setRequiredPermission))));
    }

    /**
     * Every parameter naming an existing NPC is a single word with index suggestions; handlers
     * read it back with the same name passed here, such as npcName or sourceNpc.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> npcArgument(String name) {
        return Commands.m_82129_(name, StringArgumentType.word()).suggests(NPC_SUGGESTIONS);
    }

    /**
     * Sends fixed text only and reads no NPC state, so the lines must be edited by hand when
     * syntax changes elsewhere in this class.
     */
    private static int showHelp(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        sendSection(source, "NPCPremium commands");
        sendInfo(source, usageLine("/npcpremium create <npcName>", "Create an NPC where you are looking."));
        sendInfo(source, usageLine("/npcpremium delete <npcName>", "Delete an NPC by id."));
        sendInfo(source, usageLine("/npcpremium list [page]", "List registered NPCs."));
        sendInfo(source, usageLine("/npcpremium info <npcName>", "Show a formatted summary for one NPC."));
        sendInfo(source, usageLine("/npcpremium gui <npcName>", "Open the in-game editor GUI for this NPC."));
        sendInfo(source, usageLine("/npcpremium name <npcName> <text...>", "Set the main line."));
        sendInfo(source, usageLine("/npcpremium subname <npcName> <text...>", "Set the top line above the name."));
        sendInfo(source, usageLine("/npcpremium skin <npcName> <playerNick>", "Apply a player skin."));
        sendInfo(source, usageLine("/npcpremium move <npcName>", "Move the NPC to the block you are looking at."));
        sendSection(source, "Rotation shortcuts");
        sendInfo(source, usageLine("/npcpremium rotate <npcName> here", "Copy your current yaw and pitch."));
        sendInfo(source, usageLine("/npcpremium rotate <npcName> flat", "Copy your yaw and keep pitch at 0."));
        sendInfo(source, usageLine("/npcpremium rotate <npcName> north|south|east|west", "Quick cardinal directions."));
        sendInfo(source, usageLine("/npcpremium rotate <npcName> <yaw> [pitch]", "Manual rotation if you need exact values."));
        sendInfo(source, usageLine("/npcpremium look <npcName> <static|nearest>", "Choose whether the NPC tracks nearby players."));
        sendInfo(source, usageLine("/npcpremium look <npcName> range <blocks>", "Set the range for the nearest-player look mode."));
        sendSection(source, "AI modes");
        sendInfo(source, usageLine("/npcpremium ai <npcName> status", "Show full AI tuning, home, greetings and ambient setup."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> mode <static|wander|patrol|follow|guard|orbit|greet|flee|mirror|showcase>", "Pick how the NPC behaves on its own."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> home", "Store the NPC's current position as its AI home."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> range <blocks>", "How far the AI can react to players."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> speed <value>", "Movement speed for AI modes."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> radius <blocks>", "Patrol/wander/orbit radius."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> stopdistance <blocks>", "How close it tries to stay to a target player."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> teleportrange <blocks>", "Snap back home if it drifts too far without a target."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> ambientemote <off|emote>", "Loop a style emote while the AI is active."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> ambientinterval <ticks>", "Interval for ambient emotes."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> preset <host|guard|pet|shy|mirror|showcase|patrol>", "Apply a ready-to-use AI personality preset."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> waypoint add", "Store your current position as a patrol point."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> waypoint list", "Show all saved patrol points."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> waypoint remove <index>", "Delete a patrol point by index."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> waypoint clear", "Clear the full patrol route."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> waypoint wait|speed|look|emote|command ...", "Tune wait time, local speed, facing, emote and arrival command per point."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> greeting message <text...>", "Send a formatted greeting when the NPC focuses a player."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> greeting emote <off|emote>", "Optional emote to fire with the greeting."));
        sendInfo(source, usageLine("/npcpremium ai <npcName> greeting cooldown <ticks>", "Anti-spam cooldown for greetings."));
        sendSection(source, "Actions and extras");
        sendInfo(source, usageLine("/npcpremium onclick add <npcName> <player|console> <command...>", "Add a click action. Supports %player%, %npc%, %world% and PB4 placeholders."));
        sendInfo(source, usageLine("/npcpremium action add <npcName> ...", "Advanced actions: extra commands, chat/actionbar, sounds, emotes, give and teleport."));
        sendInfo(source, usageLine("/npcpremium condition add <npcName> ...", "Gate interaction by permission, held item, world, time or chance."));
        sendInfo(source, usageLine("/npcpremium dialogue <npcName> ...", "Create clickable chat dialogues with pages and options."));
        sendInfo(source, usageLine("/npcpremium message <npcName> <chat|actionbar> <text...>", "Send a formatted message with placeholders on click."));
        sendInfo(source, usageLine("/npcpremium sound <npcName> <soundId> [volume] [pitch]", "Play a sound for the player on click."));
        sendInfo(source, usageLine("/npcpremium emote <npcName> <click|near> <on|off> [emote]", "Make the NPC play that Emotecraft emote."));
        sendInfo(source, usageLine("/npcpremium cooldown <click|near> <npcName> <ticks>", "Change anti-spam cooldowns."));
        sendInfo(source, usageLine("/npcpremium interact onlyplayers <npcName> <on|off>", "Toggle spectator blocking."));
        sendInfo(source, usageLine("/npcpremium interact requirepermission <npcName> <node|none>", "Use real permission nodes if a provider like LuckPerms is installed."));
        sendInfo(source, usageLine("/npcpremium appearance pose|item|clear|swing ...", "Control stance and visible equipment."));
        sendInfo(source, usageLine("/npcpremium profile save|apply|clear|list ...", "Save default/day/night snapshots and schedule them automatically."));
        sendInfo(source, usageLine("/npcpremium export|import ...", "Export or import NPC configs as SNBT files."));
        sendInfo(source, usageLine("/npcpremium validate <npcName>", "Check dialogue, sounds and items for obvious mistakes."));
        sendInfo(source, usageLine("/npcpremium debug <npcName>", "Print advanced runtime counters and profile state."));
        sendInfo(source, usageLine("/npcpremium placeholders", "List built-in placeholders."));
        sendInfo(source, usageLine("/summon npcpremium:npc", "Direct summons auto-register with a numeric id like 1, 2, 3..."));
        return 1;
    }

    /**
     * Steps run in a fixed order: name check, entity with defaults, placement and facing, AI home,
     * adding to the level, and only then indexing, so a failure at any step leaves the index
     * unchanged.
     */
    private static int createNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        String npcName = StringArgumentType.getString(context, "npcName");

        // The duplicate check looks at the index, not at loaded entities, so a name stays taken as
        // long as its entry exists.
        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        if (indexState.exists(npcName)) {
            throw NPC_ALREADY_EXISTS.create(npcName);
        }
        // createNpcBase returns null only when the entity type yields no entity; the result is not
        // yet in the level.
        NpcEntity npc = createNpcBase(source.m_81372_(), npcName);
        if (npc == null) {
            throw CREATE_FAILED.create();
        }

        // The spawn point is the targeted block or, failing that, a point in front of the sender.
        Vec3 spawnPos = resolveSpawnPosition(player);
        // Turn the new NPC to face the player who created it.
        npc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        // The AI home is the same point as the spawn, so home-based AI starts from where the NPC
        // appeared.
        npc.setAiHome(spawnPos);
        // When the level does not accept the entity the command fails before register runs, so no
        // index entry points at an entity that was never added.
        if (!source.m_81372_().m_7967_(npc)) {
            throw CREATE_FAILED.create();
        }
        // Registration comes last, after the entity is in the level.
        indexState.register(npc);

        // The reply shows the spawn coordinates with one decimal, for example (10.5, 65.0, -2.5).
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Created ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npcName).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" at " + formatCoords(spawnPos)).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    /**
     * Removes the entity when the index can find it, then requires an index entry for the name;
     * the two checks are separate, so a name whose entity cannot be found is still removed from
     * the index as long as its entry exists.
     */
    private static int deleteNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String npcName = StringArgumentType.getString(context, "npcName");
        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        // This lookup does not go through requireNpc, so a missing entity does not raise an error
        // here.
        NpcEntity npc = indexState.findEntity(source.m_81377_(), npcName, true);
        if (npc != null) {
            npc.m_146870_();
        }
        // Only a name with no index entry at all is reported as unknown.
        if (!indexState.exists(npcName)) {
            throw UNKNOWN_NPC.create(npcName);
        }
        // After this the name no longer appears in suggestions or list.
        indexState.unregister(npcName);
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Deleted ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npcName).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)));
        return 1;
    }

    /**
     * Pages are cut from the full index list, with page size taken from the config on each call.
     */
    private static int listNpcs(CommandContext<CommandSourceStack> context, int page) {
        CommandSourceStack source = context.getSource();
        List<NpcIndexState.Entry> entries = NpcIndexState.get(source.m_81377_()).listEntries();
        // An empty index prints one grey line and returns before any page arithmetic.
        if (entries.isEmpty()) {
            sendInfo(source, Component.m_237113_("No NPCs are registered yet.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }

        // Math.max keeps the page size at 1 or more even if the config holds 0 or a negative
        // value, which the ceiling division below needs.
        int pageSize = Math.max(1, NpcPremiumMod.getConfig().listPageSize);
        // Ceiling division: with 23 entries and a page size of 10, (23 + 9) / 10 = 3 pages.
        int totalPages = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        // A requested page is clamped into 1..totalPages; with 3 pages, asking for page 5 shows
        // page 3.
        int normalizedPage = Math.min(Math.max(1, page), totalPages);
        // For page 3 of size 10, from = 20 and to = min(30, 23) = 23, so entries 21 to 23 are
        // printed.
        int from = (normalizedPage - 1) * pageSize;
        int to = Math.min(from + pageSize, entries.size());

        sendSection(source, "NPC list - page " + normalizedPage + "/" + totalPages);
        for (int index = from; index < to; index++) {
            NpcIndexState.Entry entry = entries.get(index);
            // Numbers continue across pages, so page 2 with size 10 starts at 11, matching each
            // entry's position in the whole list.
            int displayIndex = index + 1;
            sendInfo(source, Component.m_237119_()
                    .m_7220_(Component.m_237113_(displayIndex + ". ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(entry.npcName()).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(simplifyDimension(entry.dimensionId())).m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Component.m_237113_("  " + formatCoords(Vec3.m_82528_(entry.blockPos()))).m_130940_(ChatFormatting.WHITE)));
        }
        return 1;
    }

    /**
     * Moves the sender to the NPC; requireNpc fails first if the NPC cannot be found.
     */
    private static int teleportToNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        String npcName = StringArgumentType.getString(context, "npcName");
        NpcEntity npc = requireNpc(source, npcName);
        // The NPC's own level is cast to ServerLevel and passed along with its coordinates, yaw
        // and pitch.
        player.m_8999_((ServerLevel) npc.m_9236_(), npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc.m_146908_(), npc.m_146909_());
        // The found NPC is registered again, as moveNpc does; listNpcs reads dimension and block
        // position from index entries rather than from entities.
        NpcIndexState.get(source.m_81377_()).register(npc);
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Teleported to ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npcName).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        return 1;
    }

    /**
     * Prints one labelled line per setting in a fixed order, then the click actions; it only reads
     * the NPC.
     */
    private static int showNpcInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));

        sendSection(source, "NPC info: " + npc.getNpcName());
        // The dimension id is shortened by simplifyDimension, so minecraft:the_nether prints as
        // the_nether.
        sendInfo(source, labelValue("Position", simplifyDimension(npc.m_9236_().m_46472_().m_135782_().toString()) + " " + formatCoords(npc.m_20182_())));
        sendInfo(source, labelValue("Rotation", String.format("yaw %.1f, pitch %.1f", npc.m_146908_(), npc.m_146909_())));
        sendInfo(source, labelValue("Raw name", displayOrNone(npc.getTitleRaw())));
        // The raw title is shown next to its LegacyTextParser rendering so formatting codes can be
        // checked by eye.
        sendInfo(source, Component.m_237119_().m_7220_(Component.m_237113_("Name preview: ").m_130940_(ChatFormatting.YELLOW)).m_7220_(LegacyTextParser.parse(npc.getTitleRaw())));
        sendInfo(source, labelValue("Raw subname", displayOrNone(npc.getSubtitleRaw())));
        // The subtitle preview uses the NPC's own getSubtitleText rather than parsing the raw text
        // here.
        sendInfo(source, Component.m_237119_().m_7220_(Component.m_237113_("Subname preview: ").m_130940_(ChatFormatting.YELLOW)).m_7220_(npc.getSubtitleText()));
        // A blank skin nick prints the default-skin wording instead of an empty value.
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
        // getAiWaypointIndex is 0-based, so adding 1 matches the numbers in waypoint list; index 0
        // prints next 1.
        sendInfo(source, labelValue("AI waypoints", npc.getAiWaypoints().isEmpty() ? "none" : npc.getAiWaypoints().size() + " (next " + (npc.getAiWaypointIndex() + 1) + ")"));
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
        sendInfo(source, labelValue("Profiles", "default=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.DEFAULT)) + ", day=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.DAY)) + ", night=" + yesNo(npc.hasProfileSnapshot(NpcProfileSlot.NIGHT))));
        // An empty stack prints empty; otherwise the item is looked up in the item registry and
        // its id is printed.
        sendInfo(source, labelValue("Main hand", npc.m_6844_(EquipmentSlot.MAINHAND).m_41619_() ? "empty" : BuiltInRegistries.f_257033_.m_7981_(npc.m_6844_(EquipmentSlot.MAINHAND).m_41720_()).toString()));
        sendInfo(source, labelValue("Off hand", npc.m_6844_(EquipmentSlot.OFFHAND).m_41619_() ? "empty" : BuiltInRegistries.f_257033_.m_7981_(npc.m_6844_(EquipmentSlot.OFFHAND).m_41720_()).toString()));

        // Click actions get their own section only when there are any.
        if (npc.getClickActions().isEmpty()) {
            sendInfo(source, labelValue("On click", "none"));
        } else {
            sendSection(source, "On click actions");
            for (int index = 0; index < npc.getClickActions().size(); index++) {
                NpcClickAction action = npc.getClickActions().get(index);
                int displayIndex = index + 1;
                // Each action line shows its 1-based number, its mode label and the stored
                // command.
                sendInfo(source, Component.m_237119_().m_7220_(Component.m_237113_(displayIndex + ". ").m_130940_(ChatFormatting.DARK_GRAY)).m_7220_(Component.m_237113_("[" + modeLabel(action.mode()) + "] ").m_130940_(ChatFormatting.GOLD)).m_7220_(Component.m_237113_(action.command()).m_130940_(ChatFormatting.WHITE)));
            }
        }

        return 1;
    }

    /**
     * Needs a player sender, since the editor is sent to that player through NpcPremiumNetworking.
     */
    private static int openGuiEditor(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        NpcPremiumNetworking.openEditor(player, npc);
        sendSuccess(source, Component.m_237119_().m_7220_(Component.m_237113_("Opening editor for ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(npc.getNpcName()).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        return 1;
    }

    /**
     * Stores the raw text and echoes a parsed preview, so formatting codes show as they will
     * render.
     */
    private static int setTitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String text = StringArgumentType.getString(context, "text");
        npc.setTitleRaw(text);
        sendSuccess(context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Updated name preview: ").m_130940_(ChatFormatting.GRAY)).m_7220_(LegacyTextParser.parse(text)));
        return 1;
    }

    /**
     * Clearing stores an empty raw title rather than removing the NPC name, which stays in
     * getNpcName.
     */
    private static int clearTitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setTitleRaw("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared main name for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Same as setTitle but for the subtitle line.
     */
    private static int setSubtitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String text = StringArgumentType.getString(context, "text");
        npc.setSubtitleRaw(text);
        sendSuccess(context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Updated subname preview: ").m_130940_(ChatFormatting.GRAY)).m_7220_(LegacyTextParser.parse(text)));
        return 1;
    }

    private static int clearSubtitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setSubtitleRaw("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared top subname for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * setSkinFromNickname returns whether a remote texture was found; the command succeeds either
     * way and only the wording of the reply changes.
     */
    private static int setSkin(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String playerNick = StringArgumentType.getString(context, "playerNick");
        boolean resolvedTexture = npc.setSkinFromNickname(context.getSource().m_81377_(), playerNick);
        sendSuccess(context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Skin updated to ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(playerNick).m_130940_(ChatFormatting.AQUA)).m_7220_(Component.m_237113_(resolvedTexture ? " (remote texture resolved)" : " (using Steve/Alex fallback)").m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    /**
     * clearSkin is also what createNpcBase calls, so this returns the skin to the creation
     * default.
     */
    private static int clearSkin(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearSkin();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared custom skin for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Keeps the NPC's current yaw and pitch, moves it to the targeted spot, makes that spot its AI
     * home, and registers it again.
     */
    private static int moveNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        Vec3 spawnPos = resolveSpawnPosition(player);
        npc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, npc.m_146908_(), npc.m_146909_());
        npc.setAiHome(spawnPos);
        NpcIndexState.get(source.m_81377_()).register(npc);
        sendSuccess(source, Component.m_237119_().m_7220_(Component.m_237113_("Moved ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(npc.getNpcName()).m_130940_(ChatFormatting.AQUA)).m_7220_(Component.m_237113_(" to " + formatCoords(spawnPos)).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    /**
     * Without the pitch argument the NPC keeps its current pitch; rotate guide 90 turns it to face
     * west without tilting.
     */
    private static int rotateNpc(CommandContext<CommandSourceStack> context, boolean hasPitch) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        float yaw = FloatArgumentType.getFloat(context, "yaw");
        float pitch = hasPitch ? FloatArgumentType.getFloat(context, "pitch") : npc.m_146909_();
        return applyRotation(source, npc, yaw, pitch, "Manual rotation applied.");
    }

    /**
     * here copies the sender's yaw and pitch, while flat copies only the yaw and sets pitch to 0,
     * so the NPC faces the same way without looking up or down.
     */
    private static int rotateNpcLikePlayer(CommandContext<CommandSourceStack> context, boolean copyPitch) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        float yaw = player.m_146908_();
        float pitch = copyPitch ? player.m_146909_() : 0.0F;
        String detail = copyPitch ? "Copied your current look direction." : "Copied your yaw and flattened the pitch.";
        return applyRotation(source, npc, yaw, pitch, detail);
    }

    /**
     * Cardinal directions always set pitch to 0.
     */
    private static int rotateNpcToDirection(CommandContext<CommandSourceStack> context, float yaw) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        NpcEntity npc = requireNpc(source, StringArgumentType.getString(context, "npcName"));
        return applyRotation(source, npc, yaw, 0.0F, "Applied a cardinal direction.");
    }

    /**
     * The reply shows the mode's serialized name, the same text info prints.
     */
    private static int setLookMode(CommandContext<CommandSourceStack> context, NpcLookMode lookMode) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setLookMode(lookMode);
        sendSuccess(context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("Look mode -> ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(lookMode.serializedName()).m_130940_(ChatFormatting.AQUA)));
        return 1;
    }

    /**
     * The reply reads the range back from the NPC, so it shows the value the NPC actually stores.
     */
    private static int setLookRange(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float range = FloatArgumentType.getFloat(context, "blocks");
        npc.setLookRange(range);
        sendSuccess(context.getSource(), Component.m_237113_("Look range set to " + npc.getLookRange() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Prints the AI subset of info under its own heading.
     */
    private static int showAiStatus(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        sendSection(context.getSource(), "AI status: " + npc.getNpcName());
        sendInfo(context.getSource(), labelValue("Mode", npc.getAiMode().serializedName()));
        sendInfo(context.getSource(), labelValue("Range", npc.getAiRange() + " blocks"));
        sendInfo(context.getSource(), labelValue("Speed", String.format("%.2f", npc.getAiSpeed())));
        sendInfo(context.getSource(), labelValue("Radius", npc.getAiRadius() + " blocks"));
        sendInfo(context.getSource(), labelValue("Stop distance", String.format("%.2f blocks", npc.getAiStopDistance())));
        sendInfo(context.getSource(), labelValue("Teleport range", String.format("%.1f blocks", npc.getAiTeleportDistance())));
        sendInfo(context.getSource(), labelValue("Home", formatCoords(npc.getAiHomePos())));
        sendInfo(context.getSource(), labelValue("Waypoints", npc.getAiWaypoints().isEmpty() ? "none" : npc.getAiWaypoints().size() + " (next " + (npc.getAiWaypointIndex() + 1) + ")"));
        sendInfo(context.getSource(), labelValue("Greeting message", npc.hasAiGreetingMessage() ? npc.getAiGreetingMessageRaw() : "none"));
        sendInfo(context.getSource(), labelValue("Greeting emote", displayOrNone(npc.getAiGreetingEmoteName())));
        sendInfo(context.getSource(), labelValue("Greeting cooldown", npc.getAiGreetingCooldown() + " ticks"));
        sendInfo(context.getSource(), labelValue("Ambient emote", displayOrNone(npc.getAiAmbientEmoteName())));
        sendInfo(context.getSource(), labelValue("Ambient interval", npc.getAiAmbientEmoteInterval() + " ticks"));
        return 1;
    }

    /**
     * The mode's serialized name is echoed in light purple.
     */
    private static int setAiMode(CommandContext<CommandSourceStack> context, NpcAiMode aiMode) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setAiMode(aiMode);
        sendSuccess(context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("AI mode -> ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237113_(aiMode.serializedName()).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        return 1;
    }

    /**
     * As with the other AI setters, the reply reads the value back through the getter rather than
     * echoing the typed number.
     */
    private static int setAiRange(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float range = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiRange(range);
        sendSuccess(context.getSource(), Component.m_237113_("AI range set to " + npc.getAiRange() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Speed is printed with two decimals, for example 0.25.
     */
    private static int setAiSpeed(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float speed = FloatArgumentType.getFloat(context, "value");
        npc.setAiSpeed(speed);
        sendSuccess(context.getSource(), Component.m_237113_("AI speed set to " + String.format("%.2f", npc.getAiSpeed())).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Radius is echoed through getAiRadius.
     */
    private static int setAiRadius(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float radius = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiRadius(radius);
        sendSuccess(context.getSource(), Component.m_237113_("AI radius set to " + npc.getAiRadius() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Stop distance is printed with two decimals.
     */
    private static int setAiStopDistance(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float distance = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiStopDistance(distance);
        sendSuccess(context.getSource(), Component.m_237113_("AI stop distance set to " + String.format("%.2f", npc.getAiStopDistance()) + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Teleport range is printed with one decimal.
     */
    private static int setAiTeleportRange(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float distance = FloatArgumentType.getFloat(context, "blocks");
        npc.setAiTeleportDistance(distance);
        sendSuccess(context.getSource(), Component.m_237113_("AI teleport range set to " + String.format("%.1f", npc.getAiTeleportDistance()) + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The stored home is read back and printed, so the reply shows the coordinates actually saved.
     */
    private static int setAiHomeToCurrent(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setAiHomeToCurrentPos();
        sendSuccess(context.getSource(), Component.m_237113_("AI home saved at " + formatCoords(npc.getAiHomePos())).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The greeting is stored raw and echoed as parsed text.
     */
    private static int setAiGreetingMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String text = StringArgumentType.getString(context, "text");
        npc.setAiGreetingMessage(text);
        sendSuccess(context.getSource(), Component.m_237119_().m_7220_(Component.m_237113_("AI greeting message -> ").m_130940_(ChatFormatting.GRAY)).m_7220_(LegacyTextParser.parse(text)));
        return 1;
    }

    /**
     * clearAiGreetingMessage is separate from setting an empty text; info then prints none because
     * hasAiGreetingMessage is false.
     */
    private static int clearAiGreetingMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearAiGreetingMessage();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared AI greeting message for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * 0 ticks is accepted by the argument type.
     */
    private static int setAiGreetingCooldown(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int ticks = IntegerArgumentType.getInteger(context, "ticks");
        npc.setAiGreetingCooldown(ticks);
        sendSuccess(context.getSource(), Component.m_237113_("AI greeting cooldown set to " + npc.getAiGreetingCooldown() + " ticks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The emote name may contain spaces because the argument is greedy.
     */
    private static int setAiGreetingEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String emoteName = StringArgumentType.getString(context, "emoteName");
        npc.setAiGreetingEmoteName(emoteName);
        sendSuccess(context.getSource(), Component.m_237113_("AI greeting emote -> " + npc.getAiGreetingEmoteName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * An empty name is the cleared state; displayOrNone then prints <vacio>.
     */
    private static int clearAiGreetingEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setAiGreetingEmoteName("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared AI greeting emote for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Ambient emote names may contain spaces.
     */
    private static int setAiAmbientEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String emoteName = StringArgumentType.getString(context, "emoteName");
        npc.setAiAmbientEmoteName(emoteName);
        sendSuccess(context.getSource(), Component.m_237113_("AI ambient emote -> " + npc.getAiAmbientEmoteName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Clearing stores an empty name, the same state shown as <vacio> in status.
     */
    private static int clearAiAmbientEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setAiAmbientEmoteName("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared AI ambient emote for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Values below 20 ticks never reach this method because of the argument bound.
     */
    private static int setAiAmbientInterval(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int ticks = IntegerArgumentType.getInteger(context, "ticks");
        npc.setAiAmbientEmoteInterval(ticks);
        sendSuccess(context.getSource(), Component.m_237113_("AI ambient interval set to " + npc.getAiAmbientEmoteInterval() + " ticks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Every change is done by preset.applyTo; this method only resolves the NPC and reports.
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

    /**
     * Reads the sender's position, so the sender must be a player standing where the waypoint
     * should go.
     */
    private static int addAiWaypoint(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // Snap to the player's block center so the stored waypoint lines up nicely with the world grid.
        Vec3 waypoint = Vec3.m_82539_(player.m_20183_());
        // The reply numbers the new waypoint by the list size after the add.
        npc.addAiWaypoint(waypoint);
        sendSuccess(context.getSource(), Component.m_237113_("Added waypoint #" + npc.getAiWaypoints().size() + " at " + formatCoords(waypoint)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Prints the route in order, highlighting the point whose index equals getAiWaypointIndex and
     * tagging it <next>.
     */
    private static int listAiWaypoints(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        if (npc.getAiWaypoints().isEmpty()) {
            sendInfo(context.getSource(), Component.m_237113_("This NPC has no patrol waypoints.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }

        sendSection(context.getSource(), "AI waypoints: " + npc.getNpcName());
        for (int index = 0; index < npc.getAiWaypoints().size(); index++) {
            NpcWaypoint waypoint = npc.getAiWaypoints().get(index);
            // current compares 0-based indexes, so the highlight follows the same counting as the
            // 1-based numbers printed beside it.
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

    /**
     * Converts 1-based input to 0-based; remove 3 asks for element 2, and on a two-point route
     * removeAiWaypoint returns false, which becomes the index error.
     */
    private static int removeAiWaypoint(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeAiWaypoint(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }

        sendSuccess(context.getSource(), Component.m_237113_("Removed AI waypoint #" + (index + 1)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Clears the whole route in one call.
     */
    private static int clearAiWaypoints(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearAiWaypoints();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared all AI waypoints for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Each setter below hands updateAiWaypoint a function built on the waypoint's with- methods,
     * which return a changed waypoint that updateAiWaypoint then stores; the argument is read
     * inside the lambda, after the index has been checked.
     */
    private static int setAiWaypointWaitTicks(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withWaitTicks(IntegerArgumentType.getInteger(context, "ticks")), "waypoint wait");
    }

    /**
     * Multipliers below 0.1 are rejected by the argument type.
     */
    private static int setAiWaypointSpeed(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withSpeedMultiplier(FloatArgumentType.getFloat(context, "multiplier")), "waypoint speed");
    }

    private static int setAiWaypointLookYaw(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withLookYaw(FloatArgumentType.getFloat(context, "yaw")), "waypoint look yaw");
    }

    /**
     * Clearing passes null as the yaw; the empty strings in the emote and command clear forms
     * below play the same role, and listAiWaypoints hides those fields when blank.
     */
    private static int clearAiWaypointLook(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withLookYaw(null), "waypoint look yaw");
    }

    private static int setAiWaypointEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalEmote(StringArgumentType.getString(context, "emoteName")), "waypoint emote");
    }

    private static int clearAiWaypointEmote(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalEmote(""), "waypoint emote");
    }

    private static int setAiWaypointCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalCommand(StringArgumentType.getString(context, "command")), "waypoint command");
    }

    private static int clearAiWaypointCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return updateAiWaypoint(context, waypoint -> waypoint.withArrivalCommand(""), "waypoint command");
    }

    /**
     * Order matters: the new name is checked first, then the source is resolved, the configuration
     * copied, and only then position and AI home set, so the clone stands and homes at the
     * sender's target rather than at whatever copyConfigurationFrom carried over.
     */
    private static int cloneNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        String sourceNpcName = StringArgumentType.getString(context, "sourceNpc");
        String newNpcName = StringArgumentType.getString(context, "newNpcName");
        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        // The check on the new name runs before the source lookup, so a taken name fails without
        // touching the source NPC.
        if (indexState.exists(newNpcName)) {
            throw NPC_ALREADY_EXISTS.create(newNpcName);
        }

        NpcEntity sourceNpc = requireNpc(source, sourceNpcName);
        NpcEntity clonedNpc = createNpcBase(source.m_81372_(), newNpcName);
        if (clonedNpc == null) {
            throw CREATE_FAILED.create();
        }

        clonedNpc.copyConfigurationFrom(sourceNpc);
        Vec3 spawnPos = resolveSpawnPosition(player);
        // The clone takes the source NPC's yaw and pitch but the new spawn position.
        clonedNpc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, sourceNpc.m_146908_(), sourceNpc.m_146909_());
        clonedNpc.setAiHome(spawnPos);
        // A refused spawn leaves the index unchanged, as in createNpc.
        if (!source.m_81372_().m_7967_(clonedNpc)) {
            throw CREATE_FAILED.create();
        }
        indexState.register(clonedNpc);
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Cloned ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(sourceNpcName).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" into ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(newNpcName).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        return 1;
    }

    /**
     * The reply colors ON green and OFF red.
     */
    private static int setDamageAllowed(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setDamageAllowed(enabled);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Damage for ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npc.getNpcName()).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" -> " + onOff(enabled)).m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)));
        return 1;
    }

    /**
     * Text and mode are stored together by setClickMessage; the reply shows the mode name and a
     * parsed preview.
     */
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

    /**
     * Clears both text and mode through clearClickMessage.
     */
    private static int clearClickMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearClickMessage();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared click message for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Validates the sound id before storing anything, so an unknown id leaves the previous sound
     * in place.
     */
    private static int setClickSound(CommandContext<CommandSourceStack> context, boolean hasVolume, boolean hasPitch) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String soundId = StringArgumentType.getString(context, "soundId");
        // The id arrives as a word, which cannot contain ':', so a bare path such as
        // block.note_block.bell is parsed with the default minecraft namespace; parsing can return
        // null, which is checked next.
        ResourceLocation identifier = ResourceLocation.m_135820_(soundId);
        // Checked against the same registry validateNpc uses for SOUND steps, so a typo fails now
        // instead of when a player clicks.
        if (identifier == null || !BuiltInRegistries.f_256894_.m_7804_(identifier)) {
            throw new SimpleCommandExceptionType(message("Ese sound id no existe en el registro: " + soundId)).create();
        }

        // Volume and pitch fall back to 1.0 when the flags say they were not typed.
        float volume = hasVolume ? FloatArgumentType.getFloat(context, "volume") : 1.0F;
        float pitch = hasPitch ? FloatArgumentType.getFloat(context, "pitch") : 1.0F;
        npc.setClickSound(soundId, volume, pitch);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Click sound -> ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(soundId).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" volume=" + volume + " pitch=" + pitch).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    /**
     * Removes the click sound through clearClickSound.
     */
    private static int clearClickSound(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearClickSound();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared click sound for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The reply shows NpcClickAction.normalizeCommand(command), the normalized form, rather than
     * the text as typed.
     */
    private static int addClickAction(CommandContext<CommandSourceStack> context, NpcActionMode mode) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String command = StringArgumentType.getString(context, "command");
        npc.addClickAction(mode, command);
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Added [" + modeLabel(mode) + "] ").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(NpcClickAction.normalizeCommand(command)).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    /**
     * Index 0-based after the subtraction; false from removeClickAction becomes the index error.
     */
    private static int removeClickAction(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeClickAction(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }

        sendSuccess(context.getSource(), Component.m_237113_("Removed click action from " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Clears the click action list only; advanced actions from action add are separate.
     */
    private static int clearClickActions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearClickActions();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared all click actions for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Lists the click actions in stored order with 1-based numbers.
     */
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
     * The step is fully built by the command tree; this handler only resolves the NPC, appends the
     * step and echoes step.describe().
     */
    private static int addInteractionStep(CommandContext<CommandSourceStack> context, NpcInteractionStep step) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.addInteractionStep(step);
        sendSuccess(context.getSource(), Component.m_237113_("Added action: " + step.describe()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * 1-based input becomes 0-based; any index the NPC rejects becomes the index error.
     */
    private static int removeInteractionStep(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeInteractionStep(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Removed interaction action #" + (index + 1)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Clears advanced actions only; click actions stay.
     */
    private static int clearInteractionSteps(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearInteractionSteps();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared advanced interaction actions for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Lists steps by describe() text with 1-based numbers.
     */
    private static int listInteractionSteps(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        if (npc.getInteractionSteps().isEmpty()) {
            sendInfo(context.getSource(), Component.m_237113_("This NPC has no advanced interaction actions.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }
        sendSection(context.getSource(), "Advanced actions: " + npc.getNpcName());
        for (int index = 0; index < npc.getInteractionSteps().size(); index++) {
            sendInfo(context.getSource(), Component.m_237113_((index + 1) + ". " + npc.getInteractionSteps().get(index).describe()).m_130940_(ChatFormatting.WHITE));
        }
        return 1;
    }

    /**
     * The condition is fully built by the command tree; the reply shows condition.describe().
     */
    private static int addInteractionCondition(CommandContext<CommandSourceStack> context, NpcCondition condition) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.addInteractionCondition(condition);
        sendSuccess(context.getSource(), Component.m_237113_("Added condition: " + condition.describe()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Same 1-based to 0-based conversion as the other remove handlers.
     */
    private static int removeInteractionCondition(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeInteractionCondition(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Removed interaction condition #" + (index + 1)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Removes every condition for the NPC.
     */
    private static int clearInteractionConditions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearInteractionConditions();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared all interaction conditions for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Lists conditions by describe() text with 1-based numbers.
     */
    private static int listInteractionConditions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        if (npc.getInteractionConditions().isEmpty()) {
            sendInfo(context.getSource(), Component.m_237113_("This NPC has no extra interaction conditions.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }
        sendSection(context.getSource(), "Interaction conditions: " + npc.getNpcName());
        for (int index = 0; index < npc.getInteractionConditions().size(); index++) {
            sendInfo(context.getSource(), Component.m_237113_((index + 1) + ". " + npc.getInteractionConditions().get(index).describe()).m_130940_(ChatFormatting.WHITE));
        }
        return 1;
    }

    /**
     * Also creates the page through getOrCreateDialoguePage, so the start page exists right away
     * and validateNpc does not report it missing.
     */
    private static int setDialogueStartPage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        npc.setDialogueStartPageId(pageId);
        npc.getOrCreateDialoguePage(pageId);
        sendSuccess(context.getSource(), Component.m_237113_("Dialogue start page -> " + pageId).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * An empty id is the cleared state; validateNpc skips blank start ids.
     */
    private static int clearDialogueStartPage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setDialogueStartPageId("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared dialogue start page for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The page is created on demand, so text can be set before any option exists.
     */
    private static int setDialoguePageText(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        String text = StringArgumentType.getString(context, "text");
        npc.getOrCreateDialoguePage(pageId).setTextRaw(text);
        sendSuccess(context.getSource(), Component.m_237113_("Dialogue page '" + pageId + "' updated.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * removeDialoguePage returning false means no page with that id, reported with the page id.
     */
    private static int removeDialoguePage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        if (!npc.removeDialoguePage(pageId)) {
            throw new SimpleCommandExceptionType(message("Dialogue page not found: " + pageId)).create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Removed dialogue page '" + pageId + "'.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Each page prints its id and option count.
     */
    private static int listDialoguePages(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        if (npc.getDialoguePages().isEmpty()) {
            sendInfo(context.getSource(), Component.m_237113_("This NPC has no dialogue pages.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }
        sendSection(context.getSource(), "Dialogue pages: " + npc.getNpcName());
        for (NpcDialoguePage page : npc.getDialoguePages()) {
            sendInfo(context.getSource(), Component.m_237113_("- " + page.id() + " (" + page.options().size() + " options)").m_130940_(ChatFormatting.WHITE));
        }
        return 1;
    }

    /**
     * Removes all pages; the start page id is not touched here.
     */
    private static int clearDialoguePages(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearDialoguePages();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared dialogue pages for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The page is created on demand, so options can be added before the page has any text.
     */
    private static int addDialogueOption(CommandContext<CommandSourceStack> context, NpcDialogueOption option) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        npc.getOrCreateDialoguePage(pageId).addOption(option);
        sendSuccess(context.getSource(), Component.m_237113_("Added dialogue option to page '" + pageId + "'.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The page must already exist; unlike adding, listing does not create it.
     */
    private static int listDialogueOptions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        NpcDialoguePage page = npc.getDialoguePage(pageId);
        if (page == null) {
            throw new SimpleCommandExceptionType(message("Dialogue page not found: " + pageId)).create();
        }
        if (page.options().isEmpty()) {
            sendInfo(context.getSource(), Component.m_237113_("That page has no dialogue options yet.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }
        sendSection(context.getSource(), "Dialogue options: " + pageId);
        for (int index = 0; index < page.options().size(); index++) {
            NpcDialogueOption option = page.options().get(index);
            // A null step marks a goto option built by addgoto and prints goto <nextPageId>; other
            // options print step.describe().
            String detail = option.step() == null ? "goto " + option.nextPageId() : option.step().describe();
            sendInfo(context.getSource(), Component.m_237113_((index + 1) + ". " + option.label() + " -> " + detail).m_130940_(ChatFormatting.WHITE));
        }
        return 1;
    }

    /**
     * The page is checked first, so a missing page gives the not-found message rather than the
     * index error.
     */
    private static int removeDialogueOption(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        NpcDialoguePage page = npc.getDialoguePage(pageId);
        if (page == null) {
            throw new SimpleCommandExceptionType(message("Dialogue page not found: " + pageId)).create();
        }
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!page.removeOption(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Removed dialogue option #" + (index + 1) + " from '" + pageId + "'.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Clears options only; the page and its text remain.
     */
    private static int clearDialogueOptions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        NpcDialoguePage page = npc.getDialoguePage(pageId);
        if (page == null) {
            throw new SimpleCommandExceptionType(message("Dialogue page not found: " + pageId)).create();
        }
        page.clearOptions();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared dialogue options from '" + pageId + "'.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Needs a player sender; openDialoguePage presents the page to that player, and no reply is
     * sent here.
     */
    private static int showDialoguePageToSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        npc.openDialoguePage(player, pageId);
        return 1;
    }

    /**
     * Runs for /npcpremiumdialogue choose; option is 1-based as typed, and any false result from
     * chooseDialogueOption is reported with the index error. No success line is sent.
     */
    private static int chooseDialogueOption(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        int option = IntegerArgumentType.getInteger(context, "option") - 1;
        if (!npc.chooseDialogueOption(player, pageId, option)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        return 1;
    }

    /**
     * Pose is stored on the NPC and echoed by its serialized name.
     */
    private static int setAppearancePose(CommandContext<CommandSourceStack> context, NpcAppearancePose pose) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setAppearancePose(pose);
        sendSuccess(context.getSource(), Component.m_237113_("Appearance pose -> " + pose.serializedName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Validates the item id against the item registry before equipping, so an unknown id changes
     * nothing.
     */
    private static int equipAppearanceItem(CommandContext<CommandSourceStack> context, EquipmentSlot slot, int count) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String itemId = StringArgumentType.getString(context, "itemId");
        // Item ids are single words, so they parse into the default minecraft namespace when no
        // namespace is given.
        ResourceLocation identifier = ResourceLocation.m_135820_(itemId);
        if (identifier == null || !BuiltInRegistries.f_257033_.m_7804_(identifier)) {
            throw new SimpleCommandExceptionType(message("Unknown item id: " + itemId)).create();
        }
        // The registered Item is looked up only after the registry check passed.
        Item item = BuiltInRegistries.f_257033_.m_7745_(identifier);
        npc.equipAppearanceItem(slot, item, count);
        sendSuccess(context.getSource(), Component.m_237113_("Equipped " + itemId + " on " + slot.m_20751_()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Clears just the named slot.
     */
    private static int clearAppearanceItem(CommandContext<CommandSourceStack> context, EquipmentSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearAppearanceItem(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Cleared " + slot.m_20751_() + " appearance slot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Sends the main-hand swing once; nothing is stored.
     */
    private static int swingAppearanceHand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.m_6674_(InteractionHand.MAIN_HAND);
        sendSuccess(context.getSource(), Component.m_237113_("Triggered main hand swing on " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Saves into the chosen slot, replacing anything saved there before.
     */
    private static int saveProfileSnapshot(CommandContext<CommandSourceStack> context, NpcProfileSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.saveProfileSnapshot(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Saved " + slot.serializedName() + " profile snapshot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Checks the slot first, so an empty slot is reported as an error instead of applying nothing.
     */
    private static int applyProfileSnapshot(CommandContext<CommandSourceStack> context, NpcProfileSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        if (!npc.hasProfileSnapshot(slot)) {
            throw new SimpleCommandExceptionType(message("That profile slot is empty.")).create();
        }
        npc.applyProfileSnapshot(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Applied " + slot.serializedName() + " profile snapshot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Clearing an already empty slot still reports success.
     */
    private static int clearProfileSnapshot(CommandContext<CommandSourceStack> context, NpcProfileSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearProfileSnapshot(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Cleared " + slot.serializedName() + " profile snapshot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Prints every NpcProfileSlot in enum order as saved or empty.
     */
    private static int listProfileSnapshots(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        sendSection(context.getSource(), "Profile snapshots: " + npc.getNpcName());
        for (NpcProfileSlot slot : NpcProfileSlot.values()) {
            sendInfo(context.getSource(), labelValue(slot.serializedName(), npc.hasProfileSnapshot(slot) ? "saved" : "empty"));
        }
        return 1;
    }

    /**
     * Writes the NPC's saved data as text to config/<MOD_ID>/exports/<safeName>.snbt, creating the
     * folder on first use; Files.writeString replaces any existing file with that name.
     */
    private static int exportNpc(CommandContext<CommandSourceStack> context, String fileName) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // A name such as guard+1 becomes guard_1, so the file is guard_1.snbt.
        String safeName = sanitizeFileName(fileName);
        Path exportDir = getExportDirectory();
        Path exportPath = exportDir.resolve(safeName + ".snbt");
        CompoundTag nbt = new CompoundTag();
        // A fresh tag is passed to the NPC's m_7380_ and then written out with toString.
        npc.m_7380_(nbt);
        try {
            Files.createDirectories(exportDir);
            Files.writeString(exportPath, nbt.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Any IO failure, from creating the folder or writing, becomes a command error
            // carrying the exception message.
            throw new SimpleCommandExceptionType(message("Failed to export NPC: " + exception.getMessage())).create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Exported NPC to " + exportPath.getFileName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Checks the new name, reads and parses the file, loads it into a fresh entity, renames and
     * places it, spawns it, then registers it, so each failure exits before the index changes.
     */
    private static int importNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        String fileName = sanitizeFileName(StringArgumentType.getString(context, "fileName"));
        String newNpcName = StringArgumentType.getString(context, "newNpcName");
        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        // The name check runs before any file access.
        if (indexState.exists(newNpcName)) {
            throw NPC_ALREADY_EXISTS.create(newNpcName);
        }
        // Resolved inside the same folder export writes to, so export guard then import guard
        // guard2 round-trips.
        Path importPath = getExportDirectory().resolve(fileName + ".snbt");
        String raw;
        try {
            raw = Files.readString(importPath, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Any IOException is reported with the not-found text, not only a missing file.
            throw new SimpleCommandExceptionType(message("Import file not found: " + importPath.getFileName())).create();
        }
        CompoundTag nbt;
        try {
            // The parser throws CommandSyntaxException on malformed text, reported as an invalid
            // SNBT file.
            nbt = TagParser.m_129359_(raw);
        } catch (CommandSyntaxException exception) {
            throw new SimpleCommandExceptionType(message("Invalid SNBT file: " + importPath.getFileName())).create();
        }
        NpcEntity npc = createNpcBase(source.m_81372_(), newNpcName);
        if (npc == null) {
            throw CREATE_FAILED.create();
        }
        // The tag is loaded first; setNpcName then overrides any name the file carried, so one
        // export can be imported many times under different names.
        npc.m_7378_(nbt);
        npc.setNpcName(newNpcName);
        Vec3 spawnPos = resolveSpawnPosition(player);
        // Position comes from the sender's target, while yaw and pitch are whatever the NPC holds
        // after loading the tag.
        npc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, npc.m_146908_(), npc.m_146909_());
        npc.setAiHome(spawnPos);
        if (!source.m_81372_().m_7967_(npc)) {
            throw CREATE_FAILED.create();
        }
        indexState.register(npc);
        sendSuccess(source, Component.m_237113_("Imported NPC '" + newNpcName + "' from " + importPath.getFileName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Reports three kinds of problem: a start page id with no page, SOUND or GIVE_ITEM steps whose
     * value is not a registered id, and options pointing at missing pages. The issue count only
     * decides whether the all-clear line is printed; the command returns 1 either way.
     */
    private static int validateNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int issues = 0;
        sendSection(context.getSource(), "Validation: " + npc.getNpcName());

        // A blank start id means no dialogue and is not counted.
        if (!npc.getDialogueStartPageId().isBlank() && npc.getDialoguePage(npc.getDialogueStartPageId()) == null) {
            sendInfo(context.getSource(), Component.m_237113_("Missing dialogue start page: " + npc.getDialogueStartPageId()).m_130940_(ChatFormatting.RED));
            issues++;
        }

        for (int index = 0; index < npc.getInteractionSteps().size(); index++) {
            NpcInteractionStep step = npc.getInteractionSteps().get(index);
            // Sound values are checked against the same registry setClickSound uses.
            if (step.type() == NpcInteractionStepType.SOUND) {
                ResourceLocation id = ResourceLocation.m_135820_(step.value());
                if (id == null || !BuiltInRegistries.f_256894_.m_7804_(id)) {
                    sendInfo(context.getSource(), Component.m_237113_("Invalid sound in action #" + (index + 1) + ": " + step.value()).m_130940_(ChatFormatting.RED));
                    issues++;
                }
            }
            // Item values are checked against the item registry, as in equipAppearanceItem.
            if (step.type() == NpcInteractionStepType.GIVE_ITEM) {
                ResourceLocation id = ResourceLocation.m_135820_(step.value());
                if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) {
                    sendInfo(context.getSource(), Component.m_237113_("Invalid item in action #" + (index + 1) + ": " + step.value()).m_130940_(ChatFormatting.RED));
                    issues++;
                }
            }
        }

        for (NpcDialoguePage page : npc.getDialoguePages()) {
            for (NpcDialogueOption option : page.options()) {
                // Only options with a non-blank next page are checked; command, message, emote and
                // give options store an empty next page and are skipped.
                if (!option.nextPageId().isBlank() && npc.getDialoguePage(option.nextPageId()) == null) {
                    sendInfo(context.getSource(), Component.m_237113_("Dialogue page '" + page.id() + "' points to missing page '" + option.nextPageId() + "'.").m_130940_(ChatFormatting.RED));
                    issues++;
                }
            }
        }

        if (issues == 0) {
            sendInfo(context.getSource(), Component.m_237113_("No validation issues found.").m_130940_(ChatFormatting.GREEN));
        }
        return 1;
    }

    /**
     * Prints counts and profile flags only; it overlaps with info but is shorter.
     */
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

    /**
     * Prints static text; the names match the ones the onclick help line mentions.
     */
    private static int showPlaceholders(CommandContext<CommandSourceStack> context) {
        sendSection(context.getSource(), "Built-in placeholders");
        sendInfo(context.getSource(), Component.m_237113_("%player%, %player_name%, %player_uuid%, %player_x%, %player_y%, %player_z%, %player_world%").m_130940_(ChatFormatting.WHITE));
        sendInfo(context.getSource(), Component.m_237113_("%target_player%, %target_player_uuid%").m_130940_(ChatFormatting.WHITE));
        sendInfo(context.getSource(), Component.m_237113_("%npc%, %npc_name%, %npc_uuid%, %npc_x%, %npc_y%, %npc_z%, %npc_world%, %world%").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Enabling reads a typed emote name or reuses the stored one; disabling passes a null name to
     * the setter.
     */
    private static int configureEmote(CommandContext<CommandSourceStack> context, NpcEmoteTrigger trigger, boolean enabled) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String emoteName = null;
        if (enabled) {
            try {
                // Brigadier throws IllegalArgumentException when an argument is not in the
                // context, which is the case for the bare on form.
                emoteName = StringArgumentType.getString(context, "emoteName");
            } catch (IllegalArgumentException ignored) {
                // The stored name for this trigger is reused, so emote guide click on re-enables
                // the last click emote.
                emoteName = trigger == NpcEmoteTrigger.CLICK ? npc.getClickEmoteName() : npc.getNearEmoteName();
            }
        }
        // Enabling with no name typed and none stored fails here before anything is written.
        if (enabled && (emoteName == null || emoteName.isBlank())) {
            throw NEED_EMOTE_NAME.create();
        }

        if (trigger == NpcEmoteTrigger.CLICK) {
            npc.setClickEmote(enabled, emoteName);
        } else {
            npc.setNearEmote(enabled, emoteName);
        }

        // The reply reads the name back from the NPC, so it shows the stored value.
        String effectiveEmoteName = trigger == NpcEmoteTrigger.CLICK ? npc.getClickEmoteName() : npc.getNearEmoteName();
        sendSuccess(context.getSource(), Component.m_237119_()
                .m_7220_(Component.m_237113_("Emote " + triggerLabel(trigger) + " -> ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(enabled ? "enabled" : "disabled").m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED))
                .m_7220_(enabled ? Component.m_237113_(" (" + effectiveEmoteName + ")").m_130940_(ChatFormatting.WHITE) : Component.m_237119_()));

        // The server check runs only when enabling and Emotecraft is detected; an unknown name is
        // still saved, and the warnings only suggest close matches from findSimilarEmotes.
        if (enabled && EmotecraftCompat.isEmotecraftInstalled() && !EmotecraftCompat.isEmoteKnown(context.getSource().m_81377_(), effectiveEmoteName)) {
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
     * Reports mod detection, compat mode, the server emote index size and both triggers.
     */
    private static int showEmoteStatus(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        sendSection(context.getSource(), "Emote status: " + npc.getNpcName());
        // The installed flag here comes from ModList directly, while configureEmote asks
        // EmotecraftCompat.isEmotecraftInstalled.
        sendInfo(context.getSource(), labelValue("Emotecraft installed", yesNo(ModList.get().isLoaded("emotecraft"))));
        sendInfo(context.getSource(), labelValue("Player animator", yesNo(EmotecraftCompat.isPlayerAnimatorInstalled())));
        sendInfo(context.getSource(), labelValue("Compat mode", EmotecraftCompat.describeMode(context.getSource().m_81377_())));
        sendInfo(context.getSource(), labelValue("Server emote index", EmotecraftCompat.getLoadedEmoteCount(context.getSource().m_81377_()) + " entries"));
        sendInfo(context.getSource(), labelValue("Click", formatEmoteLine(npc.isClickEmoteEnabled(), npc.getClickEmoteName())));
        sendInfo(context.getSource(), labelValue("Near", formatEmoteLine(npc.isNearEmoteEnabled(), npc.getNearEmoteName())));
        // The known-on-server lines appear only for enabled triggers.
        if (npc.isClickEmoteEnabled()) {
            sendInfo(context.getSource(), labelValue("Click known on server", yesNo(EmotecraftCompat.isEmoteKnown(context.getSource().m_81377_(), npc.getClickEmoteName()))));
        }
        if (npc.isNearEmoteEnabled()) {
            sendInfo(context.getSource(), labelValue("Near known on server", yesNo(EmotecraftCompat.isEmoteKnown(context.getSource().m_81377_(), npc.getNearEmoteName()))));
        }
        return 1;
    }

    /**
     * Radius must be at least 0.5 blocks; the reply reads the stored value back.
     */
    private static int setNearRadius(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        float blocks = FloatArgumentType.getFloat(context, "blocks");
        npc.setNearRadius(blocks);
        sendSuccess(context.getSource(), Component.m_237113_("Near radius set to " + npc.getNearRadius() + " blocks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * NpcEmoteTrigger only chooses the click or near cooldown; the reply echoes the typed ticks
     * instead of reading them back.
     */
    private static int setCooldown(CommandContext<CommandSourceStack> context, NpcEmoteTrigger trigger) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int ticks = IntegerArgumentType.getInteger(context, "ticks");
        if (trigger == NpcEmoteTrigger.CLICK) {
            npc.setClickCooldownTicks(ticks);
        } else {
            npc.setNearCooldownTicks(ticks);
        }
        sendSuccess(context.getSource(), Component.m_237113_(triggerLabel(trigger) + " cooldown set to " + ticks + " ticks").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * The reply colors ON green and OFF red.
     */
    private static int setOnlyPlayers(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setOnlyPlayers(enabled);
        sendSuccess(context.getSource(), Component.m_237113_("onlyplayers -> " + onOff(enabled)).m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
        return 1;
    }

    /**
     * The reply reads the permission back from the NPC.
     */
    private static int setRequiredPermission(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String permission = StringArgumentType.getString(context, "permission");
        npc.setRequiredPermission(permission);
        sendSuccess(context.getSource(), Component.m_237113_("Required permission -> " + npc.getRequiredPermission()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Bounds are checked before get because an out-of-range get would throw
     * IndexOutOfBoundsException instead of the command error; with 2 waypoints, index 3 gives
     * arrayIndex 2 and fails the check. The updater builds the new waypoint from the stored one
     * and NpcEntity.updateAiWaypoint writes it back, with a false result reported by the same
     * error.
     */
    private static int updateAiWaypoint(CommandContext<CommandSourceStack> context, UnaryOperator<NpcWaypoint> updater, String label) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        int displayIndex = IntegerArgumentType.getInteger(context, "index");
        int arrayIndex = displayIndex - 1;
        if (arrayIndex < 0 || arrayIndex >= npc.getAiWaypoints().size()) {
            throw INDEX_OUT_OF_RANGE.create();
        }

        NpcWaypoint updated = updater.apply(npc.getAiWaypoints().get(arrayIndex));
        if (!npc.updateAiWaypoint(arrayIndex, updated)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Updated " + label + " for waypoint #" + displayIndex).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    /**
     * Shared by export and import, so a file written by export is found by import under the same
     * name.
     */
    private static Path getExportDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve(NpcPremiumMod.MOD_ID).resolve("exports");
    }

    /**
     * null or blank becomes npc; every character other than letters, digits, dot, underscore and
     * hyphen becomes an underscore, so " guard+1 " trims to guard+1 and returns guard_1, and the
     * result holds no path separator.
     */
    private static String sanitizeFileName(String value) {
        String trimmed = value == null ? "npc" : value.trim();
        if (trimmed.isBlank()) {
            return "npc";
        }
        return trimmed.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /**
     * Every handler that targets an existing NPC goes through here except delete, so using any
     * command on a name whose entity cannot be found also removes that name from the index and
     * from later suggestions.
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
     * Returns an entity with default settings that is not yet in the level; callers place it, set
     * its AI home and add it themselves.
     */
    private static NpcEntity createNpcBase(ServerLevel level, String npcName) {
        NpcEntity npc = NpcPremiumEntities.NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }
        // The title starts equal to the NPC name, so a new NPC shows its name until name is used.
        npc.setNpcName(npcName);
        npc.setTitleRaw(npcName);
        npc.setSubtitleRaw("");
        // Default near radius is 4 blocks.
        npc.setNearRadius(4.0F);
        // 10 ticks is half a second and 40 ticks is two seconds at 20 ticks per second.
        npc.setClickCooldownTicks(10);
        npc.setNearCooldownTicks(40);
        npc.setOnlyPlayers(true);
        npc.setRequiredPermission("none");
        // Damage follows the config value at creation time; later config changes do not touch
        // existing NPCs.
        npc.setDamageAllowed(NpcPremiumMod.getConfig().allowNpcDamage);
        npc.clearSkin();
        return npc;
    }

    /**
     * Sets the angles through the entity call, keeping the current coordinates, and again through
     * setNpcRotation on the NPC; the reply prints both with one decimal.
     */
    private static int applyRotation(CommandSourceStack source, NpcEntity npc, float yaw, float pitch, String prefix) {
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
     * Uses the block the sender is looking at when the ray hits one, otherwise a point in front of
     * the sender at the sender's own height.
     */
    private static Vec3 resolveSpawnPosition(ServerPlayer player) {
        // The ray length comes from the config's spawnRayDistance; only a block hit is used below.
        HitResult hit = player.m_19907_(NpcPremiumMod.getConfig().spawnRayDistance, 0.0F, false);
        if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
            BlockPos placePos = blockHit.m_82425_().m_7494_();
            // The block position is centred on x and z: placePos (10, 65, -3) gives (10.5, 65.0,
            // -2.5).
            return new Vec3(placePos.m_123341_() + 0.5D, placePos.m_123342_(), placePos.m_123343_() + 0.5D);
        }

        // Nothing targeted: place the NPC two blocks ahead of the player
        Vec3 fallback = player.m_20252_(0.0F).m_82490_(2.0D);
        // Only x and z of the scaled view vector are used and y stays at the sender's height; a
        // vector of (0, -0.6, 0.8) scales to (0, -1.2, 1.6), so the NPC lands 1.6 blocks ahead at
        // foot level rather than below the ground.
        return new Vec3(player.m_20185_() + fallback.f_82479_, player.m_20186_(), player.m_20189_() + fallback.f_82481_);
    }

    /**
     * One decimal per axis, for example (10.5, 64.0, -2.5).
     */
    private static String formatCoords(Vec3 pos) {
        return String.format("(%.1f, %.1f, %.1f)", pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /**
     * Only the minecraft: namespace is dropped; other namespaces are printed in full.
     */
    private static String simplifyDimension(String dimension) {
        return dimension.startsWith("minecraft:") ? dimension.substring("minecraft:".length()) : dimension;
    }

    /**
     * A disabled trigger prints disabled whatever name is stored.
     */
    private static String formatEmoteLine(boolean enabled, String name) {
        return enabled ? "enabled (" + displayOrNone(name) + ")" : "disabled";
    }

    /**
     * Prints the mode name followed by the raw text in brackets, or none.
     */
    private static String formatMessageLine(NpcEntity npc) {
        return npc.hasClickMessage() ? npc.getClickMessageMode().serializedName() + " (" + npc.getClickMessageRaw() + ")" : "none";
    }

    /**
     * Prints id, volume and pitch, or none when no sound is set.
     */
    private static String formatSoundLine(NpcEntity npc) {
        return npc.hasClickSound() ? npc.getClickSoundId() + " vol=" + npc.getClickSoundVolume() + " pitch=" + npc.getClickSoundPitch() : "none";
    }

    /**
     * Any mode other than PLAYER prints console.
     */
    private static String modeLabel(NpcActionMode mode) {
        return mode == NpcActionMode.PLAYER ? "player" : "console";
    }

    /**
     * Any trigger other than CLICK prints near.
     */
    private static String triggerLabel(NpcEmoteTrigger trigger) {
        return trigger == NpcEmoteTrigger.CLICK ? "click" : "near";
    }

    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    /**
     * null and blank values both print <vacio>.
     */
    private static String displayOrNone(String value) {
        return value == null || value.isBlank() ? "<vacio>" : value;
    }

    /**
     * A section heading is an info line with bold aqua text.
     */
    private static void sendSection(CommandSourceStack source, String title) {
        sendInfo(source, Component.m_237113_(title).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
    }

    /**
     * sendInfo and sendSuccess make the same call and differ only in the prefix color, dark aqua
     * here and green in sendSuccess; both pass false as the second argument.
     */
    private static void sendInfo(CommandSourceStack source, Component message) {
        source.m_288197_(() -> prefixed(message, ChatFormatting.DARK_AQUA), false);
    }

    private static void sendSuccess(CommandSourceStack source, Component message) {
        source.m_288197_(() -> prefixed(message, ChatFormatting.GREEN), false);
    }

    /**
     * Builds [MOD_NAME] in dark grey brackets with the name bold in the given color, then appends
     * the message unchanged.
     */
    private static MutableComponent prefixed(Component message, ChatFormatting prefixColor) {
        return Component.m_237119_()
                .m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(NpcPremiumMod.MOD_NAME).m_130944_(prefixColor, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(message);
    }

    /**
     * Label in yellow with a colon, value in white.
     */
    private static MutableComponent labelValue(String label, String value) {
        return Component.m_237119_()
                .m_7220_(Component.m_237113_(label + ": ").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.WHITE));
    }

    /**
     * Syntax in gold, a dark grey dash, then the description in grey.
     */
    private static MutableComponent usageLine(String syntax, String description) {
        return Component.m_237119_()
                .m_7220_(Component.m_237113_(syntax).m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(" - ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(description).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Takes Object so it can serve as the function for UNKNOWN_NPC; the text is built each time
     * the message is read.
     */
    private static Message message(Object unknownName) {
        return () -> "No existe un NPC llamado '" + unknownName + "'.";
    }

    /**
     * Wraps fixed text; a call whose argument is a String, such as one built by concatenation,
     * picks this overload.
     */
    private static Message message(String text) {
        return () -> text;
    }
}
