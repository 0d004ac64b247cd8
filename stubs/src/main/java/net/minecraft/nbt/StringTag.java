// Stand-in for Minecraft's NBT string tag.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    public StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    public String getAsString() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** The SNBT form of a string: double quotes, with backslash and double quote escaped. */
    static String quote(String text) {
        // Always double quotes; the game may use single quotes.
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
