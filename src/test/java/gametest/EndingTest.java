package gametest;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Jobs 8 and 4: the last stage cleared leads to the ending (screen 16) and unlocks a third difficulty. */
public class EndingTest {
    private GameDriver game;

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void lastStageShowsEndingAndUnlocksThirdDifficulty() {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        game.newGame();
        game.tapAll("*946");
        game.waitFor("stage clear (phase 2)", 6000, () -> game.getInt("unnamed.ActorManager", "phase") == 2
            && ((int[])game.get("unnamed.GameScreen", "timers"))[6] > 3000);
        game.tap('5');
        game.waitForScreen(16, 3000);
        assertEquals(2, game.getInt("unnamed.GameScreen", "difficulty"));
    }
}
