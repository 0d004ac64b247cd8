package com.valnera.npcpremium.command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.entity.NpcEmoteTrigger;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcMessageMode;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class NpcPremiumCommands {
    /**
     * The message text is built from the argument passed to create, so each failure can name the
     * NPC that was not found.
     */
    private static final DynamicCommandExceptionType UNKNOWN_NPC = new DynamicCommandExceptionType(NpcPremiumCommands::message);
    private static final DynamicCommandExceptionType NPC_ALREADY_EXISTS = new DynamicCommandExceptionType(name -> message("Ya existe un NPC llamado '" + name + "'."));
    private static final SimpleCommandExceptionType CREATE_FAILED = new SimpleCommandExceptionType(message("No se pudo crear el NPC."));

    /**
     * Suggestions come from the saved index rather than from loaded entities, so every registered
     * name is offered regardless of dimension or whether its chunk is loaded.
     */
    private static final SuggestionProvider<CommandSourceStack> NPC_SUGGESTIONS = (context, builder) -> {
        NpcIndexState.get(context.getSource().m_81377_()).listEntries().forEach(entry -> builder.suggest(entry.npcName()));
        return builder.buildFuture();
    };

    private static ArgumentBuilder<CommandSourceStack, ?> buildDebugNode(String literalName) {
        return Commands.m_82127_(literalName).then(npcArgument("npcName").executes(NpcPremiumCommands::debugNpc));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> buildPlaceholdersNode(String literalName) {
        return Commands.m_82127_(literalName).executes(NpcPremiumCommands::showPlaceholders);
    }

    /**
     * The literal names are parameters so the same subtree can be registered under more than one
     * spelling. The text argument is greedy and swallows the rest of the input, so nothing may
     * follow it.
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
     * There are three executable depths. The two booleans passed to setClickSound say whether
     * volume and pitch were supplied: soundId alone gives (false, false), adding volume gives
     * (true, false), and adding pitch gives (true, true). Both floats must be at least 0.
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
     * "on" executes both with and without an emote name through the same call, so configureEmote
     * has to cope with the emoteName argument being absent. "off" never takes a name.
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
     * In this command the trigger literal comes before the NPC name, unlike message, sound and
     * emote where the name comes first. The ticks value must be 0 or greater.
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
     * onlyplayers takes on or off, while requirepermission takes a single word, so permission
     * nodes cannot contain spaces.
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
     * A word() argument cannot contain spaces, so NPC names typed in commands must be single
     * tokens.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> npcArgument(String name) {
        return Commands.m_82129_(name, StringArgumentType.word()).suggests(NPC_SUGGESTIONS);
    }

    /**
     * This only prints usage lines and always returns 1. Several of the listed subcommands are
     * registered elsewhere.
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

    private static int createNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        String npcName = StringArgumentType.getString(context, "npcName");

        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        // Names are checked against the index before anything is spawned, so a duplicate name
        // fails without creating an entity.
        if (indexState.exists(npcName)) {
            throw NPC_ALREADY_EXISTS.create(npcName);
        }
        NpcEntity npc = createNpcBase(source.m_81372_(), npcName);
        // createNpcBase may return null, and that case is reported as a generic creation failure.
        if (npc == null) {
            throw CREATE_FAILED.create();
        }

        // The spawn position is computed once and reused for the placement, the AI home and the
        // success message, so all three agree.
        Vec3 spawnPos = resolveSpawnPosition(player);
        // Turn the new NPC to face the player who created it.
        npc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        // The AI home is set before the entity is added to the level, so the NPC already has a
        // home when it first appears.
        npc.setAiHome(spawnPos);
        // If the level rejects the entity, the command throws before register runs. The index
        // therefore never gains an entry for an NPC that failed to spawn.
        if (!source.m_81372_().m_7967_(npc)) {
            throw CREATE_FAILED.create();
        }
        // Registration happens only after a successful spawn, which keeps the name check above
        // consistent with what exists in the world.
        indexState.register(npc);

        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Created ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npcName).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" at " + formatCoords(spawnPos)).m_130940_(ChatFormatting.WHITE)));
        return 1;
    }

    private static int deleteNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String npcName = StringArgumentType.getString(context, "npcName");
        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        // The entity is looked up and discarded before the index is checked. A live entity found
        // under this name is therefore removed even when the name is missing from the index and
        // the command then fails.
        NpcEntity npc = indexState.findEntity(source.m_81377_(), npcName, true);
        if (npc != null) {
            npc.m_146870_();
        }
        // The existence check comes after the removal, so an unregistered name still throws
        // UNKNOWN_NPC. The index entry is only dropped when the name is registered.
        if (!indexState.exists(npcName)) {
            throw UNKNOWN_NPC.create(npcName);
        }
        indexState.unregister(npcName);
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Deleted ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npcName).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)));
        return 1;
    }

    private static int listNpcs(CommandContext<CommandSourceStack> context, int page) {
        CommandSourceStack source = context.getSource();
        List<NpcIndexState.Entry> entries = NpcIndexState.get(source.m_81377_()).listEntries();
        if (entries.isEmpty()) {
            sendInfo(source, Component.m_237113_("No NPCs are registered yet.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }

        // The config value is clamped to at least 1, so a zero or negative listPageSize cannot
        // cause a division by zero or an empty page.
        int pageSize = Math.max(1, NpcPremiumMod.getConfig().listPageSize);
        // This is ceiling division: with 23 entries and a page size of 10, (23 + 9) / 10 gives 3
        // pages. The max(1, …) keeps at least one page, although the empty case has already
        // returned above.
        int totalPages = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        // An out-of-range page is clamped, not rejected. With 3 pages, a request for page 0 shows
        // page 1 and a request for page 5 shows page 3.
        int normalizedPage = Math.min(Math.max(1, page), totalPages);
        // These are zero-based slice bounds. On page 3 of 23 entries with size 10, from is 20 and
        // to is min(30, 23) = 23, so the last page shows only three rows.
        int from = (normalizedPage - 1) * pageSize;
        int to = Math.min(from + pageSize, entries.size());

        sendSection(source, "NPC list - page " + normalizedPage + "/" + totalPages);
        for (int index = from; index < to; index++) {
            NpcIndexState.Entry entry = entries.get(index);
            // Numbering is one-based and global across pages, so the first row of page 2 (size 10)
            // is shown as "11.".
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

    private static int teleportToNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        String npcName = StringArgumentType.getString(context, "npcName");
        NpcEntity npc = requireNpc(source, npcName);
        // The player is moved into the NPC's own level and also takes the NPC's yaw and pitch, so
        // this works across dimensions.
        player.m_8999_((ServerLevel) npc.m_9236_(), npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc.m_146908_(), npc.m_146909_());
        // The live NPC is passed to register again after the teleport, so its index entry is
        // written from the entity's current state.
        NpcIndexState.get(source.m_81377_()).register(npc);
        sendSuccess(source, Component.m_237119_()
                .m_7220_(Component.m_237113_("Teleported to ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(npcName).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        return 1;
    }

}
