/*
 * Stand-in for the app's server (AppSettings.serverUrl), which is not available here. It answers
 * the three requests of app.ads.translation.Translator from the app's own dictionary data,
 * src/main/assets/en-sq.sql:
 *   /translate?from&to&text  the text translated word by word through the phrases;
 *   /wikipedia?word          the address of a page about the word that it serves itself (/wiki/);
 *   /images?q                the addresses of placeholder pictures that it serves itself (/image/).
 * Run alone: java stubs/server/DictionaryServer.java PORT [path of en-sq.sql]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class DictionaryServer {

    /** Phrases up to this id are English; the data file's header says so. */
    private static final int LAST_ENGLISH_ID = 100;
    private static final int PICTURES = 3;
    private static final int LONGEST_PHRASE = 3;
    private static final Pattern ROW = Pattern.compile(
            "INSERT INTO (phrases|translations|meanings) VALUES \\((\\d+), (?:\\d+, )?'((?:[^']|'')*)'\\);");
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{Mn}']+");

    private static final class Entry {
        final int id;
        final String phrase;
        final List<String> translations = new ArrayList<>();
        final List<String> meanings = new ArrayList<>();

        Entry(int id, String phrase) {
            this.id = id;
            this.phrase = phrase;
        }
    }

    private final Map<String, Entry> english = new HashMap<>();
    private final Map<String, Entry> albanian = new HashMap<>();
    private final HttpServer server;

    private DictionaryServer(int port, Path data) throws IOException {
        Map<Integer, Entry> byId = new LinkedHashMap<>();
        Matcher row = ROW.matcher(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        while (row.find()) {
            int id = Integer.parseInt(row.group(2));
            String text = row.group(3).replace("''", "'");
            if (row.group(1).equals("phrases")) byId.put(id, new Entry(id, text));
            else if (row.group(1).equals("translations")) byId.get(id).translations.add(text);
            else byId.get(id).meanings.add(text);
        }
        for (Entry entry : byId.values()) {
            Map<String, Entry> language = entry.id <= LAST_ENGLISH_ID ? english : albanian;
            language.putIfAbsent(key(entry.phrase), entry);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the data file on the loopback address; port 0 takes a free port. */
    public static DictionaryServer start(int port, Path data) throws IOException {
        return new DictionaryServer(port, data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "src/main/assets/en-sq.sql");
        System.out.println("Dictionary server at " + start(Integer.parseInt(args[0]), data).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String here = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("/translate")) {
                Map<String, Entry> from = "en".equals(query.get("from")) ? english : albanian;
                answer(exchange, 200, "text/plain", translate(from, query.getOrDefault("text", "")));
            } else if (path.equals("/wikipedia")) {
                Entry entry = find(query.getOrDefault("word", ""));
                if (entry == null) answer(exchange, 404, "text/plain", "No page for this word");
                else answer(exchange, 200, "text/plain", here + "/wiki/" + encode(entry.phrase));
            } else if (path.startsWith("/wiki/")) {
                Entry entry = find(path.substring("/wiki/".length()));
                if (entry == null) answer(exchange, 404, "text/plain", "No page for this word");
                else answer(exchange, 200, "text/html", page(entry));
            } else if (path.equals("/images")) {
                Entry entry = find(query.getOrDefault("q", ""));
                StringBuilder urls = new StringBuilder();
                for (int i = 1; entry != null && i <= PICTURES; i++) {
                    urls.append(here).append("/image/").append(encode(entry.phrase)).append('/').append(i).append(".png\n");
                }
                answer(exchange, 200, "text/plain", urls.toString());
            } else if (path.startsWith("/image/") && path.endsWith(".png")) {
                String name = path.substring("/image/".length(), path.length() - ".png".length());
                answer(exchange, 200, "image/png", picture(name));
            } else {
                answer(exchange, 404, "text/plain", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Replaces each run of up to LONGEST_PHRASE words that is a phrase of the source language by
     * its first translation, the longest run first; other words and the text between them stay.
     */
    static String translate(Map<String, Entry> from, String text) {
        List<int[]> words = new ArrayList<>();
        Matcher word = WORD.matcher(text);
        while (word.find()) words.add(new int[]{word.start(), word.end()});
        StringBuilder result = new StringBuilder();
        int copied = 0;
        for (int i = 0; i < words.size(); ) {
            int length = Math.min(LONGEST_PHRASE, words.size() - i) + 1;
            Entry entry = null;
            while (entry == null && --length > 0) {
                entry = from.get(key(text.substring(words.get(i)[0], words.get(i + length - 1)[1])));
            }
            if (entry == null) {
                i++;
                continue;
            }
            result.append(text, copied, words.get(i)[0]).append(entry.translations.get(0).split(", ")[0]);
            copied = words.get(i + length - 1)[1];
            i += length;
        }
        return result.append(text.substring(copied)).toString();
    }

    private Entry find(String word) {
        Entry entry = english.get(key(word));
        return entry != null ? entry : albanian.get(key(word));
    }

    private static String page(Entry entry) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(entry.phrase)).append("</title></head><body><h1>").append(escape(entry.phrase)).append("</h1>");
        for (String translation : entry.translations) page.append("<p><b>").append(escape(translation)).append("</b></p>");
        for (String meaning : entry.meanings) page.append("<p>").append(meaning).append("</p>");
        return page.append("</body></html>").toString();
    }

    /** A small picture of one solid colour, taken from its name. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        answer(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return values;
    }

    private static String key(String phrase) {
        return phrase.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
