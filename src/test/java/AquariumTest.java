/*
 * JUnit tests that drive the game through GameDriver with key presses and then read its fields
 * back by name. They cover putting a keep net fish into a tank and setting it free, refusing a
 * second fish of a kind and a fish once the tanks are taken, the collection naming only caught
 * fish, and help pages turned with # from the village and from the fishing pause menu. Every test
 * starts from a new game, so what one test catches or stores does not reach the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The aquarium, the collection and the help pages. */
public class AquariumTest {
    @Before
    public void newGame() throws Exception {
        GameDriver.newGame();
    }

    private static Object catchAquariumFish(int value) throws Exception {
        // Category 2 is the aquarium kind, so openAquarium offers the fish in the net strip.
        Object fish = GameDriver.item(2, 0, value);
        GameDriver.call("FishingGame", "addToKeepNet", fish);
        return fish;
    }

    private static Object[] tanks() throws Exception {
        return (Object[]) GameDriver.get("FishingGame", "tanks");
    }

    @Test
    public void aKeepNetFishGoesIntoATankAndIsSetFree() throws Exception {
        Object fish = catchAquariumFish(0);
        GameDriver.openMain(5);
        assertEquals(8, GameDriver.getInt("Config", "currentMusic"));
        // Focus starts on the net strip, so confirm puts its first fish into tank slot 0.
        GameDriver.press(GameDriver.FIRE);
        assertSame(fish, tanks()[0]);
        assertFalse(GameDriver.keepNet().contains(fish));
        // The right soft key closes the message and UP moves to the tank strip, whose confirm
        // frees the fish: it leaves the tank and does not return to the keep net.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertNull(tanks()[0]);
        assertFalse(GameDriver.keepNet().contains(fish));
    }

    @Test
    public void aSecondFishOfAKindAndFullTanksAreRefused() throws Exception {
        // Fish 0 already has a tank, so confirming the second fish 0 brings up a kind 3 message
        // and that fish stays in the net.
        GameDriver.call("FishingGame", "putInTank", catchAquariumFish(0));
        Object same = catchAquariumFish(0);
        Object second = catchAquariumFish(1);
        Object third = catchAquariumFish(2);
        GameDriver.openMain(5);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.kind());
        assertTrue(GameDriver.keepNet().contains(same));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // RIGHT moves to the next fish in the net strip.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertSame(second, tanks()[1]);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        // The third fish is expected to stay in the net, with slot 2 left empty.
        assertTrue(GameDriver.keepNet().contains(third));
        assertNull(tanks()[2]);
    }

    @Test
    public void theCollectionNamesCaughtFishOnly() throws Exception {
        ((boolean[]) GameDriver.get("FishingGame", "caughtFish"))[1] = true;
        GameDriver.openMain(6);
        Object collection = GameDriver.scene();
        assertEquals(28, GameDriver.kind());
        assertNull(GameDriver.get(collection, "items"));
        Object unknown = GameDriver.get(collection, "fishImage");
        // Entry 0 is uncaught and shows no name; entry 1 shows its name; two steps left go from 1
        // past 0 and wrap to 38, the last of 39 entries.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(GameDriver.get(GameDriver.item(1, 0, 1), "displayName"), ((String[]) GameDriver.get(collection, "items"))[0]);
        GameDriver.press(GameDriver.LEFT, 2);
        assertEquals(38, GameDriver.getInt(collection, "selected"));
        assertNull(GameDriver.get(collection, "items"));
        assertNotNull(unknown);
    }

    @Test
    public void helpPagesTurnWithPoundAndReturnToTheVillage() throws Exception {
        GameDriver.openMain(8);
        assertEquals(2, GameDriver.kind());
        assertEquals(0, GameDriver.getInt(GameDriver.screen(), "currentPage"));
        // Each # closes the page with a request for the next; past page 2 the main menu comes back
        // with state 1 again.
        GameDriver.press(GameDriver.POUND);
        assertEquals(2, GameDriver.kind());
        assertEquals(1, GameDriver.getInt(GameDriver.screen(), "currentPage"));
        GameDriver.press(GameDriver.POUND);
        assertEquals(2, GameDriver.getInt(GameDriver.screen(), "currentPage"));
        GameDriver.press(GameDriver.POUND);
        assertTrue(GameDriver.mainMenuShown());
        assertEquals(1, GameDriver.getInt(GameDriver.screen(), "state"));

        GameDriver.openMain(8);
        // Closing with the right soft key makes no request, so it returns at once.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.mainMenuShown());
    }

    @Test
    public void helpFromFishingReturnsToTheSoftKeyMenu() throws Exception {
        GameDriver.equipStarterKit();
        GameDriver.goFishing(0);
        // The left soft key opens the pause list, and DOWN picks help.
        GameDriver.press(GameDriver.LEFT_SOFT);
        Object softKeyMenu = GameDriver.scene();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameDriver.kind());
        GameDriver.press(GameDriver.POUND);
        assertEquals(1, GameDriver.getInt(GameDriver.screen(), "currentPage"));
        // Confirm closes page 1 without a request and returns to the pause list, which stayed as
        // the return scene because later pages pass null.
        GameDriver.press(GameDriver.FIRE);
        assertSame(softKeyMenu, GameDriver.scene());
        // UP picks resume, which puts the fishing screen back as the scene.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertSame(GameDriver.screen(), GameDriver.scene());
    }
}
