/*
 * Plays the exit job from the title screen: it turns the sound off, asks to exit, opens page 11,
 * then leaves through screen 19 until the MIDlet is gone. This runs apart because it ends the one
 * MIDlet that Emu starts in each JVM.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11, in a JVM of its own because it ends the MIDlet. */
public class ExitJobTest {
    @Test
    public void job11ExitShowsThePageThenGoodbyeAndCloses() throws Exception {
        Emu.start();
        Emu.waitScreen(31);
        Emu.go(Emu.FIRE, 21);
        Emu.go(Emu.BACK, 7);
        assertFalse(GameState.ready);
        assertEquals(0, Emu.game.level);
        Emu.go(Emu.BACK, 13);
        Emu.go(Emu.FIRE, 11);
        // BACK on page 11 opens screen 19, whose top-left pixel matches image 22. The MIDlet is
        // still current then and leaves only after game.finished is set.
        Emu.go(Emu.BACK, 19);
        assertEquals(JobsTest.color(22), JobsTest.pixel(5, 5));
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        Emu.until(() -> Emu.game.finished);
        Emu.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
    }
}
