// Stand-in for Minecraft's world-access interface (the game is not served here).
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkSource;

public interface LevelAccessor extends LevelWriter {
    ChunkSource m_7726_();
}
