/*
 * Walks the emulated game through its screens with real key presses: language choice, main menu,
 * gallery, the delete-progress confirmation, and the help and about windows. Each test starts a
 * new phone with an empty record store and waits on the screen objects' fields, since the game
 * reacts on its own thread.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest {

    @Test
    public void aPickedLanguageLoadsItsTextsAndIsSaved() throws Exception {
        game_2 game = Phone.start();
        // Left from the preselected flag reaches flag 5, whose texts give Jogar as entry 3, and
        // saved()[1] holds the chosen flag.
        Phone.chooseFlag(game, Phone.LEFT, 5);
        Phone.toMenu(game, Phone.SOFT1);
        assertEquals("Jogar", game.screen.mu.sTrad[3]);
        assertEquals(5, Phone.saved()[1]);
    }

    @Test
    public void theMainMenuWrapsStartsTheMusicAndOpensAnEntry() throws Exception {
        game_2 game = Phone.start();
        Phone.toMenu(game, Phone.SOFT1);
        // The music starts once the menu's iStartMusic countdown reaches 0. Up from entry 0 then
        // wraps to the last entry, 5.
        Phone.waitFor("music started", () -> game.screen.menu.iStartMusic == 0 && GameScreen.cSound.players[0].getState() == Player.STARTED);
        Phone.press(game, Phone.UP);
        Phone.waitFor("cursor wrapped to the last entry", () -> game.screen.menu.menu == 5);
        Phone.press(game, Phone.DOWN);
        Phone.waitFor("cursor wrapped to the first entry", () -> game.screen.menu.menu == 0);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("play", () -> game.screen.play != null && game.screen.menu == null);
    }

    @Test
    public void theGalleryWrapsAndLeavesTheGameForThePicturesLink() throws Exception {
        game_2 game = Phone.start();
        Phone.toMenu(game, Phone.SOFT1);
        // With three levels reached, the gallery has three pictures to wrap over.
        GameScreen.iMaxLevel = 3;
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("gallery", () -> game.screen.galery != null);
        Galery galery = game.screen.galery;
        Phone.press(game, Phone.RIGHT);
        Phone.waitFor("first picture", () -> galery.iLevel == 1 && galery.I2Girl != null && galery.I2Girl.loaded);
        Phone.press(game, Phone.LEFT);
        // Left from picture 1 wraps to iMaxLevel, 3, and the right soft key steps on from 3 round
        // to 1.
        Phone.waitFor("wrapped to the last picture", () -> galery.iLevel == 3);
        Phone.press(game, Phone.SOFT2);
        Phone.waitFor("wrapped to the first picture", () -> galery.iLevel == 1);
        Phone.press(game, '5');
        Phone.waitFor("link question", () -> galery.bQuitToWap);
        // '5' asks whether to follow the shown picture's link, whose number ends the request.
        assertEquals("http://www.example.com/1", GameScreen.sHttpRequest);
        Phone.press(game, Phone.SOFT2);
        Phone.waitFor("stays", () -> !galery.bQuitToWap);
        // The right soft key declined the link, and the left one leaves the gallery for the menu.
        Phone.press(game, Phone.SOFT1);
        Phone.waitFor("back in the menu", () -> game.screen.galery == null && game.screen.menu != null);

        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("gallery", () -> game.screen.galery != null);
        // Left on a newly opened gallery lands on picture 3, as the request checked below shows.
        Phone.press(game, Phone.LEFT);
        Phone.press(game, '5');
        Phone.waitFor("link question", () -> game.screen.galery.bQuitToWap);
        Phone.press(game, Phone.SOFT1);
        // Accepting the link ends the MIDlet with the picture download flagged.
        Phone.waitFor("game ended", () -> MIDletBridge.getMIDletContext(game) == null);
        assertTrue(game.screen.bDownloadPicture);
        assertEquals("http://www.example.com/3", GameScreen.sHttpRequest);
    }

    @Test
    public void deletingTheSavedProgressResetsTheHighestLevel() throws Exception {
        game_2 game = Phone.start();
        Phone.toMenu(game, Phone.SOFT1);
        GameScreen.iMaxLevel = 3;
        // Stores level 3 so the deletion below has a saved record to clear.
        GameScreen.saveUpgrades();
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        Phone.press(game, Phone.DOWN);
        // Down twice and fire open the options, and down and fire there ask for the restart
        // confirmation, which '1' accepts.
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("confirmation", () -> game.screen.menu.iMenuScreen == Menu.MENU_RESTART);
        Phone.press(game, '1');
        Phone.waitFor("deleted", () -> game.screen.menu.killed);
        assertEquals(0, GameScreen.iMaxLevel);
        assertEquals(0, Phone.saved()[2]);
        Phone.waitFor("main menu", () -> game.screen.menu.iMenuScreen == Menu.MENU_MAINMENU && game.screen.menu.menu == 0);
    }

    @Test
    public void textWindowsPageBothWaysAndReturnToTheMenu() throws Exception {
        game_2 game = Phone.start();
        Phone.toMenu(game, Phone.SOFT1);
        for (int i = 0; i < 3; i++) Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        // Entry 3 opens the help text, number 1, on two pages.
        Phone.waitFor("help", () -> game.screen.window != null && game.screen.window.iTextToDraw == 1);
        Window help = game.screen.window;
        assertEquals(2, help.iWindows);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("second page", () -> help.iPos == 1);
        Phone.press(game, Phone.SOFT2);
        Phone.waitFor("first page", () -> help.iPos == 0);
        Phone.press(game, '5');
        // '5' and the left soft key from the first page bring back the menu.
        Phone.press(game, Phone.SOFT1);
        Phone.waitFor("menu after the last page", () -> game.screen.window == null && game.screen.menu != null);

        // Four downs reach entry 4, the about text, so the cursor is back on entry 0 after the
        // window closes.
        for (int i = 0; i < 4; i++) Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("about", () -> game.screen.window != null && game.screen.window.iTextToDraw == 0);
        Phone.press(game, Phone.SOFT2);
        Phone.waitFor("menu before the first page", () -> game.screen.window == null && game.screen.menu != null);
    }
}
