// Stand-in for Minecraft's server world (the game is not served here).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A flat world that keeps every entity loaded. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final ChunkSource chunkSource = new ChunkSource();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ChunkSource m_7726_() {
        return chunkSource;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }

    /** Fails when an entity with that UUID is already here. */
    public boolean addEntity(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_20148_())) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_(), entity);
    }

    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities.values());
    }

    public Entity m_8791_(UUID uuid) {
        return entities.get(uuid);
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player && filter.test(player)) {
                players.add(player);
            }
        }
        return players;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Day time +1, then every entity still here ticks. */
    public void tick() {
        // Day time always advances here; Minecraft stops it when doDaylightCycle is off.
        dayTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                // Only entities tick here; Minecraft's level tick also runs weather, blocks and
                // chunks.
                entity.m_8119_();
            }
        }
    }
}
