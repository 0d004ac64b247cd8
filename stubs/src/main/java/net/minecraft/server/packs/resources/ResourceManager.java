// Stand-in for Minecraft's resource manager (the game is not served here).
package net.minecraft.server.packs.resources;

/**
 * Only getResource here; Minecraft's manager also lists resources.
 */
public interface ResourceManager extends ResourceProvider {
}
