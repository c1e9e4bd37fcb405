/*
 * Each test starts at the main menu. One confirms exit on screen 7 and waits for the game's loop
 * to end; the other two take the canvas from the loop, by showing another displayable or by the
 * host's pauseApp. They then wait for gameThread to be null and for the resumed game to open the
 * pause menu (screen 1).
 */
package gametest;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

/** Job 12: exit, and the host's pause and resume. */
public class ExitTest extends GameTestCase {
    @Before
    public void setUp() {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
    }

    @Test
    public void exitEndsMidlet() throws Exception {
        game.tap(GameDriver.RIGHT_SOFT);
        game.waitForScreen(7, 2000);
        // Read before the exit is confirmed, because gameThread becomes null once the loop stops,
        // as the other tests rely on.
        Thread loop = (Thread)game.get("unnamed.GameScreen", "gameThread");
        game.tap(GameDriver.LEFT_SOFT);
        loop.join(3000);
        assertNull(game.get("com.ixtatec.ms3.MetalSlug3", "game"));
    }

    @Test
    public void hiddenCanvasPausesPlayIntoPauseMenu() {
        game.newGame();
        Display display = Display.getDisplay(game.midlet);
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("call"));
        game.waitFor("loop stopped", 2000, () -> game.get("unnamed.GameScreen", "gameThread") == null);
        display.setCurrent(canvas);
        game.waitForScreen(1, 2000);
    }

    @Test
    public void hostPauseAndResumeShowPauseMenu() throws Exception {
        game.newGame();
        game.host().pauseApp();
        game.waitFor("loop stopped", 2000, () -> game.get("unnamed.GameScreen", "gameThread") == null);
        game.host().startApp();
        game.waitForScreen(1, 2000);
    }
}
