// Stand-in for Forge's list of loaded mods (Forge is not served here).
package net.minecraftforge.fml;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return standin.Mods.modIds().contains(modId);
    }
}
