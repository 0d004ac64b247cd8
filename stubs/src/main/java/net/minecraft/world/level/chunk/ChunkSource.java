// Stand-in for Minecraft's chunk provider (the game is not served here).
package net.minecraft.world.level.chunk;

/** Flat worlds keep every chunk loaded, so getting one only hands out its handle. */
public class ChunkSource {
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        return new ChunkAccess();
    }
}
