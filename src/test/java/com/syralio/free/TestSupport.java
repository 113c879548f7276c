/*
 * Holds the helpers that the tests and the launcher share. serveConfig starts an HTTP server on a
 * free loopback port and publishes its URL through a system property. waitFor polls the main
 * looper within a bound, and nextStarted builds on it to catch the activity started next.
 * markFavorites writes straight into the word database.
 */
package com.syralio.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.database.WordDao;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests and the launcher share: a local config server, marking favourites and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Serves body at /korean.txt on 127.0.0.1 and points ConfigLoader at it. */
    public static HttpServer serveConfig(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the URL;
        // a backlog of 0 leaves the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Every request to this path gets the same bytes, with status 200 and the exact content
        // length.
        server.createContext("/korean.txt", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The property is set only after start, so whatever reads it finds a server already
        // listening.
        System.setProperty("korean.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/korean.txt");
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with 20 ms sleeps, about ten seconds plus idle time, before the
        // AssertionError.
        for (int i = 0; i < 500; i++) {
            // Idling runs the messages posted to the main looper, so results posted there arrive
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Marks the words with these ids as favourites in the app's database. */
    public static void markFavorites(int... ids) {
        WordDao dao = new WordDao(RuntimeEnvironment.getApplication()).createDatabase().open();
        for (int id : ids) {
            // The first argument 1 is the same value WordDaoTest uses to mark a word as favourite.
            dao.updateFavorite(1, id);
        }
        dao.close();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda store the intent it found, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found must be kept
        // rather than asked for again.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
