/*
 * Builds one NPC with nearly every setting changed, plus a second named NPC and a summoned one,
 * then captures the info and list output. It then restarts the server and requires identical
 * output afterwards. The index size and the counter for generated names are checked too, so both
 * the entities and the saved index must come back.
 */
package com.valnera.npcpremium.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.npcpremium.ConsoleTest;
import com.valnera.npcpremium.entity.NpcIndexState;

import org.junit.jupiter.api.Test;

/** J15: NPCs with their settings and the name index survive a restart of the server. */
class NpcPersistenceTest extends ConsoleTest {

    @Test
    void npcsTheirSettingsAndTheIndexSurviveARestart() {
        // Other is created after Dev turns to yaw 90 and pitch 45, so it stands apart from Keeper;
        // the summon adds NPC "1" to the index.
        run("join Steve", "walk 200.5 64 0.5", "turn 0 60", "npcpremium create Keeper", "npcpremium name Keeper &cRed &lKeeper",
                "npcpremium subname Keeper &7Shop", "npcpremium skin Keeper Steve", "npcpremium rotate Keeper 45 10",
                "npcpremium look Keeper nearest", "npcpremium look Keeper range 9", "npcpremium damage Keeper on",
                "npcpremium ai Keeper range 12", "npcpremium ai Keeper speed 0.3", "npcpremium ai Keeper waypoint add",
                "npcpremium ai Keeper greeting message Hello %player%", "npcpremium onclick add Keeper player say hi",
                "npcpremium onclick add Keeper console say bye", "npcpremium message Keeper actionbar &aWelcome",
                "npcpremium near radius Keeper 7", "npcpremium cooldown click Keeper 33",
                "npcpremium interact onlyplayers Keeper off", "npcpremium interact requirepermission Keeper my.perm",
                "npcpremium dialogue Keeper page set p1 Hello there", "npcpremium dialogue Keeper start p1",
                "npcpremium appearance pose Keeper sneaking", "npcpremium profile save Keeper day",
                "turn 90 45", "npcpremium create Other", "summon npcpremium:npc",
                // Out of the look and greeting ranges, so the ticks leave the NPCs as set.
                "walk 300 64 0", "wait 1");
        String info = run("npcpremium info Keeper");
        String list = run("npcpremium list");
        // These checks run before the restart, so the equality after it cannot hold between two
        // empty or wrong outputs.
        assertTrue(info.contains("Rotation: yaw 45.0, pitch 10.0") && info.contains("Permission: my.perm"), info);
        // The summoned NPC named 1 is the first row of the list.
        assertTrue(list.contains("1. 1 ") && list.contains("Other") && list.contains("Keeper"), list);

        run("restart");
        assertEquals(info, run("npcpremium info Keeper"));
        assertEquals(list, run("npcpremium list"));
        // Exactly three entries: Keeper, Other and 1.
        assertEquals(3, NpcIndexState.get(game.server()).listEntries().size());
        // The generated-name counter is saved too: the next summoned NPC is "2".
        run("summon npcpremium:npc", "wait 1");
        assertTrue(NpcIndexState.get(game.server()).exists("2"));
    }
}
