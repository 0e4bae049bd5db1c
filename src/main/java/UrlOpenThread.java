/*
 * Calls platformRequest for a fixed address on its own thread, away from the key handler that
 * starts it. The finally block then always exits the game, even when the request fails.
 */
import javax.microedition.io.ConnectionNotFoundException;

final class UrlOpenThread extends Thread
{
    UrlOpenThread(final Config config) {
    }

    @Override
    public final void run() {
        try {
            Config.midlet.platformRequest("http://wap.portal.example/?from=game");
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
        finally {
            Config.exitGame();
        }
    }
}
