/*
 * Checks that progress is stored in record store "1002" as records 1 to 3, with defaults made on
 * first load and rebuilt when a record cannot be parsed. It also checks the round totals written
 * by tick. The methods run in name order, so the second test starts from the defaults the first
 * one left.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Record store "1002": level, totals and nickname. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStateTest {
    /**
     * Record 1 holds the level, record 2 the totals, and record 3 the nickname.
     */
    private static final int[] IDS = {1, 2, 3};

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    private static GameState load() {
        GameState state = new GameState();
        state.loadAll();
        return state;
    }

    @Test
    public void progressIsMadeWithDefaultsReadBackAndRebuiltWhenUnreadable() throws Exception {
        assertArrayEquals(new String[] {"5|0", "0|0|0|0", "Player"}, StringUtil.readRecords("1002", IDS));
        StringUtil.setRecords("1002", new String[] {"2|0", "7|1|2|0", "Ann"}, IDS);
        GameState state = load();
        assertEquals(2, state.level);
        assertEquals(7, state.totalHits);
        assertEquals(1, state.totalMisses);
        assertEquals(2, state.bonusHits);
        assertEquals("Ann", state.nickHolder.nickname);

        // Only record 1 is overwritten with "x". The next load then fails to parse it, so level
        // and totals fall back to their defaults and all three records are written again.
        StringUtil.setRecords("1002", new String[] {"x"}, new int[] {1});
        state = load();
        assertEquals(5, state.level);
        assertEquals(0, state.totalHits);
        assertArrayEquals(new String[] {"5|0", "0|0|0|0", "Player"}, StringUtil.readRecords("1002", IDS));
    }

    @Test
    public void roundTotalsCountBonusHitsOnlyInTimeMode() throws Exception {
        GameState state = load();
        state.track.hits = 4;
        state.track.misses = 1;
        state.stage = 1;
        // In stage 1 the round's 4 hits and 1 miss reach the totals, but bonusHits stays 0.
        state.tick();
        assertEquals(0, state.bonusHits);
        state.stage = 2;
        state.tick();
        assertEquals(4, state.bonusHits);
        // Two ticks over the same track add up to 8 hits and 2 misses, and only the stage 2 tick
        // adds its 4 bonus hits.
        assertEquals("8|2|4|0", StringUtil.readRecords("1002", new int[] {2})[0]);
    }
}
