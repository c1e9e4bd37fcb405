/*
 * Plain stand-in for the operator's community SDK that the game was built against; this is
 * not the real SDK. It holds only the members the game uses: the progress fields just keep
 * what the game stores in them, and the community screens (5xx) show a plain prompt and lead
 * back to the main menu on a key.
 */
package unnamed;

public final class Engine {
    public static int operatorCode;

    public static int lastAction;

    public static int savedLevel;

    public static int subStageValue;

    public static int savedTrackId;

    public static boolean menuOpen;

    public static int lastScore;

    public static boolean helpShown;

    // Left null, so screen 517 shows its "no scores" text.
    public static String[] menuLabels;

    public static int[] menuValues;

    public static void shutdown() {
    }

    public static void reload() {
    }

    /**
     * Leaves the menu for the title, as commands 101/102 do without the SDK.
     */
    public static void restart() {
        MenuScreen.clearAll();
        GameScreen.state = 0;
    }

    public static void handleCommand(int command, int param) {
    }

    public static void handleAction(int action) {
    }

    /**
     * Draws the screens the SDK would own; a fire press returns to the main menu (screen 3).
     */
    public static void paintOverlay(ScaledGraphics gfx) {
        if (MenuScreen.screenState == 517) {
            MenuScreen.drawMessage(gfx);
        } else {
            GameScreen.drawCenteredText(gfx, GameScreen.getString(10), BaseCanvas.screenHeight / 2);
        }
        if (GameScreen.consumeKey(16)) {
            MenuScreen.requestScreen(3);
        }
    }

    public static void showHelp() {
        helpShown = true;
    }

    public static void closeMenu() {
        menuOpen = false;
    }
}
