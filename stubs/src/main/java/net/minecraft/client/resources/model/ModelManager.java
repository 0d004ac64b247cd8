// Stand-in for Minecraft's baked model manager (the game is not served here).
package net.minecraft.client.resources.model;

public class ModelManager {
}
