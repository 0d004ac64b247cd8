// Stand-in for Minecraft's client (the game is not served here): the in-process client of the first player.
package net.minecraft.client;

import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;
    /** font */
    public final Font f_91062_ = new Font();
    /** The open screen, or null. */
    public Screen screen;
    private int guiWidth = 960;
    private int guiHeight = 600;
    private final ClientPacketListener connection;
    private final SkinManager skinManager = new SkinManager();
    /** Reads assets/<namespace>/<path> from the class path. */
    private final ResourceManager resourceManager = location -> Optional.ofNullable(Minecraft.class.getClassLoader()
            .getResource("assets/" + location.getNamespace() + "/" + location.getPath())).map(Resource::new);

    /** Host: the client of this process, reaching the server through the connection. */
    public Minecraft(ClientPacketListener connection) {
        this.connection = connection;
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: opens and initialises the screen at the GUI size (960 x 600 at first); null closes it. */
    public void m_91152_(Screen screen) {
        // A null screen just closes here, without the title or death screen Minecraft may open
        // instead.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    /** Host: the window resized to this GUI size; the open screen is initialised again at it. */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** getSkinManager */
    public SkinManager m_91109_() {
        return skinManager;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }
}
