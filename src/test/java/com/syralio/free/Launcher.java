/*
 * Drives a start-up the way a user would and prints what the home screen shows instead of
 * asserting. Without a configured config URL it first serves the stub file locally. It builds the
 * splash activity, then keeps answering any showing consent dialog with the non-personalized
 * choice and building whichever activity was started next, until that activity is MainActivity.
 * Finally it prints the toolbar title, every lesson text in the grid and every drawer row from the
 * menu fragment.
 */
package com.syralio.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import app.model.IndexedText;
import app.model.Item;

import com.syralio.free.activity.MainActivity;
import com.syralio.free.activity.MenuFragment;
import com.syralio.free.activity.SplashActivity;
import com.syralio.learnkorean.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric as a user would (README): SplashActivity under KoreanApplication,
 * each started screen in turn, until the home screen shows; then prints what it shows.
 * Not named *Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // An externally supplied korean.config.url is left as it is; only without one is the stub
        // served, and serveConfig sets the property itself.
        if (System.getProperty("korean.config.url") == null) {
            TestSupport.serveConfig(new String(Files.readAllBytes(Paths.get("stubs/remote/korean.txt"))));
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName());
        // Each pass waits through nextStarted for the current activity to start another, so an
        // activity that never starts one ends the run with a timeout error.
        while (!(activity instanceof MainActivity)) {
            AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (form != null && form.isShowing()) {
                CharSequence[] items = shadowOf(form).getItems();
                System.out.println("Consent form: " + String.join(" | ", items));
                for (int i = 0; i < items.length; i++) {
                    // Every item beginning with "Non-personalized" is clicked; other items are
                    // only printed.
                    if (items[i].toString().startsWith("Non-personalized")) {
                        System.out.println("Choosing: " + items[i]);
                        shadowOf(form).clickOnItem(i);
                    }
                }
            }
            Intent next = TestSupport.nextStarted(activity);
            // Building from the started intent passes its extras to the next screen, as a real
            // start would.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("Started " + activity.getClass().getSimpleName());
        }
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        GridView grid = activity.findViewById(R.id.gridView);
        StringBuilder lessons = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // No separator goes before the first entry, giving "a, b, c".
            lessons.append(i == 0 ? "" : ", ").append(((Item) grid.getAdapter().getItem(i)).text);
        }
        System.out.println("Lessons (" + grid.getAdapter().getCount() + "): " + lessons);
        MenuFragment menu = (MenuFragment) ((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        StringBuilder rows = new StringBuilder();
        for (IndexedText row : menu.buildMenuItems()) {
            // Here the builder being empty marks the first row, so no leading separator is
            // written.
            rows.append(rows.length() == 0 ? "" : ", ").append(row.text);
        }
        System.out.println("Drawer: " + rows);
    }
}
