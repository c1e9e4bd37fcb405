/*
 * Both tests start at the main menu. One quits a new game so that a saved game exists, then checks
 * that new game (120) first shows screen 8, that the right soft key goes back, and that continue
 * (121) loads stage 1. The other plays stage 2 from level select and checks that clearing it
 * returns to screen 10.
 */
package gametest;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Jobs 6, 7 and 13: the play menu with a saved game, and level select. */
public class PlayMenuTest extends GameTestCase {
    @Before
    public void setUp() {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
    }

    @Test
    public void savedGameAsksBeforeNewGameAndContinues() {
        game.newGame();
        game.quitStage();
        game.waitForScreen(3, 3000);
        game.choose(4, 4);
        game.waitForScreen(4, 2000);
        game.choose(120, -1);
        game.waitForScreen(8, 2000);
        game.tap(GameDriver.RIGHT_SOFT);
        game.waitForScreen(4, 2000);
        game.choose(121, -1);
        game.waitFor("loading", 2000, () -> game.state() == 4);
        game.waitForPlay();
        assertEquals(1, game.getInt("unnamed.GameScreen", "stage"));
    }

    @Test
    public void stageFromLevelSelectReturnsToLevelSelect() {
        game.toLevelSelect();
        int stages = game.getInt("unnamed.StageData", "stageCount");
        // Level select shows one item per stage, so its item count must equal
        // StageData.stageCount.
        assertEquals(stages, ((int[])game.get("unnamed.MenuScreen", "itemCodes")).length);
        game.choose(130, 2);
        game.waitForPlay();
        assertEquals(2, game.getInt("unnamed.GameScreen", "stage"));
        game.finishStage("6398");
        game.waitForScreen(10, 3000);
    }
}
