package com.valnera.npcpremium.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnera.npcpremium.ConsoleTest;
import com.valnera.npcpremium.entity.NpcEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: what the mod registers at load, and its config read at the next start of the game. */
class ConfigLoadTest extends ConsoleTest {

    @Test
    void registersTheEntityTypeItsAttributesTheChannelAndBothCommandRoots() {
        String roots = run("complete ");
        // The trailing space after npcpremium tells its root apart from npcpremiumdialogue, which
        // starts with the same text.
        assertTrue(roots.contains("npcpremium ") && roots.contains("npcpremiumdialogue"), roots);

        assertTrue(run("walk 0.5 64 0.5", "turn 0 60", "summon npcpremium:npc").contains("Summoned npcpremium:npc"));
        // Every entity other than a player must be the mod's NPC type, so the summon created
        // exactly that type.
        for (ServerLevel level : game.server().getAllLevels()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof ServerPlayer)) {
                    assertInstanceOf(NpcEntity.class, entity);
                }
            }
        }

        // Max health 20 comes from the registered attributes.
        run("npcpremium create Gus", "npcpremium damage Gus on");
        // A 5-point hit on 20 max health leaves 15.
        assertTrue(run("hit Gus 5").contains("health 15.0"));
        // The editor packet is encoded through the channel; an unregistered message would throw.
        assertTrue(run("npcpremium gui Gus").contains("Opening editor for Gus"));
    }

    /** The mod reads its config once per JVM, so each start here is a JVM of its own running the console. */
    @Test
    void configIsWrittenWithDefaultsAndAChangedValueIsReadAtTheNextStart(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/npcpremium/config.json");
        start(dir, "quit");
        JsonObject defaults = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(2, defaults.get("adminPermissionLevel").getAsInt());
        assertFalse(defaults.get("allowNpcDamage").getAsBoolean());
        assertEquals(8, defaults.get("listPageSize").getAsInt());
        assertEquals(32.0, defaults.get("spawnRayDistance").getAsDouble());

        // Only one key: the others keep their defaults and are written back.
        Files.writeString(file, "{\"listPageSize\": 1}");
        // A page size of 1 with two NPCs gives two pages.
        String out = start(dir, "npcpremium create a", "npcpremium create b", "npcpremium list");
        assertTrue(out.contains("NPC list - page 1/2"), out);
        JsonObject rewritten = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(1, rewritten.get("listPageSize").getAsInt());
        assertEquals(2, rewritten.get("adminPermissionLevel").getAsInt());

        // A file that is not JSON: the mod starts with the defaults and leaves the file as it is.
        Files.writeString(file, "{\"listPageSize\": 1,");
        out = start(dir, "npcpremium list");
        // The default page size of 8 gives one page, so nothing from the broken file was applied.
        assertTrue(out.contains("NPC list - page 1/1"), out);
        assertEquals("{\"listPageSize\": 1,", Files.readString(file));
    }

    private static String start(Path dir, String... lines) throws Exception {
        // Same Java runtime and class path as the test. The working directory is the temp dir, so
        // the config path resolves inside it. Error output is merged so it shows in assertion
        // messages.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            // A final quit is always appended, so the child ends even when the given lines do not
            // quit.
            in.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        // The output is read to the end before waiting, so the child never blocks on a full output
        // pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails after 60 seconds instead of hanging the build.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), out);
        assertEquals(0, process.exitValue(), out);
        return out;
    }
}
