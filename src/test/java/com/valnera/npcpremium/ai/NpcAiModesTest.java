/*
 * Checks the NPC AI modes tick by tick against a model of their movement: each test spawns its own
 * NPC, sets it up with "npcpremium ai" console lines, moves Dev with "walk", advances the world
 * with "wait" and compares the NPC with the point that toward and yawTo predict. ticks and circle
 * predict from the NPC's Vec3 just before each single tick, so an error fails on the tick it
 * happens instead of piling up. The greeting and ambient tests count how far the NPC's active
 * emote sequence number has risen. All tests share the class's one game and its player Dev, so
 * each test first walks Dev where it needs him.
 */
package com.valnera.npcpremium.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import com.valnera.npcpremium.entity.NpcEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J25, J26, J28: AI modes, presets, greetings and ambient emotes as the world ticks. Each test keeps to its own x. */
class NpcAiModesTest extends AiConsoleTest {
    /** Runs single ticks; each must end where rule puts it from the position before. */
    static void ticks(NpcEntity npc, int count, UnaryOperator<Vec3> rule) {
        for (int i = 0; i < count; i++) {
            // The prediction must be taken before "wait 1" runs, because after it m_20182_ already
            // returns the moved position.
            Vec3 expected = rule.apply(npc.m_20182_());
            run("wait 1");
            assertAt(expected, npc);
        }
    }

    /** Patrol, orbit and showcase: toward center + radius (cos, sin) of (tick + id × phase) × step, facing `faced` (null: the target once it moves). */
    static void circle(NpcEntity npc, Vec3 center, double radius, long phase, double step, double speed, double stop, Vec3 faced, int count) {
        for (int i = 0; i < count; i++) {
            // The +1 predicts the counter as the coming tick sees it. For patrol with speed 0.25
            // the step is 0.025 + 0.25 × 0.14 = 0.06 radians a tick, offset by m_19879_ × 11.
            double angle = (npc.f_19797_ + 1 + npc.m_19879_() * phase) * step;
            Vec3 target = at(center.f_82479_ + Math.cos(angle) * radius, center.f_82481_ + Math.sin(angle) * radius);
            Vec3 before = npc.m_20182_();
            Vec3 expected = toward(before, target, speed, stop);
            run("wait 1");
            assertAt(expected, npc);
            // Inside the stop ring the NPC neither moves nor turns to the target.
            if (faced != null || expected != before) {
                assertEquals(yawTo(expected, faced == null ? target : faced), npc.m_146908_(), 1e-3);
            }
        }
    }

    static void assertLines(String output, String... lines) {
        for (String line : lines) {
            // The trailing newline pins the end of the line, so a value that is only a prefix of
            // the printed one fails.
            assertTrue(output.contains(line + "\n"), line + " in\n" + output);
        }
    }

    @Test
    void aiSettingsShowInStatusAndFollowWalksUpToTheStopDistance() {
        NpcEntity npc = spawn("fol", 900.5, 0.5);
        run("npcpremium ai fol range 10", "npcpremium ai fol speed 0.25", "npcpremium ai fol radius 3",
                "npcpremium ai fol stopdistance 2.5", "npcpremium ai fol teleportrange 30", "npcpremium ai fol mode follow");
        // The refused 0.9 leaves the speed at 0.25, as the status lines below show.
        assertTrue(run("npcpremium ai fol speed 0.9").contains("Float must not be more than 0.8"));
        assertLines(run("npcpremium ai fol status"), "Mode: follow", "Range: 10.0 blocks", "Speed: 0.25", "Radius: 3.0 blocks",
                "Stop distance: 2.50 blocks", "Teleport range: 30.0 blocks", "Home: (900.5, 64.0, 0.5)");

        Vec3 player = at(900.5, 9.5);
        run("walk 900.5 64 9.5");
        // The gap is 9 blocks and the stop distance 2.5, so 6.5 blocks at 0.25 a tick take 26
        // ticks; the remaining 4 of the 30 ticks hold still at z 7.0, the spot "home" then saves.
        ticks(npc, 30, p -> toward(p, player, 0.25, 2.5));
        assertEquals(2.5, distance(npc.m_20182_(), player), 1e-4);
        assertEquals(0.0F, npc.m_146908_(), 1e-3);
        assertTrue(run("npcpremium ai fol home").contains("AI home saved at (900.5, 64.0, 7.0)"));
    }

    @Test
    void chasersKeepTheirDistanceGoHomeWhenIdleAndOnlyPlayerModesStrayPastTheTeleportRange() {
        NpcEntity npc = spawn("chaser", 100.5, 0.5);
        Vec3 home = npc.m_20182_();
        Vec3 player = at(100.5, 6.5);
        // STOP + 0.2 is about 2.0, larger than 1.8, so the guard stops about 2 blocks short; 4
        // blocks at 0.18 take 23 ticks, within the 25.
        double guardStop = Math.max(1.8, STOP + 0.2);
        run("npcpremium ai chaser mode guard", "walk 100.5 64 6.5");
        ticks(npc, 25, p -> toward(p, player, SPEED, guardStop));
        assertEquals(guardStop, distance(npc.m_20182_(), player), 1e-4);

        // Nobody in range: guard walks home at 90 % speed, greet at 85 %, follow stays put.
        run("walk 100.5 64 40.5");
        ticks(npc, 5, p -> toward(p, home, 0.18F * 0.90F, 0.2));
        run("npcpremium ai chaser mode greet");
        ticks(npc, 5, p -> toward(p, home, 0.18F * 0.85F, 0.2));
        // Walking home runs along -Z: atan2(negative, 0) is -90 degrees, and minus 90 gives -180.
        assertEquals(-180.0F, npc.m_146908_(), 1e-3);
        run("npcpremium ai chaser mode follow");
        // The model returns the position unchanged, so any move in these 3 ticks fails.
        ticks(npc, 3, p -> p);

        // Greet walks up to the stop distance, past the teleport range while a player is near; guard snaps home.
        run("npcpremium ai chaser teleportrange 4", "npcpremium ai chaser mode greet", "walk 100.5 64 6.5");
        ticks(npc, 30, p -> toward(p, player, SPEED, STOP));
        // Greet ends STOP short of z 6.5, near z 4.7, which is about 4.2 from home and so past the
        // new teleport range of 4.
        assertTrue(distance(npc.m_20182_(), home) > 4);
        assertEquals(0.0F, npc.m_146908_(), 1e-3);
        run("npcpremium ai chaser mode guard");
        // The tick is predicted from home, not from where greet left the NPC: it is back at home
        // before it steps.
        ticks(npc, 1, p -> toward(home, player, SPEED, guardStop));
    }

    @Test
    void fleeSettlesAcrossHomeFacingThePlayerAndMirrorCopiesHimInsideItsBand() {
        NpcEntity npc = spawn("shy", 200.5, 0.5);
        Vec3 home = npc.m_20182_();
        Vec3 player = at(200.5, 3.5);
        // max(2.8, min(4.6, 8.0)) gives 4.6. The flee target is the point 4.6 from home on the far
        // side from the player, and the stop of 0.2 leaves it 4.4 from home.
        double radius = Math.max(STOP + 1.0, Math.min(4.0F * 1.15, 8.0F));
        run("npcpremium ai shy mode flee", "walk 200.5 64 3.5");
        ticks(npc, 30, p -> {
            double d = distance(p, player);
            Vec3 target = at(home.f_82479_ + (p.f_82479_ - player.f_82479_) / d * radius, home.f_82481_ + (p.f_82481_ - player.f_82481_) / d * radius);
            return toward(p, target, 0.18F * 1.15F, 0.2);
        });
        assertEquals(radius - 0.2, distance(npc.m_20182_(), home), 1e-4);
        assertEquals(0.0F, npc.m_146908_(), 1e-3);

        // Mirror backs off under desired - 0.25, closes in over desired + 0.9, and copies the player's yaw and pitch.
        double desired = Math.max(1.4, STOP + 0.35);
        BiFunction<Vec3, Vec3, Vec3> mirror = (p, target) -> {
            double d = distance(p, target);
            if (d > desired + 0.9) {
                return toward(p, target, 0.18F * 0.90F, desired);
            }
            // Inside the band the step is 0, so the expression below returns the position
            // unchanged; too close, it steps straight away from the target by at most 0.135.
            double step = d < desired - 0.25 ? Math.min(0.18F * 0.75F, desired - d) : 0;
            return at(p.f_82479_ + (p.f_82479_ - target.f_82479_) / d * step, p.f_82481_ + (p.f_82481_ - target.f_82481_) / d * step);
        };
        // One block ahead of the NPC is well inside desired - 0.25, so the first ticks back it
        // off.
        Vec3 close = at(200.5, npc.m_20189_() + 1);
        run("npcpremium ai shy mode mirror", "walk 200.5 64 " + close.f_82481_, "turn 37 12");
        ticks(npc, 12, p -> mirror.apply(p, close));
        assertEquals(37.0F, npc.m_146908_(), 1e-3);
        assertEquals(12.0F, npc.m_146909_(), 1e-3);
        Vec3 far = at(200.5, 0.5);
        run("walk 200.5 64 0.5");
        ticks(npc, 30, p -> mirror.apply(p, far));
        // It stops as soon as it is inside the band, within one step of its outer edge.
        assertEquals(desired + 0.9, distance(npc.m_20182_(), far), 0.18F * 0.90F);
    }

    @Test
    void patrolOrbitAndShowcaseCircleAsTheirAnglesSay() {
        NpcEntity npc = spawn("circler", 300.5, 0.5);
        Vec3 home = npc.m_20182_();
        run("walk 300.5 64 40.5", "npcpremium ai circler speed 0.25", "npcpremium ai circler radius 2", "npcpremium ai circler mode patrol");
        // Patrol circles home with radius 2, phase 11, speed 0.25 and stop 0.15, and has no fixed
        // point to face.
        circle(npc, home, 2.0, 11, 0.025 + 0.25 * 0.14, 0.25, 0.15, null, 20);

        Vec3 player = at(301.5, 1.5);
        run("npcpremium ai circler mode orbit", "walk 301.5 64 1.5");
        // max(about 2.2, min(2.0, 5.2)) gives about 2.2 for the orbit radius; orbit steps 0.065
        // radians a tick with phase 19 and faces the player.
        double orbit = (float) Math.max(STOP + 0.4, Math.min(2.0F, 8.0F * 0.65F));
        circle(npc, player, orbit, 19, 0.04 + 0.25 * 0.10, 0.25, 0.2, player, 20);
        run("npcpremium ai circler mode showcase");
        // Showcase gets a radius of about 2.3, steps 0.08 radians a tick with phase 23, and walks
        // at 0.25 × 1.05, about 0.2625.
        double showcase = (float) Math.max(STOP + 0.5, Math.min(2.0F, 8.0F * 0.55F));
        circle(npc, player, showcase, 23, 0.05 + 0.25 * 0.12, 0.25F * 1.05F, 0.2, player, 20);
        // With nobody near, showcase falls back to the patrol circle around home.
        run("walk 300.5 64 40.5");
        circle(npc, home, 2.0, 11, 0.025 + 0.25 * 0.14, 0.25, 0.15, null, 10);
    }

    @Test
    void wanderStaysInsideTheDiscOfItsRandomPoints() {
        NpcEntity npc = spawn("rover", 400.5, 0.5);
        Vec3 home = npc.m_20182_();
        run("walk 400.5 64 40.5", "npcpremium ai rover radius 3", "npcpremium ai rover speed 0.25", "npcpremium ai rover mode wander");
        double farthest = 0;
        for (int i = 0; i < 60; i++) {
            Vec3 before = npc.m_20182_();
            run("wait 1");
            double step = distance(before, npc.m_20182_());
            // Wander's targets are random, so the test checks bounds: each step at most the speed,
            // the NPC inside the disc, and yaw along the step when it moves.
            assertTrue(step <= 0.25 + 1e-9, "step " + step);
            // Points lie 0.8 to 0.8 + (radius - 0.2) from home, so the walk never leaves that disc.
            assertTrue(distance(home, npc.m_20182_()) <= 0.8 + (3.0 - 0.2) + 1e-9);
            if (step > 0.01) {
                assertEquals(yawTo(before, npc.m_20182_()), npc.m_146908_(), 1e-2);
            }
            farthest = Math.max(farthest, distance(home, npc.m_20182_()));
        }
        // At least one position more than 0.5 from home proves the NPC wandered at all.
        assertTrue(farthest > 0.5);
    }

    @Test
    void presetsSetModeAndTuningAndFillOnlyTheirOwnGreetings() {
        NpcEntity npc = spawn("pre", 600.5, 0.5);
        // The custom greeting and ambient emote are set first; rows that still expect "Hi
        // %player%" and "idle" show that presets other than host and showcase keep them.
        run("walk 600.5 64 40.5", "npcpremium ai pre greeting message Hi %player%", "npcpremium ai pre ambientemote idle");
        String host = "&dHola &f%player% &7bienvenido a &b%npc%";
        String showcase = "&dHola &f%player% &7mira a &b%npc%";
        String[][] presets = { // preset, mode, range, speed, radius, stop distance, teleport range, ambient interval, greeting, ambient emote
                {"guard", "guard", "12.0", "0.24", "5.0", "1.80", "28.0", "180", "Hi %player%", "idle"},
                {"pet", "follow", "10.0", "0.22", "3.0", "1.40", "18.0", "180", "Hi %player%", "idle"},
                {"shy", "flee", "8.0", "0.26", "6.0", "3.00", "20.0", "220", "Hi %player%", "idle"},
                {"mirror", "mirror", "8.0", "0.18", "3.5", "1.80", "16.0", "200", "Hi %player%", "idle"},
                {"patrol", "patrol", "8.0", "0.18", "6.0", "1.80", "24.0", "200", "Hi %player%", "idle"},
                {"host", "greet", "9.0", "0.19", "3.2", "1.90", "20.0", "160", host, "idle"},
                {"showcase", "showcase", "10.0", "0.22", "4.4", "2.20", "24.0", "120", showcase, "waving"}};
        for (String[] p : presets) {
            assertLines(run("npcpremium ai pre preset " + p[0], "npcpremium ai pre status"), "Mode: " + p[1], "Range: " + p[2] + " blocks",
                    "Speed: " + p[3], "Radius: " + p[4] + " blocks", "Stop distance: " + p[5] + " blocks", "Teleport range: " + p[6] + " blocks",
                    "Ambient interval: " + p[7] + " ticks", "Greeting message: " + p[8], "Ambient emote: " + p[9]);
        }
        // showcase is the last preset applied, and it sets the greeting emote as well as the
        // ambient one.
        assertEquals("waving", npc.getAiGreetingEmoteName());

        // A preset's mode runs with its tuning: pet follows at 0.22 and stops 1.4 short.
        Vec3 player = at(600.5, 5.5);
        run("npcpremium ai pre preset pet", "walk 600.5 64 5.5");
        // Float literals match the precision in which the NPC stores the preset's speed and stop
        // distance.
        ticks(npc, 5, p -> toward(p, player, 0.22F, 1.4F));
    }

    @Test
    void greetingGreetsEachPlayerOncePerCooldownAndStopsWhenCleared() {
        NpcEntity npc = spawn("hostess", 700.5, 0.5);
        String away = "walk 700.5 64 30.5";
        String near = "walk 700.5 64 4.5";
        // The setup happens with Dev away, and "wait 1" runs one tick in which nobody can be
        // greeted; the sequence number is read after it.
        run(away, "npcpremium ai hostess greeting message &aHola %player%, soy %npc%", "npcpremium ai hostess greeting emote wave",
                "npcpremium ai hostess greeting cooldown 40", "wait 1");
        int emotes = npc.getActiveEmoteSequence();
        assertTrue(run(near, "wait 1").contains("[chat Dev] Hola Dev, soy hostess\n"));
        assertEquals("wave", npc.getActiveEmoteName());
        // Bea comes nearer: a new focus, greeted on her own cooldown.
        assertTrue(run("join Bea", "as Bea", "walk 700.5 64 3.5", "wait 1").contains("[chat Bea] Hola Bea, soy hostess\n"));
        // Dev is the focus again after she leaves, and comes back 38 ticks after his greeting: not yet; at 40 he is.
        assertFalse(run(away, "wait 1", "as Dev", away, "wait 35", near, "wait 1").contains("Hola"));
        // These two waits bring the gap since Dev's greeting to 40 ticks, equal to the cooldown,
        // so he is greeted again.
        assertTrue(run(away, "wait 1", near, "wait 1").contains("[chat Dev] Hola Dev, soy hostess\n"));
        // Three greetings played the wave emote once each: Dev, Bea, then Dev again.
        assertEquals(emotes + 3, npc.getActiveEmoteSequence());

        run("npcpremium ai hostess greeting clear", "npcpremium ai hostess greeting emote off");
        // 41 ticks pass the cooldown, so only the cleared message and disabled emote keep the NPC
        // silent.
        assertFalse(run(away, "wait 41", near, "wait 1").contains("Hola"));
        assertEquals(emotes + 3, npc.getActiveEmoteSequence());
        // Clearing the greeting leaves its cooldown as set.
        assertLines(run("npcpremium ai hostess status"), "Greeting message: none", "Greeting emote: <vacio>", "Greeting cooldown: 40 ticks");
    }

    @Test
    void ambientEmoteRepeatsAtItsIntervalNearAPlayerOrWhileWandering() {
        NpcEntity npc = spawn("dancer", 800.5, 0.5);
        run("walk 800.5 64 30.5", "npcpremium ai dancer ambientemote idle");
        // The interval has a floor of 20 ticks; the refused 10 leaves the setting as it was before
        // the 30 below.
        assertTrue(run("npcpremium ai dancer ambientinterval 10").contains("Integer must not be less than 20"));
        run("npcpremium ai dancer ambientinterval 30");
        int emotes = npc.getActiveEmoteSequence();
        run("wait 5");
        // Dev stands 30 blocks off, so no ambient emote plays while nobody is near.
        assertEquals(emotes, npc.getActiveEmoteSequence());
        run("walk 800.5 64 4.5", "wait 1");
        assertEquals("idle", npc.getActiveEmoteName());
        // The first tick with Dev near plays the emote at once.
        assertEquals(emotes + 1, npc.getActiveEmoteSequence());
        run("wait 29");
        assertEquals(emotes + 1, npc.getActiveEmoteSequence());
        run("wait 1");
        // The next play comes exactly 30 ticks after the first: none at 29, one at 30.
        assertEquals(emotes + 2, npc.getActiveEmoteSequence());
        run("walk 800.5 64 30.5", "npcpremium ai dancer mode wander", "wait 30");
        // Wander plays the ambient emote on its interval even with Dev far away.
        assertEquals(emotes + 3, npc.getActiveEmoteSequence());
        run("npcpremium ai dancer ambientemote off", "wait 60");
        assertEquals(emotes + 3, npc.getActiveEmoteSequence());
    }
}
