/*
 * Fetches a small JSON document over HTTP and copies three of its values into a Structure.
 * loadConfig picks the address from a system property or a built-in default and hands it to
 * fetchText, which returns the whole response body as text. loadConfig then parses that text. Any
 * failure is printed and swallowed, so callers must handle a null result.
 */
package app.remote;

import app.model.Structure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ConfigLoader {

    /**
     * A failure before the Structure is created yields null. A failure at a later key, such as a
     * missing "ver", yields the Structure with only the earlier fields set.
     */
    public static Structure loadConfig() {
        Structure config = null;
        try {
            // The system property korean.config.url points the app at another server (README).
            String json = fetchText(System.getProperty("korean.config.url",
                    "https://config.example/s/remote/korean.txt?dl=1"));
            JSONObject obj = new JSONObject(json);
            config = new Structure();
            config.setName(obj.getString("showBanner"));
            config.setId(obj.getString("showSplash"));
            config.setIndex(obj.getInt("ver"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public static String fetchText(String address) throws IOException {
        String done = null;
        URL url = null;

        BufferedReader reader = null;
        StringBuilder sb = null;
        try {
            url = new URL(address);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            // 5000 ms bounds each wait for data once connected; the connect step itself is not
            // given a timeout here.
            urlConnection.setReadTimeout(5000); // 5 sec
            urlConnection.connect();
            reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets a trailing newline, so a body of lines "a"
                // and "b" comes back as "a\nb\n", and an empty body gives "".
                sb.append(line + "\n");
            }
            done = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed here and still rethrown, so a failure reached through
            // loadConfig is printed twice.
            throw e;
        } finally {
            // close the reader
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return done;
    }
}
