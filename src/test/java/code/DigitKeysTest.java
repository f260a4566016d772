/*
 * Runs the MIDlet on a device descriptor whose digit keys 2, 4, 5, 6 and 8 double as game actions,
 * and checks that each digit press moves the menu, opens the query box, moves the result selection
 * or turns a result page exactly once. The recipe server process is started before the phone, so
 * the proxy properties are set before the MIDlet sends anything, and it is destroyed after the
 * class.
 */
package code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static code.RecipeService.query;
import static code.RecipeService.requests;
import static code.RecipeService.results;
import static code.RecipeService.waitForResults;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** On a phone whose digits 2, 4, 5, 6 and 8 are also game actions, each press acts once. */
public class DigitKeysTest {

    private static MenuCanvas menu;

    @BeforeClass
    public static void startServiceAndPhone() throws Exception {
        RecipeService.start();
        menu = Phone.startAtMenu("--device", "org/microemu/device/default/digit-keys.xml");
    }

    @AfterClass
    public static void stopService() {
        RecipeService.stop();
    }

    /** Presses a key on the results, then waits past a few passes of the list's own key loop. */
    private static void select(char key, int expected) {
        Phone.press(key);
        // A doubled action could land a little after the first one, so the check waits for the
        // expected row, sleeps 300 ms and asserts again.
        Phone.waitUntil("row " + expected, 1000, () -> results("selected").equals(expected));
        Phone.pause(300);
        assertEquals(expected, results("selected"));
    }

    @Test
    public void menuAndResultsMoveOnePlacePerPress() throws Exception {
        // Confirms that the descriptor really maps KEY_NUM2 to UP; without that, the test would
        // not exercise the double mapping at all.
        assertEquals(Canvas.UP, menu.getGameAction(Canvas.KEY_NUM2));
        Phone.press('8');
        assertEquals(1, Phone.field(menu, "selectedIndex"));
        // '2' brings the selection back to the first row and '5' activates it. After the pause, if
        // '5' had also acted as FIRE, the shown screen would be the query box instead of the menu.
        Phone.press('2', '5');
        assertEquals("search", Phone.field(menu, "currentScreen"));
        Phone.pause(300);
        assertSame("the query box is not opened as well", menu, Phone.current());

        Phone.press('5');
        query("салат");
        waitForResults("Салат Цезарь с курицей");
        select('8', 1);
        select('8', 2);
        select('2', 1);
        Phone.press('6');
        waitForResults("Салат с тунцом");
        assertEquals(2, results("pages"));
        Phone.press('6');
        waitForResults("Салат Грибной с картофелем");
        Phone.press('4');
        waitForResults("Салат с тунцом");
        assertEquals(2, results("pages"));
        // Pages went 1, 2, 3 and back to 2. If '4' on page 3 had acted twice, the MIDlet would
        // have asked for page 1.
        assertTrue(requests.toString(), requests.stream().noneMatch(r -> r.contains("&page=1&")));
    }
}
