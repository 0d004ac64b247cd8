// Stand-in for Minecraft's world class (the game is not served here).
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class Level implements LevelAccessor {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46468_() {
        return dayTime;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    /** Flat worlds: every block at y <= 63 is solid. */
    public boolean isSolid(int x, int y, int z) {
        return y <= 63;
    }
}
