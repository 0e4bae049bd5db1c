/*
 * Checks the village menu that loading ends in, the settings screen and the pause, each from a
 * freshly loaded game. Options, frame delay, music and the pause flag are read as Config statics.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class VillageTest {
    @Before
    public void village() throws Exception {
        GameDriver.newGame();
    }

    @Test
    public void loadingEndsInTheVillageMenu() throws Exception {
        Object menu = GameDriver.scene();
        assertArrayEquals(new String[] { "钓鱼", "钓具", "鱼篓", "鱼店", "渔具店", "水族馆", "图鉴", "设置", "帮助", "保存", "退出" },
                (String[]) GameDriver.get(menu, "items"));
        // In the village, the fishing screen's state is 1 and music 6 plays.
        assertEquals(1, GameDriver.getInt(GameDriver.screen(), "state"));
        assertEquals(6, GameDriver.getInt("Config", "currentMusic"));
        GameDriver.press(GameDriver.DOWN, 2);
        assertEquals(2, GameDriver.getInt(menu, "selected"));
    }

    @Test
    public void settingsChangeOptionsSpeedAndSound() throws Exception {
        GameDriver.openMain(7);
        assertEquals(6, GameDriver.kind());
        GameDriver.press(GameDriver.FIRE);
        // The options array is read once and checked again on the second visit, so the settings
        // screen must write into this same array.
        int[] options = (int[]) GameDriver.get("Config", "options");
        assertEquals(0, options[0]);
        assertEquals(0, options[1]);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, options[2]);
        // DOWN and RIGHT leave options[2] at 0 but change the frame delay to 85. Leaving the
        // settings this time stops the music (-1).
        GameDriver.waitFor("the fast frame delay", () -> GameDriver.getInt("Config", "frameDelay") == 85);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.mainMenuShown());
        assertEquals(-1, GameDriver.getInt("Config", "currentMusic"));

        GameDriver.openMain(7);
        GameDriver.press(GameDriver.FIRE);
        // On the second visit, options 0 and 1 read 1 and 3, and leaving brings the village music
        // 6 back.
        assertEquals(1, options[0]);
        assertEquals(3, options[1]);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(6, GameDriver.getInt("Config", "currentMusic"));
    }

    @Test
    public void onlyTheRightSoftKeyEndsThePause() throws Exception {
        // hideNotify pauses the game. FIRE and DOWN are ignored while paused, so only the right
        // soft key resumes it, and the menu selection is still 0.
        GameDriver.call(GameDriver.canvas(), "hideNotify");
        assertEquals(Boolean.TRUE, GameDriver.get("Config", "paused"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(Boolean.TRUE, GameDriver.get("Config", "paused"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertFalse((Boolean) GameDriver.get("Config", "paused"));
        assertTrue(GameDriver.mainMenuShown());
        assertEquals(0, GameDriver.getInt(GameDriver.scene(), "selected"));
    }
}
