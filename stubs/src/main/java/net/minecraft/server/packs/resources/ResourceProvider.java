// Stand-in for Minecraft's resource provider (the game is not served here).
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** getResource: empty when there is no such resource. */
    Optional<Resource> m_213713_(ResourceLocation location);
}
