package com.valnera.npcpremium.client.gui;

/**
 * Tab order follows declaration order, so reordering constants changes values() and ordinal().
 * Accents are written without an alpha byte and made opaque here, so fills show them; they are
 * never 0, so a style's default accent never replaces them.
 */
public enum NpcEditorTab {
    GENERAL("General", 0x6ED0FF),
    POSITION("Position", 0x8BE28B),
    BRAIN("AI Brain", 0x98A8FF),
    ACTIONS("Click", 0xF5C96B),
    FEEDBACK("Feedback", 0xFF9BC0),
    EMOTES("Emotes", 0xC6A4FF),
    LOGIC("Logic", 0x7CE0B8),
    DIALOGUE("Dialogue", 0xF2A65A),
    STYLE("Style", 0x9DC2FF);

    private final String title;
    private final int accentColor;

    NpcEditorTab(String title, int accentColor) {
        this.title = title;
        this.accentColor = 0xFF000000 | accentColor;
    }

    public String title() {
        return title;
    }

    public int accentColor() {
        return accentColor;
    }
}
