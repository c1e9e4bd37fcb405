package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 8 and 13: a new game loads stage 1, the player runs, codes 8365 and 6398 score and clear it; choppers patrol; the hover enemy hovers. */
public class StageTest extends GameTestCase {
    @Test
    public void newGamePlaysAndClearsStageOne() {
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
        assertTrue("score not carried", game.getInt("unnamed.GameScreen", "score") >= points);
        // The left soft key parks loading in state 11 and resumes it.
        game.tap(GameDriver.LEFT_SOFT);
        game.waitFor("loading parked", 1000, () -> game.state() == 11);
        game.tap(GameDriver.LEFT_SOFT);
        game.waitFor("loading resumed", 1000, () -> game.state() == 4);
        game.waitForPlay();
        assertEquals(game.getInt("unnamed.GameScreen", "score"), game.getInt("unnamed.ActorManager", "points"));
    }

    /** A chopper flying left (state 1) turns at the left edge of a still view and patrols back (state 2). */
    @Test
    public void chopperTurnsAtTheLeftEdgeOfAStillView() {
        // Stage 5 (pier_2.lvl) has a chopper before the ambush that holds the camera.
        Object chopper = runToEnemy(5, 5, 20000);
        GameDriver.sleep(500);
        int camera = game.getInt("unnamed.GameScreen", "menuIndex");
        assertEquals(1, GameDriver.fieldOf(chopper, "dirX"));
        game.waitFor("chopper turning at the left edge", 30000, () -> (Integer)GameDriver.fieldOf(chopper, "dirX") == 2);
        assertEquals(camera, game.getInt("unnamed.GameScreen", "menuIndex"));
    }

    private int playerX() {
        return (Integer)GameDriver.fieldOf(game.get("unnamed.ActorManager", "player"), "posX");
    }

    /** The hover enemy in stage 8 (train_4.lvl), once in state 1, rises well above the player and stays there. */
    @Test
    public void hoverEnemyHoldsAbovePlayer() {
        Object hover = runToEnemy(8, 16, 30000);
        game.waitFor("hover enemy 50 px above the player", 10000, () -> height(hover) >= 50);
        for (int i = 0; i < 10; i++) {
            GameDriver.sleep(200);
            assertTrue("hover enemy sank to " + height(hover), height(hover) >= 50 || (Integer)GameDriver.fieldOf(hover, "dirX") != 1);
        }
    }

    private int height(Object enemy) {
        return (Integer)GameDriver.fieldOf(game.get("unnamed.ActorManager", "player"), "posY") - (Integer)GameDriver.fieldOf(enemy, "posY");
    }

    /**
     * Opens the stage from level select and runs right, jumping, until an enemy of the given kind
     * is in state 1; then lets go of the key and returns that enemy.
     */
    private Object runToEnemy(int stage, int kind, long timeoutMs) {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        game.toLevelSelect();
        game.choose(130, stage);
        game.waitForPlay();
        game.press(GameDriver.RIGHT);
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Object enemy : (Object[])game.get("unnamed.ActorManager", "enemies")) {
                if ((Boolean)GameDriver.fieldOf(enemy, "active") && (Integer)GameDriver.fieldOf(enemy, "animTime") == kind
                    && (Integer)GameDriver.fieldOf(enemy, "dirX") == 1) {
                    game.release(GameDriver.RIGHT);
                    return enemy;
                }
            }
            assertTrue("no enemy of kind " + kind + " by x " + playerX(), System.currentTimeMillis() < end);
            game.tap(GameDriver.UP);
        }
    }
}
