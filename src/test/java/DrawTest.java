/*
 * Renders the scroll bar, the menu and screen 14 into off-screen images and samples single pixels
 * against the colours passed in or the pack's images. A new mutable image starts white, so a pixel
 * nothing has drawn on reads 0xffffff.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scroll bar of the text pages, the menu of the pause dialog and the soft keys of screen 14. */
public class DrawTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    private static int at(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * Draws a bar 4 pixels wide over a 100-pixel viewport, with green for the track and red for
     * the knob. A line count of at most 10 is passed next to it.
     */
    private static Image scrollBar(int lines, int index) {
        Image image = Image.createImage(4, 100);
        ScrollView.setViewport(0, 0, 4, 100);
        ScrollView.drawScrollBar(image.getGraphics(), lines, index, 20, 0x00ff00, 0x00ff00, 0xff0000, 0xff0000, false, 10);
        return image;
    }

    @Test
    public void scrollKnobFollowsTheIndexAndHidesWhenAllLinesFit() {
        Image top = scrollBar(10, 0);
        assertEquals(0xff0000, at(top, 1, 5));
        assertEquals(0x00ff00, at(top, 1, 90));
        Image bottom = scrollBar(10, 5);
        assertEquals(0x00ff00, at(bottom, 1, 5));
        assertEquals(0xff0000, at(bottom, 1, 90));
        // With only 5 lines, less than the 10 passed, nothing is drawn and the sampled pixel stays
        // white.
        assertEquals(0xffffff, at(scrollBar(5, 0), 1, 5));
    }

    @Test
    public void menuHighlightsTheSelectedRow() {
        String[] labels = {"Continue", "Help", "Menu"};
        for (int selected = 0; selected < 2; selected++) {
            Image image = Image.createImage(176, 208);
            Graphics g = image.getGraphics();
            // The pixel at (7, 7), just outside the menu's origin at (10, 10), is red for either
            // selection, and the pixel at (11, 40) turns from blue to red only when row 1 is
            // selected.
            MenuDrawer.drawMenu(g, labels, 10, 10, 16, 0x000000, 0x0000ff, 0xff0000, selected);
            assertEquals(0xff0000, at(image, 7, 7));
            assertEquals(selected == 1 ? 0xff0000 : 0x0000ff, at(image, 11, 40));
        }
    }

    @Test
    public void screen14DrawsBothSoftKeys() throws Exception {
        // Screen 14 is pushed over the title screen, and each bottom corner is checked against the
        // first pixel of its soft key's image.
        Emu.waitScreen(31);
        Emu.canvas.pushScreen(14);
        assertEquals(JobsTest.color(59), JobsTest.pixel(1, 206));
        assertEquals(JobsTest.color(23), JobsTest.pixel(174, 206));
    }
}
