/*
 * Provides a full-screen canvas base that turns key codes into a game key index and direction
 * flags, centers a fixed 176x208 drawing area on the screen, and serves images from one packed
 * resource held in memory. Subclasses supply drawGame, onPause and onResume. paint calls drawGame
 * through a translated Graphics. The image methods share the static images, pageOffsets and
 * imageData fields that loadImageList fills. loadImage throws until initImages has run, and it
 * decodes each image only when first needed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends FullCanvas implements Runnable {
    public static Font smallFont;
    /**
     * While true, keyPressed and keyReleased ignore input entirely; run() sets it back to false.
     */
    public boolean busy = false;
    public static int screenWidth;
    public static int screenHeight;
    public static Image[] images;
    private static boolean loaded;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean fire;
    /**
     * Set by every processed key press and cleared by consumeAction, so the game loop sees each
     * press once.
     */
    public boolean actionPending = false;
    /**
     * Index from mapKey for the last pressed or released key, or -1 when the key has no mapping.
     */
    public int gameAction;
    /**
     * Per image: [0] is the 24-bit id read from the pack header, [1] is the running end offset of
     * that image's bytes within imageData.
     */
    private static int[][] pageOffsets;
    private static byte[] imageData;
    private static boolean listSet;
    /**
     * Shared by readResource, which resets it on every call.
     */
    public static ByteArrayOutputStream buffer;

    public BaseCanvas() {
        initScreen();
    }

    public BaseCanvas(final MIDlet midlet) {
        initScreen();
    }

    private void initScreen() {
        // Full screen is enabled before the size is read, so screenWidth and screenHeight cover
        // the whole display.
        this.setFullScreenMode(true);
        BaseCanvas.screenWidth = this.getWidth();
        BaseCanvas.screenHeight = this.getHeight();
    }

    public static boolean isLoaded() {
        return BaseCanvas.loaded;
    }

    // Maps a raw key code to the game's key index, -1 when the key is not used.
    private int mapKey(final int keyCode) {
        // Soft keys -6 and -7 give 21 and 22, and -5 gives 23, which keyPressed counts as fire.
        // KEY_NUM5 gives 6 and KEY_NUM6 gives 5, matching the flag tests where 6 means fire and 5
        // means right.
        switch (keyCode) {
            case -5: {
                return 23;
            }
            case -6: {
                return 21;
            }
            case -7: {
                return 22;
            }
            case KEY_NUM0: {
                return 0;
            }
            case KEY_NUM1: {
                return 1;
            }
            case KEY_NUM2: {
                return 2;
            }
            case KEY_NUM3: {
                return 3;
            }
            case KEY_NUM4: {
                return 4;
            }
            case KEY_NUM5: {
                return 6;
            }
            case KEY_NUM6: {
                return 5;
            }
            case KEY_NUM7: {
                return 7;
            }
            case KEY_NUM8: {
                return 8;
            }
            case KEY_NUM9: {
                return 9;
            }
            case KEY_POUND: {
                return 20;
            }
            case KEY_STAR: {
                return 19;
            }
            default: {
                // Other codes go through the standard game actions. getGameAction throws
                // IllegalArgumentException for a code that is no key, and that case gives -1.
                try {
                    switch (this.getGameAction(keyCode)) {
                        case DOWN: {
                            return 15;
                        }
                        case RIGHT: {
                            return 17;
                        }
                        case LEFT: {
                            return 16;
                        }
                        case UP: {
                            return 14;
                        }
                        case FIRE: {
                            return 18;
                        }
                        case GAME_D: {
                            return 13;
                        }
                        case GAME_C: {
                            return 12;
                        }
                        case GAME_B: {
                            return 11;
                        }
                        case GAME_A: {
                            return 10;
                        }
                        default: {
                            return -1;
                        }
                    }
                }
                catch (Exception ex) {
                    return -1;
                }
            }
        }
    }

    public final void keyPressed(final int keyCode) {
        if (this.busy) {
            return;
        }
        // Every flag is recomputed from this one key, so a new press clears all the others. For
        // example, KEY_NUM6 maps to 5 and sets only right, and KEY_NUM5 maps to 6 and sets only
        // fire.
        this.gameAction = this.mapKey(keyCode);
        this.up = (this.gameAction == 2 || this.gameAction == 14);
        this.down = (this.gameAction == 8 || this.gameAction == 15);
        this.left = (this.gameAction == 4 || this.gameAction == 16);
        this.right = (this.gameAction == 5 || this.gameAction == 17);
        this.fire = (this.gameAction == 6 || this.gameAction == 18 || this.gameAction == 23);
        this.actionPending = true;
    }

    public final void keyReleased(final int keyCode) {
        if (this.busy) {
            return;
        }
        // The released key's flag is cleared, and actionPending is left as it is.
        this.gameAction = this.mapKey(keyCode);
        // Each flag stays set only if it was already set and the released key is not one of its
        // keys. For example, releasing KEY_NUM2 (2) clears up and leaves fire alone.
        this.up = this.up && !(this.gameAction == 2 || this.gameAction == 14);
        this.down = this.down && !(this.gameAction == 8 || this.gameAction == 15);
        this.left = this.left && !(this.gameAction == 4 || this.gameAction == 16);
        this.right = this.right && !(this.gameAction == 5 || this.gameAction == 17);
        this.fire = this.fire && !(this.gameAction == 6 || this.gameAction == 18 || this.gameAction == 23);
    }

    public final void keyRepeated(final int keyCode) {
    }

    public final void pointerPressed(final int x, final int y) {
    }

    public final void pointerReleased(final int x, final int y) {
    }

    public final void pointerDragged(final int x, final int y) {
    }

    public final void run() {
        // Running this object re-enables key handling.
        this.busy = false;
    }

    public abstract void drawGame(final Graphics g);

    public final void refresh() {
        this.repaint();
    }

    // Centers the 176x208 game area on the screen and fills the borders black.
    public final void paint(final Graphics g) {
        // The shift binds more loosely than the minus, so this is (width - 176) / 2. For example,
        // a 240x320 screen gives ox = 32 and oy = 56. A screen smaller than the game area gives
        // negative offsets, and the borders are then skipped.
        final int ox = BaseCanvas.screenWidth - 176 >> 1;
        final int oy = BaseCanvas.screenHeight - 208 >> 1;
        g.setFont(BaseCanvas.smallFont);
        // drawGame always draws in 0..175 by 0..207 coordinates. The translation is undone before
        // the borders are filled in screen coordinates.
        g.translate(ox, oy);
        this.drawGame(g);
        g.translate(-ox, -oy);
        g.setColor(0);
        // The clip is widened to the full screen because drawGame may leave a narrower clip, and
        // the border fills would otherwise be cut off.
        g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        if (oy > 0) {
            fillRect(g, 0, 0, BaseCanvas.screenWidth, oy);
            fillRect(g, 0, oy + 208, BaseCanvas.screenWidth, oy);
        }
        if (ox > 0) {
            fillRect(g, 0, oy, ox, 208);
            fillRect(g, ox + 176, oy, ox, 208);
        }
    }

    // Image pack: 24-bit count, then a 24-bit id and 24-bit size per image, then all image data.
    public static void loadImageList(final String resourceName) {
        try {
            int imageCount = 0;
            int totalSize = 0;
            final InputStream is;
            // The count comes first. The stream is then read strictly in order: the header pairs,
            // then the concatenated image data.
            imageCount = readUInt24(is = new Object().getClass().getResourceAsStream(resourceName));
            BaseCanvas.images = new Image[imageCount];
            BaseCanvas.pageOffsets = new int[imageCount][2];
            // With sizes 100 and 50, entry 0 ends at 100, entry 1 ends at 150, and totalSize
            // becomes 150.
            for (int i = 0; i < imageCount; ++i) {
                BaseCanvas.pageOffsets[i][0] = readUInt24(is);
                totalSize += readUInt24(is);
                BaseCanvas.pageOffsets[i][1] = totalSize;
            }
            BaseCanvas.imageData = new byte[totalSize];
            int offset;
            int bytesRead;
            // The reads loop because read may return fewer bytes than asked. The loop stops when
            // the array is full or the stream ends.
            for (offset = 0, bytesRead = 0; offset < totalSize && (bytesRead = is.read(BaseCanvas.imageData, offset, totalSize - offset)) > 0; offset += bytesRead) {}
            is.close();
            // Images stay undecoded here; loadImage creates them from imageData on first use.
            for (int j = 0; j < imageCount; ++j) {
                BaseCanvas.images[j] = null;
            }
        }
        catch (Exception ex) {}
    }

    public static void initImages(final String fileName) {
        // listSet is set before loading, so loadImage no longer throws even if the load then
        // fails.
        BaseCanvas.listSet = true;
        // The first six characters of fileName are dropped before it is used as the resource name.
        loadImageList(fileName.substring(6));
    }

    public static void loadImage(final int imageIndex) throws Exception, Error {
        if (!BaseCanvas.listSet) {
            throw new Exception("Please set Image file list first.");
        }
        // A slot that already holds an image is reused, so repeated calls decode only once.
        if (BaseCanvas.images[imageIndex] == null) {
            BaseCanvas.images[imageIndex] = Image.createImage(BaseCanvas.imageData, imageOffset(imageIndex), imageLength(imageIndex));
        }
    }

    public static void reloadImages(final int[] keepIndices) throws Exception, Error {
        // First pass: every loaded image whose index is absent from keepIndices is released.
        // Duplicate indices in keepIndices do no harm.
        for (int i = 0; i < BaseCanvas.images.length; ++i) {
            boolean shouldClear = true;
            if (BaseCanvas.images[i] != null) {
                for (int j = 0; j < keepIndices.length; ++j) {
                    if (i == keepIndices[j]) {
                        shouldClear = false;
                        break;
                    }
                }
                if (shouldClear) {
                    BaseCanvas.images[i] = null;
                }
            }
        }
        // Second pass: each kept index is decoded if it is not loaded yet.
        for (int i = 0; i < keepIndices.length; ++i) {
            if (BaseCanvas.images[keepIndices[i]] == null) {
                loadImage(keepIndices[i]);
            }
        }
    }

    public static void unloadImage(final int imageIndex) {
        BaseCanvas.images[imageIndex] = null;
    }

    public static void unloadAllImages() {
        for (int i = 0; i < BaseCanvas.images.length; ++i) {
            unloadImage(i);
        }
    }

    private static int imageOffset(final int idx) {
        // With ends 100 and 150, index 0 starts at 0 with length 100, and index 1 starts at 100
        // with length 50.
        return (idx > 0) ? BaseCanvas.pageOffsets[idx - 1][1] : 0;
    }

    private static int imageLength(final int idx) {
        return (idx > 0) ? (BaseCanvas.pageOffsets[idx][1] - BaseCanvas.pageOffsets[idx - 1][1]) : BaseCanvas.pageOffsets[idx][1];
    }

    public static int readUInt24(final InputStream is) {
        int result = 0;
        try {
            // Bytes are little-endian: 0x10, 0x00, 0x01 give 0x010010 = 65552. If the stream is at
            // its end, the first read returns -1, and OR-ing with -1 makes the whole result -1.
            result = (is.read() | is.read() << 8 | is.read() << 16);
        }
        catch (Exception ex) {}
        return result;
    }

    public static void fillRectColor(final Graphics g, final int x, final int y, final int w, final int h, final int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void fillRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.fillRect(x, y, w, h);
    }

    public static void drawRectColor(final Graphics g, final int x, final int y, final int w, final int h, final int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    static {
        // These are defaults until a canvas is constructed.
        BaseCanvas.smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        BaseCanvas.screenWidth = 176;
        BaseCanvas.screenHeight = 208;
        BaseCanvas.images = null;
        BaseCanvas.loaded = false;
        BaseCanvas.pageOffsets = null;
        BaseCanvas.imageData = null;
        BaseCanvas.listSet = false;
        BaseCanvas.buffer = new ByteArrayOutputStream();
    }

    public static byte[] readResource(final String name) throws IOException {
        // Reads byte by byte into the shared buffer. toByteArray returns a new array, so arrays
        // returned by earlier calls are not affected by the reset.
        final InputStream is = new Object().getClass().getResourceAsStream(name);
        BaseCanvas.buffer.reset();
        int b = 0;
        while ((b = is.read()) != -1) {
            BaseCanvas.buffer.write(b);
        }
        is.close();
        return BaseCanvas.buffer.toByteArray();
    }

    public static void drawText(final Graphics g, final String s, final int x, final int y, final int anchor, final int color) {
        g.setColor(color);
        // Text with any vertical anchor but BOTTOM is moved down by baselineOffset (2 pixels).
        if ((anchor & Graphics.BOTTOM) != 0) {
            g.drawString(s, x, y, anchor);
        }
        else {
            g.drawString(s, x, y + BaseCanvas.baselineOffset, anchor);
        }
    }

    public static void drawText(final Graphics g, final String s, final int x, final int y, final int anchor) {
        // Same placement rule as the overload above, but it keeps the current color, which lets
        // drawOutlinedText set the outline color once.
        if ((anchor & Graphics.BOTTOM) != 0) {
            g.drawString(s, x, y, anchor);
        }
        else {
            g.drawString(s, x, y + BaseCanvas.baselineOffset, anchor);
        }
    }

    /**
     * Changing this static value moves every non-BOTTOM text drawn through drawText.
     */
    public static int baselineOffset = 2;
    public boolean hidden = false;

    // Draws the text at the eight one-pixel offsets in the outline color, then on top in the text color.
    public static void drawOutlinedText(final Graphics g, final String s, final int x, final int y, final int anchor, final int outlineColor, final int textColor) {
        g.setColor(outlineColor);
        drawText(g, s, x - 1, y, anchor);
        drawText(g, s, x - 1, y - 1, anchor);
        drawText(g, s, x - 1, y + 1, anchor);
        drawText(g, s, x + 1, y, anchor);
        drawText(g, s, x + 1, y + 1, anchor);
        drawText(g, s, x + 1, y - 1, anchor);
        drawText(g, s, x, y - 1, anchor);
        drawText(g, s, x, y + 1, anchor);
        drawText(g, s, x, y, anchor, textColor);
    }

    public static void drawImage(final Graphics g, final Image img, final int x, final int y, final int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static void drawImageRegion(final Graphics g, final Image img, final int dx, final int dy, final int sx, final int sy, final int w, final int h) {
        // The clip is left in place after drawing; callers restore it with resetClip or
        // setClipRect.
        g.setClip(dx, dy, w, h);
        // The image is shifted so that source point (sx, sy) lands on (dx, dy).
        g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
    }

    public static void resetClip(final Graphics g) {
        // The clip covers the 176x208 game area in the coordinates that paint sets up for
        // drawGame.
        g.setClip(0, 0, 176, 208);
    }

    public static void setClipRect(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setClip(x, y, w, h);
    }

    public final boolean consumeAction() {
        // Reading the pending flag also clears it, so a second call returns false until the next
        // key press.
        if (this.actionPending) {
            this.actionPending = false;
            return true;
        }
        return false;
    }

    public static int imageHeight(final Image img) {
        return img.getHeight();
    }

    public static int textWidth(final String str, final Font font) {
        return font.stringWidth(str);
    }

    public static int charWidth(final char ch, final Font font) {
        return font.charWidth(ch);
    }

    public static int fontHeight(final Font font) {
        return font.getHeight();
    }

    public abstract void onPause();

    public final void hideNotify() {
        super.hideNotify();
        // The hidden flag makes onPause run once per hide, even if hideNotify is called again.
        if (!this.hidden) {
            this.hidden = true;
            this.onPause();
        }
    }

    public final void showNotify() {
        super.showNotify();
        // onResume runs only after a hide that called onPause, so the two callbacks always
        // alternate.
        if (this.hidden) {
            this.hidden = false;
            this.onResume();
        }
    }

    public abstract void onResume();
}
