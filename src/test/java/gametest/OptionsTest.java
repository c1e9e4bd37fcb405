package gametest;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Jobs 4 and 11: difficulty and sound set in Options are kept in the record store over a restart. */
public class OptionsTest {
    private GameDriver game;

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void difficultyAndSoundSurviveRestart() throws Exception {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, game.get("unnamed.GameScreen", "soundOn"));
        game.choose(4, 5);
        game.waitForScreen(5, 2000);
        game.choose(123, -1);
        game.waitFor("difficulty 1 -> 0", 1000, () -> game.getInt("unnamed.GameScreen", "difficulty") == 0);
        game.choose(124, -1);
        game.waitFor("sound on", 1000, () -> Boolean.TRUE.equals(game.get("unnamed.GameScreen", "soundOn")));

        game = game.restart();
        // A start with a saved record skips the language list and asks about sound, showing the kept setting.
        game.waitForScreen(19, 5000);
        assertEquals(Boolean.TRUE, game.get("unnamed.GameScreen", "soundOn"));
        assertEquals(0, game.getInt("unnamed.GameScreen", "difficulty"));
    }
}
