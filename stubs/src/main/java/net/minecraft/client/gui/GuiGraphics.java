// Stand-in for Minecraft's GUI drawing (the game is not served here): draws into an image, 2 pixels per GUI unit.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public static final int SCALE = 2;
    /** A 3x5 glyph per character, five rows of three bits (4 = left pixel); lower case is drawn as upper case. */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;!?'\"-+/\\()[]<>=_#%&*@^|$~";
    private static final String GLYPHS = "2575565656344436555674647746443455355755722271115255655444475775565555255526564425563656553421672222"
            + "5555755552557755525555222712477555726227612476121655711746163475771222757577571600002000240202002024"
            + "2220261202220005500000700027201124444211244422111264446311131242142124070700000757575512452525352500"
            + "2574325000222223623603600";
    private final BufferedImage image;
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();

    /** Host: draws into the image (GUI size times SCALE). */
    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    /** Host: every text drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        m_280024_(x1, y1, x2, y2, color, color);
    }

    /** fillGradient: top colour to bottom colour. */
    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {
        int left = Math.min(x1, x2) * SCALE;
        int right = Math.max(x1, x2) * SCALE;
        int upper = Math.min(y1, y2) * SCALE;
        int lower = Math.max(y1, y2) * SCALE;
        for (int py = Math.max(0, upper); py < Math.min(lower, image.getHeight()); py++) {
            int color = mix(top, bottom, lower - upper <= 1 ? 0 : (py - upper) / (float) (lower - upper - 1));
            for (int px = Math.max(0, left); px < Math.min(right, image.getWidth()); px++) {
                blend(px, py, color);
            }
        }
    }

    /** drawString, with a shadow. */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString: a style colour replaces the given one; an alpha of 0 is drawn opaque. Returns the end x. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        int alpha = (color & 0xFC000000) == 0 ? 0xFF000000 : color & 0xFF000000;
        int[] cursor = {x};
        text.visit((style, part) -> {
            int rgb = style.color() != null ? style.color() : color;
            if (shadow) {
                drawText(part, cursor[0] + 1, y + 1, alpha | (rgb & 0xFCFCFC) >> 2);
            }
            drawText(part, cursor[0], y, alpha | rgb & 0xFFFFFF);
            cursor[0] += font.m_92895_(part);
        });
        // Returns the end x without the extra 1 that Minecraft adds when a shadow is drawn.
        return cursor[0];
    }

    /** renderItem: a 16x16 square in a colour taken from the item id. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        // Draws a coloured square here, not the item's model as Minecraft does.
        int hash = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().hashCode();
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF202020);
        m_280509_(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | hash & 0xFFFFFF | 0x404040);
    }

    /** enableScissor: later drawing is clipped to the box (within any box already set). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] box = {x1 * SCALE, y1 * SCALE, x2 * SCALE, y2 * SCALE};
        int[] outer = scissors.peek();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]), Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        scissors.push(box);
    }

    /** disableScissor */
    public void m_280618_() {
        scissors.pop();
    }

    private void drawText(String text, int x, int y, int color) {
        for (int i = 0; i < text.length(); i++) {
            int glyph = CHARS.indexOf(Character.toUpperCase(text.charAt(i)));
            int left = (x + 6 * i) * SCALE + 1;
            int top = y * SCALE + 1;
            for (int row = 0; row < 5; row++) {
                int bits = glyph < 0 ? (row == 0 || row == 4 ? 7 : 5) : GLYPHS.charAt(glyph * 5 + row) - '0';
                if (text.charAt(i) == ' ') {
                    bits = 0;
                }
                for (int column = 0; column < 3; column++) {
                    if ((bits & 4 >> column) != 0) {
                        for (int p = 0; p < 9; p++) {
                            blend(left + column * 3 + p % 3, top + row * 3 + p / 3, color);
                        }
                    }
                }
            }
        }
    }

    private void blend(int px, int py, int color) {
        int alpha = color >>> 24;
        int[] box = scissors.peek();
        if (alpha == 0 || px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight()
                || box != null && (px < box[0] || py < box[1] || px >= box[2] || py >= box[3])) {
            return;
        }
        image.setRGB(px, py, mix(image.getRGB(px, py) | 0xFF000000, color | 0xFF000000, alpha / 255f));
    }

    private static int mix(int from, int to, float amount) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 0xFF;
            int b = to >>> shift & 0xFF;
            result |= Math.round(a + (b - a) * amount) << shift;
        }
        return result;
    }
}
