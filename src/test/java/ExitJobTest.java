import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11, in a JVM of its own because it ends the MIDlet. */
public class ExitJobTest {
    @Test
    public void job11ExitShowsThePageThenGoodbyeAndCloses() throws Exception {
        Emu.start();
        Emu.waitScreen(31);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(21);
        Emu.key(Emu.BACK);
        Emu.waitScreen(7);
        assertFalse(GameState.ready);
        assertEquals(0, Emu.game.level);
        Emu.key(Emu.BACK);
        Emu.waitScreen(13);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(11);
        Emu.key(Emu.BACK);
        Emu.waitScreen(19);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        Emu.until(() -> Emu.game.finished);
        Emu.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
    }
}
