/*
 * Plays the fishing loop by key presses on a freshly loaded game. It equips the starter tackle,
 * walks to a spot, casts until a bite, and then strikes or lets the strike window run out.
 * FishingGame statics and the FishingScreen instance are read by reflection. Screen phase 2 is
 * aiming, 3 casting, 4 the settled float and 5 a bite. Menu kind 3 is the message shown when an
 * action is refused or a fish is missed, and kind 5 is the continue prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class FishingTest {
    @Before
    public void newGame() throws Exception {
        GameDriver.newGame();
    }

    /**
     * Equipped slot 4 holds the bait. Call this only while the slot is filled, because reading a
     * field of null fails.
     */
    private static int bait() throws Exception {
        return GameDriver.getInt(GameDriver.equipped()[4], "quantity");
    }

    @Test
    public void tackleEquipsFromTheBagAndMergesBait() throws Exception {
        // The rod is the bag's first item. Equipping the starter kit fills all five slots from the
        // bag and leaves the bag empty.
        Object rod = GameDriver.bag().elementAt(0);
        GameDriver.equipStarterKit();
        assertSame(rod, GameDriver.equipped()[0]);
        for (int i = 0; i < 5; i++) {
            assertNotNull(GameDriver.equipped()[i]);
        }
        assertEquals(0, GameDriver.bag().size());

        // This bait matches the equipped kind. Added to the bag with quantity 7, it merges on FIRE
        // in the tackle screen: 20 + 7 = 27, and the bag is empty again.
        Object moreBait = GameDriver.item(3, 5, 0);
        GameDriver.set(moreBait, "quantity", 7);
        GameDriver.call("FishingGame", "addToBag", moreBait);
        GameDriver.openMain(1);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(27, bait());
        assertEquals(0, GameDriver.bag().size());
    }

    @Test
    public void aCastThatEndsInACatchFillsTheKeepNet() throws Exception {
        GameDriver.equipStarterKit();
        GameDriver.goFishing(0);
        GameDriver.castUntilBite();
        // One cast costs 5 stamina and one bait: 100 → 95 and 20 → 19. The bite is marked with
        // biteMark 3 until FIRE strikes.
        assertEquals(95, GameDriver.call("FishingGame", "getStamina"));
        assertEquals(19, bait());
        assertEquals(3, GameDriver.getInt("FishingScreen", "biteMark"));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameDriver.keepNet().size());
        Object fish = GameDriver.keepNet().elementAt(0);
        int value = GameDriver.getInt(fish, "value");
        // Fish of category 1 index caughtFish by their value, and other fish by 29 + value. For
        // example, value 3 of another category sets entry 32.
        assertTrue(((boolean[]) GameDriver.get("FishingGame", "caughtFish"))[GameDriver.getInt(fish, "category") == 1 ? value : 29 + value]);
        assertEquals(3, GameDriver.kind());
        String[] lines = (String[]) GameDriver.get(GameDriver.scene(), "items");
        assertTrue(lines[0].contains((String) GameDriver.get(fish, "displayName")));

        // The catch message gives way to the continue prompt by itself. On that prompt, '1'
        // returns to aiming at the same spot and '2' returns to the village with the keep net
        // kept.
        GameDriver.waitFor("the continue prompt", () -> GameDriver.kind() == 5);
        GameDriver.press('1');
        assertSame(GameDriver.screen(), GameDriver.scene());
        assertEquals(2, GameDriver.getInt(GameDriver.screen(), "phase"));
        GameDriver.castUntilBite();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the continue prompt", () -> GameDriver.kind() == 5);
        GameDriver.press('2');
        assertTrue(GameDriver.mainMenuShown());
        assertEquals(2, GameDriver.keepNet().size());
    }

    @Test
    public void noFishingWithoutTackleAndNoCastWithoutBaitOrStamina() throws Exception {
        // Without tackle, the fishing entry only shows a message, which the right soft key closes.
        GameDriver.openMain(0);
        assertEquals(3, GameDriver.kind());
        GameDriver.press(GameDriver.RIGHT_SOFT);

        GameDriver.equipStarterKit();
        GameDriver.goFishing(1);
        // Stamina 4 is below a cast's cost of 5, so FIRE shows a message: bait stays at 20 and the
        // phase stays at aiming.
        GameDriver.call("FishingGame", "setStamina", 4);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.kind());
        assertEquals(20, bait());
        assertEquals(2, GameDriver.getInt(GameDriver.screen(), "phase"));

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.call("FishingGame", "setStamina", 100);
        // With one bait left, the cast uses it up and the slot becomes null. After '1', the next
        // cast is refused with a message, and stamina stays at 95.
        GameDriver.set(GameDriver.equipped()[4], "quantity", 1);
        GameDriver.castUntilBite();
        assertNull(GameDriver.equipped()[4]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the continue prompt", () -> GameDriver.kind() == 5);
        GameDriver.press('1');
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.kind());
        assertEquals(95, GameDriver.call("FishingGame", "getStamina"));
    }

    @Test
    public void aLateStrikeMissesTheFish() throws Exception {
        GameDriver.equipStarterKit();
        GameDriver.goFishing(2);
        GameDriver.castUntilBite();
        // A fishTimer of 1 expires on the next tick, closing the strike window. Nothing is caught,
        // biteMark drops to 0, and after the message the scene returns to aiming, where FIRE
        // starts a new cast (phase 3).
        GameDriver.set("FishingGame", "fishTimer", 1);
        GameDriver.waitFor("the miss message", () -> GameDriver.kind() == 3);
        assertEquals(0, GameDriver.keepNet().size());
        assertEquals(0, GameDriver.getInt("FishingScreen", "biteMark"));
        GameDriver.waitFor("the fishing scene", () -> GameDriver.scene() == GameDriver.screen());
        assertEquals(2, GameDriver.getInt(GameDriver.screen(), "phase"));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.getInt(GameDriver.screen(), "phase"));
    }

    @Test
    public void bitesComeFromTheSpotUpToTheLevelTotal() throws Exception {
        GameDriver.equipStarterKit();
        GameDriver.goFishing(3);
        // For levels 0 and 5, six bites each. Every hooked fish must carry flag bit 3 (value 8),
        // the bit this test expects for spot 3, and have a level no higher than the player's.
        for (int level : new int[] { 0, 5 }) {
            GameDriver.set("FishingGame", "level", level);
            for (int i = 0; i < 6; i++) {
                GameDriver.castUntilBite();
                Object fish = GameDriver.get(GameDriver.screen(), "hooked");
                assertTrue((GameDriver.getInt(fish, "flags") & (1 << 3)) != 0);
                assertTrue(GameDriver.getInt(fish, "level") <= level);
                GameDriver.set("FishingGame", "fishTimer", 1);
                GameDriver.waitFor("the miss message", () -> GameDriver.kind() == 3);
                // Closing the miss message brings back aiming, which the next castUntilBite needs
                // for its FIRE.
                GameDriver.press(GameDriver.RIGHT_SOFT);
            }
        }
    }

    @Test
    public void theSoftKeyMenuLeavesForTheVillage() throws Exception {
        GameDriver.equipStarterKit();
        GameDriver.goFishing(4);
        // The left soft key opens the screen's own soft-key menu. Its third entry, reached with
        // two DOWN presses, leaves for the village and clears lureOffsets.
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertSame(GameDriver.get(GameDriver.screen(), "softKeyMenu"), GameDriver.scene());
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.mainMenuShown());
        assertEquals(null, GameDriver.get("FishingGame", "lureOffsets"));
    }
}
