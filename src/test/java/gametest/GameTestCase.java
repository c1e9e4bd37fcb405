package gametest;

import org.junit.After;

/** Holds the game a test starts and stops it after every test. */
public abstract class GameTestCase {
    protected GameDriver game;

    @After
    public void stopGame() throws Exception {
        if (game != null) {
            game.stop();
        }
    }
}
