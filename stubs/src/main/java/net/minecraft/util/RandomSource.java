// Stand-in for Minecraft's random source (the game is not served here).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Only nextDouble here, unlike Minecraft's RandomSource.
     */
    double m_188500_();

    static RandomSource create() {
        Random random = new Random();
        return random::nextDouble;
    }
}
