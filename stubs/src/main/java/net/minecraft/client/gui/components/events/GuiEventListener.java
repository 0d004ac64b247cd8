// Stand-in for Minecraft's GUI input listener (the game is not served here).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseScrolled: a positive amount is the wheel turned up. */
    default boolean m_6050_(double mouseX, double mouseY, double amount) {
        return false;
    }

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean charTyped(char character, int modifiers) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /** setFocused */
    void m_93692_(boolean focused);

    /** isFocused */
    boolean m_93696_();
}
