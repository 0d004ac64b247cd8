package com.valnera.npcpremium.command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.valnera.npcpremium.entity.NpcAppearancePose;
import com.valnera.npcpremium.entity.NpcCondition;
import com.valnera.npcpremium.entity.NpcDialogueOption;
import com.valnera.npcpremium.entity.NpcDialoguePage;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcProfileSlot;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * Brigadier command handlers for managing NPCs by name. Each handler resolves the NPC through
 * requireNpc first, so an unknown name fails before anything is changed, and each returns 1 on
 * success.
 */
public final class NpcPremiumCommands {

    private static final DynamicCommandExceptionType NPC_ALREADY_EXISTS = new DynamicCommandExceptionType(name -> message("Ya existe un NPC llamado '" + name + "'."));
    private static final SimpleCommandExceptionType CREATE_FAILED = new SimpleCommandExceptionType(message("No se pudo crear el NPC."));
    private static final SimpleCommandExceptionType INDEX_OUT_OF_RANGE = new SimpleCommandExceptionType(message("El indice indicado no existe."));

    private static int removeInteractionStep(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // Players type 1-based positions while the entity stores 0-based ones, so "index 1"
        // becomes 0 here. The NPC reports an out-of-range value by returning false rather than
        // throwing.
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeInteractionStep(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        // Adding one back shows the same number the player typed.
        sendSuccess(context.getSource(), Component.m_237113_("Removed interaction action #" + (index + 1)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearInteractionSteps(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearInteractionSteps();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared advanced interaction actions for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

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

    private static int addInteractionCondition(CommandContext<CommandSourceStack> context, NpcCondition condition) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.addInteractionCondition(condition);
        sendSuccess(context.getSource(), Component.m_237113_("Added condition: " + condition.describe()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int removeInteractionCondition(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // Same 1-based to 0-based conversion as for interaction steps; for example, typing 3
        // removes list element 2.
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!npc.removeInteractionCondition(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Removed interaction condition #" + (index + 1)).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearInteractionConditions(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearInteractionConditions();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared all interaction conditions for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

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

    private static int setDialogueStartPage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        // The start page is set before the page is ensured to exist, so pointing the start at a
        // new id also creates an empty page under that id.
        npc.setDialogueStartPageId(pageId);
        // getOrCreate is called only for its side effect; the returned page is not used.
        npc.getOrCreateDialoguePage(pageId);
        sendSuccess(context.getSource(), Component.m_237113_("Dialogue start page -> " + pageId).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearDialogueStartPage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // An empty id is how this command marks "no start page"; the page that was the start is
        // left in place.
        npc.setDialogueStartPageId("");
        sendSuccess(context.getSource(), Component.m_237113_("Cleared dialogue start page for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int setDialoguePageText(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        String text = StringArgumentType.getString(context, "text");
        // Setting text on an unknown id creates the page instead of failing, unlike remove,
        // list-options and clear-options, which reject a missing page.
        npc.getOrCreateDialoguePage(pageId).setTextRaw(text);
        sendSuccess(context.getSource(), Component.m_237113_("Dialogue page '" + pageId + "' updated.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int removeDialoguePage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        if (!npc.removeDialoguePage(pageId)) {
            // A fresh exception type is built per call because the message includes the page id;
            // the static types above carry fixed text or a single argument.
            throw new SimpleCommandExceptionType(message("Dialogue page not found: " + pageId)).create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Removed dialogue page '" + pageId + "'.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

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

    private static int clearDialoguePages(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearDialoguePages();
        sendSuccess(context.getSource(), Component.m_237113_("Cleared dialogue pages for " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int addDialogueOption(CommandContext<CommandSourceStack> context, NpcDialogueOption option) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        // Adding an option also creates the page when it does not exist yet.
        npc.getOrCreateDialoguePage(pageId).addOption(option);
        sendSuccess(context.getSource(), Component.m_237113_("Added dialogue option to page '" + pageId + "'.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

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
            // An option without a step is treated as a plain jump, so its target page id is shown
            // instead of a step description.
            String detail = option.step() == null ? "goto " + option.nextPageId() : option.step().describe();
            sendInfo(context.getSource(), Component.m_237113_((index + 1) + ". " + option.label() + " -> " + detail).m_130940_(ChatFormatting.WHITE));
        }
        return 1;
    }

    private static int removeDialogueOption(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        NpcDialoguePage page = npc.getDialoguePage(pageId);
        if (page == null) {
            throw new SimpleCommandExceptionType(message("Dialogue page not found: " + pageId)).create();
        }
        // The page is looked up before the index is read, so a missing page reports "page not
        // found" rather than an index error.
        int index = IntegerArgumentType.getInteger(context, "index") - 1;
        if (!page.removeOption(index)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        sendSuccess(context.getSource(), Component.m_237113_("Removed dialogue option #" + (index + 1) + " from '" + pageId + "'.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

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

    private static int showDialoguePageToSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Requires the source to be a player. A console or command block source throws here before
        // any NPC lookup.
        ServerPlayer player = context.getSource().m_81375_();
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        // No success message is sent because opening the page already shows the dialogue to the
        // player.
        npc.openDialoguePage(player, pageId);
        return 1;
    }

    private static int chooseDialogueOption(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String pageId = StringArgumentType.getString(context, "pageId");
        // The option number is converted to 0-based. A false result covers a bad index and any
        // other refusal from the NPC, and both surface as the same out-of-range message.
        int option = IntegerArgumentType.getInteger(context, "option") - 1;
        if (!npc.chooseDialogueOption(player, pageId, option)) {
            throw INDEX_OUT_OF_RANGE.create();
        }
        return 1;
    }

    private static int setAppearancePose(CommandContext<CommandSourceStack> context, NpcAppearancePose pose) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.setAppearancePose(pose);
        sendSuccess(context.getSource(), Component.m_237113_("Appearance pose -> " + pose.serializedName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int equipAppearanceItem(CommandContext<CommandSourceStack> context, EquipmentSlot slot, int count) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        String itemId = StringArgumentType.getString(context, "itemId");
        // An id that cannot be parsed yields null here, so the null check and the registry
        // membership check below share a single error message.
        ResourceLocation identifier = ResourceLocation.m_135820_(itemId);
        // The check on the key set keeps an unknown id from resolving silently to whatever the
        // registry returns for a missing key.
        if (identifier == null || !BuiltInRegistries.f_257033_.m_7804_(identifier)) {
            throw new SimpleCommandExceptionType(message("Unknown item id: " + itemId)).create();
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(identifier);
        npc.equipAppearanceItem(slot, item, count);
        sendSuccess(context.getSource(), Component.m_237113_("Equipped " + itemId + " on " + slot.m_20751_()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearAppearanceItem(CommandContext<CommandSourceStack> context, EquipmentSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearAppearanceItem(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Cleared " + slot.m_20751_() + " appearance slot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int swingAppearanceHand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // Only the main hand is swung; there is no option for the off hand.
        npc.m_6674_(InteractionHand.MAIN_HAND);
        sendSuccess(context.getSource(), Component.m_237113_("Triggered main hand swing on " + npc.getNpcName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int saveProfileSnapshot(CommandContext<CommandSourceStack> context, NpcProfileSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.saveProfileSnapshot(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Saved " + slot.serializedName() + " profile snapshot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int applyProfileSnapshot(CommandContext<CommandSourceStack> context, NpcProfileSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // Checked first so that applying an empty slot fails with a clear message instead of being
        // left to the entity.
        if (!npc.hasProfileSnapshot(slot)) {
            throw new SimpleCommandExceptionType(message("That profile slot is empty.")).create();
        }
        npc.applyProfileSnapshot(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Applied " + slot.serializedName() + " profile snapshot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int clearProfileSnapshot(CommandContext<CommandSourceStack> context, NpcProfileSlot slot) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        npc.clearProfileSnapshot(slot);
        sendSuccess(context.getSource(), Component.m_237113_("Cleared " + slot.serializedName() + " profile snapshot.").m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int listProfileSnapshots(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        sendSection(context.getSource(), "Profile snapshots: " + npc.getNpcName());
        // Every slot is listed, including empty ones, so the output always has one line per enum
        // value.
        for (NpcProfileSlot slot : NpcProfileSlot.values()) {
            sendInfo(context.getSource(), labelValue(slot.serializedName(), npc.hasProfileSnapshot(slot) ? "saved" : "empty"));
        }
        return 1;
    }

    private static int exportNpc(CommandContext<CommandSourceStack> context, String fileName) throws CommandSyntaxException {
        NpcEntity npc = requireNpc(context.getSource(), StringArgumentType.getString(context, "npcName"));
        // The file name is sanitized before it is resolved, to keep the path inside the export
        // directory.
        String safeName = sanitizeFileName(fileName);
        Path exportDir = getExportDirectory();
        Path exportPath = exportDir.resolve(safeName + ".snbt");
        CompoundTag nbt = new CompoundTag();
        // The NPC's full saved data is serialized. Import later reads the same SNBT form back with
        // TagParser.
        npc.m_7380_(nbt);
        try {
            // The directory is created lazily on the first export. An existing file with the same
            // name is overwritten.
            Files.createDirectories(exportDir);
            Files.writeString(exportPath, nbt.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // I/O failures become command errors so the player sees the cause instead of an
            // unhandled exception.
            throw new SimpleCommandExceptionType(message("Failed to export NPC: " + exception.getMessage())).create();
        }
        // Only the file name is shown, not the full server path.
        sendSuccess(context.getSource(), Component.m_237113_("Exported NPC to " + exportPath.getFileName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

    private static int importNpc(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Import needs a player source because the spawn position is taken from that player.
        ServerPlayer player = source.m_81375_();
        String fileName = sanitizeFileName(StringArgumentType.getString(context, "fileName"));
        String newNpcName = StringArgumentType.getString(context, "newNpcName");
        NpcIndexState indexState = NpcIndexState.get(source.m_81377_());
        // The name is checked for uniqueness before any file is read, so a taken name fails fast
        // and never touches the disk.
        if (indexState.exists(newNpcName)) {
            throw NPC_ALREADY_EXISTS.create(newNpcName);
        }
        Path importPath = getExportDirectory().resolve(fileName + ".snbt");
        String raw;
        try {
            raw = Files.readString(importPath, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Every IOException is reported as "not found", including permission or read errors.
            throw new SimpleCommandExceptionType(message("Import file not found: " + importPath.getFileName())).create();
        }
        CompoundTag nbt;
        try {
            // A parse failure is reported with only the file name; the parser's position detail is
            // dropped.
            nbt = TagParser.m_129359_(raw);
        } catch (CommandSyntaxException exception) {
            throw new SimpleCommandExceptionType(message("Invalid SNBT file: " + importPath.getFileName())).create();
        }
        // A base entity is created under the new name before the saved data is loaded onto it.
        NpcEntity npc = createNpcBase(source.m_81372_(), newNpcName);
        if (npc == null) {
            throw CREATE_FAILED.create();
        }
        // Loading the saved data overwrites the fields read from the tag, which may include the
        // exported NPC's old name and position. The name and position are therefore set again
        // afterwards, and this order must be kept.
        npc.m_7378_(nbt);
        // The name is reapplied after loading so the imported NPC takes the requested name and not
        // the one stored in the file.
        npc.setNpcName(newNpcName);
        Vec3 spawnPos = resolveSpawnPosition(player);
        // The entity is moved to the spawn point while the yaw and pitch that came from the file
        // are kept.
        npc.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, npc.m_146908_(), npc.m_146909_());
        // The AI home is moved with the entity so the NPC does not try to return to the exported
        // location.
        npc.setAiHome(spawnPos);
        // If the world rejects the entity, the command fails before registration, so the index
        // never holds an NPC that was not spawned.
        if (!source.m_81372_().m_7967_(npc)) {
            throw CREATE_FAILED.create();
        }
        // Registration happens last, only after a successful spawn, which keeps the name index in
        // step with the world.
        indexState.register(npc);
        sendSuccess(source, Component.m_237113_("Imported NPC '" + newNpcName + "' from " + importPath.getFileName()).m_130940_(ChatFormatting.WHITE));
        return 1;
    }

}
