// Stand-in for Minecraft's damage source (the game is not served here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** The attacking entity, or null. */
    public DamageSource(Entity entity) {
        this.entity = entity;
    }
}
