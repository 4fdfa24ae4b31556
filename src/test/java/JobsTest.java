/*
 * Plays the jobs in name order on the single MIDlet that Emu starts, each test taking up where the
 * one before it left the screen, the totals and the records. Helpers walk the menus, mix drinks by
 * waiting on the track's elapsed time, and sample pixels from an off-screen frame against the
 * first pixel of a pack image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of shared/jobs.md, played in order with keys on one running MIDlet. Exit, which
 * ends the MIDlet, has its own class.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    private static GameState game;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        game = Emu.game;
    }

    static int pixel(int x, int y) {
        // Renders a full 176 by 208 frame off screen, so the sample does not wait on the display.
        Image image = Image.createImage(176, 208);
        Emu.canvas.drawGame(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static int color(int id) {
        int[] rgb = new int[1];
        // Uses an image's top-left pixel as its colour, so the image must already be loaded.
        BaseCanvas.images[id].getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** From the main menu, walks right to the row and opens it. */
    static void openRow(int row, int screen) throws Exception {
        Emu.keys(Emu.RIGHT, row);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(screen);
    }

    /** Waits until the timed step has run past its low bound, then presses the key. */
    static void timed(int code, int bound) throws Exception {
        // The extra 100 on top of the bound makes the press land safely past the window's start
        // despite the frame step and the 120 ms wait inside Emu.key.
        Emu.until(() -> game.track.elapsed > bound + 100);
        Emu.key(code);
    }

    /** Mixes one drink of the recipe Ice, Juice, Syrup, Shaker, Glass from cursor 0. */
    static void drink() throws Exception {
        NoteTrack t = game.track;
        // Three rounds of FIRE and DOWN pick items 0, 1 and 2 and leave the cursor on item 3, the
        // shaker.
        for (int i = 0; i < 3; i++) {
            Emu.key(Emu.FIRE);
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
        assertEquals(NoteTrack.FIRST_PRESS, t.column);
        // Four shakes alternate LEFT and RIGHT, each one waiting out the low bound again.
        timed(Emu.LEFT, t.lowBound);
        timed(Emu.RIGHT, t.lowBound);
        timed(Emu.LEFT, t.lowBound);
        timed(Emu.RIGHT, t.lowBound);
        assertEquals(NoteTrack.THIRD_PRESS, t.column);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        timed(Emu.FIRE, t.holdLowBound);
    }

    /** New game with the given character and mode. */
    static void newGame(int character, int mode) throws Exception {
        // Screen 16 picks the character and screen 24 the mode, and FIRE on the mode starts play
        // on screen 1.
        Emu.go(Emu.FIRE, 16);
        Emu.keys(Emu.RIGHT, character);
        Emu.go(Emu.FIRE, 24);
        Emu.keys(Emu.RIGHT, mode);
        Emu.go(Emu.FIRE, 1);
    }

    @Test
    public void job01StartShowsSplashesThenTitle() throws Exception {
        Emu.waitScreen(5);
        Emu.waitScreen(6);
        Emu.waitScreen(31);
        assertEquals(color(22), pixel(5, 5));
    }

    @Test
    public void job02SoundQuestionYesTurnsSoundOn() throws Exception {
        // FIRE on the title opens the sound question, and FIRE there answers yes, which sets ready
        // and level 3.
        Emu.go(Emu.FIRE, 21);
        Emu.go(Emu.FIRE, 7);
        assertTrue(GameState.ready);
        assertEquals(3, game.level);
    }

    @Test
    public void job03MainMenuWalksOpensAndAsksToExit() throws Exception {
        Emu.until(() -> SoundPlayer.current instanceof Player
                && ((Player) SoundPlayer.current).getState() == Player.STARTED);
        // LEFT and DOWN on the main menu set bestScore to 7 and then to 0.
        Emu.key(Emu.LEFT);
        assertEquals(7, game.bestScore);
        Emu.key(Emu.DOWN);
        assertEquals(0, game.bestScore);
        openRow(2, 20);
        // FIRE leaves statistics, BACK on the menu opens the exit question, and BACK there returns
        // to the menu.
        Emu.go(Emu.FIRE, 7);
        Emu.go(Emu.BACK, 13);
        Emu.go(Emu.BACK, 7);
    }

    @Test
    public void job04NewGamePicksCharacterAndMode() throws Exception {
        Emu.go(Emu.FIRE, 16);
        Emu.go(Emu.BACK, 7);
        newGame(1, 1);
        // Character 1 and mode 1 give stage index 1 and a track in COUNT mode, waiting in PLAY.
        assertEquals(1, game.stageIndexes[0]);
        assertEquals(3, game.level);
        assertEquals(NoteTrack.COUNT, game.track.level);
        assertEquals(NoteTrack.PLAY, game.track.column);
    }

    @Test
    public void job05PlayMissesThenMixesADrink() throws Exception {
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        // Picking item 1 first breaks the recipe, which gives MISS and shows image 36 at (96, 40),
        // and FIRE starts again.
        assertEquals(NoteTrack.MISS, game.track.column);
        assertEquals(color(36), pixel(96, 40));
        Emu.key(Emu.FIRE);
        assertEquals(NoteTrack.PLAY, game.track.column);
        drink();
        assertEquals(1, game.track.hits);
        assertEquals(1, game.track.misses);
    }

    @Test
    public void job06RoundEndsAfterTargetAndSavesTotals() throws Exception {
        drink();
        drink();
        // With the one drink from job05, two more reach the target of 3, so screen 17 ends the
        // round and record 2 holds 3 hits and 1 miss.
        Emu.waitScreen(17);
        assertEquals(3, game.totalHits);
        assertEquals(1, game.totalMisses);
        assertEquals("3|1|0|0", StringUtil.readRecords("1002", new int[] {2})[0]);
        Emu.go(Emu.FIRE, 7);
    }

    @Test
    public void job07PauseShowsHelpAndLeavesWithTheRound() throws Exception {
        newGame(0, 0);
        // The wrong pick leaves a miss pending, and leaving the round from the pause dialog still
        // counts it, so totalMisses grows from 1 to 2.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.go(Emu.BACK, 18);
        Emu.key(Emu.DOWN);
        Emu.go(Emu.FIRE, 23);
        Emu.go(Emu.BACK, 18);
        Emu.go(Emu.FIRE, 1);
        Emu.go(Emu.BACK, 18);
        Emu.key(Emu.UP);
        Emu.go(Emu.FIRE, 7);
        assertEquals(2, game.totalMisses);
    }

    @Test
    public void job08TextPagesScrollAndGoBack() throws Exception {
        // Each pair is a menu row and the page it opens.
        int[][] pages = {{3, 8}, {1, 10}, {4, 22}, {6, 12}};
        for (int[] page : pages) {
            openRow(page[0], page[1]);
            // Pages 8 and 22 hold more than the nine lines that fit, so they scroll.
            Emu.key(Emu.DOWN);
            assertEquals(page[1] == 8 || page[1] == 22 ? 1 : 0, game.cursor);
            Emu.go(Emu.BACK, 7);
        }
    }

    @Test
    public void job09StatisticsShowTheStoredTotals() throws Exception {
        openRow(2, 20);
        int total = game.totalHits + game.totalMisses;
        // The total is drawn right-aligned at x = 143 with 14-pixel digits, so the sample falls 2
        // pixels into its first digit.
        assertEquals(color(50), pixel(143 - 14 * Integer.toString(total).length() + 2, 20));
        Emu.go(Emu.UP, 7);
    }

    @Test
    public void job10OptionsToggleSoundAndReturn() throws Exception {
        openRow(5, 9);
        // LEFT on the sound row turns sound off and stops the current player, and DOWN then RIGHT
        // sets exiting.
        Emu.key(Emu.LEFT);
        assertFalse(GameState.ready);
        assertNull(SoundPlayer.current);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.RIGHT);
        assertTrue(GameState.exiting);
        Emu.go(Emu.FIRE, 7);
        assertEquals(3, game.level);
        assertNotNull(SoundPlayer.current);
    }

    @Test
    public void job12NextStartReadsTheSavedProgress() throws Exception {
        // Record 1 holds "5|0", not level 3, so a fresh load starts at level 5 while reading the
        // same totals the running game holds.
        String[] saved = StringUtil.readRecords("1002", new int[] {1, 2, 3});
        assertEquals("5|0", saved[0]);
        assertEquals("Player", saved[2]);
        GameState next = new GameState();
        next.loadAll();
        assertEquals(5, next.level);
        assertEquals(game.totalHits, next.totalHits);
        assertEquals(game.totalMisses, next.totalMisses);
        // The running game is put back as GameState.instance, which later code reads.
        GameState.instance = game;
    }

    @Test
    public void job13HiddenCanvasPausesTheLoop() throws Exception {
        // Showing another Displayable hides the canvas, which pauses the loop, stops the sound and
        // freezes game.timer until the canvas is shown again.
        GameMidlet.show(new Form("call"));
        Emu.until(() -> GameMidlet.paused);
        assertNull(SoundPlayer.current);
        int timer = game.timer;
        Thread.sleep(300);
        assertEquals(timer, game.timer);
        GameMidlet.show(Emu.canvas);
        Emu.until(() -> game.timer > timer);
    }

    @Test
    public void job14SoundReusesTheCachedPlayer() throws Exception {
        // Playing sound 0 twice keeps the same started Player and a single entry in the cache
        // queue.
        game.soundPlayer.play(0, 1, 40);
        Player first = (Player) SoundPlayer.current;
        game.soundPlayer.play(0, 1, 40);
        assertSame(first, SoundPlayer.current);
        assertEquals(Player.STARTED, first.getState());
        assertEquals(1, game.soundPlayer.queues[0].size());
    }
}
