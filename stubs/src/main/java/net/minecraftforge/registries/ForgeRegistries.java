// Stand-in for Forge's registry holder (Forge is not served here).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();

    static {
        ENTITY_TYPES.register(new ResourceLocation("minecraft", "player"), EntityType.PLAYER);
    }
}
