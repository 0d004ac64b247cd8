// Stand-in for Minecraft's text renderer (the game is not served here): every character is 6 wide, lines 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    /** width */
    public int m_92895_(String text) {
        // Fixed 6 per character, unlike Minecraft's varying glyph widths.
        return text.length() * 6;
    }

    /** width */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }
}
