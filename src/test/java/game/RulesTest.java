/*
 * Checks rules kept outside play: the line layout of every language's text table, how the loader
 * ends on odd translation files, and how the menu cursor skips the options entry when options are
 * off. The emulated game is started once before the tests and left at its language choice.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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

    /** Loads a language with the MultiOutPut class defined anew, reading the text given as /level/trad.txt. */
    private static Object load(String text, String language) throws Exception {
        byte[] file = text.getBytes(StandardCharsets.UTF_8);
        // Defines MultiOutPut anew from its own class file and serves the given text as
        // level/trad.txt. Because a class reads resources through its defining loader, the fresh
        // class sees that text, while every other class comes from the parent.
        ClassLoader loader = new ClassLoader(RulesTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("game.MultiOutPut")) return super.loadClass(name, resolve);
                try {
                    byte[] bytes = Files.readAllBytes(Paths.get(MultiOutPut.class.getResource("MultiOutPut.class").toURI()));
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return name.equals("level/trad.txt") ? new ByteArrayInputStream(file) : super.getResourceAsStream(name);
            }
        };
        Class<?> type = loader.loadClass("game.MultiOutPut");
        // This is a different class from the test's MultiOutPut, so it is reached only by
        // reflection and returned as Object.
        Object mu = type.getConstructor(int.class).newInstance(1);
        Method loadTrad = type.getDeclaredMethod("loadTradManually", String.class);
        loadTrad.setAccessible(true);
        loadTrad.invoke(mu, language);
        return mu;
    }

    /**
     * The timeout fails a load that never ends instead of letting it hang. The first file lacks
     * the language asked for, and the second opens with a byte order mark and has no bracket after
     * its section.
     */
    @Test(timeout = 20000)
    public void aMissingLanguageOrALastSectionWithoutABracketEndsTheLoadAndUnicodeLinesAreDecoded() throws Exception {
        load("[fr]\r\n#\r\nJouer\r\n", "en");
        Object mu = load("\uFEFF[en]\r\n#\r\nCaf\u00e9\r\n", "en");
        assertEquals("Caf\u00e9", ((String[]) mu.getClass().getField("sTrad").get(mu))[0]);
    }

    @Test
    public void theMenuSkipsOptionsWhenTheyAreOff() {
        MultiOutPut mu = new MultiOutPut(1);
        Sound sound = new Sound();
        sound.bUseOptions = false;
        // Entry 2 leads to the options screen, so with bUseOptions off the cursor jumps from 1 to
        // 3 and back.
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
