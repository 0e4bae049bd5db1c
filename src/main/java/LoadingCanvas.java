/*
 * The first screen FeFish shows: a plain loading message. startApp waits until loading is cleared,
 * which happens once this canvas has been painted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LoadingCanvas extends Canvas {
    public static volatile boolean loading = true;

    public LoadingCanvas(final FeFish midlet) {
    }

    protected void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(16777215);
        graphics.drawString("载入中...", this.getWidth() / 2, this.getHeight() / 2, 17);
        LoadingCanvas.loading = false;
    }
}
