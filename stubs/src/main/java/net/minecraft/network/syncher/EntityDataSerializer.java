// Stand-in for Minecraft's synched-data value type (the game is not served here).
package net.minecraft.network.syncher;

/**
 * No write, read or copy.
 */
public interface EntityDataSerializer<T> {
}
