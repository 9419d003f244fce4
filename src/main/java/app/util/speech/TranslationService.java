package app.util.speech;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TranslationService {
    /** The system property that points the app at another translation and speech server. */
    public static final String URL_PROPERTY = "translate.url";
    private static final String DEFAULT_URL = "https://translate.googleapis.com";

    /**
     * The translation of the text, followed by "\n\n###dict" and one line per dictionary entry
     * when the service gives any (a single word); "" on any failure.
     */
    public static String translate(String text, String targetLang, String sourceLang) {
        try {
            // Only the text is URL-encoded; the language codes go in as given.
            byte[] body = get("translate_a/single?client=gtx&dt=t&dt=bd&sl=" + sourceLang + "&tl=" + targetLang
                    + "&q=" + URLEncoder.encode(text, "UTF-8"));
            JSONArray answer = new JSONArray(new String(body, StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            // Element 0 holds one array per sentence, with the translation first. The translations
            // are joined with nothing between them: [["Hello. ","Hallo. "],["Bye","Dag"]] gives
            // "Hello. Bye".
            JSONArray sentences = answer.getJSONArray(0);
            for (int i = 0; i < sentences.length(); i++)
                result.append(sentences.getJSONArray(i).optString(0));
            // optJSONArray gives null when element 1 is absent or not an array, so the dictionary
            // part is skipped then.
            JSONArray dictionary = answer.optJSONArray(1);
            if (dictionary != null && dictionary.length() > 0) {
                result.append("\n\n###dict");
                String separator = "";
                for (int i = 0; i < dictionary.length(); i++) {
                    // Each entry's terms are at index 1. The separator is empty only before the
                    // very first term, so [["n",["dog","hound"]],["v",["follow"]]] adds
                    // "dog\nhound\nfollow".
                    JSONArray terms = dictionary.getJSONArray(i).getJSONArray(1);
                    for (int j = 0; j < terms.length(); j++, separator = "\n")
                        result.append(separator).append(terms.getString(j));
                }
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The body of a GET for the path under the service's base URL. */
    static byte[] get(String path) throws Exception {
        // The property is read on every call, so a change applies to the next request.
        URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect times out after 10 s and reading after 20 s. Both throw to the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        // getInputStream throws on an HTTP error status, so an error body never reaches the
        // parser.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            // Disconnects after the stream is closed, on success and on failure.
            connection.disconnect();
        }
    }
}
