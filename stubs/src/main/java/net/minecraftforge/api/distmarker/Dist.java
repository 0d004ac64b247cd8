// Stand-in for Forge's physical side marker (Forge is not served here).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
