/*
 * Checks that a save made from the village menu comes back whole when the loading screen runs
 * again. It compares a text snapshot taken before and after the reload. The record store lives in
 * memory and this class has its JVM to itself, so the first snapshot is a new game with no save
 * behind it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Runs alone in its JVM: the record store starts empty. */
public class SaveTest {
    /**
     * Null slots become "-" and other items become six fields joined by '/', so an emptied slot or
     * a changed size shows up in the snapshot.
     */
    private static String describe(Object item) throws Exception {
        if (item == null) {
            return "-";
        }
        return GameDriver.get(item, "category") + "/" + GameDriver.get(item, "subtype") + "/" + GameDriver.get(item, "value") + "/"
                + GameDriver.get(item, "quantity") + "/" + GameDriver.get(item, "size") + "/" + GameDriver.get(item, "length");
    }

    /**
     * Concatenates options, money, stamina, level, progress, the caught-fish flags, the equipped
     * slots, the bag, the keep net and the tanks into one string. Two states match only if every
     * one of these matches.
     */
    private static String state() throws Exception {
        StringBuilder s = new StringBuilder();
        for (int option : (int[]) GameDriver.get("Config", "options")) {
            s.append(option).append(',');
        }
        s.append(GameDriver.money()).append(',').append(GameDriver.call("FishingGame", "getStamina")).append(',');
        s.append(GameDriver.get("FishingGame", "level")).append(',').append(GameDriver.get("FishingGame", "levelProgress"));
        for (boolean done : (boolean[]) GameDriver.get("FishingGame", "caughtFish")) {
            s.append(done ? '1' : '0');
        }
        for (Object item : GameDriver.equipped()) {
            s.append(' ').append(describe(item));
        }
        // The bag and keep net are Vectors turned into arrays, while tanks is already an array.
        // Its empty entries print as "-" like the other slots.
        for (Object list : new Object[] { GameDriver.bag().toArray(), GameDriver.keepNet().toArray(), GameDriver.get("FishingGame", "tanks") }) {
            s.append(" |");
            for (Object item : (Object[]) list) {
                s.append(' ').append(describe(item));
            }
        }
        return s.toString();
    }

    @Test
    public void aSaveIsLoadedAfterTheLoadingScreen() throws Exception {
        GameDriver.start();
        GameDriver.newGame();
        String newGame = state();
        GameDriver.equipStarterKit();
        GameDriver.goFishing(0);
        GameDriver.castUntilBite();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the continue prompt", () -> GameDriver.kind() == 5);
        GameDriver.press('2');
        // A tanked category 2 fish, an extra bag item, money 1234 and option 2 set to 1 make the
        // saved state differ from a new game in several places.
        Object fish = GameDriver.item(2, 0, 3);
        GameDriver.call("FishingGame", "addToKeepNet", fish);
        GameDriver.call("FishingGame", "putInTank", fish);
        GameDriver.call("FishingGame", "addToBag", GameDriver.item(3, 9, 1));
        GameDriver.set("FishingGame", "money", 1234);
        ((int[]) GameDriver.get("Config", "options"))[2] = 1;
        String saved = state();
        // Entry 9 saves the game, and a kind 3 message confirms it.
        GameDriver.openMain(9);
        assertEquals(3, GameDriver.kind());

        // These changes come after the save, so the reload must undo them: money back to 1234 and
        // option 2 back to 1.
        GameDriver.set("FishingGame", "money", 5);
        ((int[]) GameDriver.get("Config", "options"))[2] = 2;
        GameDriver.newGame();
        assertEquals(saved, state());
        assertTrue(!saved.equals(newGame));
        // The loaded rod has its sprite again, so loading rebuilds the items and does not only
        // restore their fields.
        assertNotNull(GameDriver.get(GameDriver.equipped()[0], "sprite"));
    }

    @Test
    public void aStoreWithoutItsRecordDoesNotOpenForReading() throws Exception {
        GameDriver.start();
        // Creates a store with no records. Opening it for reading with false as the last argument
        // must then report false.
        RecordStore.openRecordStore("empty", true).closeRecordStore();
        assertFalse((Boolean) GameDriver.call(GameDriver.type("SaveFile").newInstance(), "open", "empty", false));
    }
}
