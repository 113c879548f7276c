/*
 * Exercises the favourites screen, which loads the favourite words in the background and hides its
 * loading view when done. open() waits for that. Each test first seeds favourites through
 * TestSupport. It then checks the empty view, the list order and what the two quiz menu items
 * start, or refuse to start.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syralio.free.TestSupport;
import com.syralio.learnkorean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The title "Favorite" given here is what both quiz intents must carry on.
     */
    private FavoriteActivity open() throws Exception {
        Intent intent = new Intent(context, FavoriteActivity.class);
        intent.putExtra("bundle_title", "Favorite");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        // Loading runs off the main thread; once the loading view is GONE, either the adapter or
        // the empty view is settled.
        TestSupport.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        return activity;
    }

    // No favourites shows the empty view.
    @Test
    public void emptyWithoutFavorites() throws Exception {
        FavoriteActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // With no favourites, no adapter is set at all.
        assertNull(activity.listView.getAdapter());
    }

    // The marked words are listed and both quizzes start on the favourites.
    @Test
    public void listsFavoritesAndStartsQuizzes() throws Exception {
        // Ids 1 and 164 come out as the first two rows, Hello and Headache, so the list follows
        // ascending id here.
        TestSupport.markFavorites(1, 164, 200, 201);
        FavoriteActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(4, activity.adapter.getCount());
        assertEquals("Hello", activity.adapter.getItem(0).english);
        assertEquals("Headache", activity.adapter.getItem(1).english);
        // Menu items pair by index with quiz classes: action_quiz1 starts QuizActivity1 and
        // action_settings starts QuizActivity.
        int[] ids = {R.id.action_quiz1, R.id.action_settings};
        Class<?>[] quizzes = {QuizActivity1.class, QuizActivity.class};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(activity).clickMenuItem(ids[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(quizzes[i].getName(), intent.getComponent().getClassName());
            // Only the presence of the favourite extra is checked, not its value.
            assertNotNull(intent.getStringExtra("bundle_fav_id"));
            assertEquals("Favorite", intent.getStringExtra("bundle_title"));
        }
    }

    // With fewer than four favourites neither quiz starts (they need four options); a toast says so.
    @Test
    public void quizNeedsFourFavorites() throws Exception {
        TestSupport.markFavorites(1, 164);
        FavoriteActivity activity = open();
        assertEquals(2, activity.adapter.getCount());
        for (int id : new int[] {R.id.action_quiz1, R.id.action_settings}) {
            shadowOf(activity).clickMenuItem(id);
            // Two favourites are too few, so neither menu item starts an activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Only the latest toast is read, the one from the second click.
        assertEquals("Four favourite words are needed for a quiz", ShadowToast.getTextOfLatestToast());
    }
}
