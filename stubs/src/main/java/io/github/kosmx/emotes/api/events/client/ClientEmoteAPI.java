// Stand-in for Emotecraft's client emote API (the mod is not served here).
package io.github.kosmx.emotes.api.events.client;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import io.github.kosmx.emotes.api.events.server.ServerEmoteAPI;

import java.util.List;

/** The client in this process shares the game dir, so its list is the same <game dir>/emotes/*.json. */
public final class ClientEmoteAPI {
    public static List<KeyframeAnimation> clientEmoteList() {
        return List.copyOf(ServerEmoteAPI.getLoadedEmotes().values());
    }
}
