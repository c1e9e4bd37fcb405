/*
 * Starts the game from copies of ms3.jad with extra lines and checks their effects. A catalog URL
 * is opened from screen 20 as a platform request, which shows up in the emulator's message
 * listeners. In operator mode, quitting a stage leads to screen 512, and the score and level end
 * up in Engine's static fields.
 */
package gametest;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Jobs 14 and 15: what the JAD switches on, the catalog link and operator mode. */
public class JadTest extends GameTestCase {
    /**
     * Filled by the listener that the static block registers once for the class, and read by the
     * catalog test.
     */
    private static final List<String> messages = new CopyOnWriteArrayList<>();

    static {
        Message.addListener((level, title, text, throwable) -> messages.add(text));
    }


    @Test
    public void moreGamesOpensCatalogUrl() throws Exception {
        game = GameDriver.start(GameDriver.jadWith("UNITYGAMECATALOGURL: http://example.com/catalog"));
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        game.choose(4, 20);
        game.waitForScreen(20, 2000);
        game.tap(GameDriver.LEFT_SOFT);
        // Passes once any collected message text contains the URL added to the JAD.
        game.waitFor("platform request", 2000, () -> messages.stream().anyMatch(m -> m.contains("http://example.com/catalog")));
    }

    @Test
    public void operatorModeSendsProgressAndScoreToEngine() throws Exception {
        game = GameDriver.start(GameDriver.jadWith("UNITYDEPLOYED: 1", "OPERATORCOMMUNITY: IPC"));
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        assertEquals(Boolean.TRUE, game.get("unnamed.GameScreen", "deployed"));
        game.newGame();
        game.tapAll("*8365");
        game.waitFor("8365 points", 1000, () -> game.getInt("unnamed.ActorManager", "points") >= 10000);
        game.quitStage();
        game.waitForScreen(512, 3000);
        // The score handed over at quit must equal the live points, and stage 1 must be stored as
        // the saved level.
        assertEquals(game.getInt("unnamed.ActorManager", "points"), game.getInt("unnamed.Engine", "lastScore"));
        assertEquals(1, game.getInt("unnamed.Engine", "savedLevel"));
        game.tap('5');
        game.waitForScreen(3, 2000);
    }
}
