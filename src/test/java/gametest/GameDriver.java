package gametest;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator the way the Headless launcher does, with the game classes
 * loaded by the emulator's MIDlet class loader from target/classes, and reads the game's static
 * state through that loader. Keys go through the emulator's display as raw key codes (keys.txt).
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static final File ROOT = new File(System.getProperty("basedir", ".")).getAbsoluteFile();

    final MIDlet midlet;

    private final ClassLoader loader;

    private GameDriver(MIDlet midlet) {
        this.midlet = midlet;
        loader = midlet.getClass().getClassLoader();
    }

    /** Starts the MIDlet with ms3.jad in a new emulator with an empty in-memory record store. */
    static GameDriver start() {
        return start(new File(ROOT, "ms3.jad"));
    }

    static GameDriver start(File jad) {
        Headless.main(new String[] {"--quiet", "--appclasspath", new File(ROOT, "target/classes").getPath(),
            "--resizableDevice", "352", "416", "--propertiesjad", jad.getPath(), "com.ixtatec.ms3.MetalSlug3"});
        return attach();
    }

    /** A copy of ms3.jad with the given lines added. */
    static File jadWith(String... lines) throws Exception {
        File jad = File.createTempFile("ms3", ".jad");
        jad.deleteOnExit();
        Files.copy(new File(ROOT, "ms3.jad").toPath(), jad.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(jad.toPath(), Arrays.asList(lines), StandardOpenOption.APPEND);
        return jad;
    }

    /**
     * Ends this MIDlet and starts a fresh one (new class loader, fresh statics) in the same
     * emulator, keeping its record store unless another store is given.
     */
    GameDriver restart(RecordStoreManager store) throws Exception {
        stop();
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        Common emulator = (Common)f.get(null);
        if (store != null) {
            emulator.setRecordStoreManager(store);
        }
        emulator.initMIDlet(true);
        return attach();
    }

    private static GameDriver attach() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue("MIDlet not loaded by the emulator's loader: " + midlet,
            midlet != null && midlet.getClass().getClassLoader() != GameDriver.class.getClassLoader());
        GameDriver d = new GameDriver(midlet);
        d.waitFor("game screen created", 5000, () -> d.get("com.ixtatec.ms3.MetalSlug3", "game") != null);
        return d;
    }

    MIDletAccess host() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    /**
     * Exits through the game's own exit path (as command 133 does): the loop calls destroyApp and
     * ends; it is waited for so its notifyDestroyed is over before anything else starts. A MIDlet
     * whose loop is not running is destroyed by the host.
     */
    void stop() throws Exception {
        Thread loop = loopThread();
        if (get("com.ixtatec.ms3.MetalSlug3", "game") == null) {
            return;
        }
        if (loop == null) {
            host().destroyApp(true);
            return;
        }
        set("com.ixtatec.ms3.MetalSlug3", "paused", Boolean.TRUE);
        loop.join(5000);
        assertTrue("MIDlet not destroyed", get("com.ixtatec.ms3.MetalSlug3", "game") == null);
    }

    /**
     * The thread in GameScreen's loop. gameThread may name another: at the first start startApp and
     * showNotify each start one, and the one that finds the loop running returns at once.
     */
    private static Thread loopThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("unnamed.GameScreen") && frame.getMethodName().equals("run")) {
                    return thread.getKey();
                }
            }
        }
        return null;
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
    static Object fieldOf(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a static method of the game that takes one int, e.g. SoundPlayer.play(6). */
    void call(String cls, String name, int arg) {
        try {
            loader.loadClass(cls).getMethod(name, int.class).invoke(null, arg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        host().getDisplayAccess().keyPressed(key);
    }

    void release(int key) {
        host().getDisplayAccess().keyReleased(key);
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
        waitForPlay();
    }

    void waitForPlay() {
        waitFor("play", 20000, () -> state() == 5);
    }

    /** From the main menu: Play, code 6736 (every stage open), level select (screen 10). */
    void toLevelSelect() {
        choose(4, 4);
        waitForScreen(4, 2000);
        tapAll("*6736");
        choose(4, 10);
        waitForScreen(10, 2000);
    }

    /** In play: types a keypad code that ends the stage, waits for the clear and confirms with 5. */
    void finishStage(String code) {
        tapAll("*" + code);
        waitFor("stage clear (phase 2)", 6000, () -> getInt("unnamed.ActorManager", "phase") == 2
            && ((int[])get("unnamed.GameScreen", "timers"))[6] > 3000);
        tap('5');
    }

    /** In play: opens the pause menu and quits the stage after confirming (screen 21, 110). */
    void quitStage() {
        tap(LEFT_SOFT);
        waitForScreen(1, 2000);
        choose(4, 21);
        waitForScreen(21, 2000);
        tap(LEFT_SOFT);
    }

    /** Moves the menu cursor to the item with the given command and parameter, then selects it. */
    void choose(int command, int param) {
        int[] codes = (int[])get("unnamed.MenuScreen", "itemCodes");
        int[] params = (int[])get("unnamed.MenuScreen", "itemParams");
        int target = -1;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == command && params[i] == param) {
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
