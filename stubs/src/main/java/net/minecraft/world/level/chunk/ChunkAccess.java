// Stand-in for Minecraft's chunk class (the game is not served here).
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
