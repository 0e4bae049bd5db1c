import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs FeFish headless in MicroEmulator, once per test JVM, and reaches the game's classes
 * through the MIDlet's class loader. Keys go through Config's keyPressed and keyReleased.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;
    private static ClassLoader loader;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized void start() throws Exception {
        if (loader == null) {
            Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "FeFish" });
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            waitFor("the village menu", () -> mainMenuShown());
        }
    }

    /** Runs the game's own loading screen again: a new game, or the save when one exists. */
    static void newGame() throws Exception {
        start();
        synchronized (canvas()) {
            set("FishingGame", "gameStage", 1);
            set("FishingGame", "loadStep", 0);
            set(screen(), "state", 0);
            call("BaseCanvas", "setScene", screen());
        }
        waitFor("the village menu", () -> mainMenuShown());
    }

    static boolean mainMenuShown() throws Exception {
        Object menu = get(screen(), "mainMenu");
        return menu != null && scene() == menu;
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    static Object canvas() throws Exception {
        return get("BaseCanvas", "canvas");
    }

    static Object screen() throws Exception {
        return get("Config", "fishingScreen");
    }

    static Object scene() throws Exception {
        return get("BaseCanvas", "currentScene");
    }

    static int kind() throws Exception {
        Object scene = scene();
        return scene.getClass().getSimpleName().equals("Menu") ? (Integer) get(scene, "kind") : -1;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field when target is a class name, else a field of target. */
    static Object get(Object target, String name) throws Exception {
        return target instanceof String ? field(type((String) target), name).get(null) : field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof String) {
            field(type((String) target), name).set(null, value);
        } else {
            field(target.getClass(), name).set(target, value);
        }
    }

    static int getInt(Object target, String name) throws Exception {
        return (Integer) get(target, name);
    }

    /** A static method when target is a class name, else a method of target. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A new item, fish or aquarium fish read from fishing_data.dat. */
    static Object item(int category, int subtype, int value) throws Exception {
        return call("FishData", "loadFirst", category, subtype, value, true);
    }

    static Vector<?> keepNet() throws Exception {
        return (Vector<?>) get("FishingGame", "keepNet");
    }

    static Vector<?> bag() throws Exception {
        return (Vector<?>) get("FishingGame", "bagItems");
    }

    static Object[] equipped() throws Exception {
        return (Object[]) get("FishingGame", "equippedItems");
    }

    static int money() throws Exception {
        return getInt("FishingGame", "money");
    }

    /** Presses and releases a key, then waits until the game has taken it or a moment passed. */
    static void press(int key) throws Exception {
        Object canvas = canvas();
        call(canvas, "keyPressed", key);
        call(canvas, "keyReleased", key);
        long end = System.currentTimeMillis() + 600;
        while (getInt("Config", "pressedAction") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(150);
        synchronized (canvas) {
        }
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Picks entry index of the village menu. */
    static void openMain(int index) throws Exception {
        Object menu = get(screen(), "mainMenu");
        while (getInt(menu, "selected") != index) {
            press(getInt(menu, "selected") < index ? DOWN : UP);
        }
        press(FIRE);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Equips the starter kit in the tackle screen and returns to the village. */
    static void equipStarterKit() throws Exception {
        openMain(1);
        press(FIRE, 5);
        press(RIGHT_SOFT);
        waitFor("the village menu", () -> mainMenuShown());
    }

    /** From the village: fishing at spot, aiming. */
    static void goFishing(int spot) throws Exception {
        openMain(0);
        press(DOWN, spot);
        press(FIRE);
        waitFor("the fishing scene", () -> scene() == screen() && getInt(screen(), "phase") == 2);
    }

    /** Casts and waits for the bite, cutting the wait short. */
    static void castUntilBite() throws Exception {
        press(FIRE);
        waitFor("the float to settle", () -> getInt(screen(), "phase") == 4);
        set("FishingGame", "fishCountdown", 1);
        waitFor("a bite", () -> getInt(screen(), "phase") == 5);
    }
}
