package game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the real game_2 on MicroEmulator's device without a window, as Headless does, with an
 * in-memory record store, and presses the phone's keys on its screen.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /** The record store of the next restart; null gives a new empty one. */
    static RecordStoreManager store;

    /** Starts the game on a new phone with an empty record store. */
    static game_2 start() throws Exception {
        store = null;
        return restart();
    }

    /** Starts the game again on the record store of the last start. */
    static game_2 restart() throws Exception {
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(new Headless());
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "game.game_2")),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (store == null) store = emulator.getRecordStoreManager();
        else emulator.setRecordStoreManager(store);
        emulator.initMIDlet(true);
        return (game_2) MIDletBridge.getCurrentMIDlet();
    }

    /** Holds the key long enough for the game's loop to see it once. */
    static void press(game_2 game, int key) throws InterruptedException {
        game.screen.keyPressed(key);
        Thread.sleep(150);
        game.screen.keyReleased(key);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    static void waitForLanguageChoice(game_2 game) throws InterruptedException {
        waitFor("language choice", () -> game.screen != null && game.screen.bChooseLang && game.screen.I2Flags != null);
    }

    /** Moves the language choice with the key given until the flag given is chosen. */
    static void chooseFlag(game_2 game, int key, int flag) throws InterruptedException {
        waitForLanguageChoice(game);
        press(game, key);
        waitFor("flag " + flag, () -> GameScreen.iChoosedLang == flag);
    }

    /** Picks the preselected language and waits for the music question. */
    static void toMusicQuestion(game_2 game) throws InterruptedException {
        waitForLanguageChoice(game);
        press(game, FIRE);
        waitFor("music question", () -> game.screen.bChooseSoundOnOff);
    }

    /** Picks the preselected language, answers the music question with the key given and waits for the menu. */
    static void toMenu(game_2 game, int musicAnswer) throws InterruptedException {
        toMusicQuestion(game);
        press(game, musicAnswer);
        waitFor("main menu", () -> game.screen.menu != null);
    }

    /** The ints of the saved record, as the game reads them at its start. */
    static int[] saved() {
        return new hiscore().iInts;
    }
}
