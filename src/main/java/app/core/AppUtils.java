/*
 * Gathers static helpers used across the screens; nothing here keeps state between calls.
 * scheduleNotification and cancelNotification both build their PendingIntent through
 * notificationIntent, so a cancel matches what was scheduled and a new schedule replaces the old
 * one. Store links try the market scheme first and fall back to the web page through openUri.
 */
package app.core;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syralio.free.service.LoadService;

/**
 * Static helpers: network state, store links, dialogs, the word-notification alarm, resources
 * and small text checks.
 */
public class AppUtils {
    /**
     * The store and web prefixes are completed with a package name, or in shareApp with this app's
     * own package.
     */
    private static final String STORE_URI = "market://details?id=";
    private static final String STORE_WEB = "https://play.google.com/store/apps/details?id=";
    private static final String PUBLISHER = "Syralio";
    /** The colour that marks highlighted and searched-for text. */
    public static final int HIGHLIGHT_COLOR = 0xfffff59d;

    /**
     * Runs once, on the first launch: schedules the word notification at the interval the
     * Notification setting holds.
     */
    public static void initialize(Context context) {
        scheduleNotification(context, new Prefs(context).getNotification());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, or no active network, the answer is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the uri in the store app, or the web address when no store app is installed.
     */
    private static void openUri(Context context, String uri, String webUri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // Reached only when no app handles the market scheme; the same page then opens in a
            // browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    public static void openStorePage(Context context, String packageName) {
        openUri(context, STORE_URI + packageName, STORE_WEB + packageName);
    }

    public static void openMoreApps(Context context) {
        openUri(context, "market://search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/apps/developer?id=" + PUBLISHER);
    }

    /**
     * Shares the text followed by this app's store link.
     */
    public static void shareApp(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text and the link are joined with nothing between them, so the caller's text needs
        // its own trailing space or line break, e.g. "Learn Korean: " followed by the link.
        intent.putExtra(Intent.EXTRA_TEXT, text + STORE_WEB + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static AlertDialog.Builder buildSingleChoiceDialog(Context context, String title,
            CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // checkedItem marks the preselected row, and -1 marks none. The builder is returned
        // unshown, so callers can add buttons before calling show.
        builder.setSingleChoiceItems(items, checkedItem, listener);
        return builder;
    }

    /**
     * The alarm's intent: it starts LoadService, as a foreground service from API 26.
     */
    private static PendingIntent notificationIntent(Context context) {
        Intent intent = new Intent(context, LoadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Request code 0 and FLAG_UPDATE_CURRENT make every call return the one shared
            // PendingIntent, updated in place rather than duplicated.
            return PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A repeating alarm every hours hours, the first one hours from now. It replaces any earlier
     * schedule, since the intent is the same.
     */
    public static void scheduleNotification(Context context, int hours) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // INTERVAL_HOUR is a long, so the product is computed in long: 3 hours gives 10,800,000
        // ms.
        long interval = hours * AlarmManager.INTERVAL_HOUR;
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The first alarm fires one interval after now, and the schedule does not follow
        // wall-clock time.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, notificationIntent(context));
    }

    public static void cancelNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Finds the scheduled alarm because notificationIntent yields an equal PendingIntent.
        alarmManager.cancel(notificationIntent(context));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static boolean isEmpty(String text) {
        // Unlike isBlank, whitespace-only text such as " " counts as not empty here.
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Splits seconds into {minutes, seconds}, e.g. 75 gives {1, 15}.
     */
    public static int[] splitTime(long seconds) {
        // Division truncates and hours are not split out: 59 gives {0, 59} and 3600 gives {60, 0}.
        return new int[]{(int) (seconds / 60), (int) (seconds % 60)};
    }

    /**
     * Marks a label with the highlight colour.
     */
    public static void applyHighlight(TextView view) {
        view.setBackgroundColor(HIGHLIGHT_COLOR);
    }
}
