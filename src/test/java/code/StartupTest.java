/*
 * Starts the MIDlet and checks that the splash shows strings[1] and strings[2], animates the
 * loading text up to strings[0] plus three dots, and gives way to the menu no sooner than 2.5
 * seconds after the start. Phone.start runs only once per JVM, so the splash is seen only when
 * this is the first start.
 */
package code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {

    @Test
    public void splashAnimatesItsStringsThenShowsTheMenu() {
        long started = System.currentTimeMillis();
        Phone.start();
        final SplashCanvas splash = Phone.waitFor(SplashCanvas.class, 2000);
        assertEquals(Midlet.instance.strings[1], Phone.field(splash, "title"));
        assertEquals(Midlet.instance.strings[2], Phone.field(splash, "hint"));
        Phone.waitUntil("three dots", 2500, () -> (Midlet.instance.strings[0] + "...").equals(Phone.field(splash, "loadingText")));

        Phone.waitFor(MenuCanvas.class, 5000);
        long elapsed = System.currentTimeMillis() - started;
        assertTrue("menu after " + elapsed + " ms", elapsed >= 2500);
    }
}
