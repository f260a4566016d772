/*
 * Launches the recipe server script as a separate JVM process on a free port, collects each line
 * it prints into requests, and routes the MIDlet's HTTP through it by setting the JVM proxy
 * properties. The other helpers read SearchCanvas fields, wait until a whole reply is on screen,
 * or type a query into the shown TextBox and fire its command.
 */
package code;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.TextBox;

/**
 * Test helper: the recipe service stand-in, started as the README starts it, with the requests it
 * logs, and the results screen's state.
 */
final class RecipeService {

    /**
     * Written by the log thread while tests read and stream it, hence a copy-on-write list.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static Process service;

    /** Starts stubs/RecipeServer.java on a free port and points the MIDlet's proxy at it. */
    static void start() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed before the server
        // binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RecipeServer.java", "" + port)
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        // The server prints this banner only after it is listening, so reading it blocks start
        // until requests can be served.
        assertTrue(first, first != null && first.startsWith("recipe service stand-in"));
        Thread log = new Thread(() -> {
            try {
                // Each later line is a "METHOD URI" line that the server prints per request.
                for (String line; (line = out.readLine()) != null;) {
                    requests.add(line);
                }
            } catch (Exception e) {
            }
        });
        log.setDaemon(true);
        log.start();
        // Through the proxy, the MIDlet's URLs reach this server unchanged, as absolute request
        // URIs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    static void stop() {
        service.destroy();
    }

    static Object results(String name) {
        return Phone.field(SearchCanvas.instance, name);
    }

    static SearchCanvas waitForResults(final String firstTitle) {
        // The query line is checked last, and its expected text "[strings[13]:query ]" is built
        // from the current fields, so a half-applied reply does not pass.
        Phone.waitUntil("results starting with " + firstTitle, 5000, () -> SearchCanvas.instance != null
                && "res".equals(SearchCanvas.instance.state) && Phone.current() == SearchCanvas.instance
                && ((Vector) results("titles")).size() > 0 && firstTitle.equals(((Vector) results("titles")).elementAt(0))
                // the query line is the last thing a reply sets
                && ("[" + Midlet.instance.strings[13] + ":" + results("query") + " ]").equals(results("queryIndex").toString()));
        return SearchCanvas.instance;
    }

    static void query(String text) throws Exception {
        Phone.waitFor(TextBox.class, 2000).setString(text);
        Phone.command(Midlet.instance.strings[7]);
    }
}
