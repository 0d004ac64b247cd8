/*
 * Checks how LegacyTextParser turns text with & or § format codes into a component whose siblings
 * each carry one style. The parts helper flattens those siblings into alternating text and style,
 * so each test compares a single list. The cases cover null input, stacked formats, a colour
 * clearing earlier formats, the reset code, backslash escapes and codes left as plain text.
 */
package com.valnera.npcpremium.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;

class LegacyTextParserTest {
    private static final Style EMPTY = Style.f_131099_;

    /** The parsed pieces as alternating text and style. */
    private static List<Object> parts(String input) {
        List<Object> parts = new ArrayList<>();
        for (Component part : LegacyTextParser.parse(input).getSiblings()) {
            parts.add(part.getString());
            parts.add(part.getStyle());
        }
        return parts;
    }

    @Test
    void nullGivesAnEmptyComponent() {
        assertEquals(List.of(), parts(null));
    }

    @Test
    void formatCodesAddToTheColourAndMarkersIgnoreCase() {
        Style red = EMPTY.m_131140_(ChatFormatting.RED);
        // The uppercase L after § still means bold, and the bold is added on top of the red.
        assertEquals(List.of("Hi ", EMPTY, "red ", red, "bold", red.m_131157_(ChatFormatting.BOLD)),
                parts("Hi &cred \u00a7Lbold"));
    }

    @Test
    void aColourCodeDropsEarlierFormats() {
        assertEquals(List.of("green", EMPTY.m_131140_(ChatFormatting.GREEN)), parts("&l&o&agreen"));
    }

    @Test
    void resetReturnsToPlainText() {
        assertEquals(List.of("gold", EMPTY.m_131140_(ChatFormatting.GOLD), "plain", EMPTY), parts("&6gold&rplain"));
    }

    @Test
    void backslashEscapesMarkersAndItself() {
        // A backslash before a marker or before another backslash yields that character. Before n
        // the backslash stays, so the input's \n is kept as two characters.
        assertEquals(List.of("&c \u00a7l \\ \\n", EMPTY), parts("\\&c \\\u00a7l \\\\ \\n"));
    }

    @Test
    void unknownCodesAndATrailingMarkerStayText() {
        // z is not a known code, and the final & has nothing after it, so both stay in the text.
        assertEquals(List.of("&zwhy&", EMPTY), parts("&zwhy&"));
    }
}
