// Stand-in for Minecraft's chunk class (the game is not served here).
package net.minecraft.world.level.chunk;

public class ChunkAccess {
    private final int x;
    private final int z;

    public ChunkAccess(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public String toString() {
        return "Chunk[" + x + ", " + z + "]";
    }
}
