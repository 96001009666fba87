/*
 * Exercises the level logic of Play. The first test presses keys on the emulated phone and waits
 * on the game thread, while the others build a separate Play in newLevel and call run() directly,
 * raising the MultiOutPut key flags it reads. As these assertions expect, free gives 1 for a
 * revealed cell and 0 for a hidden one.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private static game_2 game;
    private Play play;

    /** One step of the player along a grid edge, as a key held until the step starts. */
    private static void step(int key) throws InterruptedException {
        Play play = game.screen.play;
        game.screen.keyPressed(key);
        // Releasing the key only once the move has begun makes the held key start one step, and
        // waiting for the step's end lets the next key start from a corner.
        Phone.waitFor("step starts", () -> play.bPlayerMoving);
        game.screen.keyReleased(key);
        Phone.waitFor("step ends", () -> !play.bPlayerMoving);
    }

    @Before
    public void newLevel() throws Exception {
        // The shared game is booted once and taken to the menu, with the music question answered
        // by the right soft key.
        if (game == null) {
            game = Phone.start();
            Phone.toMenu(game, Phone.SOFT2);
        }
        MultiOutPut mu = new MultiOutPut(1);
        mu.loadTradManually("en");
        play = new Play(mu, game.screen, new Sound());
    }

    @Test
    public void aTrailClosedOnTheBorderRevealsTheCellItEnclosesAndTheCheatCodeHoldsTheTimer() throws Exception {
        Phone.press(game, Phone.FIRE);
        Phone.waitFor("play", () -> game.screen.play != null);
        Play play = game.screen.play;
        step(Phone.UP);
        step(Phone.LEFT);
        step(Phone.DOWN);
        // Up, left and down from (29,72) trace three sides of cell (28,71), and the bottom border
        // closes it.
        Phone.waitFor("one cell revealed", () -> play.iTilesFilled == 1);
        // The player starts at corner (29,72), the middle of the bottom edge.
        assertEquals(1, play.free(28, 71));
        assertEquals(0, play.free(29, 71));

        for (char digit : "046280".toCharArray()) {
            game.screen.keyPressed(digit);
            game.screen.keyReleased(digit);
        }
        Phone.waitFor("timer held", () -> play.iTimer == 999 && game.screen.bCheatCodeEntered);
    }

    @Test
    public void theFillRevealsTheSmallerSideAndNoStepRunsBetweenRevealedCells() {
        for (int x = 0; x < play.iBlockWi; x++) play.setLine(x, 60, false);
        play.fill(0, 0);
        assertEquals(12 * play.iBlockWi, play.iTilesFilled);
        assertEquals(0, play.free(0, 59));
        assertEquals(1, play.free(0, 60));
        // Corner (10,66) lies inside the revealed rows, so the step asked from it is refused,
        // while corner (10,60) on the closing line still allows one.
        assertFalse(play.moveOK(10, 66, 0));
        assertTrue(play.moveOK(10, 60, 2));
    }

    @Test
    public void aMonsterOnTheTrailCostsATryAndTheFourthLossEndsTheGame() {
        for (int tries = 4; tries > 0; tries--) {
            for (int y = 10; y < 20; y++) play.setLine(10, y, true);
            play.iMxpixpos[0] = 43;
            play.iMypixpos[0] = 60;
            play.run();
            assertTrue(play.bLost);
            play.mu.key_num[5] = true;
            // key_num[5] confirms each loss. Lives go 2, 1, 0, -1, and only the fourth loss makes
            // run return -1.
            assertEquals(tries == 1 ? -1 : 0, play.run());
            assertEquals(tries - 2, play.iLifes);
        }
    }

    @Test
    public void shuttingInEveryMonsterWinsAndSavesTheNewHighestLevel() {
        GameScreen.iMaxLevel = 0;
        // The only monster of the first level starts in cell (29,0): a box around it on the top
        // border.
        for (int y = 0; y < 2; y++) {
            play.setLine(28, y, true);
            play.setLine(31, y, true);
        }
        // With the top border, these edges box in cells x 28 to 30 of rows 0 and 1, around the
        // monster.
        for (int x = 28; x < 31; x++) play.setLine(x, 2, false);
        play.fill(29, 0);
        play.run();
        play.run();
        assertTrue(play.bWon);
        play.mu.key_num[5] = true;
        play.run();
        assertEquals(1, play.iLevel);
        assertEquals(2, play.iMonsters);
        assertEquals(1, GameScreen.iMaxLevel);
        assertEquals(1, Phone.saved()[2]);
    }

    @Test
    public void theRightSoftKeyPausesAndResumesAndTheLeftOneQuits() {
        play.mu.menu_right = true;
        play.run();
        assertTrue(Play.bPause);
        play.mu.menu_right = true;
        play.run();
        assertFalse(Play.bPause);
        play.mu.menu_right = true;
        play.run();
        play.mu.menu_left = true;
        assertEquals(-1, play.run());
    }
}
