// Stand-in for Minecraft's registry with a default entry (the game is not served here).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
