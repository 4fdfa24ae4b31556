/*
 * Reads sound.dat into a byte buffer with a table of segment bounds, and checks the player cache.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundPlayerTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    @Test
    public void soundDataIsReadBySegment() {
        SoundPlayer.loadSoundData("/sound.dat");
        // Segment 0 starts at byte 2, the data is MIDI as its "MThd" header shows, and entry 1's
        // second value marks the buffer's end. A missing file leaves an empty buffer.
        assertEquals(2, SoundPlayer.sndSegPos[0][0]);
        assertEquals(SoundPlayer.sndBuf.length, SoundPlayer.sndSegPos[1][1]);
        assertEquals("MThd", new String(SoundPlayer.sndBuf, 0, 4));
        SoundPlayer.loadSoundData("/missing.dat");
        assertEquals(0, SoundPlayer.sndBuf.length);
    }

    @Test
    public void theCacheKeepsTheThreeLatestPlayers() throws Exception {
        SoundPlayer.loadSoundData("/sound.dat");
        byte[] tune = SoundPlayer.sndBuf;
        // Four copies of the tune are laid end to end, each entry getting start 2 and the next
        // entry's second value set to the end of copy i.
        SoundPlayer.sndBuf = new byte[tune.length * 4];
        SoundPlayer.sndSegPos = new int[5][2];
        for (int i = 0; i < 4; i++) {
            System.arraycopy(tune, 0, SoundPlayer.sndBuf, tune.length * i, tune.length);
            SoundPlayer.sndSegPos[i][0] = 2;
            SoundPlayer.sndSegPos[i + 1][1] = tune.length * (i + 1);
        }
        SoundPlayer player = new SoundPlayer();
        player.play(0, 1, 50);
        player.play(1, 1, 50);
        player.play(2, 1, 50);
        player.play(0, 1, 50);
        player.play(3, 1, 50);
        Emu.until(() -> player.queues[0].size() == 3);
        // Replaying 0 moves it to the back, and adding 3 drops 1, the oldest, so the ids read 2,
        // 0, 3. queues[1] holds the matching players, the newest being current.
        assertEquals("[2, 0, 3]", player.queues[0].toString());
        assertEquals(3, player.queues[1].size());
        assertSame(SoundPlayer.current, player.queues[1].lastElement());
    }
}
