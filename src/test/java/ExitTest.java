/*
 * Runs the village menu's last entry (index 10) twice. The first time, FIRE on the exit prompt
 * dismisses it and returns to the village menu. The second time, the right soft key moves the
 * prompt to page 1, and FIRE there makes the game request its website and then clear
 * Config.running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Exiting ends the MIDlet, so this class runs alone in its JVM. */
public class ExitTest {
    @Test
    public void exitFlowAsksShowsTheLastPageRequestsTheWebsiteAndExits() throws Exception {
        final Vector<String> messages = new Vector<String>();
        // The website request is visible only as a MicroEmulator message, so every message text is
        // collected here. A Vector is used because its synchronized methods let the emulator add
        // entries while this thread reads them with toString.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        GameDriver.start();
        GameDriver.openMain(10);
        assertEquals(Boolean.TRUE, GameDriver.get("FishingScreen", "exitShown"));
        GameDriver.press(GameDriver.FIRE);
        assertFalse((Boolean) GameDriver.get("FishingScreen", "exitShown"));
        GameDriver.waitFor("the village menu", () -> GameDriver.mainMenuShown());

        GameDriver.openMain(10);
        // The right soft key keeps the prompt open but turns it to page 1. FIRE on this page leads
        // to the request and the exit, instead of the return to the village seen on page 0.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(1, GameDriver.getInt(GameDriver.canvas(), "exitPage"));
        assertEquals(Boolean.TRUE, GameDriver.get("FishingScreen", "exitShown"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the website request", () -> messages.toString().contains("URL: http://wap.portal.example/?from=game"));
        // Config.running turns false only after the request, so both conditions are polled, each
        // for up to 15 seconds.
        GameDriver.waitFor("the exit", () -> !(Boolean) GameDriver.get("Config", "running"));
        assertTrue(messages.size() > 0);
    }
}
