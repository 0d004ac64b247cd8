/*
 * Round-trips each NPC data record through its toNbt, the SNBT text of that tag, TagParser and the
 * record's fromNbt, then compares the result with the input. Going through text catches values
 * that would lose escaping or precision in SNBT: quotes and backslashes in a command, accented
 * letters, leading and trailing spaces and a newline in page text, and large or fractional
 * doubles.
 */
package com.valnera.npcpremium.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import org.junit.jupiter.api.Test;

/** Each data record written to NBT, as SNBT text and read back the way an exported NPC is. */
class NpcDataNbtRoundTripTest {
    private static CompoundTag throughSnbt(CompoundTag tag) throws CommandSyntaxException {
        return TagParser.m_129359_(tag.toString());
    }

    /**
     * Shared by two tests; -63.75 and 1e7 check that fractional and large doubles come back
     * exactly.
     */
    private static final NpcInteractionStep STEP =
            new NpcInteractionStep(NpcInteractionStepType.TELEPORT, "minecraft:the_nether", "x", 10.1, -63.75, 1e7);

    @Test
    void waypoint() throws CommandSyntaxException {
        NpcWaypoint waypoint = new NpcWaypoint(12.345, 64.0, -7.5, 40, 1.3F, true, -90.5F, "wave", "say \"hi\" \\o/");
        NpcWaypoint read = NpcWaypoint.fromNbt(throughSnbt(waypoint.toNbt()));
        // Comparing lists gives a single failure message with every field; 40 and 1.3F box to
        // Integer and Float, matching the read values.
        assertEquals(List.of(12.345, 64.0, -7.5, 40, 1.3F, true, -90.5F, "wave", "say \"hi\" \\o/"),
                List.of(read.x(), read.y(), read.z(), read.waitTicks(), read.speedMultiplier(), read.lookYawSet(),
                        read.lookYaw(), read.arrivalEmote(), read.arrivalCommand()));
    }

    @Test
    void clickAction() throws CommandSyntaxException {
        NpcClickAction action = new NpcClickAction(NpcActionMode.CONSOLE, "give %player% minecraft:diamond 1");
        assertEquals(action, NpcClickAction.fromNbt(throughSnbt(action.toNbt())));
    }

    @Test
    void condition() throws CommandSyntaxException {
        NpcCondition condition = new NpcCondition(NpcConditionType.HOLDING_ITEM, "minecraft:stick", "main");
        assertEquals(condition, NpcCondition.fromNbt(throughSnbt(condition.toNbt())));
    }

    @Test
    void interactionStep() throws CommandSyntaxException {
        assertEquals(STEP, NpcInteractionStep.fromNbt(throughSnbt(STEP.toNbt())));
    }

    @Test
    void dialogueOptionWithStep() throws CommandSyntaxException {
        // An option carrying a step checks that the nested step tag survives.
        NpcDialogueOption option = new NpcDialogueOption("Llévame", "end", STEP, true);
        assertEquals(option, NpcDialogueOption.fromNbt(throughSnbt(option.toNbt())));
    }

    @Test
    void dialoguePage() throws CommandSyntaxException {
        NpcDialoguePage page = new NpcDialoguePage("start", "  &aHola, {player}!\n&7¿Qué buscas? ");
        // An empty target and a null step must come back the same.
        page.addOption(new NpcDialogueOption("Adiós", "", null, false));
        page.addOption(new NpcDialogueOption("Más", "more", null, false));
        NpcDialoguePage read = NpcDialoguePage.fromNbt(throughSnbt(page.toNbt()));
        // The page is compared by id, text and options.
        assertEquals(page.id(), read.id());
        assertEquals(page.textRaw(), read.textRaw());
        assertEquals(page.options(), read.options());
    }
}
