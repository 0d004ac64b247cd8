// Stand-in for Minecraft's named-thing interface (the game is not served here).
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface Nameable {
    Component m_7755_();

    default Component m_7770_() {
        return null;
    }
}
