// Stand-in for Minecraft's held-item renderer (the game is not served here).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
