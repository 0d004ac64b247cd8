package com.valnera.npcpremium.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.npcpremium.ConsoleTest;

import org.junit.jupiter.api.Test;

/** J30: "frame" renders each NPC on Dev's client: its skin, its name and subtitle labels, the sneaking pose. */
class NpcRenderingTest extends ConsoleTest {
    @Test
    void npcRendersWithSkinLabelsAndPose() {
        run("walk 0.5 64 0.5", "turn 0 30", "npcpremium create Bob");
        // No skin texture can be fetched here, so the default skin follows the skin UUID (the offline UUID of
        // the nick): Steve's has an odd hash (alex), Notch's an even one (steve).
        run("npcpremium skin Bob Steve", "npcpremium subname Bob &eShop &lkeeper");
        String frame = run("frame");
        assertTrue(frame.contains("texture minecraft:textures/entity/alex.png"), frame);
        // The colour and bold codes are stripped from the drawn label text, and the name and
        // subtitle labels sit at these fixed offsets.
        assertTrue(frame.contains("label \"Bob\" dy=-0.08\n  label \"Shop keeper\" dy=+0.28"), frame);
        assertFalse(frame.contains("crouching"), frame);
        assertTrue(frame.contains("body rot(0.00 0.00 0.00)"), frame);

        run("npcpremium skin Bob Notch", "npcpremium name Bob clear", "npcpremium subname Bob clear",
                "npcpremium appearance pose Bob sneaking");
        frame = run("frame");
        assertTrue(frame.contains("texture minecraft:textures/entity/steve.png"), frame);
        // With both the name and the subtitle cleared, no label is drawn at all.
        assertFalse(frame.contains("label"), frame);
        assertTrue(frame.contains("crouching"), frame);
        // The sneaking pose tilts the body by 0.5 on its first rotation axis.
        assertTrue(frame.contains("body rot(0.50 0.00 0.00)"), frame);
    }
}
