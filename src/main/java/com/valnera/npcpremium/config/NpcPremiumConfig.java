/*
 * Loads the mod's JSON settings from a per-mod folder under the Forge config directory, creating
 * the folder and file when they are absent. The settings are exposed as public fields.
 */
package com.valnera.npcpremium.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.valnera.npcpremium.NpcPremiumMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcPremiumConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "config.json";

    /**
     * The field initializers are the defaults. Gson builds the object through the no-arg
     * constructor, so any key missing from the file keeps these values.
     */
    public int adminPermissionLevel = 2;
    public boolean allowNpcDamage = false;
    public boolean logConsoleActions = true;
    public boolean debugEmoteFailures = false;
    public int listPageSize = 8;
    public double spawnRayDistance = 32.0D;

    public static NpcPremiumConfig load() {
        Path directory = FMLPaths.CONFIGDIR.get().resolve(NpcPremiumMod.MOD_ID);
        Path configPath = directory.resolve(CONFIG_FILE);
        NpcPremiumConfig config = new NpcPremiumConfig();
        try {
            Files.createDirectories(directory);
            if (Files.exists(configPath)) {
                try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                    NpcPremiumConfig loaded = GSON.fromJson(reader, NpcPremiumConfig.class);
                    // An empty file parses to null, and the defaults object is kept in that case.
                    if (loaded != null) {
                        config = loaded;
                    }
                }
            }
            // Rewrite so newly added fields appear in the file with their defaults
            writeConfig(configPath, config);
        } catch (IOException | JsonParseException exception) {
            // Even on a read, parse or write error a usable object is returned. It holds the
            // defaults if parsing failed, or the loaded values if only the rewrite failed. When
            // parsing fails the rewrite is skipped, so the bad file stays as it was.
            NpcPremiumMod.LOGGER.error("No se pudo cargar la configuracion de {}.", NpcPremiumMod.MOD_NAME, exception);
        }
        return config;
    }

    public String loaderVersionForLogs() {
        return "47.4.0";
    }

    private static void writeConfig(Path path, NpcPremiumConfig config) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(config, writer);
        }
    }
}
