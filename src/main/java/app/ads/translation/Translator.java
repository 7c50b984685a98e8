/*
 * Both lookups run get on a new thread and call back on that thread; only an IOException reaches
 * the error callbacks. get joins serverUrl with a path whose values are URL-encoded as UTF-8,
 * requires status 200 and returns the trimmed body.
 */
package app.ads.translation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.ads.manager.AppSettings;

/**
 * Asks the app's server (AppSettings.serverUrl) for translations and for a word's Wikipedia page.
 * The answers arrive on a background thread.
 */
public final class Translator {

    public interface TranslateListener {
        void onFinish(String url);

        void onError();
    }

    public interface TranslationCallback {
        void onFinish(String translation);

        void onError(String error);
    }

    private static final Translator instance = new Translator();

    public static Translator sharedInstance() {
        return instance;
    }

    /** Finds the Wikipedia page of a word. */
    public void translateText(String word, TranslateListener listener) {
        new Thread(() -> {
            try {
                // The server's answer itself is handed over as the page URL.
                listener.onFinish(get("/wikipedia?word=" + encode(word)));
            } catch (IOException e) {
                listener.onError();
            }
        }).start();
    }

    /** Translates text from languages[0] to languages[1] (language codes such as "en", "sq"). */
    public void translateText(String text, ArrayList<String> languages, TranslationCallback callback) {
        new Thread(() -> {
            try {
                // languages needs at least two entries. For example, ["en", "sq"] with "good day"
                // requests /translate?from=en&to=sq&text=good+day.
                callback.onFinish(get("/translate?from=" + encode(languages.get(0)) + "&to="
                        + encode(languages.get(1)) + "&text=" + encode(text)));
            } catch (IOException e) {
                // valueOf turns a null exception message into the text "null" instead of passing
                // null.
                callback.onError(String.valueOf(e.getMessage()));
            }
        }).start();
    }

    /** The body of the server's answer to path; a failed or empty answer is an error. */
    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.sharedInstance().serverUrl + path).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; the 4096-byte
                // buffer only sets the chunk size.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) body.write(buffer, 0, n);
            }
            // Trimming comes first, so an answer made only of whitespace or line breaks also
            // counts as empty.
            String answer = body.toString("UTF-8").trim();
            if (answer.isEmpty()) throw new IOException("empty answer");
            return answer;
        } finally {
            // Runs after success and after every throw, including a failed status check.
            connection.disconnect();
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
