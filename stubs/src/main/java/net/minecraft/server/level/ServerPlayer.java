// Stand-in for Minecraft's server-side player (the game is not served here).
package net.minecraft.server.level;

import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** What reaches this player's screen, one printed line each ("[chat Dev] ..."). */
    public Consumer<String> connection = line -> {
    };
    /** In spectator mode (the console's "join <name> <opLevel> spectator"). */
    public boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public void m_240418_(Component message, boolean actionBar) {
        connection.accept("[" + (actionBar ? "actionbar " : "chat ") + m_36316_().getName() + "] " + message.getString());
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_240418_(message, actionBar);
    }

    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.accept("[sound " + m_36316_().getName() + "] " + sound.getLocation() + " " + volume + " " + pitch);
    }

    @Override
    public boolean m_36356_(ItemStack stack) {
        boolean added = super.m_36356_(stack);
        if (added) {
            connection.accept("[item " + m_36316_().getName() + "] " + stack.m_41720_() + " x" + stack.m_41613_());
        }
        return added;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        // Changing level here only moves the entity between the two levels' maps. Minecraft's
        // teleportTo also sends the client what it needs to switch dimension.
        if (level != m_9236_()) {
            ((ServerLevel) m_9236_()).removeEntity(this);
            setLevel(level);
            level.addEntity(this);
        }
        m_7678_(x, y, z, yaw, pitch);
        f_20885_ = yaw;
        f_20883_ = yaw;
    }

    @Override
    protected int getPermissionLevel() {
        return server.getProfilePermissions(m_36316_());
    }

    @Override
    protected Consumer<Component> commandOutput() {
        return message -> m_240418_(message, false);
    }
}
