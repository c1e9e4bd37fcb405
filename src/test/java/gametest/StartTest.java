package gametest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: first start with no record goes language list, sound prompt, splash states, main menu. */
public class StartTest extends GameTestCase {
    @Test
    public void firstStartReachesMainMenu() {
        game = GameDriver.start();
        game.waitForScreen(2, 5000);
        game.tap(GameDriver.FIRE);
        game.waitForScreen(19, 3000);
        game.tap(GameDriver.LEFT_SOFT);
        for (int splash = 0; splash <= 2; splash++) {
            final int s = splash;
            game.waitFor("splash state " + s, 8000, () -> game.state() == s);
        }
        game.tap('5');
        game.waitForScreen(3, 3000);
        assertEquals(Boolean.TRUE, game.get("unnamed.GameScreen", "soundOn"));
    }
}
