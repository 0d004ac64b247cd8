// Stand-in for Minecraft's command build context (the game is not served here).
package net.minecraft.commands;

/** Passed to command registration; the mod only hands it on. */
public interface CommandBuildContext {
}
