/*
 * Turns text with legacy codes, marked by & or §, into a chat component. Plain text is buffered
 * and added as a styled sibling each time the style changes. A backslash before \, & or § emits
 * that character literally.
 */
package com.valnera.npcpremium.text;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class LegacyTextParser {
    private LegacyTextParser() {
    }

    public static MutableComponent parse(String input) {
        MutableComponent root = Component.m_237119_();
        // Null or empty input gives an empty component, not null.
        if (input == null || input.isEmpty()) {
            return root;
        }

        Style currentStyle = Style.f_131099_;
        StringBuilder segment = new StringBuilder();

        for (int index = 0; index < input.length(); index++) {
            char current = input.charAt(index);
            // For example "\&a" produces the literal text "&a" with no style change; a lone
            // backslash at the end is kept as text.
            if (current == '\\' && index + 1 < input.length()) {
                char escaped = input.charAt(index + 1);
                if (escaped == '\\' || escaped == '&' || escaped == '§') {
                    segment.append(escaped);
                    index++;
                    continue;
                }
            }

            // When the lookup finds no formatting, the marker and the next character stay as
            // ordinary text; a marker at the very end is also kept.
            if ((current == '&' || current == '§') && index + 1 < input.length()) {
                char code = Character.toLowerCase(input.charAt(index + 1));
                ChatFormatting formatting = ChatFormatting.m_126645_(code);
                if (formatting != null) {
                    flush(root, segment, currentStyle);
                    // Reset clears all styling. Formats for which the second check holds start
                    // from an empty style and drop earlier formats. All others stack onto the
                    // current style.
                    if (formatting == ChatFormatting.RESET) {
                        currentStyle = Style.f_131099_;
                    } else if (formatting.m_126664_()) {
                        currentStyle = Style.f_131099_.m_131140_(formatting);
                    } else {
                        currentStyle = currentStyle.m_131157_(formatting);
                    }
                    index++;
                    continue;
                }
            }

            segment.append(current);
        }

        flush(root, segment, currentStyle);
        return root;
    }

    /**
     * Skips empty buffers so no blank siblings are added, then clears the buffer for the next run.
     */
    private static void flush(MutableComponent root, StringBuilder segment, Style style) {
        if (segment.isEmpty()) {
            return;
        }
        root.m_7220_(Component.m_237113_(segment.toString()).m_6270_(style));
        segment.setLength(0);
    }
}
