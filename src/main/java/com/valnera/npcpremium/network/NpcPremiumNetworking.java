/*
 * Sets up the mod's network channel and its one message, which carries an NPC editor snapshot from
 * the server to one player. openEditor builds the snapshot from an NpcEntity and sends it. On
 * arrival the state is decoded and handed to the client editor. register must run on both sides
 * before any send.
 */
package com.valnera.npcpremium.network;

import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.client.NpcPremiumClient;
import com.valnera.npcpremium.editor.NpcEditorState;
import com.valnera.npcpremium.entity.NpcEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NpcPremiumNetworking {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both sides must report exactly "1"; a peer with any other version string is refused on this
     * channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            NpcPremiumMod.id("main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Each registration takes the next id, so the order of registerMessage calls must be the same
     * on client and server.
     */
    private static int packetId;

    private NpcPremiumNetworking() {
    }

    public static void register() {
        CHANNEL.registerMessage(
                packetId++,
                OpenEditorPacket.class,
                OpenEditorPacket::encode,
                OpenEditorPacket::decode,
                OpenEditorPacket::handle
        );
    }

    public static void openEditor(ServerPlayer player, NpcEntity npc) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenEditorPacket(NpcEditorState.fromNpc(npc)));
    }

    private record OpenEditorPacket(NpcEditorState state) {
        private static OpenEditorPacket decode(FriendlyByteBuf buf) {
            return new OpenEditorPacket(NpcEditorState.read(buf));
        }

        private static void encode(OpenEditorPacket packet, FriendlyByteBuf buf) {
            packet.state.write(buf);
        }

        private static void handle(OpenEditorPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The work is queued for the game thread instead of running on the network thread. It
            // runs only on a client, so a dedicated server never loads the client editor classes.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> NpcPremiumClient.openEditor(packet.state)
            ));
            context.setPacketHandled(true);
        }
    }
}
