// Stand-in for Minecraft's formatted text: anything that has a plain string (chat components among them).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
