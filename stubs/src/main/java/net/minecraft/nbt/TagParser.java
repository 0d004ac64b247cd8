// Stand-in for Minecraft's SNBT reader: turns the text CompoundTag.toString writes back into tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public final class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final String DECIMAL = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
    private static final Pattern FLOAT = Pattern.compile(DECIMAL + "f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile(DECIMAL + "d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag: reads one SNBT compound filling the whole text. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag compound = parser.readCompound();
        parser.skipWhitespace();
        if (parser.cursor < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return compound;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag compound = new CompoundTag();
        while (peek() != '}') {
            int start = cursor;
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                cursor = start;
                throw error("Expected key");
            }
            expect(':');
            compound.m_128365_(key, readValue());
            if (peek() != ',') {
                break;
            }
            cursor++;
        }
        expect('}');
        return compound;
    }

    private Tag readValue() throws CommandSyntaxException {
        char next = peek();
        if (next == '{') {
            return readCompound();
        }
        if (next == '[') {
            // Only the "I;" prefix is recognised, so a byte array "[B;...]" or long array
            // "[L;...]" goes to readList here and fails with an error at the ';', where the game
            // reads it as an array tag.
            return text.startsWith("I;", cursor + 1) ? readIntArray() : readList();
        }
        if (next == '"' || next == '\'') {
            return new StringTag(readQuoted());
        }
        int start = cursor;
        String token = readUnquoted();
        if (token.isEmpty()) {
            cursor = start;
            throw error("Expected value");
        }
        // No pattern here takes the game's 's' (short) or 'L' (long) suffix, so a token such as 5s
        // or 5L falls through to a string tag in this stub, where the game reads a short or long
        // tag.
        try {
            if (FLOAT.matcher(token).matches()) {
                return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(token.substring(0, token.length() - 1)));
            }
            if (DOUBLE.matcher(token).matches()) {
                return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(token.substring(0, token.length() - 1)));
            }
            if (BYTE.matcher(token).matches()) {
                return new NumericTag(Tag.TAG_BYTE, Byte.parseByte(token.substring(0, token.length() - 1)));
            }
            if (INT.matcher(token).matches()) {
                return new NumericTag(Tag.TAG_INT, Integer.parseInt(token));
            }
            if (DOUBLE_NO_SUFFIX.matcher(token).matches()) {
                return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(token));
            }
        } catch (NumberFormatException outOfRange) {
            // As in the game, a number out of its type's range is read as text.
        }
        if (token.equals("true") || token.equals("false")) {
            return new NumericTag(Tag.TAG_BYTE, (byte) (token.equals("true") ? 1 : 0));
        }
        return new StringTag(token);
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        while (peek() != ']') {
            int start = cursor;
            Tag element = readValue();
            if (!list.isEmpty() && element.getId() != list.getElementType()) {
                cursor = start;
                throw error("Can't insert a tag of type " + element.getId() + " into a list of type " + list.getElementType());
            }
            list.add(element);
            if (peek() != ',') {
                break;
            }
            cursor++;
        }
        expect(']');
        return list;
    }

    private IntArrayTag readIntArray() throws CommandSyntaxException {
        expect('[');
        cursor += 2;
        List<Integer> values = new ArrayList<>();
        while (peek() != ']') {
            int start = cursor;
            Tag element = readValue();
            if (!(element instanceof NumericTag number && number.getId() == Tag.TAG_INT)) {
                cursor = start;
                throw error("Expected an int in the int array");
            }
            values.add(number.getAsNumber().intValue());
            if (peek() != ',') {
                break;
            }
            cursor++;
        }
        expect(']');
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(cursor++);
        StringBuilder value = new StringBuilder();
        while (cursor < text.length()) {
            char current = text.charAt(cursor++);
            if (current == quote) {
                return value.toString();
            }
            if (current == '\\') {
                if (cursor >= text.length() || text.charAt(cursor) != '\\' && text.charAt(cursor) != quote) {
                    throw error("Invalid escape sequence in quoted string");
                }
                current = text.charAt(cursor++);
            }
            value.append(current);
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        skipWhitespace();
        int start = cursor;
        while (cursor < text.length() && isUnquotedChar(text.charAt(cursor))) {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** The next character after whitespace (without consuming it), or 0 at the end. */
    private char peek() {
        skipWhitespace();
        return cursor < text.length() ? text.charAt(cursor) : 0;
    }

    private void expect(char wanted) throws CommandSyntaxException {
        if (peek() != wanted) {
            throw error("Expected '" + wanted + "'");
        }
        cursor++;
    }

    private void skipWhitespace() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) {
            cursor++;
        }
    }

    private CommandSyntaxException error(String problem) {
        Component message = Component.m_237113_(problem);
        return new CommandSyntaxException(message, text, cursor);
    }
}
