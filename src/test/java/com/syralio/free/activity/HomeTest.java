/*
 * Tests the home screen: the lesson grid, the network gate for late lessons, drawer settings
 * dialogs with alarm scheduling, drawer links, the options menu, the exit dialog and the consent
 * row. Each test builds a fresh MainActivity. Started intents are read with
 * getNextStartedActivity, which removes each one, so every check sees only the latest start.
 * Drawer rows are chosen by position through onMenuItemSelected with a null view.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.Prefs;
import app.model.Item;

import com.syralio.learnkorean.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns and removes the next started intent, or null when none was started.
     */
    private Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void tapLesson(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        // performItemClick needs a row view, built here with getView; position is also passed as
        // the id, which matches the grid's ids.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private AlertDialog latestDialog() {
        // Idling first makes dialogs shown through posted messages exist before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private RecyclerView drawer(MainActivity activity) {
        return activity.findViewById(R.id.drawerList);
    }

    // 60 lessons with ids equal to positions; a tap opens DetailScreen for that lesson.
    @Test
    public void gridOpensLesson() {
        MainActivity activity = home();
        GridView grid = activity.findViewById(R.id.gridView);
        // 60 lessons whose ids equal their positions, so bundle_id equals the tapped position;
        // position 4 is titled "Drinks".
        assertEquals(60, grid.getAdapter().getCount());
        for (int i = 0; i < 60; i++) {
            assertEquals(i, ((Item) grid.getAdapter().getItem(i)).id);
        }
        tapLesson(activity, 4);
        Intent intent = next(activity);
        assertEquals(DetailScreen.class.getName(), intent.getComponent().getClassName());
        // The default -9 would show up if the extra were missing.
        assertEquals(4, intent.getIntExtra("bundle_id", -9));
        assertEquals("Drinks", intent.getStringExtra("bundle_title"));
    }

    // Lessons from position 48 on need a network.
    @Test
    public void lateLessonsNeedNetwork() {
        MainActivity activity = home();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Null active network info stands for being offline; the saved info is restored for the
        // last tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, position 48 shows a toast and starts nothing while 47 still opens; online, 59,
        // the last lesson, opens.
        tapLesson(activity, 48);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
        tapLesson(activity, 47);
        assertEquals(47, next(activity).getIntExtra("bundle_id", -9));
        shadowOf(cm).setActiveNetworkInfo(online);
        tapLesson(activity, 59);
        assertEquals(59, next(activity).getIntExtra("bundle_id", -9));
    }

    // A real tap on the Romanization row, "Hide" stored; Notification 2 hours, then Disable.
    @Test
    public void drawerSettings() {
        MainActivity activity = home();
        RecyclerView list = drawer(activity);
        // Drawer row 7 is the Romanization setting.
        View row = list.getLayoutManager().findViewByPosition(7);
        // The touch goes to the row's centre; a down event and then an up 50 ms later at the same
        // point click it through the real touch path.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AlertDialog dialog = latestDialog();
        // Item 1 is "Hide"; choosing it stores the romanization setting as false, the value lesson
        // rows and the listening page check.
        assertEquals("Hide", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        Prefs prefs = new Prefs(activity);
        assertFalse(prefs.getRoman());

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Row 8 opens the notification dialog, and item 2 there is two hours.
        activity.onMenuItemSelected(null, 8);
        shadowOf(latestDialog()).clickOnItem(2);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // One repeating alarm every 2 hours, whose PendingIntent starts LoadService as a
        // foreground service; the stored notification value becomes 2.
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarms.get(0).interval);
        PendingIntent operation = alarms.get(0).operation;
        assertTrue(shadowOf(operation).isForegroundService());
        assertEquals("com.syralio.free.service.LoadService",
                shadowOf(operation).getSavedIntent().getComponent().getClassName());
        assertEquals(2, prefs.getNotification());

        activity.onMenuItemSelected(null, 8);
        // Item 0 disables notifications: the alarm is cancelled and 0 is stored.
        shadowOf(latestDialog()).clickOnItem(0);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(0, prefs.getNotification());
    }

    // Drawer screens and links, options menu, exit dialog.
    @Test
    public void drawerLinksMenuAndExit() {
        MainActivity activity = home();
        // Rows 0 to 3 open these screens with these titles; row 2, the quiz, also carries
        // bundle_id -1.
        Class<?>[] screens = {FavoriteActivity.class, SearchScreen.class, QuizActivity.class, GrammarListActivity.class};
        String[] titles = {"Favorite", "Search", "Quiz", "Grammar"};
        for (int i = 0; i < 4; i++) {
            activity.onMenuItemSelected(null, i);
            Intent intent = next(activity);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("bundle_title"));
        }
        activity.onMenuItemSelected(null, 2);
        assertEquals(-1, next(activity).getIntExtra("bundle_id", 0));

        // Rows 4, 5, 6, 9 and 10 lead, in order, to the store page, a share chooser around a SEND
        // intent whose text ends with the store link, a publisher search, the privacy page, and
        // the store page with "pro" appended.
        String store = "market://details?id=com.syralio.learnkorean";
        activity.onMenuItemSelected(null, 4);
        assertEquals(store, next(activity).getDataString());
        activity.onMenuItemSelected(null, 5);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.syralio.learnkorean"));
        activity.onMenuItemSelected(null, 6);
        assertTrue(next(activity).getDataString().startsWith("market://search?q=pub:"));
        activity.onMenuItemSelected(null, 9);
        assertEquals("https://policy.example/privacy/", next(activity).getDataString());
        activity.onMenuItemSelected(null, 10);
        assertEquals(store + "pro", next(activity).getDataString());

        // In the options menu, action_settings opens the store page and action_search opens the
        // Search screen.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(store, next(activity).getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Intent search = next(activity);
        assertEquals(SearchScreen.class.getName(), search.getComponent().getClassName());
        assertEquals("Search", search.getStringExtra("bundle_title"));

        // Back does not finish at once; it shows the exit dialog.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the button run before the checks: positive opens the store
        // page and finishes, negative finishes without starting anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store, next(activity).getDataString());
        assertTrue(activity.isFinishing());

        MainActivity other = home();
        other.onBackPressed();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertNull(next(other));
    }

    // The GDPR row appears once the form was closed and opens the form again.
    @Test
    public void gdprRowReopensConsentForm() {
        // By default the drawer has 11 rows; with the consent form closed and consents true, a
        // 12th row appears at index 11.
        assertEquals(11, drawer(home()).getAdapter().getItemCount());
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        prefs.setShowConsents(false);
        prefs.setConsents(true);
        MainActivity activity = home();
        assertEquals(12, drawer(activity).getAdapter().getItemCount());
        activity.onMenuItemSelected(null, 11);
        AlertDialog form = latestDialog();
        assertEquals("Personalized ads", shadowOf(form).getItems()[0].toString());
        // Item 0 is "Personalized ads"; after clicking it, both stored consent values read false.
        shadowOf(form).clickOnItem(0);
        assertFalse(prefs.getConsents());
        assertFalse(prefs.getShowConsents());
    }
}
