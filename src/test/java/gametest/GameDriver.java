package gametest;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator the way the Headless launcher does, with the game classes
 * loaded by the emulator's MIDlet class loader from target/classes, and reads the game's static
 * state through that loader. Keys go to the game canvas as raw MicroEmulator key codes.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, RIGHT = -4, STAR = '*', HASH = '#';

    private final MIDlet midlet;

    private final ClassLoader loader;

    private GameDriver(MIDlet midlet) {
        this.midlet = midlet;
        loader = midlet.getClass().getClassLoader();
    }

    /** Starts the MIDlet in a new emulator with an empty in-memory record store. */
    static GameDriver start() {
        File root = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        Headless.main(new String[] {"--quiet", "--appclasspath", new File(root, "target/classes").getPath(),
            "--resizableDevice", "352", "416", "--propertiesjad", new File(root, "ms3.jad").getPath(),
            "com.ixtatec.ms3.MetalSlug3"});
        return attach();
    }

    /** Ends this MIDlet and starts a fresh one (new class loader) in the same emulator and record store. */
    GameDriver restart() throws Exception {
        stop();
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        ((Common)f.get(null)).initMIDlet(true);
        return attach();
    }

    private static GameDriver attach() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue("MIDlet not loaded by the emulator's loader",
            midlet != null && midlet.getClass().getClassLoader() != GameDriver.class.getClassLoader());
        GameDriver d = new GameDriver(midlet);
        d.waitFor("game screen created", 5000, () -> d.get("com.ixtatec.ms3.MetalSlug3", "game") != null);
        return d;
    }

    /**
     * Exits through the game's own exit path (as command 133 does): the game loop calls destroyApp
     * and ends. Waits for the loop thread so its notifyDestroyed is over before anything else starts.
     */
    void stop() throws InterruptedException {
        Thread loop = (Thread)get("unnamed.GameScreen", "gameThread");
        if (get("com.ixtatec.ms3.MetalSlug3", "game") == null || loop == null) {
            return;
        }
        set("com.ixtatec.ms3.MetalSlug3", "paused", Boolean.TRUE);
        loop.join(5000);
        assertTrue("MIDlet not destroyed", get("com.ixtatec.ms3.MetalSlug3", "game") == null);
    }

    Object get(String cls, String name) {
        try {
            return field(cls, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int getInt(String cls, String name) {
        return ((Number)get(cls, name)).intValue();
    }

    /** A field of an object of the game, e.g. the player sprite's posX. */
    static Object fieldOf(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void set(String cls, String name, Object value) {
        try {
            field(cls, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Field field(String cls, String name) throws ReflectiveOperationException {
        Field f = loader.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    int screen() {
        return getInt("unnamed.MenuScreen", "screenState");
    }

    int state() {
        return getInt("unnamed.GameScreen", "state");
    }

    /** Key events go through the emulator's display, which hands them to the shown canvas. */
    void press(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
    }

    void release(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
    }

    /** A press and release, then about two frames for the game to act on it. */
    void tap(int key) {
        press(key);
        release(key);
        sleep(250);
    }

    /** Taps the keys one after another, e.g. tapAll("*6398"). */
    void tapAll(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            tap(keys.charAt(i));
        }
    }

    /**
     * From a start: takes the first language if asked, answers the sound prompt with soundKey
     * (LEFT_SOFT on, RIGHT_SOFT off), skips the splash and waits for the main menu.
     */
    void toMainMenu(int soundKey) {
        long end = System.currentTimeMillis() + 20000;
        while (state() != 3 || screen() != 3) {
            assertTrue("main menu not reached (state " + state() + ", screen " + screen() + ")", System.currentTimeMillis() < end);
            if (state() == 3 && screen() == 2) {
                tap(FIRE);
            } else if (state() == 3 && screen() == 19) {
                tap(soundKey);
            } else if (state() == 2) {
                tap('5');
            } else {
                sleep(50);
            }
        }
    }

    /** From the main menu: Play, new game (120), through loading (state 4) into play (state 5). */
    void newGame() {
        choose(4, 4);
        waitForScreen(4, 2000);
        choose(120, -1);
        waitFor("loading", 2000, () -> state() == 4);
        waitFor("play", 20000, () -> state() == 5);
    }

    /** Moves the menu cursor to the item with the given command and parameter, then selects it. */
    void choose(int command, int param) {
        int[] codes = (int[])get("unnamed.MenuScreen", "itemCodes");
        int[] params = (int[])get("unnamed.MenuScreen", "itemParams");
        int target = -1;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == command && (param == -2 || params[i] == param)) {
                target = i;
            }
        }
        assertTrue("menu item " + command + " not on screen " + screen(), target >= 0);
        for (int n = 0; n < codes.length && getInt("unnamed.MenuScreen", "cursorIndex") != target; n++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + ", screen " + screen() + ")");
            }
            sleep(20);
        }
    }

    void waitForScreen(int screen, long timeoutMs) {
        waitFor("screen " + screen, timeoutMs, () -> state() == 3 && screen() == screen);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
