/*
 * Client-side setup: on client setup it registers NpcEntityRenderer for the NPC entity type, and
 * openEditor shows an NpcEditorScreen built from a given editor state.
 */
package com.valnera.npcpremium.client;

import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.client.gui.NpcEditorScreen;
import com.valnera.npcpremium.client.render.NpcEntityRenderer;
import com.valnera.npcpremium.editor.NpcEditorState;
import com.valnera.npcpremium.registry.NpcPremiumEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = NpcPremiumMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NpcPremiumClient {
    private NpcPremiumClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Setup events can run off the main thread, so the renderer registration is queued with
        // enqueueWork to run on it later.
        event.enqueueWork(() -> EntityRenderers.m_174036_(NpcPremiumEntities.NPC.get(), NpcEntityRenderer::new));
    }

    public static void openEditor(NpcEditorState state) {
        // A new screen is built from the given state on every call.
        Minecraft.m_91087_().m_91152_(new NpcEditorScreen(state));
    }
}
