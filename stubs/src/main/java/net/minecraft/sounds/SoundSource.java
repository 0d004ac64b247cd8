// Stand-in for Minecraft's sound category (the game is not served here).
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only PLAYERS here; Minecraft has more categories.
     */
    PLAYERS
}
