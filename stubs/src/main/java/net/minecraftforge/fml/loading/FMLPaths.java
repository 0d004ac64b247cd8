// Stand-in for Forge's game paths (Forge is not served here).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return standin.Mods.gameDir().resolve(relative);
    }
}
