package com.valnera.npcpremium.command;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.valnera.npcpremium.entity.NpcAppearancePose;
import com.valnera.npcpremium.entity.NpcCondition;
import com.valnera.npcpremium.entity.NpcConditionType;
import com.valnera.npcpremium.entity.NpcDialogueOption;
import com.valnera.npcpremium.entity.NpcInteractionStep;
import com.valnera.npcpremium.entity.NpcInteractionStepType;
import com.valnera.npcpremium.entity.NpcProfileSlot;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * NPC 指令树的各个子节点构建
 */
public final class NpcPremiumCommands {

    // ========== 交互步骤（Action）指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildActionNode(String literalName) {
        // Build the action subtree into a local root so the add/remove/clear/list branches can be
        // attached one at a time. Every step built below passes its fields in this order: step
        // type, main text, an empty second string, then three numeric slots whose meaning depends
        // on the type.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(literalName);
        // This branch creates a step from the command arguments and appends it to the named NPC.
        // The greedy-string arguments (command, text, emoteName) take the rest of the input, so
        // they are always the last node on their path and can hold spaces. soundId and itemId use
        // word() and must be a single token. For SOUND, the first two numeric slots hold volume
        // and pitch. Each defaults to 1.0 when omitted, and floatArg(0) rejects negative values at
        // parse time. For GIVE_ITEM, the first slot holds the count. It defaults to 1, and
        // integer(1) rejects 0 or negative counts before addInteractionStep runs. For TELEPORT,
        // the main text is empty and the three slots carry x, y and z unbounded, so "teleport 10
        // 64 -5" stores 10.0, 64.0 and -5.0. Message, command and emote steps leave all three
        // slots at 0.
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
        // The index is 1-based: integer(1) rejects 0 and negative values, so "remove Bob 1"
        // targets the first step in the list. An index beyond the list length still parses here
        // and is left to removeInteractionStep to handle.
        root.then(Commands.m_82127_("remove")
                        .then(npcArgument("npcName")
                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                        .executes(NpcPremiumCommands::removeInteractionStep)
                                )
                        )
                );
        // clear takes only the NPC name and has no confirmation argument, so one command drops
        // every step.
        root.then(Commands.m_82127_("clear")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::clearInteractionSteps)
                        )
                );
        // list is read-only and is the way to see the 1-based indexes that remove expects.
        root.then(Commands.m_82127_("list")
                        .then(npcArgument("npcName")
                                .executes(NpcPremiumCommands::listInteractionSteps)
                        )
                );
        // All four children were attached through then() above, so the builder is returned
        // complete.
        return root;
    }

    // ========== 交互条件（Condition）指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildConditionNode(String literalName) {
        // Conditions store their value as a string in the second constructor argument, and the
        // third argument is always empty here. permission, itemId and worldId are word()
        // arguments, so a value cannot contain spaces. TIME has no free argument: the day and
        // night literals hard-code the stored value as "day" or "night". CHANCE accepts 0 to 100
        // inclusive, and anything outside that range fails at parse time. The float is stored
        // through Float.toString, so 50 becomes "50.0" and 12.5 becomes "12.5". The remove index
        // is 1-based, the same as for actions.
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
        // Every dialogue subcommand hangs under one shared NPC argument node rather than repeating
        // npcArgument per branch.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(literalName);
        // All children must be added to npcNode before it is attached at the end. Brigadier's
        // then() builds the child node at the moment it is attached, so children added afterwards
        // would not appear in the tree.
        RequiredArgumentBuilder<CommandSourceStack, String> npcNode = npcArgument("npcName");
        // Brigadier tries the literal "clear" before the pageId word argument. "start clear"
        // therefore always clears the start page and never sets a page whose id is clear.
        npcNode.then(Commands.m_82127_("start")
                                .then(Commands.m_82127_("clear")
                                        .executes(NpcPremiumCommands::clearDialogueStartPage)
                                )
                                .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                        .executes(NpcPremiumCommands::setDialogueStartPage)
                                )
                        );
        // The page text is greedy and comes last, so it may contain spaces, while the pageId is a
        // single word. set is used both to create a page and to overwrite its text, because there
        // is no separate create command.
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
        // Each option has a label, a next-page id, an optional step and a trailing false flag.
        // Only addgoto sets nextPageId and passes null for the step. Every other add form passes
        // an empty nextPageId together with a step built the same way as the action steps. The
        // label is word(), so a label with spaces cannot be entered here. addgive defaults the
        // count to 1 and rejects values below 1. Option remove uses a 1-based index scoped to the
        // given page.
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
        // show takes a pageId, so any page can be previewed, not only the start page. The method
        // name indicates that it displays to the command sender.
        npcNode.then(Commands.m_82127_("show")
                                .then(Commands.m_82129_("pageId", StringArgumentType.word())
                                        .executes(NpcPremiumCommands::showDialoguePageToSelf)
                                )
                        );
        // Attach npcNode only after all of its children are in place, for the reason noted where
        // it is created.
        root.then(npcNode);
        // The root holds a single child, the NPC argument, and every dialogue subcommand sits
        // beneath it.
        return root;
    }

    // ========== 外观系统指令节点 ==========

    private static ArgumentBuilder<CommandSourceStack, ?> buildAppearanceNode(String literalName) {
        // Only the hand slots accept a count, defaulting to 1 with a minimum of 1. The head,
        // chest, legs and feet slots always pass a count of 1. The item id for a slot is read
        // inside equipAppearanceItem, not here. swing takes no hand argument.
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
        // The slot is fixed by a literal (default, day or night), so no free-form profile name can
        // reach these handlers. save, apply and clear each target exactly one slot, and list
        // covers all of them.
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
        // The fileName is optional. Without it, the NPC name is passed as the file name, so
        // "export Bob" behaves like "export Bob Bob".
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")
                        .executes(ctx -> exportNpc(ctx, StringArgumentType.getString(ctx, "npcName")))
                        .then(Commands.m_82129_("fileName", StringArgumentType.word())
                                .executes(ctx -> exportNpc(ctx, StringArgumentType.getString(ctx, "fileName")))
                        )
                );
    }

    /**
     * Import creates the NPC under a new name, and both arguments are required.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildImportNode(String literalName) {
        // fileName and newNpcName are word() arguments, so neither can contain spaces.
        return Commands.m_82127_(literalName)
                .then(Commands.m_82129_("fileName", StringArgumentType.word())
                        .then(Commands.m_82129_("newNpcName", StringArgumentType.word())
                                .executes(NpcPremiumCommands::importNpc)
                        )
                );
    }

    /**
     * Validate needs only the NPC name and has no further arguments.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> buildValidateNode(String literalName) {
        return Commands.m_82127_(literalName)
                .then(npcArgument("npcName")
                        .executes(NpcPremiumCommands::validateNpc)
                );
    }

}
