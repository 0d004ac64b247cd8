// Stand-in for Minecraft's chat style: colour, formats and click event; null means "inherit from the parent".
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Has no hover event, insertion or font, which the game's style carries.
 */
public record Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                    Boolean obfuscated, ClickEvent clickEvent) {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    /** withColor(ChatFormatting): its colour; a non-colour formatting clears the colour. */
    public Style m_131140_(ChatFormatting formatting) {
        return withColorValue(formatting == null ? null : formatting.getColor());
    }

    /** withColor(int RGB) */
    public Style m_178520_(int rgb) {
        return withColorValue(rgb);
    }

    private Style withColorValue(Integer rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event);
    }

    /** applyFormat: a colour sets the colour, a format switches it on, reset gives EMPTY. */
    public Style m_131157_(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent);
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, clickEvent);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent);
            case RESET -> f_131099_;
            default -> m_131140_(formatting);
        };
    }

    /** This style with every unset property taken from the parent's. */
    public Style applyTo(Style parent) {
        return new Style(
                color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }
}
