// Stand-in for the recipe web service at http://recipes.example/, which can't be had here.
// A small HTTP server on the JDK's com.sun.net.httpserver that does the service's work for the
// MIDlet: it searches the recipe set in stubs/recipes.txt (whole words of the title, case aside,
// 10 hits a page), serves each recipe as XML and draws a PNG picture of it.
// Run: java stubs/RecipeServer.java PORT [RECIPES_FILE]
// The MIDlet's URLs stay as they are: it reaches this server through the JVM's proxy setting
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests name the whole URL.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class RecipeServer {

    static final String SITE = "http://recipes.example/";
    static final int PAGE = 10;

    /** One recipe of the set: a line "id|title|ingredient;ingredient;...|description". */
    static final class Recipe {
        final String id, title, description;
        final String[] ingredients;

        Recipe(String line) {
            String[] parts = line.split("\\|", 4);
            id = parts[0];
            title = parts[1];
            ingredients = parts[2].split(";");
            description = parts[3];
        }
    }

    final Map<String, Recipe> recipes = new HashMap<>();
    final List<Recipe> ordered = new ArrayList<>();

    RecipeServer(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                Recipe r = new Recipe(line);
                recipes.put(r.id, r);
                ordered.add(r);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        RecipeServer service = new RecipeServer(args.length > 1 ? args[1] : "stubs/recipes.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", service::handle);
        server.start();
        System.out.println("recipe service stand-in on 127.0.0.1:" + port + ", " + service.ordered.size() + " recipes");
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (path.equals("/search")) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String q = query.getOrDefault("q", "");
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            reply(exchange, 200, "text/xml; charset=UTF-8", search(q, page).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/viewrecipexml/") && recipes.containsKey(path.substring(15))) {
            reply(exchange, 200, "text/xml; charset=UTF-8", recipeXml(recipes.get(path.substring(15))).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/image/") && path.endsWith(".png")
                && recipes.containsKey(path.substring(7, path.length() - 4))) {
            reply(exchange, 200, "image/png", picture(recipes.get(path.substring(7, path.length() - 4))));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes "a=b&c=d" with UTF-8 percent escapes and '+' for a space. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    /** The reply to a search: an empty body when nothing matches every word of the query. */
    String search(String q, int page) {
        List<String> wanted = words(q);
        List<Recipe> hits = new ArrayList<>();
        for (Recipe r : ordered) {
            if (!wanted.isEmpty() && words(r.title).containsAll(wanted)) {
                hits.add(r);
            }
        }
        if (hits.isEmpty()) {
            return "";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<search xmlns:rssapi=\"http://rssapi.example/\">\n")
                .append("<query_string>").append(cdata(q)).append("</query_string>\n")
                .append("<results_cached>").append(hits.size()).append("</results_cached>\n")
                .append("<resources>\n");
        for (int i = (page - 1) * PAGE; i < Math.min(hits.size(), page * PAGE); i++) {
            Recipe r = hits.get(i);
            xml.append("<resource><id>").append(r.id).append("</id><title>").append(cdata(r.title))
                    .append("</title><link>").append(cdata(SITE + "recipe/" + r.id)).append("</link></resource>\n");
        }
        return xml.append("</resources>\n</search>\n").toString();
    }

    /** One recipe: ingredients one to a line (a line break then a space), the picture's URL escaped. */
    static String recipeXml(Recipe r) {
        String imageUrl = (SITE + "image/" + r.id + ".png").replace("://", "%3A%2F%2F").replace("/", "%2F");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<recipe>\n"
                + "<title>" + cdata(r.title) + "</title>\n"
                + "<h>" + cdata(String.join("\n ", r.ingredients)) + "</h>\n"
                + "<body_significant>" + cdata(r.description) + "</body_significant>\n"
                + "<link>" + cdata(SITE + "recipe/" + r.id) + "</link>\n"
                + "<url>" + cdata(imageUrl) + "</url>\n</recipe>\n";
    }

    static String cdata(String text) {
        return "<![CDATA[" + text + "]]>";
    }

    /** A plate on a tablecloth, its colour taken from the recipe's title. */
    static byte[] picture(Recipe r) throws IOException {
        BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(245, 235, 215));
        g.fillRect(0, 0, 96, 72);
        g.setColor(Color.WHITE);
        g.fillOval(14, 4, 68, 64);
        g.setColor(Color.getHSBColor((r.title.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillOval(26, 14, 44, 44);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
