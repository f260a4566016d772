/*
 * Runs search flows end to end: the emulated MIDlet sends HTTP through the proxy to the recipe
 * server process, and the tests check the logged requests, the SearchCanvas fields and the
 * GameScreen reader. The server starts before the phone, and a MicroEmulator Message listener
 * collects message texts so the key '1' hand-off can be seen. Before each test the main menu is
 * restored; searchSalads reaches the grid query that most tests use, whose 22 hits make three
 * pages of ten.
 */
package code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static code.RecipeService.query;
import static code.RecipeService.requests;
import static code.RecipeService.results;
import static code.RecipeService.waitForResults;

import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The search jobs against the recipe service stand-in, started as the README starts it. */
public class SearchJobsTest {

    /**
     * Message texts from the emulator, appended from its thread, so a copy-on-write list is used.
     */
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    private static MenuCanvas menu;

    @BeforeClass
    public static void startServiceAndPhone() throws Exception {
        RecipeService.start();
        Message.addListener((level, title, text, error) -> messages.add(text));
        menu = Phone.startAtMenu();
    }

    @AfterClass
    public static void stopService() {
        RecipeService.stop();
    }

    @Before
    public void backToMainMenu() throws Exception {
        Midlet.instance.menuApp();
        menu.runCommands("mainmenu");
        Phone.waitFor(MenuCanvas.class, 2000);
    }

    private static void searchSalads() {
        // Four DOWN presses reach the first grid row. RIGHT then steps, wrapping modulo 3, until
        // column 2: from column 0 it takes two presses, from 2 none. That cell searches "салат".
        int column = (Integer) Phone.field(menu, "columnSelection");
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        for (; column != 2; column = (column + 1) % 3) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        waitForResults("Салат Цезарь с курицей");
    }

    @Test
    public void typedQueryIsSentEncodedAndItsFirstPageShown() throws Exception {
        // '*' opens the search screen and '5' its query box.
        Phone.press('*', '5');
        query("Салат с");
        SearchCanvas list = waitForResults("Салат Цезарь с курицей");
        // The query is sent as UTF-8 percent escapes in lower-case hex, with '+' for the space.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("/search?q=%d0%a1%d0%b0%d0%bb%d0%b0%d1%82+%d1%81&")));
        assertEquals("[Запрос:Салат с ]", Phone.field(list, "queryIndex").toString());
        assertEquals(8, results("resultCount"));
        assertEquals(8, ((Vector) results("titles")).size());
        assertEquals("Салат с печенью трески", ((Vector) results("titles")).elementAt(4));
        // Eight hits fit one page of ten, so the page shows as 1 of 1.
        assertEquals("1 из 1", results("pages") + " из " + results("pcount"));
        Phone.press('6'); // the only page: no further request
        assertEquals(1, results("pages"));
    }

    @Test
    public void popularQueryFromTheGridIsSearched() {
        searchSalads();
        assertEquals("салат", menu.searchQuery);
        // 22 hits give 10 titles on page one and ceil(22/10) = 3 pages.
        assertEquals(22, results("resultCount"));
        assertEquals(10, ((Vector) results("titles")).size());
        assertEquals("1 из 3", results("pages") + " из " + results("pcount"));
    }

    @Test
    public void resultListMovesScrollsAndPages() {
        searchSalads();
        Phone.press('8', '8');
        assertEquals(2, results("selected"));
        // The list polls UP and DOWN itself, so a held key may move it more than once; the wait
        // accepts any row from 3 up.
        Phone.hold(Phone.DOWN, 120); // UP and DOWN are polled by the list's own loop
        Phone.waitUntil("selection moved by DOWN", 1000, () -> (Integer) results("selected") >= 3);
        // The tenth row, index 9, is reached and the list must have scrolled to show it.
        Phone.press('8', '8', '8', '8', '8', '8', '8', '8');
        assertEquals(9, results("selected"));
        assertTrue("scrolled", (Integer) results("scrollOffset") < 0);
        Phone.press('2');
        assertEquals(8, results("selected"));

        // '6' requests page 2 and puts the selection back on its first row.
        Phone.press('6');
        waitForResults("Салат с тунцом");
        assertTrue(requests.toString(), requests.get(requests.size() - 1).contains("&page=2&"));
        assertEquals(2, results("pages"));
        assertEquals(0, results("selected"));
        Phone.press(Phone.RIGHT);
        waitForResults("Салат Грибной с картофелем");
        assertTrue(requests.toString(), requests.get(requests.size() - 1).contains("&page=3&"));
        // Page 3 holds the last 2 of the 22 hits.
        assertEquals("[Салат Грибной с картофелем, Салат Вальдорф]", results("titles").toString());
        Phone.press(Phone.RIGHT); // the last page: no further request
        assertEquals(3, results("pages"));
        // LEFT goes back to page 2 with a fresh request.
        Phone.press(Phone.LEFT);
        waitForResults("Салат с тунцом");
        assertEquals(2, results("pages"));
    }

    @Test
    public void recipeOpensInTheReaderWithItsPictureAndReturns() {
        searchSalads();
        // Opens the second result; the reader fetches the recipe and shows it in mode 3.
        Phone.press('8', Phone.FIRE);
        GameScreen reader = Phone.waitFor(GameScreen.class, 5000);
        Phone.waitUntil("recipe shown", 5000, () -> reader.mode == 3);
        assertEquals("[Салат , Оливье ]", Phone.field(reader, "textLines").toString());
        Vector ingredients = (Vector) ((Vector) Phone.field(reader, "bodyLines")).elementAt(0);
        // The server joins ingredients with a line break and a space, so each ingredient becomes
        // its own line.
        assertEquals("картофель 4 шт. ", ingredients.elementAt(0));
        assertEquals("морковь 2 шт. ", ingredients.elementAt(1));
        // The picture's URL comes percent-escaped in the recipe's <url>; the image request proves
        // it was decoded and fetched.
        assertNotNull("picture from the decoded URL", Phone.field(reader, "image"));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.endsWith("/image/2.png")));

        Phone.press(Phone.RIGHT_SOFT);
        assertSame(SearchCanvas.instance, Phone.waitFor(SearchCanvas.class, 2000));
        assertEquals("res", SearchCanvas.instance.state);

        // '#' over the results opens help in the same reader, mode stays 3, and RIGHT_SOFT then
        // returns to the same results.
        Phone.press('#');
        Phone.waitUntil("help over the results", 2000, () -> Phone.current() == reader
                && ("[" + Midlet.instance.strings[4] + " ]").equals(Phone.field(reader, "textLines").toString()));
        assertEquals(3, reader.mode);
        Phone.press(Phone.RIGHT_SOFT);
        waitForResults("Салат Цезарь с курицей");
    }

    @Test
    public void keyOneHandsTheRecipePageToThePlatform() {
        searchSalads();
        // '1' on the third result hands its link to the platform, which MicroEmulator reports as a
        // message.
        Phone.press('8', '8', '1');
        Phone.waitUntil("platform request", 2000, () -> messages.stream().anyMatch(m -> m.endsWith("http://recipes.example/recipe/3")));
    }

    @Test
    public void nothingFoundOrServiceDownShowsTheErrorScreen() throws Exception {
        Phone.press('*', '5');
        // No title holds this word, so the server replies with an empty body and the list switches
        // to its error state.
        query("кулебяка");
        SearchCanvas list = Phone.waitFor(SearchCanvas.class, 2000);
        Phone.waitUntil("error", 5000, () -> "error".equals(list.state));
        Phone.press(Phone.FIRE);
        assertSame(menu, Phone.waitFor(MenuCanvas.class, 2000));
        assertEquals("search", Phone.field(menu, "currentScreen"));

        String port = System.getProperty("http.proxyPort");
        // Binding then closing a socket leaves a port nobody listens on; pointing the proxy there
        // makes the repeated search fail. The finally block restores the real port for the later
        // tests.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        try {
            Phone.press(Phone.LEFT_SOFT); // searches for the query again
            Phone.waitFor(SearchCanvas.class, 2000);
            Phone.waitUntil("error", 5000, () -> "error".equals(list.state));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // LEFT_SOFT on the error screen reopens the query box with the last query; strings[8] then
        // returns to the list, and RIGHT_SOFT goes to the main menu.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("кулебяка", Phone.waitFor(TextBox.class, 2000).getString());
        Phone.command(Midlet.instance.strings[8]);
        Phone.waitFor(SearchCanvas.class, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.waitFor(MenuCanvas.class, 2000));
        assertEquals("mainmenu", Phone.field(menu, "currentScreen"));
    }

    @Test
    public void newQueryFromTheResultsStartsAtPageOne() throws Exception {
        searchSalads();
        Phone.press('6');
        waitForResults("Салат с тунцом");
        // From page 2, the box opens with the current query; the strings[8] command leaves the
        // same results instance shown.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("салат", Phone.waitFor(TextBox.class, 2000).getString());
        Phone.command(Midlet.instance.strings[8]);
        assertSame(SearchCanvas.instance, Phone.waitFor(SearchCanvas.class, 2000));

        Phone.press(Phone.LEFT_SOFT);
        query("борщ");
        // A fresh query restarts at page 1, here with its two hits.
        waitForResults("Борщ украинский");
        assertEquals(1, results("pages"));
        assertEquals(2, ((Vector) results("titles")).size());
    }

    @Test
    public void searchReplyKeepsIdsTitlesAndLinksAligned() {
        searchSalads();
        // Fed straight to showResults: the middle resource has an empty link, which must stay as
        // an empty entry so ids, titles and links keep the same indexes.
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<search xmlns:rssapi=\"http://rssapi.example/\">"
                + "<query_string><![CDATA[q]]></query_string><results_cached>3</results_cached><resources>"
                + "<resource><id>7</id><title><![CDATA[A]]></title><link><![CDATA[http://x/7]]></link></resource>"
                + "<resource><id>8</id><title><![CDATA[B]]></title><link></link></resource>"
                + "<resource><id>9</id><title><![CDATA[C]]></title><link><![CDATA[http://x/9]]></link></resource>"
                + "</resources></search>";
        SearchCanvas.instance.showResults(reply, "q");
        assertEquals("res", SearchCanvas.instance.state);
        assertEquals("[7, 8, 9]", results("ids").toString());
        assertEquals("[A, B, C]", results("titles").toString());
        assertEquals("[http://x/7, , http://x/9]", results("links").toString());
        assertEquals(3, results("resultCount"));
    }

    @Test
    public void recipeReplyThatCannotBeReadShowsTheFailureTitle() {
        // An empty argument yields a reply that cannot be read, so the reader shows the failure
        // title, no picture, and mode 3.
        Midlet.instance.receptloader.load("");
        GameScreen reader = Phone.waitFor(GameScreen.class, 2000);
        assertEquals("[Не удалось , загрузить ]", Phone.field(reader, "textLines").toString());
        assertNull(Phone.field(reader, "image"));
        assertEquals(3, reader.mode);
    }
}
