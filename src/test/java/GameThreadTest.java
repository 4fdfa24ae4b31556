/*
 * Plays screen keys on the running MIDlet with an empty sound buffer and on a long text page, then
 * checks game.cursor after each move. The tests run in name order, and the second one starts on
 * the main menu where the first one returned.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Screen keys: a game with no sound data, and cursor moves on a long text page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameThreadTest {
    private static GameState game;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        game = Emu.game;
        Emu.waitScreen(31);
    }

    @Test
    public void noSoundDataSkipsTheQuestionAndTheSoundRow() throws Exception {
        // With an empty sound buffer, FIRE on the title goes straight to menu 7 instead of the
        // sound question on screen 21.
        SoundPlayer.sndBuf = new byte[0];
        Emu.go(Emu.FIRE, 7);
        Emu.keys(Emu.RIGHT, 5);
        Emu.go(Emu.FIRE, 9);
        // Options open with the cursor on row 1 because the sound row is skipped: UP cannot reach
        // row 0, and DOWN stops at row 2.
        assertEquals(1, game.cursor);
        Emu.key(Emu.UP);
        assertEquals(1, game.cursor);
        Emu.keys(Emu.DOWN, 2);
        assertEquals(2, game.cursor);
        Emu.go(Emu.BACK, 7);
        assertEquals(0, game.level);
    }

    @Test
    public void textPageCursorWrapsUpAndDownAndClampsLeftAndRight() throws Exception {
        Emu.keys(Emu.RIGHT, 4);
        Emu.go(Emu.FIRE, 22);
        // Nine lines fit on the page, so the last cursor is the line count minus 9. UP from 0
        // wraps to it, DOWN from it wraps to 0, and RIGHT and LEFT move by 9, clamped to 0 and
        // last.
        int last = game.names.length - 9;
        Emu.key(Emu.UP);
        assertEquals(last, game.cursor);
        Emu.key(Emu.DOWN);
        assertEquals(0, game.cursor);
        Emu.key(Emu.RIGHT);
        assertEquals(Math.min(9, last), game.cursor);
        Emu.key(Emu.RIGHT);
        assertEquals(last, game.cursor);
        Emu.key(Emu.LEFT);
        assertEquals(Math.max(0, last - 9), game.cursor);
        Emu.key(Emu.LEFT);
        assertEquals(0, game.cursor);
    }
}
