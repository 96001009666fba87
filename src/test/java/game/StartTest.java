package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startShowsTheGameScreenWithTheLanguageChoice() throws Exception {
        game_2 game = Phone.start();
        Phone.waitForLanguageChoice(game);
        Phone.waitFor("GameScreen shown", () -> Display.getDisplay(game).getCurrent() == game.screen);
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
        Phone.press(game, Phone.UP);
        Phone.waitFor("cursor on Exit", () -> game.screen.menu.menu == 5);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(game) == null);
    }

    @Test
    public void savedSettingsComeBackAtTheNextStart() throws Exception {
        game_2 game = Phone.start();
        Phone.chooseFlag(game, Phone.DOWN, 1);
        Phone.toMenu(game, Phone.SOFT2);
        // A won level saves the highest level this way.
        GameScreen.iMaxLevel = 4;
        GameScreen.saveUpgrades();

        GameScreen.iChoosedLang = 0;
        GameScreen.iMaxLevel = 0;
        Sound.useMusic = true;
        game_2 again = Phone.restart();
        Phone.waitForLanguageChoice(again);
        assertEquals(1, GameScreen.iChoosedLang);
        assertEquals(4, GameScreen.iMaxLevel);
        assertFalse(Sound.useMusic);
        Phone.press(again, Phone.FIRE);
        Phone.waitFor("main menu without the music question", () -> again.screen.menu != null);
        assertEquals("Spielen", again.screen.mu.sTrad[3]);
    }
}
