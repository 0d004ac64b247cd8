// Stand-in for Forge's side-dependent runner (Forge is not served here).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    /** Runs the task only when this process is that side: CLIENT when an in-process client exists. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        Dist current = standin.Mods.hasClient() ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (dist == current) {
            toRun.get().run();
        }
    }
}
