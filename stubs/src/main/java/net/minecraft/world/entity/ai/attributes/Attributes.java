// Stand-in for Minecraft's attribute constants (the game is not served here).
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute(20.0D);
    /** MOVEMENT_SPEED */
    public static final Attribute f_22279_ = new Attribute(0.7D);
}
