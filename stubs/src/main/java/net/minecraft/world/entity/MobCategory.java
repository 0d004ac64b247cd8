// Stand-in for Minecraft's mob category (the game is not served here).
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Only MISC exists here, while the game has several categories.
     */
    MISC
}
