// Stand-in for Minecraft's text field (the game is not served here): one line of text typed at its end.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: cut to the maximum length. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setMaxLength (32 until set): a longer value is cut. */
    public void m_94199_(int length) {
        maxLength = length;
        m_94144_(value);
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        textColor = color;
    }

    /** setTextColorUneditable (every field here is editable, so it is never used) */
    public void m_94205_(int color) {
    }

    /** setHint: shown while the field is empty and not focused. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public Component hint() {
        return hint;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        // Every character is taken and appended at the end; Minecraft filters disallowed
        // characters and inserts at the cursor.
        if (value.length() < maxLength) {
            value += character;
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled; Minecraft's field also moves the cursor, deletes forward and
        // selects.
        if (!f_93624_ || !m_93696_() || keyCode != BACKSPACE) {
            return false;
        }
        value = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        return true;
    }

    /** renderWidget: frame when bordered, then the end of the text that fits (or the hint). */
    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        if (value.isEmpty() && !m_93696_() && hint != null) {
            graphics.m_280430_(font, hint, textX, textY, textColor);
            return;
        }
        String shown = value + (m_93696_() ? "_" : "");
        int fits = Math.max(1, (width - (bordered ? 8 : 0)) / font.m_92895_("W"));
        if (shown.length() > fits) {
            shown = shown.substring(shown.length() - fits);
        }
        graphics.m_280430_(font, Component.m_237113_(shown), textX, textY, textColor);
    }
}
