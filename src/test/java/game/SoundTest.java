/*
 * Checks how the music setting is chosen, stored and applied, both by the music question at a
 * first start and by the options screen, reading the stored field through saved()[0].
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void theMusicQuestionKeepsOrTurnsOffTheMusicAndSavesIt() throws Exception {
        game_2 game = Phone.start();
        Phone.toMenu(game, Phone.SOFT2);
        assertFalse(Sound.useMusic);
        assertEquals(1971, Phone.saved()[0]);
        // Even after the countdown ends, a no to the question leaves player 0 stopped.
        Phone.waitFor("tenth menu tick", () -> game.screen.menu.iStartMusic == 0);
        assertTrue(GameScreen.cSound.players[0].getState() != Player.STARTED);

        Phone.toMenu(Phone.start(), Phone.SOFT1);
        assertTrue(Sound.useMusic);
    }

    @Test
    public void optionsSwitchTheMusicOffAndItIsSavedWhenTheMenuIsLeft() throws Exception {
        game_2 game = Phone.start();
        Phone.toMenu(game, Phone.SOFT1);
        Phone.waitFor("music started", () -> GameScreen.cSound.players[0].getState() == Player.STARTED);
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("options", () -> game.screen.menu.iMenuScreen == Menu.MENU_OPTIONS);
        Phone.press(game, Phone.FIRE);
        // Fire in the options turns the music off and stops the player at once, storing 0.
        Phone.waitFor("music off", () -> !Sound.useMusic);
        assertTrue(GameScreen.cSound.players[0].getState() != Player.STARTED);
        assertEquals(0, Phone.saved()[0]);

        Phone.press(game, Phone.SOFT2);
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("help window", () -> game.screen.window != null);
        // Leaving the menu for the help window stores the same value as a no to the music
        // question.
        assertEquals(1971, Phone.saved()[0]);
    }
}
