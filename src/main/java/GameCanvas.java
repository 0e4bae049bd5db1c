/*
 * Double-buffered canvas: paint only copies an off-screen image to the screen, and run repaints it
 * every frameDelay milliseconds in an endless loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    private Image backBuffer;
    private Graphics backGraphics = (this.backBuffer = Image.createImage(this.getWidth(),
            this.getHeight())).getGraphics();
    private int frameDelay = 100;
    public int width;
    public int height;

    /**
     * Ignores its arguments and rebuilds a fixed 240 by 320 buffer.
     */
    public final void resize(int width, int height) {
        this.backBuffer = null;
        this.width = 240;
        this.height = 320;
        this.backBuffer = Image.createImage(240, 320);
        this.backGraphics = this.backBuffer.getGraphics();
    }

    public void run() {
        while (true) {
            super.repaint();
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    public void paint(Graphics g) {
        if (this.backGraphics == null) {
            this.backGraphics = this.backBuffer.getGraphics();
        }
        // 20 is TOP|LEFT, which anchors the buffer at the top-left corner.
        g.drawImage(this.backBuffer, 0, 0, 20);
    }
}
