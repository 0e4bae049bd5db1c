/*
 * Puts fish straight into the keep net, then works the keep-net view (entry 2), the fish shop
 * (entry 3) and the tackle shop (entry 4) by key presses. Each step checks menu texts, money, and
 * the contents of the net and bag. Every test starts from a newly loaded game, whose bag holds
 * five items and whose keep net is empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {
    @Before
    public void newGame() throws Exception {
        GameDriver.newGame();
    }

    /**
     * Makes a category 1 fish of the given value and size. The length is fixed at 1234, which the
     * keep-net view shows as 12.34cm.
     */
    private static Object catchFish(int value, int size) throws Exception {
        Object fish = GameDriver.item(1, 0, value);
        GameDriver.set(fish, "size", size);
        GameDriver.set(fish, "length", 1234);
        GameDriver.call("FishingGame", "addToKeepNet", fish);
        return fish;
    }

    @Test
    public void theKeepNetListsTheCatch() throws Exception {
        catchFish(0, 0);
        Object second = catchFish(1, 2);
        GameDriver.openMain(2);
        assertEquals(24, GameDriver.kind());
        // The items array is fetched once. The checks after RIGHT pass only because the view
        // writes the second fish into this same array. items[3] shows the net total against its
        // capacity of 10.
        String[] items = (String[]) GameDriver.get(GameDriver.scene(), "items");
        assertEquals("总量 ( 2 / 10 )", items[3]);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(GameDriver.get(second, "displayName"), items[0]);
        // Size 2 is shown with the "(大)" prefix.
        assertEquals("(大)12.34cm", items[1]);
        assertEquals("编号 ( 2 / 2 )", items[2]);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.mainMenuShown());
    }

    @Test
    public void theFishShopSellsOnlyThatKindAndSize() throws Exception {
        catchFish(0, 0);
        catchFish(0, 0);
        catchFish(0, 0);
        Object medium = catchFish(0, 1);
        Object other = catchFish(1, 0);
        // The price is read from the medium fish of value 0, and the sale of two small fish of the
        // same value is checked against it. The shop shows 3 in items[5], the count of small
        // value-0 fish.
        int price = GameDriver.getInt(medium, "basePrice");
        int money = GameDriver.money();
        GameDriver.openMain(3);
        assertEquals(26, GameDriver.kind());
        assertEquals(2, GameDriver.getInt("Config", "currentMusic"));
        Object shop = GameDriver.scene();
        assertEquals("3", ((String[]) GameDriver.get(shop, "items"))[5]);
        // FIRE opens the amount prompt (kind 27). Two UP presses pick 2 of the 3 fish, and FIRE
        // sells them: money grows by 2 × price and the net shrinks from 5 to 3.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(27, GameDriver.kind());
        GameDriver.press(GameDriver.UP, 2);
        GameDriver.press(GameDriver.FIRE);
        assertSame(shop, GameDriver.scene());
        assertEquals(money + 2 * price, GameDriver.money());
        Vector<?> net = GameDriver.keepNet();
        assertEquals(3, net.size());
        assertTrue(net.contains(medium) && net.contains(other));
        // Only the small value-0 fish were sold. The medium one and the value-1 one stay, and the
        // count drops from 3 to 1.
        assertEquals("1", ((String[]) GameDriver.get(shop, "items"))[5]);
        // The shop plays music 2, and leaving for the village switches back to music 6.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(6, GameDriver.getInt("Config", "currentMusic"));
    }

    @Test
    public void aSizeTheShopDoesNotBuyCannotBeSold() throws Exception {
        // The shop shows "--" in items[4] for a value-28 fish of size 0. FIRE then sells nothing
        // and keeps the shop menu (kind 26) open.
        catchFish(28, 0);
        GameDriver.openMain(3);
        assertEquals("--", ((String[]) GameDriver.get(GameDriver.scene(), "items"))[4]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(26, GameDriver.kind());
    }

    @Test
    public void theTackleShopSellsIntoTheBag() throws Exception {
        int money = GameDriver.money();
        GameDriver.openMain(4);
        // These keys choose the item checked below: bait of subtype 5 and value 1. It lands in the
        // bag with a full pack, and its price is taken from money.
        GameDriver.press('3', 4);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        Object bait = GameDriver.bag().lastElement();
        assertEquals(5, GameDriver.getInt(bait, "subtype"));
        assertEquals(1, GameDriver.getInt(bait, "value"));
        assertEquals(GameDriver.getInt(bait, "packSize"), GameDriver.getInt(bait, "quantity"));
        assertEquals(money - GameDriver.getInt(bait, "price"), GameDriver.money());
    }

    @Test
    public void tooLittleMoneyOrAFullBagBuysNothing() throws Exception {
        // With 99 money, FIRE on the first tackle item gives a message (kind 3) and nothing
        // changes: money stays 99 and the bag stays at 5 items.
        GameDriver.set("FishingGame", "money", 99);
        GameDriver.openMain(4);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.kind());
        assertEquals(99, GameDriver.money());
        assertEquals(5, GameDriver.bag().size());
        GameDriver.press(GameDriver.RIGHT_SOFT);

        GameDriver.set("FishingGame", "money", 1000);
        // Once the bag holds 18 items, a purchase is refused even with 1000 money.
        while (GameDriver.bag().size() < 18) {
            GameDriver.call("FishingGame", "addToBag", GameDriver.item(3, 2, 0));
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameDriver.kind());
        assertEquals(1000, GameDriver.money());
        assertEquals(18, GameDriver.bag().size());
    }
}
