/*
 * Draws a flat, themed button on top of the standard button behaviour. The render override asks a
 * Style constant for fill, border, accent-bar and text colours, given the button's accent and its
 * hovered and active flags. It then paints a shadow, a gradient, the top and bottom edges, the
 * accent bar and a centred label, in that order. Style passes colours through tone, which dims
 * inactive colours and brightens hovered ones, while darken makes the dimmer bottom edge.
 */
package com.valnera.npcpremium.client.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class StudioButtonWidget extends Button {
    private final Style style;
    /**
     * Accent handed to every Style colour lookup, as plain RGB or ARGB; a value of 0 makes the
     * style fall back to its own default accent.
     */
    private final int accentColor;

    public StudioButtonWidget(int x, int y, int width, int height, Component message, OnPress onPress, Style style, int accentColor) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.style = style;
        this.accentColor = accentColor;
    }

    @Override
    protected void m_87963_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        int left = m_252754_();
        int top = m_252907_();
        int right = left + m_5711_();
        int bottom = top + m_93694_();
        boolean hovered = m_274382_();
        boolean active = this.f_93623_;

        // Painted first and one pixel larger on each side, so it shows only as a dark rim; its
        // alpha is halved when the button is inactive.
        int outerShadow = active ? 0x68000000 : 0x30000000;
        int fillTop = style.topColor(accentColor, hovered, active);
        int fillBottom = style.bottomColor(accentColor, hovered, active);
        int border = style.borderColor(accentColor, hovered, active);
        int accentBar = style.accentBarColor(accentColor, hovered, active);
        int textColor = style.textColor(hovered, active);

        context.m_280509_(left - 1, top - 1, right + 1, bottom + 1, outerShadow);
        context.m_280024_(left, top, right, bottom, fillTop, fillBottom);
        context.m_280509_(left, top, right, top + 1, border);
        // The bottom edge reuses the border colour 35% darker; for example, 0xFF6ED0FF gives red
        // 110*0.65=71.5→72, green 135 and blue 166, with alpha unchanged.
        context.m_280509_(left, bottom - 1, right, bottom, darken(border, 0.35f));
        context.m_280509_(left, top, left + 2, bottom, accentBar);
        if (hovered && active) {
            context.m_280509_(left + 2, top + 1, right - 1, top + 2, 0x22FFFFFF);
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Centres the label horizontally from the font's measured width and vertically by treating
        // text as 8 pixels tall, so a 20-pixel-high button places it 6 pixels below its top.
        int labelX = left + (m_5711_() - minecraft.f_91062_.m_92852_(m_6035_())) / 2;
        int labelY = top + (m_93694_() - 8) / 2;
        // Drawn last so the label sits above every fill.
        context.m_280430_(minecraft.f_91062_, m_6035_(), labelX, labelY, textColor);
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

    /**
     * Each constant holds the top and bottom gradient bases, the accent used when a button passes
     * 0, and the active text colour; TAB's fills keep partial alpha.
     */
    public enum Style {
        HEADER(0xFF163A53, 0xFF0F1822, 0xFF79D3FF, 0xFFEAF6FF),
        TAB(0xD015202A, 0xE00C131B, 0xFF6B7B8D, 0xFFC7D5E6),
        TAB_ACTIVE(0xFF1A3040, 0xFF101B26, 0xFFFFFFFF, 0xFFFFFFFF),
        PRIMARY(0xFF18334A, 0xFF0D1822, 0xFF6ED0FF, 0xFFF2FAFF),
        SUCCESS(0xFF173120, 0xFF0D1811, 0xFF8BE28B, 0xFFF3FFF3),
        WARNING(0xFF3B2E16, 0xFF171007, 0xFFF5C96B, 0xFFFFF7E9),
        DANGER(0xFF3A1C1C, 0xFF180C0C, 0xFFFF8F8F, 0xFFFFF0F0),
        ACCENT(0xFF32204A, 0xFF170F22, 0xFFC6A4FF, 0xFFF8F2FF),
        NEUTRAL(0xFF18222D, 0xFF0D131A, 0xFF93A7BC, 0xFFE8EFF8);

        private final int baseTop;
        private final int baseBottom;
        private final int defaultAccent;
        private final int defaultText;

        Style(int baseTop, int baseBottom, int defaultAccent, int defaultText) {
            this.baseTop = baseTop;
            this.baseBottom = baseBottom;
            this.defaultAccent = defaultAccent;
            this.defaultText = defaultText;
        }

        private int topColor(int accentColor, boolean hovered, boolean active) {
            return tone(baseTop, hovered, active);
        }

        private int bottomColor(int accentColor, boolean hovered, boolean active) {
            return tone(baseBottom, hovered, active);
        }

        private int borderColor(int accentColor, boolean hovered, boolean active) {
            return tone(resolveAccent(accentColor), hovered, active);
        }

        private int accentBarColor(int accentColor, boolean hovered, boolean active) {
            return tone(resolveAccent(accentColor), hovered, active);
        }

        private int textColor(boolean hovered, boolean active) {
            // Inactive text is a fixed half-transparent grey in every style; hovered text is
            // brightened 18%, so HEADER's 0xFFEAF6FF becomes 0xFFEEF8FF.
            if (!active) {
                return 0x7F9AAFC2;
            }
            return hovered ? brighten(defaultText, 0.18f) : defaultText;
        }

        /**
         * An accentColor of exactly 0 means the style's own defaultAccent is used. Any other is
         * taken at full alpha, as callers give accents as plain RGB.
         */
        private int resolveAccent(int accentColor) {
            return accentColor == 0 ? defaultAccent : accentColor | 0xFF000000;
        }

        /**
         * Inactive colours are mixed 45% toward 0xFF0B0E12, so PRIMARY's accent 0xFF6ED0FF becomes
         * 0xFF417994; colours that are hovered and active are brightened 12%, and the rest come
         * back unchanged.
         */
        private static int tone(int color, boolean hovered, boolean active) {
            if (!active) {
                return blend(color, 0xFF0B0E12, 0.45f);
            }
            return hovered ? brighten(color, 0.12f) : color;
        }

        /**
         * Closes the stated fraction of each channel's gap to 255, rounding the step and capping
         * at 255; alpha passes through.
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

        /**
         * Mixes all four channels, alpha included, so a translucent base such as TAB's 0xD015202A
         * grows more opaque when disabled: alpha 208 becomes 229.
         */
        private static int blend(int first, int second, float ratio) {
            float inverse = 1.0f - ratio;
            int alpha = Math.round(((first >>> 24) & 0xFF) * inverse + ((second >>> 24) & 0xFF) * ratio);
            int red = Math.round(((first >> 16) & 0xFF) * inverse + ((second >> 16) & 0xFF) * ratio);
            int green = Math.round(((first >> 8) & 0xFF) * inverse + ((second >> 8) & 0xFF) * ratio);
            int blue = Math.round((first & 0xFF) * inverse + (second & 0xFF) * ratio);
            return (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
    }
}
