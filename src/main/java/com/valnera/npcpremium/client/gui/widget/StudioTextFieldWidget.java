/*
 * Text input box that paints its own dark gradient frame and left accent bar, then lets the
 * standard edit box draw its contents over that frame. Focus picks an outline and bar derived from
 * the accent, hover picks lighter greys, and the private helpers brighten or darken a colour by a
 * fraction while keeping its alpha.
 */
package com.valnera.npcpremium.client.gui.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class StudioTextFieldWidget extends EditBox {
    private final int accentColor;

    public StudioTextFieldWidget(Font textRenderer, int x, int y, int width, int height, int accentColor, String placeholder) {
        super(textRenderer, x, y, width, height, Component.m_237119_());
        this.accentColor = accentColor;
        m_94182_(false);
        m_94202_(0xF2F7FD);
        m_94205_(0x8A9BAE);
        // The placeholder string becomes a literal component recoloured to a muted grey.
        m_257771_(Component.m_237113_(placeholder).m_130938_(style -> style.m_178520_(0x6F8296)));
    }

    @Override
    public void m_87963_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        int left = m_252754_();
        int top = m_252907_();
        int right = left + m_5711_();
        int bottom = top + m_93694_();
        boolean focused = m_93696_();
        boolean hovered = m_274382_();

        // The focused outline brightens the accent 10%, so 0xFF6ED0FF becomes 0xFF7DD5FF;
        // unfocused, the outline is a fixed grey that is lighter on hover.
        int outline = focused ? brighten(accentColor, 0.10f) : (hovered ? 0xFF5A6B7D : 0xFF394754);
        // The focused fill is slightly more opaque (alpha 0xF0 rather than 0xE0) as well as
        // lighter.
        int fillTop = focused ? 0xF0141C25 : 0xE00D131A;
        int fillBottom = focused ? 0xF00D131A : 0xE0080D12;
        int accentBar = focused ? accentColor : (hovered ? 0xFF7FAFD3 : 0xFF4A6177);

        context.m_280509_(left - 1, top - 1, right + 1, bottom + 1, 0x68000000);
        context.m_280024_(left, top, right, bottom, fillTop, fillBottom);
        context.m_280509_(left, top, right, top + 1, outline);
        context.m_280509_(left, bottom - 1, right, bottom, darken(outline, 0.35f));
        context.m_280509_(left, top, left + 2, bottom, accentBar);
        if (focused) {
            context.m_280509_(left + 2, top + 1, right - 1, top + 2, 0x22FFFFFF);
        }

        // The superclass draw comes after the frame, so whatever the edit box paints lands on top
        // of it rather than underneath.
        super.m_87963_(context, mouseX, mouseY, delta);
    }

    /**
     * Same channel arithmetic as the button widget's helpers: brighten closes part of each
     * channel's gap to 255, and darken scales each channel down.
     */
    private static int brighten(int color, float amount) {
        int alpha = color >>> 24;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        red = Math.min(255, red + Math.round((255 - red) * amount));
        green = Math.min(255, green + Math.round((255 - green) * amount));
        blue = Math.min(255, blue + Math.round((255 - blue) * amount));
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static int darken(int color, float factor) {
        int alpha = color >>> 24;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        red = Math.max(0, Math.round(red * (1.0f - factor)));
        green = Math.max(0, Math.round(green * (1.0f - factor)));
        blue = Math.max(0, Math.round(blue * (1.0f - factor)));
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
