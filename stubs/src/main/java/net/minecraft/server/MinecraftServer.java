// Stand-in for Minecraft's server class (the game is not served here).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** The server's state and what the mod asks of it; standin.Server runs it (ticks, saves, loads). */
public abstract class MinecraftServer {
    /** Levels by dimension id; the first one is the overworld. */
    protected final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    protected final PlayerList playerList = new PlayerList();
    protected final GameProfileCache profileCache;
    /** Reaches no sign-in server: hands back the profile it is given. */
    protected final MinecraftSessionService sessionService = (profile, requireSecure) -> profile;
    protected final Consumer<String> console;
    protected Commands commands;
    protected int tickCount;

    protected MinecraftServer(GameProfileCache profileCache, Consumer<String> console) {
        this.profileCache = profileCache;
        this.console = console;
    }

    public ServerLevel m_129783_() {
        // This is the first level added; Minecraft looks up the overworld key. It throws when no
        // level exists.
        return levels.values().iterator().next();
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension.m_135782_().toString());
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Commands m_129892_() {
        return commands;
    }

    /** The console: level 4, named "Server", at the overworld spawn, printing to the console. */
    public CommandSourceStack m_129893_() {
        Consumer<Component> output = message -> console.accept("[console] " + message.getString());
        // The position is fixed here; Minecraft takes the overworld's spawn point.
        return new CommandSourceStack(output, new Vec3(0.5D, 64.0D, 0.5D), new Vec2(0.0F, 0.0F), m_129783_(), 4,
                "Server", this, null);
    }

    public int m_129921_() {
        return tickCount;
    }

    public MinecraftSessionService m_129925_() {
        return sessionService;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** The op level of that profile (0 when not an op). */
    public abstract int getProfilePermissions(GameProfile profile);
}
