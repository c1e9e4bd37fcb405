/*
 * A full-screen canvas that runs the app's main loop and holds its input, text and saved data, all
 * in static fields. initApp reads application properties, the key map, the saved record and the
 * font, then opens the menu. run, on its own thread, drains queued key events, turns elapsed
 * milliseconds into a capped fixed-point frame step and ticks the timers. It then dispatches on
 * state (splash, menu, staged level loading, play, and the held and return-to-menu states),
 * repaints and keeps each pass near 100 ms. Key callbacks only enqueue into a 16-slot ring buffer,
 * so key states and typed digit codes change only on the loop thread. Level outcomes come back
 * through onLevelCleared, onLevelFailed, onPlayerDied and continueGame, which save progress into
 * the single store record and request menu screens.
 */
package unnamed;

import com.ixtatec.ms3.MetalSlug3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas implements Runnable, CommandListener {
    public static Thread gameThread;
    /**
     * Set true by the loop thread once a pass starts and false when its loop ends. run returns at
     * once while it is true, so only one thread at a time runs the loop.
     */
    private static boolean running;
    public static boolean soundEnabled = true;
    public static boolean paused;
    public static MetalSlug3 midlet;
    public static MenuScreen sceneManager;
    private static ActorManager levelManager;
    /**
     * Top-level mode read by run and paintScreen: 0 to 2 are splash screens, 3 is the menu, 4 is
     * level loading and 5 is play. 6 saves and then reloads the level, 11 holds loading until key
     * 6 resumes it, 12 returns to the menu and 13 holds that return.
     */
    public static int state;
    /**
     * frameTime is the last pass's elapsed milliseconds in fixed point, frameDelta is that value
     * scaled and capped at FixedPoint.toFixed(14), and frameSteps is the whole-number part of
     * frameDelta. All three are rewritten at the start of every loop pass.
     */
    public static int frameTime = 0;
    public static int frameDelta = 0;
    public static int frameSteps = 0;
    public static int lastGameTick = 0;
    public static boolean soundOn = false;
    /**
     * Decimal number typed with the digit keys, built by pressKey and matched by
     * handleDebugCommand, which clears it on a match.
     */
    private static int keyCode;
    public static String appVersion = "0.0.0";
    public static String appName = "Unknown";
    public static boolean deployed = false;
    public static String catalogUrl = null;
    public static int operatorCommunity = -1;
    public static String languageCode;
    public static int stateTicks;
    public static long totalElapsed;
    public static long lastTimeMillis;
    /**
     * fpsValue holds frames per second times ten and is measured every 10 passes. For example, 10
     * passes over 1250 ms give 100000 / 1250 = 80, which is shown as 8.0.
     */
    private static int fpsValue;
    private static int fpsFrames;
    private static long fpsLastElapsed;
    public static int menuIndex;
    public static int selectedItem;
    public static int levelIndex;
    public static boolean unlockedNext = false;
    public static int difficulty;
    public static boolean restartFlag;
    public static boolean freshStart = true;
    public static boolean pendingReset = false;
    public static int stage = 1;
    public static int score = 0;
    public static int lives = -1;
    public static int progress;
    /**
     * loadPhase picks the next loading step in states 4 and 12. loadStep cycles 0, 1, 2 in state
     * 4, so only one pass in three runs a phase and the other two only collect garbage.
     */
    public static int loadPhase;
    public static int loadStep;
    /**
     * Step counter for advanceTitleSequence. It goes up by one per call, except while step 2 waits
     * for sound.
     */
    private static int menuStep;
    private static Sprite splashImage;
    public static Sprite goSprite;
    public static Sprite hudBarSprite;
    public static SpriteRenderer itemFont;
    private static Font mainFont;
    public static int fontHeight;
    /**
     * stringData holds every entry's UTF-8 bytes back to back, and stringOffsets and stringLengths
     * index into it by string number. localeLoaded tells loadLocale whether the full table for the
     * chosen language is in place.
     */
    private static byte[] stringData = null;
    private static short[] stringOffsets = null;
    private static short[] stringLengths = null;
    private static boolean localeLoaded = false;
    private static int stringTableCount;
    public static int languageIndex = -1;
    public static boolean saveFailed = false;
    public static int[] highScores;
    public static String[] highScoreNames;
    public static int savedLives = -1;
    public static int savedStage = 1;
    public static int savedScore = 0;
    public static int bestStage = 1;
    public static byte playerState;
    public static boolean destroyed = false;
    public static byte inputMode = 0;
    private static int barX;
    public static int playerY;
    private static int barWidth;
    private static int barHeight;
    private static int barDrawX;
    private static int barY;
    private static int fillWidth;
    private static int fillInset;
    public static boolean layoutChanged = false;
    public static int showCount = 0;
    public static int hideCount = 0;
    /**
     * Timers in milliseconds. Slots 0 to 4 count down to 0 each pass and stand still while the
     * menu screen state is 24. Slot 5 counts up during play while ActorManager.phase is 0, slot 6
     * always counts up, and slot 7 counts up only while isRecordingValid holds.
     */
    public static int[] timers = new int[8];
    public long startTime;
    public static boolean resetRequested = false;
    public static boolean[] debugFlags = new boolean[13];
    public static boolean pendingRestore = false;
    /**
     * keyTable stores pairs of raw key code and logical key read from keys.txt. keyStates is
     * indexed by logical key and holds 3 while a key is held, 2 after release until the next pass,
     * and 0 when idle or consumed.
     */
    private static byte[] keyTable;
    private static int keyTableLength;
    /**
     * Ring buffer of raw key events from the UI callbacks; keyPressBuffer tells a press from a
     * release. keyWriteIndex is the next free slot and keyReadIndex the next slot to drain, and
     * both wrap at 16.
     */
    public static short[] keyBuffer = new short[16];
    public static boolean[] keyPressBuffer = new boolean[16];
    public static int keyWriteIndex = 0;
    public static int keyReadIndex = 0;
    private static byte[] keyStates;
    private static int keyCount;
    /**
     * keyPressed and keyReleased enqueue only while this is -1.
     */
    private static int inputLocked = -1;
    public static boolean resultReady = false;
    public static boolean resetInputOnEntry = false;
    /* Pixels a falling actor drops per tick. */
    public static int gravity = 4;
    public static int flashTicks;
    public static int scrollStep;
    public static int gameMode;

    /**
     * Holds only after initApp saw a positive deployment property and an operator community code
     * it recognises. Those codes are the only paths in initApp that move operatorCommunity away
     * from -1.
     */
    public static boolean isRecordingValid() {
        if (deployed && operatorCommunity != -1) {
            return true;
        }
        return false;
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * The canvas starts at a fixed 176 by 208 logical size. run changes the size only when
     * rotation is enabled and getScreenWidth or getScreenHeight report other values.
     */
    public GameScreen(MetalSlug3 me) {
        super(true);
        Sprite.setCacheEnabled(false);
        this.startTime = 0;
        midlet = me;
        BaseCanvas.screenWidth = 176;
        BaseCanvas.screenHeight = 208;
        running = false;
    }

    /**
     * Must run before the loop, because it fills the fields that run, paint and the key handlers
     * read. The order matters: the resource pack is opened before keys.txt is read from it, layout
     * fields come from the screen size before the font is made, and the default high score table
     * is filled before loadRecord may overwrite it.
     */
    public final void initApp() {
        languageIndex = 0;
        String ver;
        if ((ver = ((MIDlet)midlet).getAppProperty("MIDlet-Version")) != null) {
            appVersion = ver.trim();
        }
        String vendor;
        if ((vendor = ((MIDlet)midlet).getAppProperty("MIDlet-Vendor")) != null) {
            vendor.trim();
        }
        String name;
        if ((name = ((MIDlet)midlet).getAppProperty("MIDlet-Name")) != null) {
            appName = name.trim();
        }
        String url;
        if ((url = ((MIDlet)midlet).getAppProperty("UNITYGAMECATALOGURL")) != null) {
            catalogUrl = url;
        }
        debugFlags[12] = true;
        String deployed;
        int value2;
        // Deployment counts only when the property parses to a number above 0. The operator code
        // is then trimmed and compared, and an unknown code leaves operatorCommunity at -1.
        if ((deployed = ((MIDlet)midlet).getAppProperty("UNITYDEPLOYED")) != null && (value2 = Integer.parseInt(deployed)) > 0) {
            GameScreen.deployed = true;
            String code;
            if ((code = ((MIDlet)midlet).getAppProperty("OPERATORCOMMUNITY")) == null) {
                operatorCommunity = -1;
            } else {
                int opCode;
                if ((code = code.trim()).equals("CNG")) {
                    operatorCommunity = 1;
                    opCode = 71;
                    Engine.operatorCode = opCode;
                } else if (code.equals("IPC")) {
                    operatorCommunity = 2;
                    opCode = 72;
                    Engine.operatorCode = opCode;
                }
            }
        }
        // Default table of five entries in descending order, which addHighScore relies on.
        // loadRecord replaces it from storage when its second argument is true.
        highScores = new int[5];
        highScoreNames = new String[5];
        highScoreNames[0] = "Rita Holm";
        highScores[0] = 1000;
        highScoreNames[1] = "Owen Pask";
        highScores[1] = 900;
        highScoreNames[2] = "Lena Brisk";
        highScores[2] = 800;
        highScoreNames[3] = "Tomas Veer";
        highScores[3] = 700;
        highScoreNames[4] = "Ida Marsh";
        highScores[4] = 600;
        difficulty = 1;
        ResourcePack.loadPack("pak");
        loadKeyMap();
        GameScreen.menuStep = 0;
        fpsValue = 0;
        stateTicks = 0;
        GameScreen.totalElapsed = 0L;
        GameScreen.lastTimeMillis = System.currentTimeMillis();
        GameScreen.menuIndex = 0;
        levelIndex = 0;
        // initLayoutFields uses only the screen size. initLayout creates mainFont, which every
        // text helper and measureText need.
        initLayoutFields();
        progress = 0;
        initLayout();
        int screen = 19;
        // With no readable record, languageIndex is still 0, because loadRecord assigns it from
        // the record's first byte. For example, on a first run there is no store, loadRecord
        // returns false, languageIndex 0 becomes 1, and screen 2 is chosen. If the record was only
        // partly readable, languageIndex already holds its saved value and timer 0 starts at 10
        // seconds instead. A new record is written straight away, and if that fails screen 22 is
        // used.
        if (!loadRecord(true, true)) {
            if (languageIndex == 0) {
                languageIndex = 1;
                screen = 2;
            } else {
                timers[0] = 10000;
            }
            if (!saveRecord()) {
                screen = 22;
            }
        }
        // When isRecordingValid holds and operatorCommunity is 0 or 1, this overrides both choices
        // above: language 1 and screen 19, even after a failed save.
        if (isRecordingValid() && (operatorCommunity == 1 || operatorCommunity == 0)) {
            languageIndex = 1;
            screen = 19;
        }
        inputLocked = -1;
        sceneManager = new MenuScreen((byte)screen);
        state = 3;
        // Showing the canvas makes the platform call showNotify, which starts the loop thread
        // through resumeGame.
        MetalSlug3.display.setCurrent(this);
    }

    /**
     * Does nothing until destroyed is set, which run does just before destroyApp. It then drops
     * the sprite sheets, images, font, strings, menu and level objects so they can be collected.
     */
    public static void releaseResources() {
        if (!destroyed) {
            return;
        }
        SpriteRenderer.unload(2);
        SpriteRenderer.unload(15);
        hudBarSprite = null;
        goSprite = null;
        mainFont = null;
        unloadStrings();
        if (sceneManager != null) {
            MenuScreen.clearCommands();
            sceneManager = null;
        }
        if (levelManager != null) {
            ActorManager.reset();
            levelManager = null;
        }
        if (itemFont != null) {
            itemFont.release();
            itemFont = null;
        }
        SpriteRenderer.unload(24);
        SpriteRenderer.unload(14);
    }

    /**
     * Setting paused makes run leave its loop after the current pass. Moving menu screen 19 to 24
     * also stops timers 0 to 4 from counting down while hidden.
     */
    public final void hideNotify() {
        if (MenuScreen.screenState == 19) {
            MenuScreen.screenState = 24;
        }
        paused = true;
        hideCount++;
    }

    /**
     * Runs on the loop thread after the loop ends. Clearing gameThread lets the next resumeGame
     * start a new thread. Folding the time up to now into totalElapsed, before resumeGame resets
     * lastTimeMillis, keeps the hidden period out of the next frame delta. Loading (4) becomes the
     * held state 11, return-to-menu (12) becomes 13, menu screen 20 gets result 3, and play with
     * ActorManager.phase 0 goes back to the menu with result 1. Other states are left as they are.
     */
    private static void pauseGame() {
        gameThread = null;
        long now = System.currentTimeMillis();
        totalElapsed += now - lastTimeMillis;
        lastTimeMillis = now;
        SoundPlayer.stop();
        clearKeyStates();
        int nextState;
        switch (state) {
            case 3: {
                if (MenuScreen.screenState == 20) {
                    MenuScreen.setResult(3);
                    nextState = 3;
                    break;
                }
                return;
            }
            case 4: {
                if (loadStep == 2) {
                    levelManager = null;
                }
                nextState = 11;
                break;
            }
            case 5: {
                if (ActorManager.phase == 0) {
                    MenuScreen.setResult(1);
                    state = 3;
                    lastGameTick = stateTicks;
                    return;
                }
                return;
            }
            case 12: {
                nextState = 13;
                break;
            }
            default: {
                return;
            }
        }
        state = nextState;
    }

    /**
     * Restarts the loop after showNotify. Resetting lastTimeMillis means the first pass after
     * resuming measures only the time from now. State 4 is moved to the held state 11 here too, so
     * interrupted loading always waits for key 6. Play in phase 0 returns to the menu only when
     * inputMode is 0.
     */
    public final void resumeGame() {
        lastTimeMillis = System.currentTimeMillis();
        GameScreen.paused = false;
        int nextState;
        switch (state) {
            case 3: {
                if (MenuScreen.screenState == 20) {
                    MenuScreen.setResult(3);
                    state = 3;
                    break;
                }
                break;
            }

            case 4: {
                nextState = 11;
                state = nextState;
                MenuScreen.leftSoftKey = 0;
                break;
            }
            case 5: {
                if (0 == GameScreen.inputMode && ActorManager.phase == 0) {
                    MenuScreen.setResult(1);
                    state = 3;
                    lastGameTick = stateTicks;
                    break;
                }
                break;
            }
        }
        if (0 == GameScreen.inputMode) {
            SoundPlayer.stop();
        }
        // A new thread is made only when gameThread is null, which pauseGame arranges. The
        // loop-end code in run covers the case where the old thread is still finishing.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        ((Canvas)this).repaint();
        CanvasUtil.serviceRepaintsIfShown((Canvas)this);
    }

    public final void showNotify() {
        resumeGame();
        GameScreen.showCount++;
    }

    private static void loadSplash() {
        splashImage = null;
        splashImage = ResourcePack.loadCombinedImage("splash.png", null);
    }

    /**
     * Each iteration while not paused drains keys, measures time, ticks timers, handles rotation
     * and runs the current state, then repaints and waits out the rest of about 100 ms. When the
     * loop ends, control passes to pauseGame. Any Throwable is printed and ends the thread.
     */
    @Override
    public final void run() {
        try {
            if (running) {
                return;
            }
            long tick = System.currentTimeMillis();

            while (!paused) {
                tick = System.currentTimeMillis();
                // Clearing keys left at 2 before the queue is drained means a key pressed and
                // released between two passes still reads as down for exactly one pass. pressKey
                // sets 3, releaseKey turns it to 2, and the next pass clears it here.
                resetKeyStates();
                running = true;
                SoundPlayer.stopIfExpired();
                // Replays on this thread the key events queued since the last pass.
                queueKey(true, false, 0);
                long now;
                // deltaMs is measured from lastTimeMillis, which pauseGame and resumeGame also
                // move, so it covers only running time.
                int deltaMs = (int)((now = System.currentTimeMillis()) - lastTimeMillis);
                totalElapsed += deltaMs;
                lastTimeMillis = now;
                GameScreen.frameTime = FixedPoint.milliToFixed(deltaMs);
                GameScreen.frameDelta = FixedPoint.mul(163840, GameScreen.frameTime);
                // The cap stops one slow pass from becoming one very large step.
                if (GameScreen.frameDelta > FixedPoint.toFixed(14)) {
                    GameScreen.frameDelta = FixedPoint.toFixed(14);
                }
                GameScreen.frameSteps = FixedPoint.toInt(GameScreen.frameDelta);
                ++GameScreen.fpsFrames;
                if (GameScreen.fpsFrames == 10) {
                    GameScreen.fpsValue = (int)(100000L / (GameScreen.totalElapsed - GameScreen.fpsLastElapsed));
                    GameScreen.fpsFrames = 0;
                    GameScreen.fpsLastElapsed = GameScreen.totalElapsed;
                }
                GameScreen.handleDebugCommand();
                // Only slots 0 to 4 count down and clamp at zero. A timer at 0 stays idle until
                // some state sets it again.
                for (int t = 0; t < 5; ++t) {
                    if (GameScreen.timers[t] > 0) {
                        if (MenuScreen.screenState != 24) {
                            GameScreen.timers[t] -= deltaMs;
                        }
                        if (GameScreen.timers[t] < 0) {
                            GameScreen.timers[t] = 0;
                        }
                    }
                }
                if (GameScreen.state == 5 && ActorManager.phase == 0) {
                    GameScreen.timers[5] += deltaMs;
                }
                GameScreen.timers[6] += deltaMs;
                if (isRecordingValid()) {
                    GameScreen.timers[7] += deltaMs;
                }
                MenuScreen.prepareFrame();
                MenuScreen.needsRedraw = false;
                GameScreen.layoutChanged = false;
                // A pending reset returns to the menu and shows the screen held in
                // MenuScreen.pendingResult.
                if (GameScreen.resetRequested) {
                    MenuScreen.clearAll();
                    MenuScreen.needsRedraw = true;
                    GameScreen.resetRequested = false;
                    GameScreen.state = 3;
                    MenuScreen.screenState = MenuScreen.pendingResult;
                }
                // When the reported size changes, the new size is stored and everything derived
                // from it is rebuilt in order: menu frame, progress-bar layout, then the level's
                // bounds, offset, layout, scroll limit and middle line. levelIndex takes the
                // scroll limit from before updateScrollLimit runs.
                if (GameConstants.rotationEnabled) {
                    final int screenWidth = GameScreen.screenWidth;
                    final int screenHeight = GameScreen.screenHeight;
                    final int width = getScreenWidth();
                    final int height = getScreenHeight();
                    if (width != screenWidth || height != screenHeight) {
                        GameScreen.screenWidth = width;
                        GameScreen.screenHeight = height;
                        MenuScreen.needsRedraw = true;
                        GameScreen.layoutChanged = true;
                        MenuScreen.rendered = false;
                        MenuScreen.prepareFrame();
                        initLayoutFields();
                        ActorManager.computeBounds();
                        ActorManager.computeOffset();
                        ActorManager.initLayout();
                        GameScreen.levelIndex = ActorManager.scrollLimit;
                        ActorManager.updateScrollLimit();
                        ActorManager.computeMidY();
                        ActorManager.frameUpdated = true;
                        ((Canvas)this).repaint();
                    }
                }
                // Soft keys are cleared every pass. Each state below sets the ones it uses, and
                // paint draws them.
                MenuScreen.leftSoftKey = -1;
                MenuScreen.rightSoftKey = -1;
                switch (GameScreen.state) {
                    // The first pass loads the first splash image and starts a 2 second timer.
                    // advanceTitleSequence then does one loading step per pass. The second image
                    // appears once loading is complete and the timer has run out, whichever
                    // happens last.
                    case 0: {
                        GameScreen.soundEnabled = false;
                        if (GameScreen.splashImage == null) {
                            GameScreen.splashImage = ResourcePack.loadCombinedImage("iplay.png", null);
                            GameScreen.timers[2] = 2000;
                        }
                        if (advanceTitleSequence() && GameScreen.timers[2] == 0) {
                            GameScreen.splashImage = null;
                            GameScreen.splashImage = ResourcePack.loadCombinedImage("snk.png", null);
                            GameScreen.timers[2] = 2000;
                            GameScreen.state = 1;
                        }
                        ((Canvas)this).repaint();
                        CanvasUtil.serviceRepaintsIfShown((Canvas)this);
                        break;
                    }
                    // The second splash waits for its timer or key 16. It then loads the title
                    // image, shows it for up to 10 seconds and starts sound 4.
                    case 1: {
                        if (GameScreen.timers[2] == 0 || consumeKey(16)) {
                            loadSplash();
                            GameScreen.timers[2] = 10000;
                            GameScreen.state = 2;
                            SoundPlayer.play(4);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (GameScreen.timers[2] == 0 || consumeKey(16)) {
                            GameScreen.timers[2] = 0;
                            GameScreen.splashImage = null;
                            MenuScreen.clearAll();
                            GameScreen.state = 3;
                            MenuScreen.requestScreen(3);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        MenuScreen.update();
                        break;
                    }
                    case 4: {
                        MenuScreen.leftSoftKey = 0;
                        if (consumeKey(6)) {
                            GameScreen.state = 11;
                            break;
                        }
                        // With loadStep 0 a phase runs and loadStep becomes 1. The next two passes
                        // take it to 2 and back to 0, collecting garbage each time. Phases go 0,
                        // 1, 2, then 3 to 15 load the level in 13 parts, and 16 starts it. Setting
                        // loadPhase to 99 makes the increment below land on 100, which switches to
                        // play on the next phase pass.
                        if (GameScreen.loadStep == 0) {
                            ++GameScreen.loadStep;
                            switch (GameScreen.loadPhase) {
                                case 0: {
                                    if (GameScreen.levelManager != null) {
                                        ActorManager.reset();
                                    }
                                    GameScreen.progress = 0;
                                    break;
                                }
                                case 1: {
                                    GameScreen.stateTicks = 0;
                                    GameScreen.levelManager = null;
                                    saveRecord();
                                    break;
                                }
                                case 2: {
                                    runGc();
                                    GameScreen.levelManager = new ActorManager();
                                    GameScreen.progress += 6;
                                    break;
                                }
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15: {
                                    ActorManager.loadNextPart();
                                    break;
                                }
                                case 16: {
                                    startTime = System.currentTimeMillis();
                                    if (GameScreen.freshStart) {
                                        ActorManager.initLevel();
                                    } else {
                                        ActorManager.resetAll();
                                    }
                                    GameScreen.progress = 100;
                                    GameScreen.loadPhase = 99;
                                    break;
                                }
                                case 100: {
                                    GameScreen.progress = 100;
                                    GameScreen.state = 5;
                                    tick = System.currentTimeMillis();
                                    if (GameScreen.soundOn) {
                                        SoundPlayer.play(5);
                                        break;
                                    }
                                    break;
                                }
                            }
                            ++GameScreen.loadPhase;
                        } else {
                            ++GameScreen.loadStep;
                            GameScreen.loadStep %= 3;
                            runGc();
                        }
                        ((Canvas)this).repaint();
                        CanvasUtil.serviceRepaintsIfShown((Canvas)this);
                        break;
                    }
                    case 5: {
                        tick = System.currentTimeMillis();
                        ActorManager.runFrame();
                        break;
                    }
                    // Cuts the string table to its first 33 entries, then saves progress unless
                    // the run came from startLevel, and restarts loading from phase 0.
                    case 6: {
                        compactStrings();
                        SoundPlayer.stop();
                        if (!GameScreen.restartFlag) {
                            saveProgress();
                        }
                        GameScreen.state = 4;
                        GameScreen.progress = 0;
                        GameScreen.loadPhase = 0;
                        GameScreen.loadStep = 0;
                        break;
                    }
                    case 11: {
                        MenuScreen.leftSoftKey = 2;
                        if (consumeKey(6)) {
                            GameScreen.state = 4;
                            GameScreen.loadStep = 0;
                            break;
                        }
                        break;
                    }
                    // Leaves play for the menu over five phase passes. These drop the level, save,
                    // reload the string table if it is not current, show full progress, and then
                    // open menu screen 3. Key 6 holds the sequence in state 13.
                    case 12: {
                        MenuScreen.leftSoftKey = 0;
                        if (consumeKey(6)) {
                            GameScreen.state = 13;
                            break;
                        }
                        switch (GameScreen.loadPhase) {
                            case 0: {
                                ActorManager.reset();
                                runGc();
                                GameScreen.progress = 20;
                                break;
                            }
                            case 1: {
                                GameScreen.levelManager = null;
                                runGc();
                                saveRecord();
                                GameScreen.progress = 40;
                                break;
                            }
                            case 2: {
                                loadLocale();
                                GameScreen.progress = 60;
                                break;
                            }
                            case 3: {
                                GameScreen.progress = 100;
                                break;
                            }
                            case 4: {
                                MenuScreen.requestScreen(3);
                                GameScreen.state = 3;
                                GameScreen.stateTicks = 0;
                                if (GameScreen.soundOn) {
                                    SoundPlayer.play(4);
                                    break;
                                }
                                break;
                            }
                        }
                        ((Canvas)this).repaint();
                        CanvasUtil.serviceRepaintsIfShown((Canvas)this);
                        // The increment also runs after phase 4, but by then state is 3, so no
                        // further phase runs.
                        ++GameScreen.loadPhase;
                        break;
                    }
                    case 13: {
                        MenuScreen.leftSoftKey = 2;
                        if (consumeKey(6)) {
                            GameScreen.state = 12;
                            break;
                        }
                        break;
                    }
                }
                ((Canvas)this).repaint();
                CanvasUtil.serviceRepaintsIfShown((Canvas)this);
                GameScreen.stateTicks++;
                // requestExit sets the MIDlet class's paused flag. The loop then marks the game
                // destroyed, so releaseResources can act, and asks the MIDlet to destroy itself.
                if (MetalSlug3.paused) {
                    GameScreen.destroyed = true;
                    GameScreen.midlet.destroyApp(true);
                    return;
                }
                Thread.yield();
                // keep each frame at roughly 100 ms
                while (100 - (int)(System.currentTimeMillis() - now) > 5) {
                    Thread.yield();
                }
                // A canvas that is no longer shown also ends the loop after this pass.
                if (!isShown()) {
                    GameScreen.paused = true;
                }
            }
            // running is cleared before pauseGame, so a thread started by a later resumeGame can
            // enter the loop.
            GameScreen.running = false;
            pauseGame();
            // Shown again while this loop was ending: resumeGame still saw this thread, so the
            // loop is started again here.
            if (!paused) {
                resumeGame();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void requestExit() {
        MetalSlug3.paused = true;
        paused = true;
    }

    /**
     * Runs one loading step per call and reports whether loading is done. Step 2 waits for
     * SoundPlayer.isReady without advancing menuStep and adds 5 to progress on each waiting pass,
     * so progress can pass 33 before step 3 sets 66. menuStep keeps growing, so every call from
     * step 5 on returns true. Progress 101 hides the bar, because paint draws it only up to 100.
     */
    private static boolean advanceTitleSequence() {
        boolean complete = false;
        switch (GameScreen.menuStep) {
            case 0: {
                GameScreen.progress = 0;
                break;
            }
            case 1: {
                loadMenuAssets();
                GameScreen.progress = 33;
                break;
            }
            case 2: {
                if (SoundPlayer.isReady()) {
                    break;
                }
                GameScreen.progress += 5;
                return false;
            }
            case 3: {
                loadSpriteSheetRange(2, "allen", true, 64, 81);
                loadSpriteSheetRange(15, "bullet", true, 54, 56);
                GameScreen.progress = 66;
                break;
            }
            case 4: {
                GameScreen.progress = 100;
                break;
            }
            case 5: {
                GameScreen.progress = 101;
                complete = true;
                break;
            }
        }
        if (GameScreen.menuStep > 4) {
            complete = true;
        }
        GameScreen.menuStep++;
        return complete;
    }

    /**
     * Draws according to state. A Throwable thrown while drawing the state is swallowed and leaves
     * that frame partly drawn. The fps and memory overlays are drawn afterwards when their debug
     * flags are set.
     */
    private static void paintScreen(final ScaledGraphics canvas) {
        canvas.setFont(GameScreen.mainFont);
        try {
            switch (GameScreen.state) {
                case 0:
                case 1: {
                    canvas.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    canvas.setColor(16777215);
                    canvas.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    if (GameScreen.splashImage != null) {
                        // Centring subtracts before shifting: a 100-pixel-wide image on 176 pixels
                        // gets its left edge at (176 - 100) >> 1 = 38. Anchor 20 is TOP|LEFT in
                        // MIDP.
                        canvas.drawImage(GameScreen.splashImage, GameScreen.screenWidth - GameScreen.splashImage.width >> 1, GameScreen.screenHeight - GameScreen.splashImage.height >> 1, 20);
                    }
                    if (GameScreen.state == 0) {
                        if (GameScreen.progress <= 100) {
                            drawProgressBar(canvas, GameScreen.progress, 0);
                            break;
                        }
                        break;
                    }
                    else if (GameScreen.state == 1 && System.currentTimeMillis() % 1000L < 500L) {
                        drawCenteredText(canvas, getString(10), GameScreen.screenHeight - GameScreen.fontHeight - 10);
                        break;
                    }
                    break;
                }
                case 2: {
                    canvas.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    canvas.setColor(0);
                    canvas.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    if (GameScreen.splashImage != null) {
                        canvas.drawImage(GameScreen.splashImage, GameScreen.screenWidth - GameScreen.splashImage.width >> 1, GameScreen.screenHeight - GameScreen.splashImage.height >> 1, 20);
                    }
                    if (System.currentTimeMillis() % 1000L < 500L) {
                        drawCenteredText(canvas, getString(10), GameScreen.screenHeight - GameScreen.fontHeight - 10);
                        break;
                    }
                    break;
                }
                case 3: {
                    MenuScreen.paint(canvas);
                    break;
                }
                case 4:
                case 11:
                case 12:
                case 13: {
                    drawHud(canvas);
                    // barTop centres the bar vertically. The title sits one text line above it,
                    // and the status line sits 4 pixels below its bottom.
                    final int barTop = GameScreen.screenHeight - GameScreen.barHeight >> 1;
                    drawCenteredText(canvas, getString(12), barTop - (GameScreen.fontHeight + 1));
                    final int barBottom = barTop + (GameScreen.barHeight + 4);
                    switch (GameScreen.state) {
                        case 4: {
                            // The offset moves the bar from its usual place at playerY to the
                            // middle of the screen. At 176 by 208, playerY is 187 and barHeight is
                            // 8, so the offset is 104 - (187 + 4) = -87 and the outline spans y
                            // 100 to 108.
                            drawProgressBar(canvas, GameScreen.progress, (GameScreen.screenHeight >> 1) - (GameScreen.playerY + (GameScreen.barHeight >> 1)));
                            drawCenteredText(canvas, formatMessage(getString(13), new String[] { "" + GameScreen.stage }), barBottom);
                            break;
                        }
                        case 11:
                        case 13: {
                            drawCenteredText(canvas, getString(1), barBottom);
                            break;
                        }
                        case 12: {
                            drawProgressBar(canvas, GameScreen.progress, (GameScreen.screenHeight >> 1) - (GameScreen.playerY + (GameScreen.barHeight >> 1)));
                            if (MenuScreen.leftSoftKey == 2) {
                                MenuScreen.leftSoftKey = 0;
                                break;
                            }
                            break;
                        }
                    }
                    MenuScreen.drawSoftKey(canvas, true);
                    break;
                }
                case 5: {
                    ActorManager.render(canvas);
                    break;
                }
            }
        }
        catch (Throwable t) {}
        // fpsValue is in tenths, so 80 is shown as 8.0.
        if (GameScreen.debugFlags[0]) {
            drawLeftText(canvas, "fps:" + GameScreen.fpsValue / 10 + "." + GameScreen.fpsValue % 10, 5, 20);
        }
        if (GameScreen.debugFlags[6]) {
            // Collecting garbage first keeps garbage out of the free-memory figure. The current
            // loadPhase is shown next to it.
            runGc();
            drawLeftText(canvas, "" + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory() + "," + GameScreen.loadPhase, 5, 40);
        }
    }

    /**
     * Acts on the complete number typed so far in keyCode. A match runs its action and resets
     * keyCode to 0, so the next digits start a new number. With no match the default case returns
     * and the digits keep accumulating.
     */
    private static void handleDebugCommand() {
        switch (GameScreen.keyCode) {
            case 2005: {
                final boolean[] debugFlags = GameScreen.debugFlags;
                final int n = 0;
                debugFlags[n] = !debugFlags[n];
                break;
            }


            // Codes 9371 to 9376 set weapon to 0 through 5.
            case 9371:
            case 9372:
            case 9373:
            case 9374:
            case 9375:
            case 9376: {
                // The weapon index is the typed code minus 9371, so 9374 selects 3. Ammo is set to
                // the first entry of GameConstants.ammoLimits.
                ActorManager.weaponAmmo = GameConstants.ammoLimits[0];
                ActorManager.weapon = GameScreen.keyCode - 9371;
                break;
            }

            case 8365: {
                ActorManager.points += 10000;
                break;
            }

            case 946: {
                if (GameScreen.levelManager != null) {
                    GameScreen.stage = StageData.stageCount;
                    ActorManager.resetBattle();
                    break;
                }
                break;
            }
            case 6398: {
                ActorManager.resetBattle();
                break;
            }


            case 269: {
                final boolean[] debugFlags2 = GameScreen.debugFlags;
                final int n2 = 5;
                debugFlags2[n2] = !debugFlags2[n2];
                break;
            }
            case 5455: {
                if (GameScreen.levelManager != null) {
                    ActorManager.paused = false;
                    GameScreen.debugFlags[1] = false;
                    ActorManager.reduceTime(GameConstants.rewardScores[0] + 1);
                    break;
                }
                break;
            }
            case 463: {
                final boolean[] debugFlags3 = GameScreen.debugFlags;
                final int n3 = 1;
                debugFlags3[n3] = !debugFlags3[n3];
                break;
            }
            case 6736: {
                GameScreen.bestStage = StageData.stageCount;
                break;
            }
            case 7336: {
                ActorManager.initLevel();
                break;
            }

            case 9283: {
                ActorManager.attackState = -2;
                ActorManager.cursorX = -1;
                break;
            }
            case 4327: {
                final boolean[] debugFlags4 = GameScreen.debugFlags;
                final int n4 = 6;
                debugFlags4[n4] = !debugFlags4[n4];
                break;
            }
            case 627: {
                final boolean[] debugFlags5 = GameScreen.debugFlags;
                final int n5 = 8;
                debugFlags5[n5] = !debugFlags5[n5];
                break;
            }
            case 767: {
                MenuScreen.setResult(22);
                break;
            }
            default: {
                return;
            }
            case 6263: {
                if (isRecordingValid()) {
                    // Flag 12 is off only while the last action is replayed and is turned back on
                    // afterwards; initApp sets it true at start.
                    debugFlags[12] = false;
                    Engine.handleAction(Engine.lastAction);
                    debugFlags[12] = true;
                }
                break;
            }
        }
        GameScreen.keyCode = 0;
    }

    /**
     * Starts a run at stage 1 with no score and the lives for the current difficulty. restartFlag
     * false means level outcomes save progress and go through the normal result screens.
     */
    public static void startNewGame() {
        restartFlag = false;
        stage = 1;
        score = 0;
        lives = GameConstants.startingLives[difficulty];
        freshStart = true;
        MenuScreen.clearAndLoadStage();
    }

    /**
     * Reloads the current stage and keeps stage, score and lives as they are.
     */
    public static void restartLevel() {
        restartFlag = false;
        freshStart = true;
        MenuScreen.clearAndLoadStage();
    }

    /**
     * Plays one chosen stage. restartFlag true makes state 6 skip saving, and every level outcome
     * goes back to menu screen 10 without touching saved progress.
     */
    public static void startLevel(final byte n) {
        restartFlag = true;
        stage = n;
        score = 0;
        lives = GameConstants.startingLives[difficulty];
        freshStart = true;
        MenuScreen.clearAndLoadStage();
    }

    /**
     * Takes the final score and frees the level before reloading text. In a normal run,
     * pendingRestore is set so updateSceneState reloads saved progress while keeping the current
     * lives.
     */
    public static void onLevelFailed() {
        score = ActorManager.finalScore;
        ActorManager.reset();
        levelManager = null;
        loadLocale();
        if (restartFlag) {
            MenuScreen.requestScreen(10);
            state = 3;
            ActorManager.leaveLevel();
            return;
        }
        pendingRestore = true;
        updateSceneState();
    }

    /**
     * After the last stage, bestStage is set to the stage count and difficulty 1 moves to 2.
     * Otherwise the stage goes up, and freshStart false makes load phase 16 call resetAll
     * instead of initLevel.
     */
    public static void onLevelCleared() {
        score = ActorManager.finalScore;
        ActorManager.reset();
        if (restartFlag) {
            levelManager = null;
            loadLocale();
            MenuScreen.requestScreen(10);
            state = 3;
            ActorManager.leaveLevel();
            return;
        }
        if (stage >= StageData.stageCount) {
            GameScreen.bestStage = StageData.stageCount;
            if (difficulty == 1) {
                unlockedNext = true;
                difficulty = 2;
            }
            showGameOver();
            return;
        }
        if (stage > bestStage) {
            bestStage = stage;
        }
        ++stage;
        freshStart = false;
        MenuScreen.clearAndLoadStage();
    }

    /**
     * pendingReset makes this save store lives as -1, and then menu screen 16 is shown.
     */
    private static void showGameOver() {
        levelManager = null;
        loadLocale();
        pendingReset = true;
        saveProgress();
        MenuScreen.clearAll();
        MenuScreen.requestScreen(16);
        state = 3;
        stateTicks = 0;
    }

    /**
     * For a restartFlag run this behaves like a failed level. Otherwise the save stores lives as
     * -1 and screen 17 is shown.
     */
    public static void onPlayerDied() {
        score = ActorManager.finalScore;
        ActorManager.reset();
        levelManager = null;
        loadLocale();
        if (restartFlag) {
            MenuScreen.requestScreen(10);
            state = 3;
            ActorManager.leaveLevel();
        } else {
            pendingReset = true;
            saveProgress();
            MenuScreen.clearAll();
            MenuScreen.requestScreen(17);
            state = 3;
        }
        stateTicks = 0;
    }

    /**
     * Saves the current stage, score and lives before updateSceneState picks the next screen.
     */
    public static void continueGame() {
        score = ActorManager.finalScore;
        ActorManager.reset();
        levelManager = null;
        loadLocale();
        if (restartFlag) {
            MenuScreen.clearAll();
            MenuScreen.requestScreen(10);
            state = 3;
            ActorManager.leaveLevel();
        } else {
            saveProgress();
            updateSceneState();
        }
        stateTicks = 0;
    }

    /**
     * pendingReset clears lives to -1 for this one save. Progress goes to Engine's fields when
     * isRecordingValid holds and Engine.menuOpen is false, otherwise to the local saved fields.
     * loadProgress picks its source by the same test.
     */
    private static void saveProgress() {
        if (pendingReset) {
            pendingReset = false;
            lives = -1;
        }
        if (isRecordingValid() && !Engine.menuOpen) {
            Engine.savedLevel = stage;
            Engine.subStageValue = score;
            Engine.savedTrackId = lives;
        } else {
            GameScreen.savedStage = stage;
            savedScore = score;
            savedLives = lives;
        }
        saveRecord();
    }

    public static void loadProgress() {
        // With both arguments false, the stored sound setting and the high score table are left
        // alone. Language, difficulty, best stage and both progress copies are still reloaded
        // before one copy is chosen below.
        loadRecord(false, false);
        if (isRecordingValid() && !Engine.menuOpen) {
            stage = Engine.savedLevel;
            score = Engine.subStageValue;
            lives = Engine.savedTrackId;
        } else {
            stage = GameScreen.savedStage;
            score = savedScore;
            lives = savedLives;
        }
    }

    /**
     * pendingRestore reloads saved progress but keeps the lives of the run just ended, then
     * saves again. Without isRecordingValid, a score above the lowest high score leads to
     * screen 9 instead of 3.
     */
    public static final void updateSceneState() {
        int n;
        if (isRecordingValid()) {
            if (!Engine.menuOpen) {
                Engine.lastScore = GameScreen.score;
                if (pendingRestore) {
                    final int lives = GameScreen.lives;
                    loadProgress();
                    GameScreen.lives = lives;
                    saveProgress();
                    pendingRestore = false;
                }
                // Screen 513 is requested for operator community 0 or 1, and 512 otherwise. While
                // Engine.menuOpen is set, menu screen 3 is used instead.
                n = (operatorCommunity == 0 || operatorCommunity == 1) ? 513 : 512;
                GameScreen.state = 3;
            } else {
                n = 3;
            }
        } else {
            MenuScreen.clearAll();
            GameScreen.state = 3;
            clearKeyStates();
            // Only a score strictly above the lowest entry leads to screen 9. Any pending restore
            // is then left for addHighScore, which runs the same restore.
            if (GameScreen.score > GameScreen.highScores[GameScreen.highScores.length - 1]) {
                n = 9;
            } else {
                if (pendingRestore) {
                    final int lives = GameScreen.lives;
                    loadProgress();
                    GameScreen.lives = lives;
                    saveProgress();
                    pendingRestore = false;
                }
                n = 3;
            }
        }
        MenuScreen.requestScreen(n);
    }

    /**
     * Inserts into the five-entry table, kept in descending order, and returns the new index, or
     * -1 when the score does not beat the last entry. The new score replaces the last slot and
     * moves up past every strictly lower score, so ties stay below existing entries. Example with
     * 1000, 900, 800, 700, 600 and 850: it takes slot 4, swaps past 700 and 800, stops under 900
     * and returns 2.
     */
    public static int addHighScore(final String s, final int n) {
        int n2 = -1;
        int i = 4;
        if (n > GameScreen.highScores[4]) {
            GameScreen.highScores[4] = n;
            GameScreen.highScoreNames[4] = s;
            for (; i > 0 && GameScreen.highScores[i] > GameScreen.highScores[i - 1]; --i) {
                final String s2 = GameScreen.highScoreNames[i - 1];
                final int n3 = GameScreen.highScores[i - 1];
                GameScreen.highScoreNames[i - 1] = GameScreen.highScoreNames[i];
                GameScreen.highScores[i - 1] = GameScreen.highScores[i];
                GameScreen.highScoreNames[i] = s2;
                GameScreen.highScores[i] = n3;
            }
            n2 = i;
            runGc();
        }
        // The record is saved whether or not the score entered the table. A pending restore saves
        // through saveProgress instead and keeps the current lives.
        if (pendingRestore) {
            final int lives = GameScreen.lives;
            loadProgress();
            GameScreen.lives = lives;
            saveProgress();
            pendingRestore = false;
        } else {
            saveRecord();
        }
        return n2;
    }

    /**
     * Each line of keys.txt has the form raw=logical. Every non-empty line must contain '=' and
     * both sides must parse as bytes. The raw side is stored as its absolute value to match
     * mapKeyCode. keyStates gets one more slot than there are lines, so logical keys must stay
     * below that count. Empty lines are skipped, leaving unused 0 and 0 pairs at the end of
     * keyTable.
     */
    private static void loadKeyMap() {
        final String[] lines = readLines("keys.txt");
        GameScreen.keyCount = lines.length + 1;
        GameScreen.keyStates = new byte[GameScreen.keyCount];
        GameScreen.keyTableLength = lines.length << 1;
        GameScreen.keyTable = new byte[GameScreen.keyTableLength];
        int n = 0;
        for (int i = 0; i < lines.length; ++i) {
            final String s;
            if ((s = lines[i]).length() > 0) {
                final int index = s.indexOf(61);
                final String substring = s.substring(0, index);
                final String substring2 = s.substring(index + 1);
                int n2 = n + 1;
                GameScreen.keyTable[n] = (byte)Math.abs(Byte.parseByte(substring.trim()));
                n = n2 + 1;
                GameScreen.keyTable[n2] = Byte.parseByte(substring2.trim());
            }
        }
        runGc();
    }

    /**
     * Returns up to two logical keys bound to a raw code, taking the first two matches in file
     * order. A slot with no match stays 0, so unbound codes land on logical key 0. The code is
     * made positive first because keyTable holds absolute values.
     */
    private static byte[] mapKeyCode(int abs) {
        abs = Math.abs(abs);
        final byte[] array = { 0, 0 };
        int n = 0;
        for (int i = 0; i < GameScreen.keyTableLength; i += 2) {
            if (abs == GameScreen.keyTable[i]) {
                array[n++] = GameScreen.keyTable[i + 1];
                if (n == 2) {
                    break;
                }
            }
        }
        // rotate directional keys when the screen is in landscape
        if (GameConstants.rotationEnabled && GameScreen.screenWidth > GameScreen.screenHeight && MenuScreen.screenState != 9 && MenuScreen.screenState != 505) {
            // Only the first key changes. Each of 13, 15, 19, 17 becomes the next one in that
            // cycle, and the same holds for 12, 18, 20, 14.
            if (array[0] == 13) {
                array[0] = 15;
            } else if (array[0] == 15) {
                array[0] = 19;
            } else if (array[0] == 19) {
                array[0] = 17;
            } else if (array[0] == 17) {
                array[0] = 13;
            } else if (array[0] == 12) {
                array[0] = 18;
            } else if (array[0] == 18) {
                array[0] = 20;
            } else if (array[0] == 20) {
                array[0] = 14;
            } else if (array[0] == 14) {
                array[0] = 12;
            }
        }
        return array;
    }

    /**
     * Key callbacks arrive on the UI thread and only enqueue. The loop thread applies the events
     * at the start of its next pass.
     */
    public final void keyPressed(final int n) {
        if (GameScreen.inputLocked == -1) {
            queueKey(false, true, n);
        }
    }

    public final void keyReleased(final int n) {
        if (GameScreen.inputLocked == -1) {
            queueKey(false, false, n);
        }
    }

    /**
     * Used by the UI thread to enqueue and by the loop thread to drain, hence synchronized. With
     * the first argument true it replays every queued event in order through pressKey or
     * releaseKey; otherwise it records one event.
     */
    private static synchronized void queueKey(final boolean b, final boolean b2, final int n) {
        if (b) {
            while (GameScreen.keyReadIndex != GameScreen.keyWriteIndex) {
                final boolean b3 = keyPressBuffer[keyReadIndex];
                final short n2 = keyBuffer[keyReadIndex++];
                if (GameScreen.keyReadIndex == 16) {
                    GameScreen.keyReadIndex = 0;
                }
                if (b3) {
                    pressKey(n2);
                } else {
                    releaseKey(n2);
                }
            }
            return;
        }
        // Stores the event in the write slot and then advances, wrapping at 16.
        keyPressBuffer[keyWriteIndex] = b2;
        GameScreen.keyBuffer[GameScreen.keyWriteIndex++] = (short)n;
        if (GameScreen.keyWriteIndex == 16) {
            GameScreen.keyWriteIndex = 0;
        }
        // When the buffer fills, the write index catches the read index and the read index is
        // pushed on, dropping the oldest event. So 16 events without a drain leave only the last
        // 15.
        if (GameScreen.keyWriteIndex == GameScreen.keyReadIndex && ++GameScreen.keyReadIndex == 16) {
            GameScreen.keyReadIndex = 0;
        }
    }

    /**
     * Marks both mapped logical keys as held (3), updates the typed number, then offers each key
     * to MenuScreen.handleKey. A key the menu takes is cleared so game code does not also see it.
     */
    private static void pressKey(final int n) {
        final byte[] mapKeyCode = mapKeyCode(n);
        GameScreen.keyStates[mapKeyCode[0]] = 3;
        GameScreen.keyStates[mapKeyCode[1]] = 3;
        // Logical key 10 clears the typed number. Keys 11 to 20 append the digits 0 to 9, with the
        // first mapped key checked before the second. Any other key sets the number to -1.
        if (mapKeyCode[0] == 10 || mapKeyCode[1] == 10) {
            GameScreen.keyCode = 0;
        } else if (mapKeyCode[0] >= 11 && mapKeyCode[0] <= 20) {
            GameScreen.keyCode = GameScreen.keyCode * 10 + (mapKeyCode[0] - 11);
        } else if (mapKeyCode[1] >= 11 && mapKeyCode[1] <= 20) {
            GameScreen.keyCode = GameScreen.keyCode * 10 + (mapKeyCode[1] - 11);
        } else {
            GameScreen.keyCode = -1;
        }
        if (MenuScreen.handleKey(mapKeyCode[0])) {
            GameScreen.keyStates[mapKeyCode[0]] = 0;
        }
        if (MenuScreen.handleKey(mapKeyCode[1])) {
            GameScreen.keyStates[mapKeyCode[1]] = 0;
        }
    }

    private static void releaseKey(final int n) {
        final byte[] mapKeyCode = mapKeyCode(n);
        final byte[] keyStates = GameScreen.keyStates;
        final byte b = mapKeyCode[0];
        // Masking with 2 turns a held 3 into 2, so the key still reads as down until
        // resetKeyStates clears it at the start of the next pass. A key already consumed to 0
        // stays 0.
        keyStates[b] &= 0x2;
        final byte[] keyStates2 = GameScreen.keyStates;
        final byte b2 = mapKeyCode[1];
        keyStates2[b2] &= 0x2;
    }

    public static final boolean isKeyDown(final int n) {
        return GameScreen.keyStates[n] != 0;
    }

    /**
     * Reads and clears in one step, so one press is acted on once even if the key stays held.
     */
    public static final boolean consumeKey(final int n) {
        final boolean b = GameScreen.keyStates[n] != 0;
        GameScreen.keyStates[n] = 0;
        return b;
    }

    public static void clearKey(final int n) {
        GameScreen.keyStates[n] = 0;
    }

    public static void clearKeyStates() {
        for (int i = 0; i < GameScreen.keyCount; ++i) {
            GameScreen.keyStates[i] = 0;
        }
    }

    /**
     * Clears only released keys (2); held keys (3) stay down across passes.
     */
    private static void resetKeyStates() {
        for (int i = 0; i < GameScreen.keyCount; ++i) {
            if (GameScreen.keyStates[i] == 2) {
                GameScreen.keyStates[i] = 0;
            }
        }
    }

    /**
     * Paints the loading background: a full fill, then three bands mirrored at top and bottom,
     * sized at 16, 3 and 2 percent of the height. It returns the bottom of the third top band. At
     * height 208 the top bands span 0 to 33, 34 to 40 and 44 to 48, and it returns 48.
     */
    private static int drawHud(final ScaledGraphics scaledGraphics) {
        int i = 0;
        scaledGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        scaledGraphics.setColor(5596757);
        scaledGraphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        scaledGraphics.setColor(2245666);
        int n;
        scaledGraphics.fillRect(0, 0, GameScreen.screenWidth, n = GameScreen.screenHeight * 16 / 100);
        scaledGraphics.fillRect(0, GameScreen.screenHeight - (i + n), GameScreen.screenWidth, n);
        i = i + n + 1;
        scaledGraphics.fillRect(0, i, GameScreen.screenWidth, n = GameScreen.screenHeight * 3 / 100);
        scaledGraphics.fillRect(0, GameScreen.screenHeight - (i + n), GameScreen.screenWidth, n);
        scaledGraphics.fillRect(0, i += n + GameScreen.screenHeight * 2 / 100, GameScreen.screenWidth, n = GameScreen.screenHeight * 2 / 100);
        scaledGraphics.fillRect(0, GameScreen.screenHeight - (i + n), GameScreen.screenWidth, n);
        return i + n;
    }

    /**
     * Derives the progress-bar geometry from the screen size: an outline 80 percent wide, starting
     * 10 percent in at 90 percent of the height, and an inner fill kept an even amount narrower
     * and shorter so it centres exactly. At 176 by 208: barWidth 140, barHeight 8, barX 17 and
     * playerY 187. fillWidth 137 is made even against 140, giving 136, then barDrawX 19, fillInset
     * 4 and barY 189.
     */
    private static void initLayoutFields() {
        GameScreen.barWidth = GameScreen.screenWidth * 80 / 100;
        GameScreen.barHeight = GameScreen.screenHeight * 4 / 100;
        if (GameScreen.barHeight < 5) {
            GameScreen.barHeight = 5;
        }
        GameScreen.barX = GameScreen.screenWidth * 10 / 100;
        GameScreen.playerY = GameScreen.screenHeight * 90 / 100;
        GameScreen.fillWidth = GameScreen.screenWidth * 78 / 100;
        if (GameScreen.fillWidth > GameScreen.barWidth - 2) {
            GameScreen.fillWidth = GameScreen.barWidth - 4;
        } else if ((GameScreen.barWidth - GameScreen.fillWidth) % 2 != 0) {
            GameScreen.fillWidth--;
        }
        GameScreen.barDrawX = GameScreen.barX + (GameScreen.barWidth - GameScreen.fillWidth >> 1);
        GameScreen.fillInset = GameScreen.screenHeight * 2 / 100;
        if (GameScreen.fillInset < 4) {
            GameScreen.fillInset = 4;
        }
        if (GameScreen.fillInset > GameScreen.barHeight - 2) {
            GameScreen.fillInset = GameScreen.barHeight - 4;
        } else if ((GameScreen.barHeight - GameScreen.fillInset) % 2 != 0) {
            GameScreen.fillInset--;
        }
        GameScreen.barY = GameScreen.playerY + (GameScreen.barHeight - GameScreen.fillInset >> 1);
    }

    /**
     * Draws the outline, then a fill whose width is progress, clamped to 0..100, as a share of
     * fillWidth. The fill is drawn from its bottom row up to barY + offset. Example at 176 by 208
     * with progress 50: fill width 68, lines from x 18 to 88, rows 193 up to 189, with the first
     * four rows in their own shades and the last in the final colour.
     */
    private static void drawProgressBar(final ScaledGraphics scaledGraphics, final int n, final int offset) {
        int width = n;
        if (width > 100) {
            width = 100;
        }
        if (width < 0) {
            width = 0;
        }
        scaledGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        scaledGraphics.setColor(0);
        scaledGraphics.drawRect(GameScreen.barX, GameScreen.playerY + offset, GameScreen.barWidth, GameScreen.barHeight);
        if ((width = width * GameScreen.fillWidth / 100) < 0) {
            return;
        }
        // The fill starts one pixel left of barDrawX and ends two pixels beyond its scaled width.
        final int barDrawLeft = GameScreen.barDrawX - 1;
        final int n2 = barDrawLeft + width + 2;
        final int top = GameScreen.barY + offset;
        int barY = top + GameScreen.fillInset;
        // draw the fill from the bottom line upward, shading lighter towards the top
        scaledGraphics.setColorRGB(153, 34, 0);
        scaledGraphics.drawThickLine(barDrawLeft, barY, n2, barY);
        if (--barY > top) {
            scaledGraphics.setColorRGB(204, 85, 0);
            scaledGraphics.drawThickLine(barDrawLeft, barY, n2, barY);
            --barY;
        }
        if (barY > top) {
            scaledGraphics.setColorRGB(238, 119, 0);
            scaledGraphics.drawThickLine(barDrawLeft, barY, n2, barY);
            --barY;
        }
        if (barY > top) {
            scaledGraphics.setColorRGB(255, 153, 17);
            scaledGraphics.drawThickLine(barDrawLeft, barY, n2, barY);
            --barY;
        }
        scaledGraphics.setColorRGB(255, 204, 0);
        while (barY >= top) {
            scaledGraphics.drawThickLine(barDrawLeft, barY, n2, barY);
            --barY;
        }
    }

    /**
     * Creates the single font used by every text helper and caches its height. initApp calls it
     * once.
     */
    private static void initLayout() {
        GameScreen.mainFont = Font.create(64, 0, 8);
        GameScreen.fontHeight = GameScreen.mainFont.getHeight();
    }

    /**
     * Converts a count of characters to pixels using the width of 'W'.
     */
    public static int scaleByWidth(final int n) {
        return n * GameScreen.mainFont.charWidth('W');
    }

    public static int getFontHeight() {
        return GameScreen.mainFont.getHeight();
    }

    public static int measureText(final String s) {
        return GameScreen.mainFont.stringWidth(s);
    }

    // replaces "$<digit>" in the text with the matching argument
    public static final String formatMessage(final String s, final String[] array) {
        String s2;
        if (array == null || array.length <= 0) {
            return s;
        }
        int n = 0;
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        for (int j = 0; j < length; ++j) {
            final char c = charArray[j];
            // A '$' arms the substitution and the next digit uses it. The text copied before the
            // digit stops one character short of it, which assumes the '$' comes right before the
            // digit. Only single digits are read, and an index beyond the arguments is left as
            // written with the '$' still armed. Example: 'Stage $0' with {'3'} copies 'Stage ',
            // appends '3' and resumes after the digit, giving 'Stage 3'.
            if (c == '$') {
                n = 1;
            }
            else if (n != 0 && c >= '0' && c <= '9') {
                final int index = c - 48;
                if (index < array.length) {
                    sb.append(charArray, i, j - 1 - i);
                    final String s3 = array[index];
                    sb.append(s3.substring(0, s3.length()));
                    i = j + 1;
                    n = 0;
                }
            }
        }
        sb.append(charArray, i, length - i);
        final char[] chars = new char[sb.length()];
        sb.getChars(0, sb.length(), chars, 0);
        s2 = sb.toString();
        return s2;
    }

    // splits the text into lines no wider than the given width, honouring soft hyphens and zero-width breaks
    public static String[] wrapText(String concat, final int n, final String[] array) {
        if (concat == null || n <= 0) {
            return null;
        }
        // The trailing space sends the final word through the same fitting check as every other
        // word.
        concat = formatMessage(concat, array).concat(new StringBuffer().append(' ').toString());
        final char[] charArray = concat.toCharArray();
        final int length = charArray.length;
        String[] array2 = new String[50];
        int n3 = 0;
        final StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        final int[] array3 = new int[5];
        final char[] array4 = new char[5];
        int n4 = 0;
        for (int i = 0; i < length; ++i) {
            char c;
            switch (c = charArray[i]) {
                case 10:
                case 32: {
                    // When line, space and word together are too wide, the word is split at the
                    // latest remembered break point that still fits. After a hyphen or soft hyphen
                    // this happens only if the line plus '-' fits, and a soft hyphen then adds a
                    // visible '-'. Breaks at 8203 or 130 add nothing. The rest of the word starts
                    // the next line.
                    if (measureText(new StringBuffer().append(sb.toString()).append(' ').append(sb2.toString()).toString()) > n) {
                        if (n4 > 0) {
                            int n7;
                            for (n7 = n4 - 1; n7 >= 0 && measureText(new StringBuffer().append(sb.toString()).append(' ').append(sb2.toString().substring(0, array3[n7])).toString()) > n; --n7) {}
                            if (n7 >= 0) {
                                switch (array4[n7]) {
                                    case 173:
                                    case 45:
                                        if (measureText(new StringBuffer().append(sb.toString()).append(' ').append(sb2.toString().substring(0, array3[n7])).append('-').toString()) <= n) {
                                            sb.append(sb2.toString().substring(0, array3[n7]));
                                            if (array4[n7] == '\u00ad') {
                                                sb.append('-');
                                            }
                                            sb2.delete(0, array3[n7]);
                                        }
                                        break;
                                    case 8203:
                                    case 130:
                                        sb.append(sb2.toString().substring(0, array3[n7]));
                                        sb2.delete(0, array3[n7]);
                                        break;
                                }
                            }
                        }
                        array2[n3++] = sb.toString();
                        // For a newline, the rest of the word becomes its own line. For a space, a
                        // word still wider than the whole width is cut letter by letter; each full
                        // piece is emitted and the last piece is kept as the word.
                        if (c == '\n') {
                            array2[n3++] = sb2.toString();
                        }
                        else if (c == ' ') {
                            sb.setLength(0);
                            if (measureText(sb2.toString()) > n) {
                                final char[] charArray2 = sb2.toString().toCharArray();
                                final StringBuffer sb3 = new StringBuffer();
                                for (int j = 0; j < charArray2.length; ++j) {
                                    if (measureText(new StringBuffer().append(sb3.toString()).append(charArray2[j]).toString()) > n) {
                                        array2[n3++] = sb3.toString();
                                        sb3.setLength(0);
                                    }
                                    sb3.append(charArray2[j]);
                                }
                                if (sb3.length() > 0) {
                                    sb2 = sb3;
                                }
                            }
                        }
                    }
                    else if (c == '\n') {
                        sb.append(sb2.toString());
                        array2[n3++] = sb.toString();
                    }
                    // A word that fits joins the line followed by a space, so lines keep a
                    // trailing space. A newline empties the line. The break points are reset
                    // before the next word.
                    if (c == ' ') {
                        sb.append(sb2.toString());
                        sb.append(' ');
                    }
                    else if (c == '\n') {
                        sb.setLength(0);
                    }
                    sb2.setLength(0);
                    if (n4 > 0) {
                        for (int k = 0; k < 5; ++k) {
                            array3[k] = 0;
                            array4[k] = ' ';
                        }
                        n4 = 0;
                    }
                    break;
                }
                case 45: {
                    sb2.append(c);
                    // A hyphen counts as a break point only after a character other than a space
                    // or 'I', so a leading hyphen stays attached to its word.
                    if (i > 0 && charArray[i - 1] != ' ' && charArray[i - 1] != 'I' && n4 < 5) {
                        array3[n4] = sb2.length();
                        array4[n4++] = c;
                        break;
                    }
                    break;
                }
                case 130:
                case 173:
                case 8203: {
                    if (n4 < 5) {
                        array3[n4] = sb2.length();
                        array4[n4++] = c;
                    }
                    break;
                }
                // A no-break space becomes a plain space but stays inside the word, so it never
                // ends a line.
                case 160: {
                    c = ' ';
                }
                default: {
                    sb2.append(c);
                    break;
                }
            }
            // The result array grows to n3 + 20 slots once n3 + 2 reaches its length.
            if (n3 + 2 >= array2.length) {
                final String[] array5 = array2;
                array2 = new String[n3 + 20];
                System.arraycopy(array5, 0, array2, 0, n3);
            }
        }
        // Leftover text is emitted only if it is not blank.
        sb.append(sb2.toString());
        if (sb.toString().trim().length() > 0) {
            array2[n3++] = sb.toString();
        }
        final String[] array6 = new String[n3];
        System.arraycopy(array2, 0, array6, 0, n3);
        return array6;
    }

    public static void drawCenteredText(final ScaledGraphics scaledGraphics, final String s, final int n) {
        drawCenteredLabel(scaledGraphics, s, GameScreen.screenWidth >> 1, n);
    }

    /**
     * Anchor 17 is TOP|HCENTER in MIDP, so x is the centre of the text and y is its top.
     */
    public static void drawCenteredLabel(final ScaledGraphics scaledGraphics, final String s, final int n, final int n2) {
        scaledGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        scaledGraphics.setFont(GameScreen.mainFont);
        scaledGraphics.setColor(14733328);
        scaledGraphics.drawString(s, n, n2, 17);
    }

    public static void drawLeftText(final ScaledGraphics scaledGraphics, final String s, final int n, final int n2) {
        scaledGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        scaledGraphics.setFont(GameScreen.mainFont);
        scaledGraphics.setColor(14733328);
        scaledGraphics.drawString(s, n, n2, 20);
    }

    public static void drawCharText(final ScaledGraphics scaledGraphics, final char[] array, final int n, final int n2) {
        scaledGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        scaledGraphics.setFont(GameScreen.mainFont);
        scaledGraphics.setColor(14733328);
        scaledGraphics.drawChars(array, 0, array.length, n, n2, 20);
    }

    /**
     * Loads the string table for languageIndex unless localeLoaded is set. unloadStrings and
     * compactStrings clear that flag, so the next call reloads the whole table. Indexes 1 to 5 map
     * to language codes and anything else maps to EN.
     */
    public static void loadLocale() {
        if (localeLoaded) {
            return;
        }
        String languageCode;
        switch (languageIndex) {
            case 1: {
                languageCode = "EN";
                break;
            }
            case 2: {
                languageCode = "FR";
                break;
            }

            case 3: {
                languageCode = "IT";
                break;
            }
            case 4: {
                languageCode = "DE";
                break;
            }
            case 5: {
                languageCode = "ES";
                break;
            }
            default: {
                languageCode = "EN";
                break;
            }
        }
        GameScreen.languageCode = languageCode;
        InputStream inputStream = null;
        try {
            // The stream is opened only to check that the language file exists. A missing or
            // failing file switches to EN and index 1 before the table is read.
            if ((inputStream = ResourcePack.openStream(GameScreen.languageCode + ".bin")) == null) {
                GameScreen.languageCode = "EN";
                languageIndex = 1;
            }
        }
        catch (Throwable t) {
            GameScreen.languageCode = "EN";
            languageIndex = 1;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Throwable t2) {}
        }
        loadStringTable(GameScreen.languageCode);
        localeLoaded = true;
    }

    // decodes the UTF-8 encoded string with the given index from the string table
    public static String getString(final int n) {
        String s;
        try {
            // Entries are byte slices of stringData. A lead byte below 128 is one char, below 224 it
            // starts a two-byte sequence, and otherwise a three-byte one. A char array sized by
            // the byte count is always large enough. A bad index or an unloaded table yields ""
            // through the exception.
            final int i = stringLengths[n];
            int n2 = stringOffsets[n];
            final int n4 = n2 + i;
            int charCount = 0;
            final char[] array = new char[i];
            while (n2 < n4) {
                int n5;
                if ((n5 = (stringData[n2++] & 0xFF)) >= 128) {
                    if (n5 < 224) {
                        n5 = (n5 & 0x1F) << 6;
                    }
                    else {
                        // Example: bytes 0xC3 0xA9 give ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) =
                        // 0xC0 | 0x29 = 0xE9, one char from two bytes.
                        n5 = (n5 & 0xF) << 12 | (stringData[n2++] & 0x3F) << 6;
                    }
                    n5 |= (stringData[n2++] & 0x3F);
                }
                array[charCount++] = (char)n5;
            }
            s = new String(array, 0, charCount);
        }
        catch (Exception ex) {
            s = "";
        }
        return s;
    }

    /**
     * Drops the whole table and clears localeLoaded, so getString returns empty strings until
     * loadLocale runs again.
     */
    public static void unloadStrings() {
        GameScreen.stringData = null;
        GameScreen.stringOffsets = null;
        GameScreen.stringLengths = null;
        GameScreen.stringTableCount = 0;
        GameScreen.localeLoaded = false;
        runGc();
    }

    // keeps only the first 33 strings of the table
    private static void compactStrings() {
        GameScreen.stringTableCount = 33;
        // Strings are stored back to back from offset 0, so summing the first 33 lengths gives
        // where they end in stringData.
        int n = 0;
        for (int i = 0; i < 33; ++i) {
            n += GameScreen.stringLengths[i];
        }
        System.arraycopy(GameScreen.stringData, 0, GameScreen.stringData = new byte[n], 0, n);
        System.arraycopy(GameScreen.stringOffsets, 0, GameScreen.stringOffsets = new short[33], 0, 33);
        System.arraycopy(GameScreen.stringLengths, 0, GameScreen.stringLengths = new short[33], 0, 33);
        // Clearing localeLoaded makes the next loadLocale restore the full table. Until then,
        // entries from 33 on read as empty strings.
        GameScreen.localeLoaded = false;
    }

    /**
     * Reads record 1 of the store, and the field order must match saveRecord exactly. The first
     * argument decides whether the stored sound setting is applied or skipped; the second decides
     * whether the high score table is read. Lives, stage and score each set both the current and
     * the saved copy. Returns true only when every requested field was read. A missing store, a
     * missing record or data that ends early returns false, with any fields read before the
     * failure already assigned.
     */
    private static boolean loadRecord(final boolean b, final boolean b2) {
        boolean loaded = false;
        byte[] record = null;
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore("MetalSlug3", false);
            record = openRecordStore.getRecord(1);
        }
        catch (Throwable t4) {}
        finally {
            if (openRecordStore != null) {
                try {
                    openRecordStore.closeRecordStore();
                }
                catch (Throwable t2) {}
            }
        }
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            GameScreen.languageIndex = dataInputStream.readByte();
            if (b) {
                GameScreen.soundOn = dataInputStream.readBoolean();
            } else {
                dataInputStream.readBoolean();
            }
            GameScreen.difficulty = dataInputStream.readInt();
            final int lives = dataInputStream.readInt();
            GameScreen.lives = lives;
            GameScreen.savedLives = lives;
            final int stage = dataInputStream.readInt();
            GameScreen.stage = stage;
            GameScreen.savedStage = stage;
            final int score = dataInputStream.readInt();
            GameScreen.score = score;
            GameScreen.savedScore = score;
            Engine.savedTrackId = dataInputStream.readInt();
            Engine.savedLevel = dataInputStream.readInt();
            Engine.subStageValue = dataInputStream.readInt();
            GameScreen.bestStage = dataInputStream.readInt();
            GameScreen.unlockedNext = dataInputStream.readBoolean();
            if (b2) {
                for (int i = 0; i < GameScreen.highScoreNames.length; ++i) {
                    GameScreen.highScoreNames[i] = dataInputStream.readUTF();
                    GameScreen.highScores[i] = dataInputStream.readInt();
                }
            }
            loaded = true;
        }
        catch (Throwable t3) {}
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (Throwable t) {}
            }
        }
        return loaded;
    }

    /**
     * Writes the settings, the saved progress copies, the Engine fields, the best stage and the
     * high score table as one record. It replaces record 1 when the store already has records and
     * adds one otherwise. A single failure sets saveFailed, after which every call returns false
     * without touching the store.
     */
    public static boolean saveRecord() {
        boolean b = false;
        if (GameScreen.saveFailed) {
            return false;
        }
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] byteArray = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(GameScreen.languageIndex);
            dataOutputStream.writeBoolean(GameScreen.soundOn);
            dataOutputStream.writeInt(GameScreen.difficulty);
            dataOutputStream.writeInt(GameScreen.savedLives);
            dataOutputStream.writeInt(GameScreen.savedStage);
            dataOutputStream.writeInt(GameScreen.savedScore);
            dataOutputStream.writeInt(Engine.savedTrackId);
            dataOutputStream.writeInt(Engine.savedLevel);
            dataOutputStream.writeInt(Engine.subStageValue);
            dataOutputStream.writeInt(GameScreen.bestStage);
            dataOutputStream.writeBoolean(GameScreen.unlockedNext);
            for (int i = 0; i < GameScreen.highScoreNames.length; ++i) {
                dataOutputStream.writeUTF(GameScreen.highScoreNames[i]);
                dataOutputStream.writeInt(GameScreen.highScores[i]);
            }
            dataOutputStream.flush();
            byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        }
        catch (Throwable t4) {}
        try {
            final RecordStore store = RecordStore.openRecordStore("MetalSlug3", true);
            try {
                if (store != null) {
                    final int numRecords = store.getNumRecords();
                    RecordStore recordStore;
                    if (numRecords > 0) {
                        recordStore = store;
                        recordStore.setRecord(1, byteArray, 0, byteArray.length);
                    } else {
                        recordStore = store;
                        recordStore.addRecord(byteArray, 0, byteArray.length);
                    }
                }
                b = true;
            }
            catch (Throwable t2) {}
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {}
        if (!b) {
            GameScreen.saveFailed = true;
        }
        return b;
    }

    /**
     * Loads the menu images and sheets 24 and 14, then builds itemFont over sheet 24. Any failure
     * is swallowed and leaves the later fields unset.
     */
    private static void loadMenuAssets() {
        try {
            GameScreen.goSprite = ResourcePack.loadImage("go.png");
            GameScreen.hudBarSprite = ResourcePack.loadImage("hudbar.png");
            loadSpriteSheet(24, "hudfont", false);
            loadSpriteSheetRange(14, "items", false, 52, 61);
            GameScreen.itemFont = new SpriteRenderer(24);
        }
        catch (Throwable t) {}
    }

    private static void loadSpriteSheet(final int n, final String s, final boolean b) {
        loadSpriteSheetRange(n, s, b, 0, 0);
    }

    // retries after a garbage collection while loading runs out of memory
    public static void loadSpriteSheetRange(final int n, final String s, final boolean b, final int n2, final int n3) {
        final String string = new StringBuffer().append(s).append(".png").toString();
        final String string2 = new StringBuffer().append(s).append(".dat").toString();
        DataInputStream dataInputStream = null;
        try {
            Error error;
            do {
                error = null;
                try {
                    final Sprite sprite = ResourcePack.loadImage(string);
                    dataInputStream = ResourcePack.openStream(string2);
                    SpriteRenderer.load(n, sprite, dataInputStream, n2, n3);
                }
                catch (Error error3) {
                    error = error3;
                    runGc();
                }
                finally {
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                }
                if (error != null) {
                    dataInputStream = null;
                }
            } while (error != null);
        }
        catch (IOException ex) {}
    }

    /**
     * Reads a short entry count, then for each entry a short byte length and that many bytes,
     * packing all bytes back to back. The buffer starts at 4096 bytes and grows by 2048 whenever
     * the next entry would reach its end: with 4000 bytes used, a 200-byte entry needs 4200, so
     * the buffer grows to 6144. A read failure keeps what was read, and the result is trimmed to
     * the bytes used.
     */
    private static byte[] loadStringTable(final String s) {
        byte[] array = null;
        short n = 0;
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = ResourcePack.openStream(s.concat(".bin"));
            int n2 = 4096;
            array = new byte[4096];
            GameScreen.stringTableCount = dataInputStream.readShort();
            GameScreen.stringOffsets = new short[GameScreen.stringTableCount];
            GameScreen.stringLengths = new short[GameScreen.stringTableCount];
            for (int i = 0; i < GameScreen.stringTableCount; ++i) {
                final short short1;
                if (n + (short1 = dataInputStream.readShort()) >= n2) {
                    n2 += 2048;
                    final byte[] array2 = new byte[n2];
                    System.arraycopy(array, 0, array2, 0, n);
                    array = array2;
                }
                GameScreen.stringOffsets[i] = n;
                GameScreen.stringLengths[i] = short1;
                for (int j = 0; j < short1; ++j) {
                    array[n++] = dataInputStream.readByte();
                }
            }
        }
        catch (Throwable t) {}
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex) {}
        }
        GameScreen.stringData = new byte[n];
        System.arraycopy(array, 0, GameScreen.stringData, 0, n);
        return GameScreen.stringData;
    }

    // the first line holds the number of lines that follow
    private static String[] readLines(final String s) {
        final StringBuffer sb = new StringBuffer();
        int length = -1;
        int n = 0;
        String[] array = null;
        try {
            final DataInputStream dataInputStream = ResourcePack.openStream(s);
            try {
                while (n != length) {
                    boolean b = false;
                    sb.setLength(0);
                    while (!b) {
                        final byte read = dataInputStream.readByte();
                        switch (read) {
                            case 10: {
                                b = true;
                                break;
                            }
                            case 13: {
                                break;
                            }
                            default: {
                                sb.append((char)(read & 0xFF));
                                break;
                            }
                        }
                    }
                    if (length == -1) {
                        array = new String[length = Integer.parseInt(sb.toString().trim())];
                        continue;
                    }
                    array[n++] = sb.toString();
                }
            }
            finally {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
        }
        catch (IOException ex) {}
        return array;
    }

    /**
     * Y of a text line whose bottom sits two pixels above the bottom edge.
     */
    public static int getHudY() {
        return GameScreen.screenHeight - (GameScreen.fontHeight + 2);
    }

    /**
     * Left-pads with zeros to at least n2 characters: padNumber(42, 5) gives '00042', and numbers
     * that are already long enough are returned unchanged.
     */
    public static String padNumber(final int n, final int n2) {
        String text;
        for (text = new StringBuffer().append("").append(n).toString(); text.length() < n2; text = new StringBuffer().append("0").append(text).toString()) {}
        return text;
    }

    public static void runGc() {
        System.gc();
    }

    /**
     * Fixed logical size, the same values the constructor sets. run compares these with the stored
     * size to detect rotation.
     */
    public static int getScreenWidth() {
        return 176;
    }

    public static int getScreenHeight() {
        return 208;
    }

    /**
     * Each repaint wraps the platform Graphics in a new ScaledGraphics before drawing.
     */
    @Override
    public final void paint(final Graphics graphics) {
        paintScreen(new ScaledGraphics(graphics));
    }
}
