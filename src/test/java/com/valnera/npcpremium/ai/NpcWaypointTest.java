package com.valnera.npcpremium.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.npcpremium.entity.NpcEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J27: patrol along waypoints, as the world ticks. */
class NpcWaypointTest extends AiConsoleTest {
    /** Where a leg ends and how many ticks it moves: toward the point 0.15 short, until within max(0.35, stop × 0.45). */
    record Leg(Vec3 end, int ticks) {
    }

    static Leg leg(Vec3 from, Vec3 waypoint, double speed) {
        // max(0.35, 0.81) = 0.81. This must stay above the 0.15 stop passed to toward, or the loop
        // below would never end.
        double arrival = Math.max(0.35, STOP * 0.45);
        int ticks = 0;
        while (distance(from, waypoint) > arrival) {
            from = toward(from, waypoint, speed, 0.15);
            ticks++;
        }
        return new Leg(from, ticks);
    }

    @Test
    void patrolWalksTheRouteWaitsFacesEmotesRunsTheCommandOncePerArrivalAndMovesOn() {
        NpcEntity npc = spawn("guide", 0.5, 0.5);
        Vec3 first = at(4.5, 0.5);
        Vec3 second = at(4.5, 4.5);
        run("walk 4.5 64 0.5", "npcpremium ai guide waypoint add", "walk 4.5 64 4.5", "npcpremium ai guide waypoint add",
                "npcpremium ai guide waypoint speed 1 2", "npcpremium ai guide waypoint wait 2 10",
                "npcpremium ai guide waypoint look 2 90", "npcpremium ai guide waypoint emote 2 wave",
                "npcpremium ai guide waypoint command 2 say arrived");
        // Only two waypoints exist.
        assertTrue(run("npcpremium ai guide waypoint wait 3 5").contains("El indice indicado no existe."));
        String list = run("npcpremium ai guide waypoint list");
        assertTrue(list.contains("1. (4.5, 64.0, 0.5) wait=0 speed=2.00  <next>"), list);
        assertTrue(list.contains("2. (4.5, 64.0, 4.5) wait=10 speed=1.00 look=90.0 emote=wave cmd=say arrived\n"), list);
        run("walk 0.5 64 60.5", "npcpremium ai guide mode patrol");
        int emotes = npc.getActiveEmoteSequence();

        // Waypoint 1 at speed × 2; its wait is 0, so its arrival tick already moves toward waypoint 2.
        Leg toFirst = leg(npc.m_20182_(), first, SPEED * 2);
        Leg toSecond = leg(toFirst.end(), second, SPEED);
        // No tick passes between the legs: the arrival tick at waypoint 1 is already the first
        // tick of the second leg.
        assertEquals(0, count(run("wait " + (toFirst.ticks() + toSecond.ticks())), "arrived"));
        assertAt(toSecond.end(), npc);
        // Arrival at waypoint 2: the command runs once, the emote plays, the NPC turns to yaw 90 and holds 10 ticks.
        assertEquals(1, count(run("wait 1"), "[console] [Server] arrived"));
        assertEquals("wave", npc.getActiveEmoteName());
        assertEquals(emotes + 1, npc.getActiveEmoteSequence());
        // Ticks 2 to 10 of the hold: the NPC stays put and the command does not run again.
        assertEquals(0, count(run("wait 9"), "arrived"));
        assertAt(toSecond.end(), npc);
        assertEquals(90.0F, npc.m_146908_(), 1e-3);
        // During the hold, <next> already points back at waypoint 1.
        assertTrue(run("npcpremium ai guide waypoint list").contains("4.5, 64.0, 0.5) wait=0 speed=2.00  <next>"));
        run("wait 1");
        // The 11th tick moves again at waypoint 1's doubled speed.
        assertAt(toward(toSecond.end(), first, SPEED * 2, 0.15), npc);

        // The next lap ends with one more arrival, command and emote.
        Leg back = leg(npc.m_20182_(), first, SPEED * 2);
        Leg again = leg(back.end(), second, SPEED);
        assertEquals(0, count(run("wait " + (back.ticks() + again.ticks())), "arrived"));
        assertEquals(1, count(run("wait 1"), "[console] [Server] arrived"));
        assertEquals(emotes + 2, npc.getActiveEmoteSequence());
    }

    @Test
    void waitResumesAfterRestartAndEditsKeepTheIndexInRange() {
        NpcEntity npc = spawn("keeper", 200.5, 0.5);
        Vec3 first = at(200.5, 3.5);
        Vec3 second = at(203.5, 3.5);
        run("walk 200.5 64 3.5", "npcpremium ai keeper waypoint add", "walk 203.5 64 3.5", "npcpremium ai keeper waypoint add",
                "npcpremium ai keeper waypoint wait 1 20", "npcpremium ai keeper waypoint command 1 say here",
                "walk 200.5 64 60.5", "npcpremium ai keeper mode patrol");
        Leg toFirst = leg(npc.m_20182_(), first, SPEED);
        // Ticks to arrive, plus the arrival tick, plus 5 more: 6 ticks of the hold have passed.
        assertEquals(1, count(run("wait " + (toFirst.ticks() + 1 + 5)), "[console] [Server] here"));

        // 6 of the 20 ticks are held; the saved countdown goes on after the restart without a second arrival.
        run("restart");
        // Fetched again by name so the checks read the NPC now in the world.
        npc = npc("keeper");
        // 6 + 14 = 20: still holding, and the command is not run again.
        assertEquals(0, count(run("wait 14"), "here"));
        assertAt(toFirst.end(), npc);
        assertEquals(0, count(run("wait 1"), "here"));
        assertAt(toward(toFirst.end(), second, SPEED, 0.15), npc);

        // Removing the point it heads for wraps the index to the first; an index past the end is refused.
        assertTrue(run("npcpremium ai keeper waypoint remove 2").contains("Removed AI waypoint #2"));
        assertTrue(run("npcpremium ai keeper waypoint list").contains("1. (200.5, 64.0, 3.5) wait=20 speed=1.00 cmd=say here  <next>"));
        assertTrue(run("npcpremium ai keeper waypoint remove 2").contains("El indice indicado no existe."));
        run("npcpremium ai keeper waypoint clear");
        assertTrue(run("npcpremium ai keeper waypoint list").contains("This NPC has no patrol waypoints."));
        assertTrue(run("npcpremium ai keeper status").contains("Waypoints: none"));
    }
}
