/*
 * Sets up the mod when it is constructed: the config is loaded into a static field, networking and
 * the entity registrations are set up, and a command listener is attached to the Forge game bus.
 * The nested ModEvents class, picked up on the mod bus, registers attributes for the NPC entity
 * type. getConfig returns null until the constructor has run.
 */
package com.valnera.npcpremium;

import com.valnera.npcpremium.command.NpcPremiumCommands;
import com.valnera.npcpremium.config.NpcPremiumConfig;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.network.NpcPremiumNetworking;
import com.valnera.npcpremium.registry.NpcPremiumEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(NpcPremiumMod.MOD_ID)
public final class NpcPremiumMod {

    public static final String MOD_ID = "npcpremium";
    public static final String MOD_NAME = "NPCPremium";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set once in the constructor and read through getConfig by the rest of the mod.
     */
    private static NpcPremiumConfig config;

    public NpcPremiumMod() {
        config = NpcPremiumConfig.load();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        NpcPremiumNetworking.register();
        NpcPremiumEntities.register(modBus);
        // RegisterCommandsEvent fires on the game-wide Forge bus, not on the mod bus handed to the
        // entity registry, so the listener is added there.
        MinecraftForge.EVENT_BUS.addListener(NpcPremiumMod::onRegisterCommands);

        LOGGER.info("NPCPremium online.");
    }

    public static NpcPremiumConfig getConfig() {
        return config;
    }

    /**
     * Builds a location in this mod's namespace, e.g. id("npc") gives npcpremium:npc.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        NpcPremiumCommands.register(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        public static void onEntityAttributes(EntityAttributeCreationEvent event) {
            // Pairs the registered NPC type with the attributes from NpcEntity.createAttributes(),
            // passed through m_22265_.
            event.put(NpcPremiumEntities.NPC.get(), NpcEntity.createAttributes().m_22265_());
        }
    }
}
