package gametest;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 5: help and its pages; the last page names the MIDlet and its version from the JAD. */
public class HelpTest extends GameTestCase {
    @Test
    public void helpPagesOpenAndLastShowsNameAndVersion() {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        game.choose(4, 6);
        game.waitForScreen(6, 2000);
        for (int page = 12; page <= 15; page++) {
            game.choose(4, page);
            game.waitForScreen(page, 2000);
            if (page == 15) {
                String text = Arrays.toString((String[])game.get("unnamed.MenuScreen", "messageLines"));
                assertTrue(text, text.contains("MS3") && text.contains("1.0.0"));
            }
            game.tap(GameDriver.RIGHT_SOFT);
            game.waitForScreen(6, 2000);
        }
    }
}
