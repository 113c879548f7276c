/*
 * Runs SearchScreen under Robolectric. Once the words load, typing filters the list by its
 * English, a tap on a row plays the word's audio, and a menu item switches sound off. A second
 * test puts an unreadable file at the database path to reach the empty view, then uses Retry to
 * load the words. The adapter field is null until the load finishes, so tests wait on it before
 * reading the list.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import app.core.Prefs;
import app.model.Word;

import com.syralio.free.TestSupport;
import com.syralio.learnkorean.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SearchScreen open() {
        Intent intent = new Intent(context, SearchScreen.class);
        intent.putExtra("bundle_title", "Search");
        return Robolectric.buildActivity(SearchScreen.class, intent).setup().get();
    }

    // All words load, typing filters by English ignoring case, clearing restores and unmarks; a tap plays unless sound is off.
    @Test
    public void filtersAndPlays() throws Exception {
        // Gives every media source a 1000 ms duration, so the raw audio a tap sets can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SearchScreen activity = open();
        TestSupport.waitFor(() -> activity.adapter != null);
        // The whole word list is 240 entries before any filter.
        assertEquals(240, activity.listView.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        EditText search = activity.findViewById(R.id.editSearch);
        // "HEL" matches the three words whose English contains "hel" in any case, with Hello
        // first.
        search.setText("HEL");
        assertEquals(3, activity.adapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(activity.adapter.getItem(i).english.toLowerCase().contains("hel"));
        }
        Word hello = activity.adapter.getItem(0);
        assertEquals("Hello", hello.english);
        activity.listView.performItemClick(null, 0, 0);
        // Tapping row 0 of the filtered list plays raw w001, the audio of Hello.
        assertEquals(R.raw.w001, shadowOf(activity.player).getSourceResId());
        search.setText("");
        assertEquals(240, activity.adapter.getCount());
        // After the filter is cleared, row 0 has background colour 0, which is fully transparent,
        // so no row stays highlighted.
        assertEquals(0, ((ColorDrawable) activity.adapter.getView(0, null, activity.listView).getBackground()).getColor());

        // Clearing the player first means a non-null player after the next tap could only come
        // from that tap.
        activity.player = null;
        // The volume item turns sound off in the stored preferences.
        shadowOf(activity).clickMenuItem(R.id.action_volume);
        assertFalse(new Prefs(context).getVolumes());
        activity.listView.performItemClick(null, 0, 0);
        // With sound off, a tap creates no player.
        assertNull(activity.player);
    }

    // A database that cannot be read shows the empty view; retry loads the words once it can.
    @Test
    public void emptyViewAndRetry() throws Exception {
        File db = context.getDatabasePath("dmgg.dat");
        db.getParentFile().mkdirs();
        // Fills the database path with 4096 zero bytes, which cannot be read as the word database.
        Files.write(db.toPath(), new byte[4096]);
        // With the stored version set to 3, the load runs against that file and the screen shows
        // the empty view.
        new Prefs(context).setDbVersion(3);
        SearchScreen activity = open();
        View empty = activity.findViewById(R.id.empty);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With the version set back to 2, the test expects Retry to load all 240 words and hide
        // the empty view.
        new Prefs(context).setDbVersion(2);
        activity.findViewById(R.id.retry).performClick();
        TestSupport.waitFor(() -> activity.adapter != null);
        assertEquals(240, activity.adapter.getCount());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
