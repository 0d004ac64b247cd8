// Stand-in for Minecraft's world-writing interface (the game is not served here).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public interface LevelWriter {
    default boolean m_7967_(Entity entity) {
        return false;
    }
}
