/*
 * MIDlet entry point that shows a loading screen, waits for it to finish, then replaces it with
 * the game canvas. startApp does this setup only on its first call, guarded by started, so
 * resuming after pauseApp keeps the existing canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FeFish extends MIDlet {

    public static FeFish instance;
    private static boolean started;
    private static Config gameCanvas;
    private LoadingCanvas loadingScreen;
    private Display display;

    public FeFish() {
        instance = this;
        loadingScreen = new LoadingCanvas(instance);
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        gameCanvas.hideNotify();
    }

    protected void startApp() {
        if (!started) {
            display = Display.getDisplay(instance);
            display.setCurrent(loadingScreen);
            // Busy-waits until the loading screen has finished
            while (LoadingCanvas.loading) {
                System.out.println();
            }
            // The game canvas is switched to full screen, sized 240x320 and has its thread started
            // before it becomes the current displayable.
            gameCanvas = new Config(instance);
            KeyMapper.reset(0);
            gameCanvas.setFullScreenMode(true);
            gameCanvas.resize(240, 320);
            Config.resetScreenSize();
            gameCanvas.startThread();
            display.setCurrent(gameCanvas);
            started = true;
        }
    }
}
