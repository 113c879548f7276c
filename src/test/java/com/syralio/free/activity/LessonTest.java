/*
 * Tests the lesson screen for lesson 0, "Greetings". It covers the word rows, playback on tap, the
 * romanization setting, the favourite heart, the record control and the menu. open() waits until
 * the list has child rows, because the words load in the background. Settings are written before
 * open() wherever the screen needs to see them.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.core.Prefs;
import app.database.WordDao;
import app.model.Word;

import com.syralio.free.TestSupport;
import com.syralio.learnkorean.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private final Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());

    @Before
    public void sound() {
        // Every data source gets a 1000 ms duration and no preparation delay, so the shadow player
        // can play any raw sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private DetailScreen open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailScreen.class);
        intent.putExtra("bundle_id", 0);
        intent.putExtra("bundle_title", "Greetings");
        DetailScreen activity = Robolectric.buildActivity(DetailScreen.class, intent).setup().get();
        // Child rows exist only after the adapter is set and the list has laid out.
        TestSupport.waitFor(() -> activity.listView.getChildCount() > 0);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ArrayList<Word> favorites() {
        WordDao dao = new WordDao(RuntimeEnvironment.getApplication()).createDatabase().open();
        ArrayList<Word> words = dao.getFavoriteWords();
        dao.close();
        return words;
    }

    // The lesson's words show decrypted; a tap marks the row and plays its sound only with sound on.
    @Test
    public void listsWordsAndPlaysTappedWord() throws Exception {
        DetailScreen activity = open();
        // Four words; row 0 shows Korean, romanization and English as readable text.
        assertEquals(4, activity.listView.getAdapter().getCount());
        View row = activity.listView.getChildAt(0);
        assertEquals("안녕하세요", text(row, R.id.tvKorean));
        assertEquals("annyeonghaseyo", text(row, R.id.tvKorean1));
        assertEquals("Hello", text(row, R.id.tvEng));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvKorean1).getVisibility());
        activity.listView.performItemClick(row, 0, 0);
        // The tapped row turns to the highlight colour 0xffd6ecff; the wait covers a change that
        // may arrive through posted work.
        TestSupport.waitFor(() -> ((ColorDrawable) activity.listView.getChildAt(0).getBackground()).getColor() == 0xffd6ecff);
        // Word 1 plays raw sound w001, and the player is running.
        assertEquals(R.raw.w001, shadowOf(activity.player).getSourceResId());
        assertTrue(activity.player.isPlaying());

        // With sound off, a fresh screen creates no player when a row is tapped.
        prefs.setVolumes(false);
        DetailScreen silent = open();
        silent.listView.performItemClick(silent.listView.getChildAt(1), 1, 1);
        assertNull(silent.player);
    }

    // Romanization Hide removes the romanization row.
    @Test
    public void romanizationHidden() throws Exception {
        // With the setting false before open, the romanization view is GONE.
        prefs.setRoman(false);
        View row = open().listView.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tvKorean1).getVisibility());
    }

    // The heart stores and removes the favourite; the record control opens RecordActivity with the word.
    @Test
    public void heartAndRecord() throws Exception {
        DetailScreen activity = open();
        View heart = activity.listView.getChildAt(0).findViewById(R.id.imgFav);
        // The heart toggles: the first click saves word id 1, and the second removes it again.
        heart.performClick();
        assertEquals(1, favorites().size());
        assertEquals(1, favorites().get(0).id);
        heart.performClick();
        assertTrue(favorites().isEmpty());

        // The record control passes the word's Korean, romanization, English and audio name w001
        // as extras.
        activity.listView.getChildAt(0).findViewById(R.id.record).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("안녕하세요", intent.getStringExtra("korean"));
        assertEquals("annyeonghaseyo", intent.getStringExtra("korean1"));
        assertEquals("Hello", intent.getStringExtra("english"));
        assertEquals("w001", intent.getStringExtra("audio"));
    }

    // The menu toggles sound and starts both quizzes on this lesson.
    @Test
    public void menu() throws Exception {
        DetailScreen activity = open();
        // Each click on action_volume flips the stored sound setting.
        shadowOf(activity).clickMenuItem(R.id.action_volume);
        assertFalse(prefs.getVolumes());
        shadowOf(activity).clickMenuItem(R.id.action_volume);
        assertTrue(prefs.getVolumes());
        // Both quizzes receive lesson id 0 and the title; the default -5 would show up if the id
        // were missing.
        int[] ids = {R.id.action_quiz1, R.id.action_settings};
        Class<?>[] quizzes = {QuizActivity1.class, QuizActivity.class};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(activity).clickMenuItem(ids[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(quizzes[i].getName(), intent.getComponent().getClassName());
            assertEquals(0, intent.getIntExtra("bundle_id", -5));
            assertEquals("Greetings", intent.getStringExtra("bundle_title"));
        }
    }
}
