/*
 * Starts a new game, types code 946 through finishStage and checks that the ending screen leaves
 * difficulty at 2; then the options menu's difficulty item (command 123) must step through three
 * values.
 */
package gametest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 8 and 4: the last stage cleared leads to the ending (screen 16) and unlocks a third difficulty. */
public class EndingTest extends GameTestCase {
    @Test
    public void lastStageShowsEndingAndUnlocksThirdDifficulty() {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        game.newGame();
        game.finishStage("946");
        game.waitForScreen(16, 3000);
        assertEquals(2, game.getInt("unnamed.GameScreen", "difficulty"));
        game.tap(GameDriver.LEFT_SOFT);
        game.waitForScreen(3, 2000);
        game.choose(4, 5);
        game.waitForScreen(5, 2000);
        // Each choose(123, -1) selects the difficulty item once from 2, so the values read back
        // must run 0, 1, 2: the first step wraps to 0 and the third reaches 2 again.
        int[] cycle = new int[3];
        for (int i = 0; i < 3; i++) {
            game.choose(123, -1);
            cycle[i] = game.getInt("unnamed.GameScreen", "difficulty");
        }
        assertArrayEquals(new int[] {0, 1, 2}, cycle);
    }
}
