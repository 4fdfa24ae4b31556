import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated button drawn from a horizontal strip of width x height frames.
 */
public final class Button {
    public int x;
    public int y;
    public int state;
    public int frame;
    public int pressed;
    public boolean visible;
    private final Image image;
    private final int width;
    private final int height;

    public Button(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(Graphics g, int x, int y) {
        // Shows frame number frame of the strip, then restores the game-area clip.
        BaseCanvas.drawImageRegion(g, image, x, y, width * frame, 0, width, height);
        BaseCanvas.resetClip(g);
    }
}
