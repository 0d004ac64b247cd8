// Stand-in host: the integrated server's life (Minecraft's is not served here).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Three flat levels; everything is saved as SNBT text under <game dir>/world: level.dat (day times),
 * entities/<dimension>.dat, the levels' data/ folders and playerdata/<uuid>.dat.
 */
public final class Server extends MinecraftServer {
    private static final List<String> DIMENSIONS = List.of("overworld", "the_nether", "the_end");

    private final Game game;
    private final Path worldDir;
    private final Map<String, Integer> ops = new HashMap<>();

    public Server(Game game, boolean withClient) {
        super(new GameProfileCache(game.dir().resolve("usercache.json")), game::print);
        this.game = game;
        this.worldDir = game.dir().resolve("world");
        for (String name : DIMENSIONS) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name));
            Path dataDir = worldDir.resolve(switch (name) {
                case "the_nether" -> "DIM-1/data";
                case "the_end" -> "DIM1/data";
                default -> "data";
            });
            levels.put(key.m_135782_().toString(), new ServerLevel(this, key, dataDir));
        }
        CompoundTag levelDat = read(worldDir.resolve("level.dat"));
        for (ServerLevel level : getAllLevels()) {
            level.setDayTime(levelDat.m_128469_("DayTime").m_128451_(level.m_46472_().m_135782_().toString()));
        }
        commands = new Commands(withClient ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED,
                new CommandBuildContext() {
                });
        for (ServerLevel level : getAllLevels()) {
            ListTag saved = read(entitiesFile(level)).m_128437_("Entities", 10);
            for (int index = 0; index < saved.size(); index++) {
                CompoundTag tag = saved.m_128728_(index);
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(tag.m_128461_("id")));
                Entity entity = type == null ? null : type.m_20615_(level);
                if (entity == null) {
                    console.accept("[game] Skipped a saved entity of unknown type " + tag.m_128461_("id"));
                    continue;
                }
                entity.load(tag);
                level.addEntity(entity);
            }
        }
    }

    /** Adds a player (op level as given) where it was saved, else at spawn. */
    public ServerPlayer join(String name, int opLevel) {
        GameProfile profile = profileCache.m_10996_(name).orElseGet(() -> new GameProfile(UUIDUtil.m_235879_(name), name));
        profileCache.add(profile);
        ops.put(profile.getName().toLowerCase(Locale.ROOT), opLevel);
        ServerPlayer player = new ServerPlayer(this, m_129783_(), profile);
        player.connection = console;
        // Each joining player is first placed at 0.5, 64, 0.5 and moved only if saved data exists,
        // whereas Minecraft uses the level's spawn point.
        player.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        CompoundTag saved = read(playerFile(profile));
        if (!saved.m_128456_()) {
            player.load(saved);
            ServerLevel level = levels.get(saved.m_128461_("Dimension"));
            player.setLevel(level != null ? level : m_129783_());
            if (saved.m_128441_("MainHandItem")) {
                player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(saved.m_128461_("MainHandItem"))), saved.m_128451_("MainHandCount")));
            }
        }
        player.f_20885_ = player.m_146908_();
        player.f_20883_ = player.m_146908_();
        ((ServerLevel) player.m_9236_()).addEntity(player);
        playerList.getPlayers().add(player);
        console.accept("[game] " + name + " joined the game (op " + opLevel + ")");
        return player;
    }

    public Game game() {
        return game;
    }

    @Override
    public int getProfilePermissions(GameProfile profile) {
        // Op levels live only in memory, set by join and 0 for anyone else, whereas Minecraft
        // reads them from ops.json.
        return ops.getOrDefault(profile.getName().toLowerCase(Locale.ROOT), 0);
    }

    /** One tick: tick count +1, then each level (day time +1, then its entities). */
    public void tick() {
        tickCount++;
        for (ServerLevel level : List.copyOf(getAllLevels())) {
            level.tick();
        }
    }

    /** Writes the levels' entities and dirty saved data, level.dat, the players and the profile cache. */
    public void save() {
        CompoundTag dayTimes = new CompoundTag();
        for (ServerLevel level : getAllLevels()) {
            ListTag entities = new ListTag();
            for (Entity entity : level.m_8583_()) {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
                if (entity instanceof ServerPlayer || entity.m_213877_() || id == null) {
                    continue;
                }
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("id", id.toString());
                entities.add(entity.saveWithoutId(tag));
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("Entities", entities);
            write(entitiesFile(level), root);
            level.m_8895_().save();
            dayTimes.m_128405_(level.m_46472_().m_135782_().toString(), (int) level.m_46468_());
        }
        CompoundTag levelDat = new CompoundTag();
        levelDat.m_128365_("DayTime", dayTimes);
        write(worldDir.resolve("level.dat"), levelDat);
        for (ServerPlayer player : playerList.getPlayers()) {
            CompoundTag tag = player.saveWithoutId(new CompoundTag());
            tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
            if (!player.m_21205_().m_41619_()) {
                tag.m_128359_("MainHandItem", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(player.m_21205_().m_41720_())));
                tag.m_128405_("MainHandCount", player.m_21205_().m_41613_());
            }
            write(playerFile(player.m_36316_()), tag);
        }
        profileCache.save();
    }

    /** Saves; the players leave. */
    public void stop() {
        save();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.m_146870_();
        }
        playerList.getPlayers().clear();
    }

    private Path entitiesFile(ServerLevel level) {
        ResourceLocation id = level.m_46472_().m_135782_();
        return worldDir.resolve("entities").resolve(id.getNamespace() + "_" + id.getPath() + ".dat");
    }

    private Path playerFile(GameProfile profile) {
        return worldDir.resolve("playerdata").resolve(profile.getId() + ".dat");
    }

    /**
     * World files are plain SNBT text parsed with TagParser, and a missing file reads as an empty
     * tag, whereas Minecraft stores level.dat and player data as gzip-compressed binary NBT.
     */
    private static CompoundTag read(Path file) {
        if (!Files.exists(file)) {
            return new CompoundTag();
        }
        try {
            return TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (CommandSyntaxException exception) {
            throw new IllegalStateException("Could not read " + file + ": " + exception.getMessage(), exception);
        }
    }

    private static void write(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, tag.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
