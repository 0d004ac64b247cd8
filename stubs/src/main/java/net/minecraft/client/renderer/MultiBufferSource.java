// Stand-in for Minecraft's render buffers (the game is not served here): nothing is drawn into them.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
