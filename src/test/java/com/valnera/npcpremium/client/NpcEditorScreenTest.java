package com.valnera.npcpremium.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.valnera.npcpremium.ConsoleTest;

import org.junit.jupiter.api.Test;

/** J29: "npc gui" opens the editor on Dev's client; each tab's controls send commands that change the NPC. */
class NpcEditorScreenTest extends ConsoleTest {
    /**
     * Groups: 1 kind, 2 quoted text, 3 optional hint in parentheses, 4 and 5 x and y, 6 and 7
     * width and height.
     */
    private static final Pattern WIDGET = Pattern.compile("(button|field) \"(.*?)\"(?: \\((.*)\\))? at (-?\\d+) (-?\\d+) size (\\d+)x(\\d+)");

    /** Clicks the first shown button with this label (after the field with afterHint, when given). */
    private static String press(String label, String afterHint) {
        // With no hint, any matching button counts from the top.
        boolean after = afterHint == null;
        for (String line : run("screen").split("\n")) {
            Matcher widget = WIDGET.matcher(line);
            if (widget.find()) {
                if (widget.group(1).equals("field") && afterHint != null && afterHint.equals(widget.group(3))) {
                    after = true;
                } else if (after && widget.group(1).equals("button") && widget.group(2).strip().equals(label)) {
                    // The click lands 4 px inside the top-left corner, so it hits the widget.
                    return run("click " + (Integer.parseInt(widget.group(4)) + 4) + " " + (Integer.parseInt(widget.group(5)) + 4));
                }
            }
        }
        throw new AssertionError("No button " + label + " on\n" + run("screen"));
    }

    /** Replaces the text of the field with this hint, then presses the button after it. */
    private static String fill(String hint, String text, String button) {
        Matcher field = field(hint);
        // One \b for each character of the field's current text (group 2) empties it before the
        // new text is typed.
        run("click " + (Integer.parseInt(field.group(4)) + 4) + " " + (Integer.parseInt(field.group(5)) + 4),
                "type " + "\\b".repeat(field.group(2).length()) + text);
        // The button is looked up after this field, since several fields share labels like Apply
        // and Set.
        return press(button, hint);
    }

    private static Matcher field(String hint) {
        Matcher field = WIDGET.matcher(run("screen"));
        while (field.find()) {
            if (field.group(1).equals("field") && hint.equals(field.group(3))) {
                return field;
            }
        }
        throw new AssertionError("No field " + hint + " on\n" + run("screen"));
    }

    private static String info(String npc) {
        return run("npcpremium info " + npc);
    }

    @Test
    void editorTabsChangeTheNpcOnTheServer() throws IOException {
        // Ann is made facing -X, so she does not stand on Bob's spot.
        run("walk 0.5 64 0.5", "turn 0 30", "npcpremium create Bob", "turn 90 30", "npcpremium create Ann");
        run("npcpremium message Bob chat &aWelcome to the shop, look around freely", "npcpremium gui Bob");
        assertTrue(run("screen").contains("Edit Bob"));

        fill("Main name", "&6Bobby", "Apply");
        assertTrue(info("Bob").contains("Raw name: &6Bobby"));

        press("Position", null);
        press("Look: static", null);
        assertTrue(info("Bob").contains("Look mode: nearest"));
        assertTrue(run("screen").contains("button \"Look: nearest\""));
        // A non-number is refused: the status line reports it, and the range stays at 6.0.
        fill("Range", "abc", "Set");
        assertTrue(run("screen").contains("Status | Invalid look range."));
        assertTrue(info("Bob").contains("Look range: 6.0 blocks"));

        press("AI Brain", null);
        press("AI: static", null);
        assertTrue(run("npcpremium ai Bob status").contains("Mode: wander"));
        assertTrue(run("screen").contains("button \"AI: wander\""));

        press("Click", null);
        fill("Command without or with /", "say hi", "Add");
        assertTrue(run("npcpremium onclick list Bob").contains("1. [player] say hi"));
        assertTrue(run("screen").contains("button \"> 1. [player] say hi\""));
        // Removing the only action on the second page goes back to the first page.
        for (int i = 2; i <= 6; i++) {
            fill("Command without or with /", "say " + i, "Add");
        }
        press("Remove", null);
        String actions = run("screen");
        assertTrue(actions.contains("Page 1/1") && actions.contains("button \"> 5. [player] say 5\""), actions);

        // The field holds the whole message (longer than a text field's default limit of 32), so Apply keeps it.
        press("Feedback", null);
        // Nothing is typed here: Apply sends the message the field was filled with.
        press("Apply", "Message with & and placeholders");
        assertTrue(info("Bob").contains("Click message: chat (&aWelcome to the shop, look around freely)"));

        press("Emotes", null);
        fill("Click", "25", "Set");
        assertTrue(info("Bob").contains("Click cooldown: 25 ticks"));

        // Logic, Dialogue and Style refresh: the server sends a new snapshot and the editor reopens on it.
        press("Logic", null);
        fill("Command", "say step", "Add");
        assertTrue(run("npcpremium action list Bob").contains("say step"));
        assertTrue(run("screen").contains("| 1 advanced |"));

        press("Dialogue", null);
        fill("Start page id", "intro", "Set");
        assertTrue(info("Bob").contains("Dialogue start: intro"));
        assertTrue(run("screen").contains("| 1 dialogue @intro |"));

        press("Style", null);
        press("Pose: standing", null);
        assertTrue(info("Bob").contains("Appearance pose: sneaking"));
        // Reopening Style shows the button label from the refreshed snapshot.
        press("Style", null);
        assertTrue(run("screen").contains("button \"Pose: sneaking\""));

        run("npcpremium gui Ann");
        assertTrue(run("screen").contains("Edit Ann"));
        fill("Top subname", "Guard", "Apply");
        assertTrue(info("Ann").contains("Raw subname: Guard"));
        // The editor opened for Ann changes only Ann.
        assertFalse(info("Bob").contains("Raw subname: Guard"));

        // A smaller window makes the AI Brain tab longer than its viewport: the wheel moves it 24 a notch.
        run("screen 960 400");
        press("AI Brain", null);
        // Group 5 is the field's y.
        int stopY = Integer.parseInt(field("Stop").group(5));
        assertTrue(run("scroll 500 300 -1").contains("[scroll] scrolled"));
        assertEquals(stopY - 24, Integer.parseInt(field("Stop").group(5)));

        String shot = gameDir.resolve("brain.png").toString();
        // 960x400 at scale 2 is 1920x800, so screen coordinates are doubled for pixels below.
        assertTrue(run("shot " + shot).contains("1920x800"));
        BufferedImage image = ImageIO.read(gameDir.resolve("brain.png").toFile());
        assertEquals(1920, image.getWidth());
        // The selected tab's accent bar, given as plain RGB, is drawn opaque left of its button.
        Matcher brain = Pattern.compile("button \"   AI Brain\" at (\\d+) (\\d+)").matcher(run("screen"));
        assertTrue(brain.find());
        // The bar is 3 px left of the button and 17 px below its top, times the scale; the mask
        // drops alpha.
        assertEquals(0x98A8FF, image.getRGB(2 * (Integer.parseInt(brain.group(1)) - 3), 2 * (Integer.parseInt(brain.group(2)) + 17)) & 0xFFFFFF);
    }
}
