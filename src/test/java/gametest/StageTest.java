package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 8 and 13: a new game loads stage 1, the player runs, codes 8365 and 6398 score and clear it. */
public class StageTest extends GameTestCase {
    @Test
    public void newGamePlaysAndClearsStageOne() throws Exception {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        game.newGame();
        assertEquals(1, game.getInt("unnamed.GameScreen", "stage"));
        assertEquals(0, game.getInt("unnamed.ActorManager", "phase"));

        int x0 = playerX();
        game.press(GameDriver.RIGHT);
        GameDriver.sleep(1500);
        game.release(GameDriver.RIGHT);
        assertTrue("player did not move right from x " + x0, playerX() > x0);

        game.tapAll("*8365");
        game.waitFor("8365 points", 1000, () -> game.getInt("unnamed.ActorManager", "points") >= 10000);
        int points = game.getInt("unnamed.ActorManager", "points");
        game.finishStage("6398");
        game.waitFor("stage 2 loading", 2000, () -> game.state() == 4 && game.getInt("unnamed.GameScreen", "stage") == 2);
        assertTrue("score not carried", game.getInt("unnamed.GameScreen", "subStage") >= points);
        // The left soft key parks loading in state 11 and resumes it.
        game.tap(GameDriver.LEFT_SOFT);
        game.waitFor("loading parked", 1000, () -> game.state() == 11);
        game.tap(GameDriver.LEFT_SOFT);
        game.waitFor("loading resumed", 1000, () -> game.state() == 4);
        game.waitForPlay();
        assertEquals(game.getInt("unnamed.GameScreen", "subStage"), game.getInt("unnamed.ActorManager", "points"));
    }

    private int playerX() throws ReflectiveOperationException {
        return (Integer)GameDriver.fieldOf(game.get("unnamed.ActorManager", "player"), "posX");
    }
}
