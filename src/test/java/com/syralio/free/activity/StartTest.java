/*
 * Checks the start of the app under Robolectric: the splash screen's consent form, the remote
 * config, going to home or the store, and the first-run alarm. A local HTTP server from
 * TestSupport serves each config, and the After hook stops it so the next test can start its own.
 * choose() clicks a labelled item in the latest dialog, and the Prefs read afterwards show what
 * the splash stored.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.core.Prefs;
import app.model.Structure;
import app.remote.ConfigLoader;

import com.sun.net.httpserver.HttpServer;
import com.syralio.free.TestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same preferences the app uses, so values set here are seen by the
     * splash and by ConfigLoader.
     */
    private final Prefs prefs = new Prefs(context);
    /**
     * Null when no server is running; stopServer() checks this before stopping it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void choose(String label) {
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(form).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                // Clicks the item by its position in the dialog's list, found by an exact label
                // match.
                shadowOf(form).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    // First start shows the consent form; non-personalised is stored, the config saved, home opens.
    @Test
    public void firstStartConsentConfigThenHome() throws Exception {
        // Serves the stub config file; the version 32 and banner "1" asserted below are the values
        // that file holds.
        server = TestSupport.serveConfig(new String(Files.readAllBytes(Paths.get("stubs/remote/korean.txt"))));
        SplashActivity activity = splash();
        choose("Non-personalized ads");
        // The next started activity is read through TestSupport rather than at once, since home
        // opens only after the config has loaded.
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Non-personalised ads store consents as true and stop the form from showing again.
        assertTrue(prefs.getConsents());
        assertFalse(prefs.getShowConsents());
        assertEquals(32, prefs.getVersion());
        assertEquals("1", prefs.getShowBanner());
        assertTrue(activity.isFinishing());
    }

    // Offline opens home at once; a stored choice skips the form and proceeds.
    @Test
    public void offlineOrStoredChoiceSkipsForm() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the splash opens home at once, without a form and without a
        // fetch.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity activity = splash();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(cm).setActiveNetworkInfo(online);
        server = TestSupport.serveConfig("{\"showBanner\": \"0\", \"showSplash\": \"0\", \"ver\": 40}");
        // A consent choice already stored makes the splash skip the form and go straight on.
        prefs.setShowConsents(false);
        prefs.setConsents(true);
        activity = splash();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(prefs.getConsents());
        // The fetched ver of 40 replaces the stored version.
        assertEquals(40, prefs.getVersion());
    }

    // Choosing ad-free opens the pro app's store page and closes the splash without home.
    @Test
    public void adFreeOpensProStorePage() throws Exception {
        server = TestSupport.serveConfig("{\"showBanner\": \"0\", \"showSplash\": \"0\", \"ver\": 40}");
        SplashActivity activity = splash();
        choose("Ad-free version");
        // Ad-free opens the store page for the pro package with ACTION_VIEW instead of opening
        // home.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.syralio.learnkoreanpro", next.getDataString());
        assertTrue(activity.isFinishing());
        // Waits and runs the main looper so that any start still pending would happen; none does,
        // so home never opens.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ConfigLoader: full config, partial config (no "ver") and failed fetches.
    @Test
    public void configLoaderFullPartialFailed() throws Exception {
        server = TestSupport.serveConfig("{\"showBanner\": \"1\", \"showSplash\": \"0\", \"ver\": 33}");
        Structure full = ConfigLoader.loadConfig();
        // The config's showBanner, showSplash and ver fields come back as getName, getId and
        // getIndex.
        assertEquals("1", full.getName());
        assertEquals("0", full.getId());
        assertEquals(33, full.getIndex());
        server.stop(0);

        server = TestSupport.serveConfig("{\"showBanner\": \"1\", \"showSplash\": \"1\"}");
        Structure partial = ConfigLoader.loadConfig();
        assertNotNull(partial);
        assertEquals("1", partial.getId());
        // A config without ver still loads, with index 0.
        assertEquals(0, partial.getIndex());

        String url = System.getProperty("korean.config.url");
        // Points the loader at a file the server does not serve, so that fetch fails and returns
        // null.
        System.setProperty("korean.config.url", url.replace("korean.txt", "missing.txt"));
        assertNull(ConfigLoader.loadConfig());
        server.stop(0);
        server = null;
        System.setProperty("korean.config.url", url);
        // With the server stopped, the restored URL cannot be reached, and the loader again
        // returns null.
        assertNull(ConfigLoader.loadConfig());
    }

    // First run schedules the word notification at the default interval; later runs don't.
    @Test
    public void firstRunSchedulesNotificationOnce() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The application's first onCreate, run before this test, has scheduled an alarm every
        // DEFAULT_NOTIFICATION hours that starts LoadService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(Prefs.DEFAULT_NOTIFICATION * AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals("com.syralio.free.service.LoadService",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Taking that alarm leaves none behind, so only one was scheduled; running onCreate again
        // schedules nothing new.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        ((KoreanApplication) context).onCreate();
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }
}
