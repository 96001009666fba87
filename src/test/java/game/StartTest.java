/*
 * Covers the MIDlet's start and end: the first screen, a phone whose record store cannot be
 * opened, the splash countdown, the exit entry, and settings kept across a restart, which
 * Phone.restart runs on the same record store.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

public class StartTest {

    @Test
    public void startShowsTheGameScreenWithTheLanguageChoice() throws Exception {
        game_2 game = Phone.start();
        Phone.waitForLanguageChoice(game);
        Phone.waitFor("GameScreen shown", () -> Display.getDisplay(game).getCurrent() == game.screen);
    }

    @Test
    public void aPhoneWhoseStorageIsFullStartsWithTheDefaultSettings() throws Exception {
        // A record store manager whose openRecordStore always throws RecordStoreFullException and
        // whose other methods return null.
        Phone.store = (RecordStoreManager) Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[] {RecordStoreManager.class},
            (proxy, method, args) -> {
                if (method.getName().equals("openRecordStore")) throw new RecordStoreFullException();
                return null;
            });
        game_2 game = Phone.restart();
        Phone.toMenu(game, Phone.SOFT1);
        // With nothing readable stored, the language stays at flag 0.
        assertEquals(0, GameScreen.iChoosedLang);
    }

    @Test
    public void theMenuOpensWhenTheSplashCountedPastOneUnseen() throws Exception {
        game_2 game = Phone.start();
        Phone.toMusicQuestion(game);
        // Two repaints in a row on a busy phone take the countdown from 2 to 0.
        game.screen.splash = 0;
        Phone.press(game, Phone.SOFT1);
        Phone.waitFor("main menu", () -> game.screen.menu != null);
    }

    @Test
    public void exitInTheMenuEndsTheMidlet() throws Exception {
        game_2 game = Phone.start();
        Phone.toMenu(game, Phone.SOFT1);
        // Up from entry 0 wraps to Exit, entry 5.
        Phone.press(game, Phone.UP);
        Phone.waitFor("cursor on Exit", () -> game.screen.menu.menu == 5);
        Phone.press(game, Phone.FIRE);
        // The context is gone once the MIDlet has called notifyDestroyed.
        Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(game) == null);
    }

    @Test
    public void savedSettingsComeBackAtTheNextStart() throws Exception {
        game_2 game = Phone.start();
        // Down from the preselected flag reaches flag 1, and the right soft key answers no to the
        // music.
        Phone.chooseFlag(game, Phone.DOWN, 1);
        Phone.toMenu(game, Phone.SOFT2);
        // A won level saves the highest level this way.
        GameScreen.iMaxLevel = 4;
        GameScreen.saveUpgrades();

        // Cleared so that the values checked after the restart can come only from the record
        // store.
        GameScreen.iChoosedLang = 0;
        GameScreen.iMaxLevel = 0;
        Sound.useMusic = true;
        game_2 again = Phone.restart();
        Phone.waitForLanguageChoice(again);
        assertEquals(1, GameScreen.iChoosedLang);
        assertEquals(4, GameScreen.iMaxLevel);
        // Flag 1 comes back preselected and the music stays off. Fire picks the language, and the
        // menu opens without asking about music again.
        assertFalse(Sound.useMusic);
        Phone.press(again, Phone.FIRE);
        Phone.waitFor("main menu without the music question", () -> again.screen.menu != null);
        assertEquals("Spielen", again.screen.mu.sTrad[3]);
    }
}
