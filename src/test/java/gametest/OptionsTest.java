package gametest;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** Jobs 2, 3, 4 and 11: options kept in the record store over a restart, a track out of range, and a store that fails. */
public class OptionsTest extends GameTestCase {
    @Test
    public void languageDifficultyAndSoundSurviveRestart() throws Exception {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, game.get("unnamed.GameScreen", "soundOn"));
        game.choose(4, 5);
        game.waitForScreen(5, 2000);
        game.choose(123, -1);
        game.waitFor("difficulty 1 -> 0", 1000, () -> game.getInt("unnamed.GameScreen", "difficulty") == 0);
        game.choose(124, -1);
        game.waitFor("sound on", 1000, () -> Boolean.TRUE.equals(game.get("unnamed.GameScreen", "soundOn")));
        game.choose(4, 2);
        game.waitForScreen(2, 2000);
        game.choose(112, 2);
        game.waitForScreen(5, 2000);
        assertEquals("FR", game.get("unnamed.GameScreen", "languageCode"));

        game = game.restart(null);
        // A start with a saved record skips the language list and asks about sound, showing the kept setting.
        game.waitForScreen(19, 5000);
        assertEquals(Boolean.TRUE, game.get("unnamed.GameScreen", "soundOn"));
        assertEquals(0, game.getInt("unnamed.GameScreen", "difficulty"));
        assertEquals("FR", game.get("unnamed.GameScreen", "languageCode"));
    }

    /** With sound on, a track past the last slice of sounds.mid is not played and the loop goes on. */
    @Test
    public void unknownTrackKeepsTheLoopRunning() {
        game = GameDriver.start();
        game.toMainMenu(GameDriver.LEFT_SOFT);
        game.call("unnamed.SoundPlayer", "play", 6);
        int ticks = game.getInt("unnamed.GameScreen", "stateTicks");
        game.waitFor("frames after play(6)", 2000, () -> game.getInt("unnamed.GameScreen", "stateTicks") > ticks + 5);
    }

    @Test
    public void unwritableStoreShowsScreen22() throws Exception {
        game = GameDriver.start();
        game.waitForScreen(2, 5000);
        game = game.restart(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                throw new RecordStoreNotFoundException("no storage");
            }
        });
        game.waitForScreen(22, 5000);
        game.tap(GameDriver.LEFT_SOFT);
        game.waitForScreen(19, 2000);
    }
}
