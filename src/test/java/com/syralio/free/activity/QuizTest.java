/*
 * Runs QuizActivity, the timed quiz that shows one Korean word and four English options, under
 * Robolectric. It covers the drawer quiz and the quiz over favourite words. start() waits until
 * the word view has text. shown() then maps that text back to an entry in words, and option() uses
 * that word to find a right or wrong button. idle() advances the main looper clock, so delayed
 * work and the timer run without real waiting.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.core.Prefs;
import app.model.Word;

import com.syralio.free.TestSupport;
import com.syralio.learnkorean.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private static final int[] OPTIONS = {R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4};

    private static QuizActivity start(Intent intent) throws InterruptedException {
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        // The word view is filled only after the words load, so an empty view means the quiz is
        // not ready yet.
        TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.word)).length() > 0);
        return activity;
    }

    private static Word shown(QuizActivity activity) {
        String text = ((TextView) activity.findViewById(R.id.word)).getText().toString();
        for (Word word : activity.words) {
            // A word shows as its korean field, a line break, then korean1; this is the only text
            // form accepted.
            if (text.equals(word.korean + "\n" + word.korean1)) {
                return word;
            }
        }
        throw new AssertionError("no word shows as " + text);
    }

    private static TextView option(QuizActivity activity, boolean right) {
        String english = shown(activity).english;
        TextView found = null;
        int matches = 0;
        for (int id : OPTIONS) {
            TextView button = activity.findViewById(id);
            // The right option is the one whose whole text equals the English; matching is exact,
            // not by suffix, and the last fitting button is kept.
            if (english.equals(button.getText().toString()) == right) {
                found = button;
            }
            matches += english.equals(button.getText().toString()) ? 1 : 0;
        }
        // Exactly one button may show the answer, so a duplicated or absent answer fails here
        // before any click.
        assertEquals(1, matches);
        return found;
    }

    private static String text(QuizActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The drawer's timed quiz on a fresh install: right answer scores, wrong one ends it, retry, time's up.
    @Test
    public void drawerQuizScoresEndsAndRetries() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("bundle_title", "Quiz").putExtra("bundle_id", -1);
        QuizActivity activity = start(intent);
        Prefs prefs = new Prefs(activity);
        option(activity, true).performClick();
        // Advances 500 ms so that the work the answer click delays has run before the score is
        // read.
        idle(500);
        assertEquals("Score: 1", text(activity, R.id.point));
        option(activity, false).performClick();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlScore).getVisibility());
        assertEquals("Score: 1", text(activity, R.id.tvScore));
        // The best score is stored under the quiz title, so "Quiz" here holds the 1 from the first
        // round.
        assertEquals(1, prefs.getHighScore("Quiz"));

        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rlScore).getVisibility());
        // Retry hides the score panel and starts again from 0.
        assertEquals("Score: 0", text(activity, R.id.point));
        // Ten seconds with no answer is enough for the timer to run out, which shows the same
        // score panel as a wrong answer does.
        idle(10000);
        assertEquals("Time's up", text(activity, R.id.tvTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlScore).getVisibility());
        assertEquals("Score: 0", text(activity, R.id.tvScore));
        // The retry ends at 0, which does not beat the stored 1.
        assertEquals(1, prefs.getHighScore("Quiz"));
    }

    // Started as FavoriteActivity starts it, the quiz asks only the favourite words.
    @Test
    public void favouriteQuizAsksOnlyFavourites() throws Exception {
        // Words 1, 2, 30 and 164 are marked as favourites before the activity starts, so the quiz
        // loads exactly these.
        TestSupport.markFavorites(1, 2, 30, 164);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("bundle_title", "Favorite").putExtra("bundle_fav_id", "favorite");
        QuizActivity activity = start(intent);
        Set<Integer> ids = new HashSet<>();
        Set<String> english = new HashSet<>();
        for (Word word : activity.words) {
            ids.add(word.id);
            english.add(word.english);
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 30, 164)), ids);
        Set<String> options = new HashSet<>();
        for (int id : OPTIONS) {
            options.add(text(activity, id));
        }
        // With exactly four favourites the four buttons must show all four English words, each
        // once.
        assertEquals(english, options);
        assertTrue(ids.contains(shown(activity).id));
    }

    // With only two favourite words (one taken off after the list was shown) the quiz offers those two, not a hang.
    @Test
    public void twoFavouritesOfferTwoOptions() throws Exception {
        TestSupport.markFavorites(1, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("bundle_title", "Favorite").putExtra("bundle_fav_id", "favorite");
        QuizActivity activity = start(intent);
        Set<String> options = new HashSet<>();
        for (int id : OPTIONS) {
            options.add(text(activity, id));
        }
        // Two words fill only two buttons; the other two stay empty, and the set collapses them
        // into one "" entry.
        assertEquals(new HashSet<>(Arrays.asList(activity.words.get(0).english, activity.words.get(1).english, "")), options);
    }
}
