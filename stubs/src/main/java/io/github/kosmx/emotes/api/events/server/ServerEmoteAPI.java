// Stand-in for Emotecraft's server emote API (the mod is not served here).
package io.github.kosmx.emotes.api.events.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationJson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraftforge.fml.loading.FMLPaths;
import org.slf4j.LoggerFactory;

/** The emotes in <game dir>/emotes/*.json, read again on each call, by UUID in file-name order. */
public final class ServerEmoteAPI {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(AnimationJson.getListedTypeToken(), new AnimationJson()).create();

    public static Map<UUID, KeyframeAnimation> getLoadedEmotes() {
        Map<UUID, KeyframeAnimation> emotes = new LinkedHashMap<>();
        Path folder = FMLPaths.CONFIGDIR.get().toAbsolutePath().getParent().resolve("emotes");
        if (!Files.isDirectory(folder)) {
            return emotes;
        }
        TreeSet<Path> files = new TreeSet<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.json")) {
            stream.forEach(files::add);
        } catch (IOException exception) {
            LoggerFactory.getLogger("emotecraft").warn("Cannot list {}", folder, exception);
        }
        for (Path file : files) {
            try (Reader reader = Files.newBufferedReader(file)) {
                List<KeyframeAnimation> animations = GSON.fromJson(reader, AnimationJson.getListedTypeToken());
                if (animations != null) {
                    animations.forEach(animation -> emotes.putIfAbsent(animation.getUuid(), animation));
                }
            } catch (IOException | RuntimeException exception) {
                LoggerFactory.getLogger("emotecraft").warn("Cannot read emote file {}: {}", file, exception.toString());
            }
        }
        return emotes;
    }
}
