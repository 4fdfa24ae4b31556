/*
 * Checks split on one-character and two-character separators, and checks that wrap keeps each line
 * within the width while losing no text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class StringUtilTest {
    @Test
    public void splitKeepsEmptyPieces() {
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringUtil.split("a||b|", "|"));
        // A two-character separator is matched whole: "x\n\ny\n" splits once, and the trailing
        // single newline stays in "y\n".
        assertArrayEquals(new String[] {"x", "y\n"}, StringUtil.split("x\n\ny\n", "\n\n"));
    }

    @Test
    public void wrapKeepsLinesWithinTheWidth() throws Exception {
        Emu.start();
        Font font = GameState.font;
        String text = "one two three four five six seven eight nine ten eleven twelve";
        String[] lines = StringUtil.wrap(font, text, 60);
        assertTrue(lines.length > 2);
        String joined = lines[0];
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= 60);
            // Breaks at spaces drop exactly one space each, so the lines joined with single spaces
            // rebuild the text.
            joined += i > 0 ? " " + lines[i] : "";
        }
        assertEquals(text, joined);

        String word = "abcdefghijklmnopqrstuvwxyz";
        // A word with no space is broken between letters, so its lines join back without spaces.
        lines = StringUtil.wrap(font, word, 40);
        joined = "";
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= 40);
            joined += lines[i];
        }
        assertEquals(word, joined);
    }
}
