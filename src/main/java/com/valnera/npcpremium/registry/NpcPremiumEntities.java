/*
 * Registers the NPC entity type through a deferred register, which takes effect only after
 * register attaches it to the mod event bus.
 */
package com.valnera.npcpremium.registry;

import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.entity.NpcEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class NpcPremiumEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, NpcPremiumMod.MOD_ID);

    /**
     * Entity type with the id "npc" in the MISC category, created by NpcEntity::new; the builder
     * values 0.6, 1.8, 64 and 1 are passed as written.
     */
    public static final RegistryObject<EntityType<NpcEntity>> NPC = ENTITY_TYPES.register(
            "npc",
            () -> EntityType.Builder.m_20704_(NpcEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_(NpcPremiumMod.id("npc").toString())
    );

    private NpcPremiumEntities() {
    }

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}
