/*
 * Walks the grammar screens from the category list to points, details and favourites. Each screen
 * loads in the background, and loadedList waits until the list has an adapter. openDatabases
 * counts the SQLite handles still open, which checks that a screen has closed its database once
 * loading is done. Intents read from one screen are used to build the next, so extras flow the
 * same way they do in the app.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.database.ContentDao;
import app.model.Grammar;

import com.syralio.free.TestSupport;
import com.syralio.learnkorean.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {
    /**
     * setup() runs create, start and resume, so the screen has begun its load when this returns.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ListView loadedList(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listView);
        // The adapter is set only after the background load posts back, hence the wait.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The databases still open in this process; each grammar screen closes its own after loading. */
    private static int openDatabases() {
        int open = 0;
        // getActiveDatabases is a hidden static method reached by reflection. It can list
        // databases that are already closed, so only those still open are counted.
        for (SQLiteDatabase db : ReflectionHelpers.<List<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases")) {
            open += db.isOpen() ? 1 : 0;
        }
        return open;
    }

    /**
     * bundle_id holds a category id for GrammarActivity and a point id for GrammarDetail.
     */
    private static Intent grammarFor(String id, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), GrammarActivity.class)
                .putExtra("bundle_id", id).putExtra("bundle_title", title);
    }

    /**
     * Ids in adapter order, so comparisons fix the order as well.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Grammar) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    // Categories -> points of category "2" -> heart saves a favourite -> the menu's favourites list (empty, then it).
    @Test
    public void categoriesPointsAndFavourites() throws Exception {
        GrammarListActivity home = start(GrammarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrammarListActivity.class).putExtra("bundle_title", "Grammar"));
        ListView categories = loadedList(home);
        // Three categories; row 1 shows "Verb Endings, Tenses", the display form of a name stored
        // with "# ".
        assertEquals(3, categories.getAdapter().getCount());
        // Zero right after loading shows that the category screen has closed its database.
        assertEquals(0, openDatabases());
        // getView with no recycled view builds a fresh row, so the title can be read without
        // laying out the list.
        View row = categories.getAdapter().getView(1, null, categories);
        assertEquals("Verb Endings, Tenses", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // Clicking row 1 passes category id "2" and the shown name as the title.
        shadowOf(categories).performItemClick(1);
        Intent next = TestSupport.nextStarted(home);
        assertEquals(GrammarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("bundle_id"));
        assertEquals("Verb Endings, Tenses", next.getStringExtra("bundle_title"));

        // On this screen action_settings opens the favourites list.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent favIntent = TestSupport.nextStarted(home);
        assertEquals(GrammarFavActivity.class.getName(), favIntent.getComponent().getClassName());
        GrammarFavActivity none = start(GrammarFavActivity.class, favIntent);
        // With nothing saved, the test waits for the progress bar to go rather than for an
        // adapter, then expects the empty view.
        TestSupport.waitFor(() -> none.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
        assertEquals(0, openDatabases());

        ListView points = loadedList(start(GrammarActivity.class, next));
        assertEquals(0, openDatabases());
        assertEquals(Arrays.asList("201", "202", "203", "303"), ids(points));
        // Position 3 is grammar 303; its heart writes the favourite at once, which a separate
        // ContentDao then reads back.
        points.getAdapter().getView(3, null, points).findViewById(R.id.imgFav).performClick();
        ContentDao dao = new ContentDao(home).createDatabase().open();
        List<Grammar> saved = dao.getFavoriteGrammars();
        dao.close();
        assertEquals(1, saved.size());
        assertEquals("303", saved.get(0).getId());

        // Reusing favIntent builds a fresh favourites screen, which now lists 303 and hides the
        // empty view.
        GrammarFavActivity favourites = start(GrammarFavActivity.class, favIntent);
        assertEquals(Arrays.asList("303"), ids(loadedList(favourites)));
        assertEquals(View.GONE, favourites.findViewById(R.id.empty).getVisibility());
    }

    // A point opens GrammarDetail (offline: a toast only); 303 shows its text and speaks a tapped example.
    @Test
    public void detailShowsAndSpeaksExamples() throws Exception {
        GrammarActivity grammar = start(GrammarActivity.class, grammarFor("2", "Verb Endings, Tenses"));
        ListView points = loadedList(grammar);
        // Position 3 opens the detail for 303, titled with that grammar's name.
        shadowOf(points).performItemClick(3);
        Intent next = TestSupport.nextStarted(grammar);
        assertEquals(GrammarDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("303", next.getStringExtra("bundle_id"));
        assertEquals(((Grammar) points.getAdapter().getItem(3)).getName(), next.getStringExtra("bundle_title"));
        // Clearing the active network info makes the screen see no connection; the saved info is
        // put back afterwards so the later steps run online.
        ConnectivityManager connectivity = (ConnectivityManager) grammar.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(points).performItemClick(3);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Offline, the tap only shows the toast and starts nothing.
        assertNull(shadowOf(grammar).getNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        GrammarDetail detail = start(GrammarDetail.class, next);
        // The scroll view turns visible once the detail has loaded.
        TestSupport.waitFor(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) detail.findViewById(R.id.desc)).length() > 0);
        assertTrue(((TextView) detail.findViewById(R.id.struc)).length() > 0);
        LinearLayout exams = detail.findViewById(R.id.llExam);
        // Grammar 303 has two examples, each one TextView child of llExam; the first includes its
        // English sentence.
        assertEquals(2, exams.getChildCount());
        TextView first = (TextView) exams.getChildAt(0);
        assertTrue(first.getText().toString().contains("I was hungry, so I ate."));
        first.performClick();
        // The tap creates a TextToSpeech; the test completes its initialisation with SUCCESS
        // itself, after which the last spoken text is the example's Korean sentence.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("배가 고파서 밥을 먹었어요.", shadowOf(tts).getLastSpokenText());
    }
}
