package com.valnera.npcpremium.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnera.npcpremium.ConsoleTest;
import com.valnera.npcpremium.entity.NpcEntity;
import net.minecraft.world.phys.Vec3;

/** Console games for the AI jobs, with the movement rules of NpcEntity's AI to compute where an NPC must be. */
abstract class AiConsoleTest extends ConsoleTest {
    /** The default AI speed and stop distance, as the NPC stores them (floats). */
    static final double SPEED = 0.18F;
    /**
     * These are float literals widened to double, so the expected positions use the same rounded
     * values the NPC stores: 0.18F is not exactly 0.18.
     */
    static final double STOP = 1.8F;


    /** Creates an NPC at (x, 64, z): Dev stands two blocks short of it and looks along +Z. */
    static NpcEntity spawn(String name, double x, double z) {
        // Standing at z - 2 with yaw 0 and pitch 0, create must put the NPC at (x, 64, z); the
        // assertion fails the test early if it does not.
        run("as Dev", "walk " + x + " 64 " + (z - 2), "turn 0 0", "npcpremium create " + name);
        NpcEntity npc = npc(name);
        assertAt(new Vec3(x, 64, z), npc);
        return npc;
    }

    static Vec3 at(double x, double z) {
        return new Vec3(x, 64, z);
    }

    static double distance(Vec3 a, Vec3 b) {
        // Only X and Z count; height is ignored, as in the movement rule below.
        return Math.hypot(b.f_82479_ - a.f_82479_, b.f_82481_ - a.f_82481_);
    }

    /** moveTowardPoint: at most speed blocks on XZ, ending stop short of the target, never past it. */
    static Vec3 toward(Vec3 from, Vec3 target, double speed, double stop) {
        double gap = distance(from, target);
        if (gap <= stop) {
            // This returns the same instance, which lets circle tell "did not move" by reference.
            return from;
        }
        // Example: gap 5, stop 1.8, speed 0.18 gives a step of 0.18; gap 1.9 gives a step of 0.1,
        // landing exactly at the stop distance.
        double step = Math.min(speed, gap - stop);
        return at(from.f_82479_ + (target.f_82479_ - from.f_82479_) / gap * step,
                from.f_82481_ + (target.f_82481_ - from.f_82481_) / gap * step);
    }

    /** facePoint: yaw 0 looks to +Z, yaw 90 to -X. */
    static float yawTo(Vec3 from, Vec3 to) {
        // Toward +Z, atan2 gives 90, so the yaw is 0. Toward -X it gives 180, so 90. Toward -Z the
        // result is -180, not 180, and tests compare with that value.
        return (float) (Math.toDegrees(Math.atan2(to.f_82481_ - from.f_82481_, to.f_82479_ - from.f_82479_)) - 90.0D);
    }

    static void assertAt(Vec3 expected, NpcEntity npc) {
        assertEquals(expected.f_82479_, npc.m_20185_(), 1e-4, "x");
        assertEquals(expected.f_82480_, npc.m_20186_(), 1e-4, "y");
        assertEquals(expected.f_82481_, npc.m_20189_(), 1e-4, "z");
    }

    static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so a match at the very end is counted:
        // count("a,b,", ",") is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
