package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.waitForLanguageChoice(Phone.start());
    }

    @Test
    public void everyLanguageKeepsItsLinesByIndexAndTheSameGroupBounds() {
        for (String language : new String[] {"fr", "de", "en", "es", "it", "pt"}) {
            MultiOutPut mu = new MultiOutPut(1);
            mu.loadTradManually(language);
            assertArrayEquals(language, new int[] {33, 45, 59, 61, 62, 82}, java.util.Arrays.copyOf(mu.iTextFirst, 6));
            assertArrayEquals(language, new int[] {44, 58, 60, 61, 81, 83}, java.util.Arrays.copyOf(mu.iTextLast, 6));
            assertEquals("", mu.sTrad[11]);
            assertEquals("www.example.com", mu.sTrad[80]);
            assertEquals("/10", mu.sTrad[81]);
        }
    }

    @Test
    public void theMenuSkipsOptionsWhenTheyAreOff() {
        MultiOutPut mu = new MultiOutPut(1);
        Sound sound = new Sound();
        sound.bUseOptions = false;
        Menu menu = new Menu(mu, null, null, sound);
        menu.menu = 1;
        mu.down = true;
        menu.run();
        assertEquals(3, menu.menu);
        mu.up = true;
        menu.run();
        assertEquals(1, menu.menu);
    }
}
