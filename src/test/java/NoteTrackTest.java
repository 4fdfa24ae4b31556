/*
 * Runs NoteTrack directly, with no emulator, by calling update once per frame and onKey for keys.
 * Each frame adds 100 ms, so the frame counts below are elapsed times. The recipe is items 0, 3
 * and 4, with item 3 as the shaker and item 4 as the glass, the target is 2 drinks and the time
 * limit 1000 ms.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of a drink: the recipe, the timing windows, the misses, the pause and the round's end. */
public class NoteTrackTest {
    /** Windows 200..500 for the shake and 100..400 for the serve, a 1000 ms timeout. */
    private static NoteTrack track(int mode) {
        NoteTrack t = new NoteTrack(100);
        int[] length = {1000, 1000, 1000};
        t.setTiming(length, new int[] {200, 200, 200}, new int[] {500, 500, 500},
                new int[] {100, 100, 100}, new int[] {400, 400, 400}, 100);
        t.names = new String[] {"a", "b", "c", "d", "e"};
        t.patterns = new int[][] {{0, 3, 4}};
        t.targetCount = 2;
        t.timeLimit = 1000;
        t.startLevel(mode, 3);
        return t;
    }

    private static void frames(NoteTrack t, int count) {
        for (int i = 0; i < count; i++) {
            t.update();
        }
    }

    /** Picks a, then moves up twice (wrapping to e, then d) and picks the shaker. */
    private static void toShaker(NoteTrack t) {
        t.onKey(NoteTrack.C);
        t.onKey(NoteTrack.LEFT);
        t.onKey(NoteTrack.LEFT);
        t.onKey(NoteTrack.C);
        assertEquals(NoteTrack.FIRST_PRESS, t.column);
    }

    /** Shakes in time and picks the glass, which starts the serve's window. */
    private static void shake(NoteTrack t) {
        toShaker(t);
        int[] chain = {NoteTrack.UP, NoteTrack.DOWN, NoteTrack.UP, NoteTrack.DOWN};
        for (int i = 0; i < chain.length; i++) {
            // Three frames are 300 ms, inside the open window 200 to 500, and each shake starts
            // the count again.
            frames(t, 3);
            t.onKey(chain[i]);
        }
        assertEquals(NoteTrack.THIRD_PRESS, t.column);
        t.onKey(NoteTrack.RIGHT);
        t.onKey(NoteTrack.C);
    }

    private static void drink(NoteTrack t) {
        shake(t);
        // Two frames are 200 ms, inside the serve's window of 100 to 400.
        frames(t, 2);
        t.onKey(NoteTrack.C);
    }

    @Test
    public void timingWindowsExcludeTheirBounds() {
        NoteTrack t = track(NoteTrack.LONG_PRESS);
        toShaker(t);
        // A shake after 200 ms and one after 500 ms both miss, because the bounds are excluded,
        // and C after a miss starts over.
        frames(t, 2);
        t.onKey(NoteTrack.UP);
        assertEquals(NoteTrack.MISS, t.column);
        t.onKey(NoteTrack.C);
        toShaker(t);
        frames(t, 5);
        t.onKey(NoteTrack.UP);
        assertEquals(NoteTrack.MISS, t.column);
        t.onKey(NoteTrack.C);
        drink(t);
        assertEquals(1, t.hits);
        shake(t);
        // Serving after 400 ms is late: that miss is the third, while hits stays at 1.
        frames(t, 4);
        t.onKey(NoteTrack.C);
        assertEquals(NoteTrack.MISS, t.column);
        assertEquals(3, t.misses);
        assertEquals(1, t.hits);
    }

    @Test
    public void aWrongPickOrATimeoutMissesAndAnyKeyRestarts() {
        NoteTrack t = track(NoteTrack.LONG_PRESS);
        // RIGHT moves to item 1, which is not the recipe's first item, so picking it misses, and
        // any key then resets to PLAY with the cursor on 0.
        t.onKey(NoteTrack.RIGHT);
        t.onKey(NoteTrack.C);
        assertEquals(NoteTrack.MISS, t.column);
        assertEquals(1, t.misses);
        t.onKey(NoteTrack.LEFT);
        assertEquals(NoteTrack.PLAY, t.column);
        assertEquals(0, t.cursor);
        toShaker(t);
        // Ten frames reach the 1000 ms timeout, which gives MISS, though the test expects misses
        // to stay at 1.
        frames(t, 10);
        assertEquals(NoteTrack.MISS, t.column);
        assertEquals(1, t.misses);
    }

    @Test
    public void everyThirdDrinkPausesTheTrack() {
        NoteTrack t = track(NoteTrack.LONG_PRESS);
        drink(t);
        drink(t);
        assertEquals(NoteTrack.PLAY, t.column);
        drink(t);
        // After the third drink the track waits in INIT with elapsed at 0, and neither C nor
        // frames move it on.
        assertEquals(NoteTrack.INIT, t.column);
        t.onKey(NoteTrack.C);
        frames(t, 3);
        assertEquals(NoteTrack.INIT, t.column);
        assertEquals(3, t.hits);
        assertEquals(0, t.elapsed);
    }

    @Test
    public void countAndTimeModesEndTheRoundAndEndlessDoesNot() {
        NoteTrack count = track(NoteTrack.COUNT);
        drink(count);
        // In COUNT mode phase turns 2 on the frame after the second drink, the target. In TIME
        // mode it turns 2 on the tenth frame, 1000 ms. LONG_PRESS mode never ends the round.
        frames(count, 1);
        assertEquals(0, count.phase);
        drink(count);
        frames(count, 1);
        assertEquals(2, count.phase);

        NoteTrack time = track(NoteTrack.TIME);
        frames(time, 9);
        assertEquals(0, time.phase);
        frames(time, 1);
        assertEquals(2, time.phase);

        NoteTrack endless = track(NoteTrack.LONG_PRESS);
        drink(endless);
        drink(endless);
        frames(endless, 20);
        assertEquals(0, endless.phase);
    }
}
