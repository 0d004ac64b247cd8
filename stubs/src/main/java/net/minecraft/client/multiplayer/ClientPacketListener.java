// Stand-in for Minecraft's client connection (the game is not served here): commands go to the in-process server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commands;

    /** Host: commands is what the server does with a command sent by this client's player. */
    public ClientPacketListener(Consumer<String> commands) {
        this.commands = commands;
    }

    /** sendCommand: the command text without its slash. */
    public void m_246623_(String command) {
        commands.accept(command);
    }
}
