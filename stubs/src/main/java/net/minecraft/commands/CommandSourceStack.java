// Stand-in for Minecraft's command source (the game is not served here).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));

    private final Consumer<Component> output;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    /**
     * Unlike the game, which takes a CommandSource and a display name Component, this stub takes a
     * plain consumer of messages and no display name.
     */
    public CommandSourceStack(Consumer<Component> output, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, MinecraftServer server, Entity entity) {
        this(output, position, rotation, level, permissionLevel, textName, server, entity, false);
    }

    private CommandSourceStack(Consumer<Component> output, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, MinecraftServer server, Entity entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(output, position, rotation, level, permissionLevel, textName, server, entity, true);
    }

    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(output, position, rotation, this.level, level, textName, server, entity, silent);
    }

    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(output, position, rotation, level, permissionLevel, textName, server, entity, silent);
    }

    public CommandSourceStack m_81346_(Vec2 rotation) {
        return new CommandSourceStack(output, position, rotation, level, permissionLevel, textName, server, entity, silent);
    }

    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(output, position, rotation, level, permissionLevel, textName, server, entity, silent);
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored in this stub; in the game a true value can also relay the
        // message to operators and the server log.
        if (!silent) {
            output.accept(message.get());
        }
    }

    /** Red, unless the output is suppressed. */
    public void sendFailure(Component message) {
        if (!silent) {
            output.accept(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public String getTextName() {
        return textName;
    }
}
