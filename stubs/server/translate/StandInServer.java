// Stand-in for the translation and speech service, which can't be had here. It answers
// translate_a/single word by word from the word list beside it (dictionary entries for a single
// known word) and translate_tts with the WAV that Debian's espeak-ng speaks in the voice of tl.
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    /** Translations by source language ("nl" or "en"), then by lower-case word. */
    private final Map<String, Map<String, List<String>>> words = new HashMap<>();

    private StandInServer() throws IOException {
        words.put("nl", new LinkedHashMap<>());
        words.put("en", new LinkedHashMap<>());
        for (String line : Files.readAllLines(Paths.get("stubs/server/words.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || !line.contains("\t")) continue;
            String[] parts = line.split("\t");
            for (String english : parts[1].split(",")) {
                words.get("nl").computeIfAbsent(parts[0], k -> new ArrayList<>()).add(english);
                words.get("en").computeIfAbsent(english.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(parts[0]);
            }
        }
    }

    /** Starts the server on 127.0.0.1 at the port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        StandInServer stand = new StandInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate_a/single", exchange -> stand.reply(exchange, "application/json",
                stand.translate(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/translate_tts", exchange -> stand.reply(exchange, "audio/wav", speak(query(exchange))));
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** [[[translation, text]], dictionary or null, sl], as the real service answers. */
    private String translate(Map<String, String> params) {
        Map<String, List<String>> dictionary = words.getOrDefault(params.get("sl"), new HashMap<>());
        String text = params.get("q");
        StringBuilder translation = new StringBuilder();
        // Unlike a real translation service, this one maps each whitespace-separated word on its
        // own to its first listed translation, keeping trailing punctuation and a leading capital;
        // unknown words come back unchanged and word order never changes.
        for (String token : text.trim().split("\\s+")) {
            String word = token.replaceAll("\\p{Punct}+$", "");
            List<String> found = dictionary.get(word.toLowerCase(Locale.ROOT));
            String translated = found == null ? word : found.get(0);
            if (!word.isEmpty() && Character.isUpperCase(word.charAt(0)))
                translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
            if (translation.length() > 0) translation.append(' ');
            translation.append(translated).append(token.substring(word.length()));
        }
        List<String> entries = dictionary.get(text.trim().toLowerCase(Locale.ROOT));
        String dict = "null";
        if (entries != null) {
            StringBuilder terms = new StringBuilder();
            for (String term : entries)
                terms.append(terms.length() > 0 ? "," : "").append(quote(term));
            dict = "[[\"\",[" + terms + "]]]";
        }
        return "[[[" + quote(translation.toString()) + "," + quote(text) + "]]," + dict + "," + quote(params.get("sl")) + "]";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** espeak-ng's WAV of q in the voice of tl; no bytes when it fails. */
    private static byte[] speak(Map<String, String> params) throws IOException {
        // Speech comes from the local espeak-ng program, so the audio depends on that install, and
        // a failed run gives an empty body and a 500 response.
        Process process = new ProcessBuilder("espeak-ng", "-v", params.get("tl"), "--stdout").start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(params.get("q").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        try (InputStream out = process.getInputStream()) {
            out.transferTo(wav);
        }
        try {
            return process.waitFor() == 0 ? wav.toByteArray() : new byte[0];
        } catch (InterruptedException e) {
            return new byte[0];
        }
    }
}
