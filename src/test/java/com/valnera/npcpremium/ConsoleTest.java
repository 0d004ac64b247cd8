package com.valnera.npcpremium;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import com.valnera.npcpremium.entity.NpcEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/**
 * Drives one game per test class through console lines, as the console does, in a fresh game dir.
 * Every game has the first player's in-process client, as the console starts it.
 */
public abstract class ConsoleTest {
    @TempDir
    protected static Path gameDir;
    protected static Game game;

    @BeforeAll
    static void startGame() {
        // The game's own printing is discarded; tests check only what run returns.
        game = new Game(gameDir, quiet());
    }

    @AfterAll
    static void stopGame() {
        game.close();
    }

    protected static PrintStream quiet() {
        return new PrintStream(OutputStream.nullOutputStream());
    }

    /** Runs each line and returns all that they printed. */
    protected static String run(String... lines) {
        StringBuilder printed = new StringBuilder();
        for (String line : lines) {
            // Lines run in the given order, and their output is joined in that order.
            printed.append(game.run(line));
        }
        return printed.toString();
    }

    /** The live NPC with that name in any level, or null. */
    protected static NpcEntity npc(String name) {
        for (ServerLevel level : game.server().getAllLevels()) {
            for (Entity entity : level.m_8583_()) {
                // The first match is returned, so each test gives its NPCs names of their own.
                if (entity instanceof NpcEntity npc && !npc.m_213877_() && npc.getNpcName().equals(name)) {
                    return npc;
                }
            }
        }
        return null;
    }

    /** Dev at (x, 64, 0.5) looking ahead and down: "create" puts the NPC at (x, 64, 3.5). */
    protected static void devAt(double x) {
        run("as Dev", "walk " + x + " 64 0.5", "turn 0 30");
    }
}
