package gametest;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Jobs 9, 10 and 3: the pause menu in play, and quitting with a high score into name entry. */
public class PauseTest extends GameTestCase {
    @Before
    public void setUp() {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        game.newGame();
    }

    @Test
    public void soundToggleAndResumeReturnToPlay() {
        game.tap(GameDriver.LEFT_SOFT);
        game.waitForScreen(1, 2000);
        game.choose(124, -1);
        game.waitFor("sound on", 1000, () -> Boolean.TRUE.equals(game.get("unnamed.GameScreen", "soundOn")));
        game.choose(131, -1);
        game.waitFor("play after resume", 2000, () -> game.state() == 5);
        assertEquals(0, game.getInt("unnamed.ActorManager", "phase"));
    }

    @Test
    public void quitWithHighScoreStoresTypedName() {
        game.tapAll("*8365");
        game.waitFor("8365 points", 1000, () -> game.getInt("unnamed.ActorManager", "points") >= 10000);
        game.quitStage();
        game.waitForScreen(9, 3000);
        // Multi-tap: 2,2 = B; # shifts to lower case; 6,6,6 = o; 9,9 = x, which the right soft key deletes.
        game.tapAll("22#66699");
        game.tap(GameDriver.RIGHT_SOFT);
        game.tap(GameDriver.LEFT_SOFT);
        game.waitForScreen(11, 2000);
        assertEquals("Bo", ((String[])game.get("unnamed.GameScreen", "highScoreNames"))[0]);
        assertEquals(game.getInt("unnamed.ActorManager", "points"), ((int[])game.get("unnamed.GameScreen", "highScores"))[0]);
    }
}
