// Stand-in host: one game (server, players, console lines) in a game dir (Minecraft is not served here).
package standin;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A game in a game dir: loads the mods (once per JVM), starts the server (loading world/ if present) and a
 * first player Dev (op 4) at spawn. {@link #run} takes one console line and returns what it printed (also
 * written to the given stream). The world advances only by "wait".
 */
public class Game implements AutoCloseable {
    private final Path dir;
    private final PrintStream out;
    private final StringBuilder printed = new StringBuilder();
    private final boolean withClient;
    private Server server;
    private String current = "Dev";
    private boolean running = true;
    /** The in-process client, or null when there is none. */
    public ClientSide client;

    /** A game with the first player's in-process client, as the console starts it. */
    public Game(Path dir, PrintStream out) {
        this(dir, out, Client::new);
    }

    /** clientFactory (may be null) makes the client once the first player has joined. */
    public Game(Path dir, PrintStream out, Function<Game, ClientSide> clientFactory) {
        this.dir = dir.toAbsolutePath();
        this.out = out;
        this.withClient = clientFactory != null;
        Mods.load(this.dir, withClient);
        server = new Server(this, withClient);
        server.join("Dev", 4);
        client = clientFactory == null ? null : clientFactory.apply(this);
    }

    public Path dir() {
        return dir;
    }

    public Server server() {
        return server;
    }

    /** The player whose lines these are ("as" switches). */
    public ServerPlayer player() {
        ServerPlayer player = server.m_6846_().m_11255_(current);
        if (player == null) {
            throw new IllegalStateException("No player " + current);
        }
        return player;
    }

    public boolean isRunning() {
        return running;
    }

    /** Prints a line to the game's output. */
    public void print(String line) {
        out.println(line);
        printed.append(line).append('\n');
    }

    /** Runs one console line; returns what was printed meanwhile. */
    public String run(String line) {
        if (!running) {
            throw new IllegalStateException("The game has quit");
        }
        printed.setLength(0);
        try {
            dispatch(line.stripLeading());
        } catch (LineError error) {
            print("[game] " + error.getMessage());
        }
        return printed.toString();
    }

    private void dispatch(String line) {
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            command(line.strip());
            return;
        }
        String[] words = line.strip().split("\\s+");
        // Kept as typed after one space: a trailing space matters to "complete".
        String rest = line.length() > words[0].length() ? line.substring(words[0].length() + 1) : "";
        switch (words[0]) {
            case "console" -> server.m_129892_().m_230957_(server.m_129893_(), rest.strip());
            case "join" -> {
                need(words, 2, "join <name> [opLevel] [spectator]");
                if (server.m_6846_().m_11255_(words[1]) != null) {
                    throw new LineError(words[1] + " is already in the game");
                }
                server.join(words[1], words.length > 2 ? integer(words[2]) : 0).spectator = words.length > 3 && words[3].equals("spectator");
            }
            case "as" -> {
                need(words, 2, "as <name>");
                if (server.m_6846_().m_11255_(words[1]) == null) {
                    throw new LineError("No player " + words[1]);
                }
                current = server.m_6846_().m_11255_(words[1]).m_36316_().getName();
                print("[game] Now playing as " + current);
            }
            case "walk" -> {
                need(words, 4, "walk <x> <y> <z>");
                ServerPlayer player = player();
                player.m_8999_((ServerLevel) player.m_9236_(), number(words[1]), number(words[2]), number(words[3]), player.m_146908_(), player.m_146909_());
                print("[game] " + current + " at " + format(player.m_20182_()));
            }
            case "turn" -> {
                need(words, 3, "turn <yaw> <pitch>");
                ServerPlayer player = player();
                player.m_8999_((ServerLevel) player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), (float) number(words[1]), (float) number(words[2]));
                print("[game] " + current + " facing yaw " + player.m_146908_() + ", pitch " + player.m_146909_());
            }
            case "hold" -> {
                need(words, 2, "hold <itemId>");
                ResourceLocation id = ResourceLocation.m_135820_(words[1]);
                if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) {
                    throw new LineError("Unknown item " + words[1]);
                }
                player().m_8061_(EquipmentSlot.MAINHAND, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id)));
                print("[game] " + current + " holds " + player().m_21205_());
            }
            case "use" -> use(npc(words, "use <npc>"));
            case "hit" -> hit(npc(words, "hit <npc> [damage]"), words.length > 2 ? (float) number(words[2]) : 1.0F);
            case "summon" -> {
                need(words, 2, "summon <entityTypeId>");
                summon(words[1]);
            }
            case "time" -> {
                need(words, 2, "time <ticks>");
                long time = integer(words[1]);
                server.getAllLevels().forEach(level -> level.setDayTime(time));
                print("[game] Set the time to " + time);
            }
            case "wait" -> {
                need(words, 2, "wait <ticks>");
                int ticks = integer(words[1]);
                for (int tick = 0; tick < ticks; tick++) {
                    server.tick();
                    if (client != null) {
                        client.tick();
                    }
                }
            }
            case "complete" -> complete(rest.stripLeading());
            case "restart" -> restart();
            case "quit" -> close();
            default -> {
                if (client == null || !client.run(line)) {
                    command(line.strip());
                }
            }
        }
    }

    /** Runs a command as the current player, as typed in chat. */
    private void command(String text) {
        ServerPlayer player = player();
        server.m_129892_().m_230957_(player.m_20203_(), text);
    }

    private void complete(String partial) {
        String text = partial.startsWith("/") ? partial.substring(1) : partial;
        CommandSourceStack source = player().m_20203_();
        ParseResults<CommandSourceStack> parse = server.m_129892_().getDispatcher().parse(text, source);
        List<String> texts = new ArrayList<>();
        for (Suggestion suggestion : server.m_129892_().getDispatcher().getCompletionSuggestions(parse).join().getList()) {
            texts.add(suggestion.getText());
        }
        print("[complete] " + String.join(" ", texts));
    }

    /** Right-click: interactAt, and interact when that did not consume the action; main hand, then off hand. */
    private void use(Entity target) {
        ServerPlayer player = player();
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            // The hit point is fixed at half the eye height, where a real client sends where the
            // player's look meets the entity.
            result = target.m_7111_(player, new Vec3(0.0D, target.getEyeHeight() / 2.0D, 0.0D), hand);
            if (!result.consumesAction()) {
                result = target.interact(player, hand);
            }
            if (result.consumesAction()) {
                break;
            }
        }
        print("[game] " + current + " used " + npcName(target) + ": " + result);
    }

    private void hit(Entity target, float damage) {
        // Damage comes from the line (default 1), not from the held item and attack strength as in
        // a real player attack.
        boolean hurt = target.m_6469_(new DamageSource(player()), damage);
        String state = !hurt ? "no damage" : target.m_213877_() ? "killed"
                : target instanceof LivingEntity living ? "health " + living.getHealth() : "hurt";
        print("[game] " + current + " hit " + npcName(target) + ": " + state);
    }

    /** Spawns on top of the block the player looks at (within 20 blocks), else at the player's feet. */
    private void summon(String typeId) {
        ResourceLocation id = ResourceLocation.m_135820_(typeId);
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) {
            throw new LineError("Unknown entity type " + typeId);
        }
        ServerPlayer player = player();
        ServerLevel level = (ServerLevel) player.m_9236_();
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            throw new LineError("Unable to summon " + typeId);
        }
        HitResult hit = player.m_19907_(20.0D, 0.0F, false);
        Vec3 at = hit.m_6662_() == HitResult.Type.BLOCK
                ? Vec3.m_82539_(((BlockHitResult) hit).m_82425_().m_7494_()) : player.m_20182_();
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        if (!level.m_7967_(entity)) {
            throw new LineError("Unable to summon " + typeId);
        }
        print("[game] Summoned " + typeId + " #" + entity.m_19879_() + " at " + format(entity.m_20182_()));
    }

    /** Saves, stops and starts the server again from the saved world; the same players rejoin. */
    public void restart() {
        Map<String, Integer> players = new LinkedHashMap<>();
        for (ServerPlayer player : server.m_6846_().getPlayers()) {
            players.put(player.m_36316_().getName(), server.getProfilePermissions(player.m_36316_()));
        }
        server.stop();
        print("[game] Server stopped");
        server = new Server(this, withClient);
        players.forEach(server::join);
        print("[game] Server started");
    }

    /** Saves and stops; the game is over. */
    @Override
    public void close() {
        if (running) {
            running = false;
            server.stop();
            print("[game] Saved and stopped");
        }
    }

    /** Delivers a packet to the client if it is this player's; packets for other players are dropped. */
    public static void sendToClient(ServerPlayer player, Consumer<NetworkEvent.Context> packet) {
        if (player.m_20194_() instanceof Server server && server.game() != null) {
            ClientSide client = server.game().client;
            if (client != null && client.isFor(player)) {
                // The packet is handed over within the process, with no encoding or decoding as
                // over a real network channel.
                packet.accept(new NetworkEvent.Context(client::execute));
            }
        }
    }

    /** An NPC (or any entity) by name: the mod's NPC name if it has one, else its shown name. */
    private Entity npc(String[] words, String usage) {
        need(words, 2, usage);
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof ServerPlayer) && npcName(entity).equalsIgnoreCase(words[1])) {
                    return entity;
                }
            }
        }
        throw new LineError("No NPC named " + words[1]);
    }

    /** The entity's NPC name (the mod's getNpcName) if it has one, else its shown name. */
    public static String npcName(Entity entity) {
        try {
            Method method = entity.getClass().getMethod("getNpcName");
            return String.valueOf(method.invoke(entity));
        } catch (ReflectiveOperationException exception) {
            return entity.m_7755_().getString();
        }
    }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) {
            throw new LineError("Usage: " + usage);
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException exception) {
            throw new LineError("Not a number: " + text);
        }
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            throw new LineError("Not a whole number: " + text);
        }
    }

    private static String format(Vec3 pos) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** A console line that cannot run as typed. */
    private static final class LineError extends RuntimeException {
        LineError(String message) {
            super(message);
        }
    }
}
