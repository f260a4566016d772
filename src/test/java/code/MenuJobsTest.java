/*
 * Drives the main menu, the help and reference readers and the search screen by key presses, on
 * one MIDlet started once for the whole class. Before each test, menuApp and the "mainmenu"
 * commands bring back the main menu, whatever the previous test left shown. Screen state is read
 * through Phone.field, which reflects on private fields of MenuCanvas and GameScreen.
 */
package code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuJobsTest {

    private static MenuCanvas menu;

    @BeforeClass
    public static void startPhone() {
        menu = Phone.startAtMenu();
    }

    @Before
    public void backToMainMenu() throws Exception {
        Midlet.instance.menuApp();
        menu.runCommands("mainmenu");
        Phone.waitFor(MenuCanvas.class, 2000);
    }

    private static Object screen() {
        return Phone.field(menu, "currentScreen");
    }

    @Test
    public void mainMenuMovesFromButtonsIntoTheGridAndActivates() {
        // The count of DOWN presses below depends on there being four buttons: four DOWN presses
        // pass the buttons and reach the first grid row.
        assertEquals(4, ((Vector) Phone.field(menu, "buttonNames")).size());
        // Four buttons, then the first grid row; RIGHT picks its second column.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(SearchCanvas.class, 2000);
        assertEquals("пицца", menu.searchQuery);
    }

    @Test
    public void upFromTheFirstButtonWrapsToTheLastGridRowAndLeftWrapsTheColumn() {
        // The column one LEFT press should reach, wrapping modulo 3: from 0 it gives (0+2)%3 = 2,
        // and from 2 it gives 1.
        int column = ((Integer) Phone.field(menu, "columnSelection") + 2) % 3;
        // '8' moves down to the second button, the first UP comes back to the first button, and
        // the second UP wraps to the last grid row, row 4.
        Phone.press('8', Phone.UP, Phone.UP, Phone.LEFT);
        assertEquals(4, Phone.field(menu, "highlightedRow"));
        Phone.waitUntil("column " + column, 1000, () -> Phone.field(menu, "columnSelection").equals(column));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(SearchCanvas.class, 2000);
        // Each column of the last grid row searches the matching word of this array.
        assertEquals(new String[] {"кекс", "соус", "котлеты"}[column], menu.searchQuery);
    }

    @Test
    public void helpAndReferenceOpenInTheReaderAndReturn() {
        Phone.press('8', '8', '5');
        GameScreen reader = Phone.waitFor(GameScreen.class, 2000);
        Phone.waitUntil("help mode", 1000, () -> reader.mode == 1);
        // The first wrapped line is strings[4] with a trailing space, the form the line wrapper
        // gives each line.
        assertEquals(Midlet.instance.strings[4] + " ", ((Vector) Phone.field(reader, "textLines")).elementAt(0));
        // The help text is longer than the screen: holding DOWN scrolls it.
        Phone.hold(Phone.DOWN, 600);
        // A negative offset shows that the text was shifted up past its first lines.
        assertTrue((Integer) Phone.field(reader, "scrollOffset") < 0);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.waitFor(MenuCanvas.class, 2000));
        assertEquals("mainmenu", screen());

        Phone.press('8', Phone.FIRE);
        Phone.waitFor(GameScreen.class, 2000);
        // Reference is shown in the same reader instance, now starting with strings[5].
        assertEquals(Midlet.instance.strings[5] + " ", ((Vector) Phone.field(reader, "textLines")).elementAt(0));
        Vector firstBlock = (Vector) ((Vector) Phone.field(reader, "bodyLines")).elementAt(0);
        // A double space inside the first body line shows that justification padded the gaps
        // between words.
        assertTrue("justified: " + firstBlock, ((String) firstBlock.elementAt(0)).contains("  "));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MenuCanvas.class, 2000);

        // Outside the main menu '#' opens help.
        Phone.press('*', '#');
        // '*' opens the search screen, and from there '#' switches to help in the same reader.
        Phone.waitUntil("help", 2000, () -> "help".equals(screen()) && Phone.current() == reader);
    }

    @Test
    public void backReturnsToEachScreenBeforeTheCurrentOne() {
        Phone.press('*', '#');
        assertEquals("help", screen());
        menu.runCommands("back"); // as a link of menu.xml runs it
        assertEquals("search", screen());
        menu.runCommands("back");
        assertEquals("mainmenu", screen());
    }

    @Test
    public void searchScreenQueryBoxCancelsAndStoresTheQuery() throws Exception {
        // With the placeholder as the stored query, the query box must open empty.
        menu.searchQuery = "для ввода нажмите 5"; // the field's placeholder, as at start
        Phone.press('*');
        assertEquals("search", screen());
        Phone.press('5');
        TextBox box = Phone.waitFor(TextBox.class, 2000);
        assertEquals("", box.getString());
        // The strings[8] command closes the box without a search and leaves the menu on "search".
        Phone.command(Midlet.instance.strings[8]);
        assertSame(menu, Phone.waitFor(MenuCanvas.class, 2000));
        assertEquals("search", screen());

        Phone.press(Phone.FIRE);
        box = Phone.waitFor(TextBox.class, 2000);
        box.setString("суп с грибами");
        // The strings[7] command stores the typed text as searchQuery and shows the results
        // canvas.
        Phone.command(Midlet.instance.strings[7]);
        Phone.waitFor(SearchCanvas.class, 2000);
        assertEquals("суп с грибами", menu.searchQuery);
    }
}
