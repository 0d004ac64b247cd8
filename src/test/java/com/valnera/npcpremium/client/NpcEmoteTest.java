/*
 * Writes two emote files into the game dir's emotes folder, one as a JSON array and one as a
 * single object, then checks what "npcpremium emote" reports and how the client poses the NPC's
 * model. A click emote and then a near emote are triggered, and "frame" prints the model's part
 * rotations while the world is advanced with "wait", so interpolated keyframe values can be
 * checked.
 */
package com.valnera.npcpremium.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.npcpremium.ConsoleTest;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** J31: an NPC plays an emote from <game dir>/emotes on click or when a player comes near; "frame" shows the pose. */
class NpcEmoteTest extends ConsoleTest {
    /**
     * The line "frame" prints for the right arm at zero rotation, seen whenever no emote moves it.
     */
    private static final String REST = "rightArm rot(0.00 0.00 0.00)";

    @Test
    void clickAndNearEmotesPoseTheModelFromTheEmoteFile() throws IOException {
        Files.createDirectories(gameDir.resolve("emotes"));
        Files.writeString(gameDir.resolve("emotes/salute.json"), """
                [{"name": "salute", "endTick": 20, "keyframes": [
                  {"tick": 0, "part": "rightArm"}, {"tick": 5, "part": "rightArm", "pitch": -2.8, "roll": 0.3},
                  {"tick": 10, "part": "rightArm", "pitch": -2.8, "roll": -0.3}, {"tick": 20, "part": "rightArm"}]}]""");
        Files.writeString(gameDir.resolve("emotes/bow.json"), """
                {"name": "Deep Bow", "keyframes": [{"tick": 0, "part": "torso"},
                  {"tick": 8, "part": "torso", "pitch": 0.8}, {"tick": 16, "part": "torso"}]}""");
        run("walk 0.5 64 0.5", "turn 0 30", "npcpremium create Bob");
        String status = run("npcpremium emote Bob status");
        assertTrue(status.contains("Compat mode: NPC-side playback via synced client animation"), status);
        assertTrue(status.contains("Server emote index: 4 entries"), status); // two names, two UUIDs

        String on = run("npcpremium emote Bob click on salute");
        assertTrue(on.contains("Emote click -> enabled (salute)") && !on.contains("Server did not find"), on);
        run("use Bob");
        has(run("frame"), REST);
        has(run("wait 5", "frame"), "rightArm rot(-2.80 0.00 0.30)");
        // Tick 8 lies 3 of 5 ticks from the roll 0.3 key to the roll -0.3 key: 0.3 + 0.6 × (-0.6)
        // = -0.06, while the pitch stays -2.8.
        has(run("wait 3", "frame"), "rightArm rot(-2.80 0.00 -0.06)");
        has(run("wait 12", "frame"), REST);
        // A partial name is refused but answered with the close matches.
        has(run("npcpremium emote Bob click on salut"), "Server did not find an exact match. Similar emotes: salute");
        // A name that makes no resource path (an accented letter) is found nowhere, and the model stays at rest.
        run("npcpremium emote Bob click on café", "use Bob");
        has(run("frame"), REST);
        run("npcpremium emote Bob click off");
        has(run("use Bob", "frame"), REST);

        run("npcpremium near radius Bob 3", "npcpremium emote Bob near on deep bow", "walk 0.5 64 20", "wait 10");
        // Dev at z 20 is outside the near radius of 3, so the body stays at rest.
        has(run("frame"), "body rot(0.00 0.00 0.00)");
        run("walk 0.5 64 1.5", "wait 5", "frame");
        has(run("wait 8", "frame"), "body rot(0.80 0.00 0.00)");
        has(run("wait 12", "frame"), "body rot(0.00 0.00 0.00)");
        String off = run("npcpremium emote Bob near off", "npcpremium emote Bob status");
        assertTrue(off.contains("Click: disabled") && off.contains("Near: disabled"), off);
        // With both triggers off, the status names no emote.
        assertFalse(off.contains("known on server"), off);
    }

    private static void has(String printed, String part) {
        assertTrue(printed.contains(part), printed);
    }
}
