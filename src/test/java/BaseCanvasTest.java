/*
 * Drives a GameCanvas with raw key codes and checks the game action and direction flags it
 * records. It also checks that a press is consumed only once, that the image pack loads entries on
 * demand, and that paint centres the game area. The canvas shares the emulator's running
 * GameState.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BaseCanvasTest {
    private static GameCanvas canvas;

    /**
     * The canvas is built with no MIDlet and gets the emulator's GameState as its session.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        canvas = new GameCanvas(null);
        canvas.session = Emu.game;
    }

    private static void press(int code) {
        canvas.keyPressed(code);
    }

    private static String flags() {
        return (canvas.up ? "u" : "") + (canvas.down ? "d" : "") + (canvas.left ? "l" : "")
                + (canvas.right ? "r" : "") + (canvas.fire ? "f" : "");
    }

    /**
     * Number keys 5 and 6 give actions 6 and 5 with the fire and right flags. Soft key -6 gives 21
     * and sets no flag. Releasing DOWN while UP is held leaves the u flag, and code 0 maps to -1.
     */
    @Test
    public void keysMapToGameKeysAndFlags() {
        press(53);
        assertEquals(6, canvas.gameAction);
        assertEquals("f", flags());
        press(54);
        assertEquals(5, canvas.gameAction);
        assertEquals("r", flags());
        press(-6);
        assertEquals(21, canvas.gameAction);
        assertEquals("", flags());
        press(Emu.UP);
        assertEquals(14, canvas.gameAction);
        assertEquals("u", flags());
        canvas.keyReleased(Emu.DOWN);
        assertEquals("u", flags());
        canvas.keyReleased(Emu.UP);
        assertEquals("", flags());
        press(Emu.FIRE);
        assertEquals(23, canvas.gameAction);
        assertEquals("f", flags());
        press(0);
        assertEquals(-1, canvas.gameAction);
    }

    /**
     * A release does not arm the action again, so only a new press makes consumeAction true.
     */
    @Test
    public void aPressIsConsumedOnce() {
        press(Emu.FIRE);
        assertTrue(canvas.consumeAction());
        assertFalse(canvas.consumeAction());
        canvas.keyReleased(Emu.FIRE);
        assertFalse(canvas.consumeAction());
    }

    @Test
    public void imagePackDecodesOnDemand() throws Exception {
        // Bytes 0x10, 0x02, 0x00 read least significant first give 16 + 2 * 256 = 528, and an
        // empty stream gives -1.
        assertEquals(528, BaseCanvas.readUInt24(new ByteArrayInputStream(new byte[] {0x10, 0x02, 0x00})));
        assertEquals(-1, BaseCanvas.readUInt24(new ByteArrayInputStream(new byte[0])));
        BaseCanvas.loadImageList("/img.dat");
        assertEquals(60, BaseCanvas.images.length);
        assertNull(BaseCanvas.images[50]);
        // reloadImages keeps only the listed entries: asking for 50 alone drops entry 5.
        BaseCanvas.reloadImages(new int[] {5, 50});
        assertEquals(147, BaseCanvas.images[50].getWidth());
        assertEquals(224, BaseCanvas.images[5].getWidth());
        BaseCanvas.reloadImages(new int[] {50});
        assertNull(BaseCanvas.images[5]);
        assertNotNull(BaseCanvas.images[50]);
    }

    @Test
    public void paintCentresTheGameAreaOnALargerScreen() throws Exception {
        Emu.waitScreen(31);
        // A 176 by 208 game area on a 240 by 320 screen is offset by (240 - 176) / 2 = 32 and (320
        // - 208) / 2 = 56. The pixels at (5, 5) and at x = 210 lie outside it and stay black, and
        // (33, 57) lies just inside.
        BaseCanvas.screenWidth = 240;
        BaseCanvas.screenHeight = 320;
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[3];
        image.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        image.getRGB(rgb, 1, 1, 32 + 176 + 2, 100, 1, 1);
        image.getRGB(rgb, 2, 1, 33, 57, 1, 1);
        assertEquals(0, rgb[0] & 0xffffff);
        assertEquals(0, rgb[1] & 0xffffff);
        assertEquals(0x402060, rgb[2] & 0xffffff);
    }
}
