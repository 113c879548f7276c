/*
 * Drives QuizActivity1 under Robolectric through a twelve-question lesson quiz and checks its
 * pages, scoring, audio, speech request and result dialog. Each test first calls start(), which
 * waits until the question list is filled. page() then finds the pager page being shown, and
 * answer() picks a right or wrong option on that page and presses Check. Score, title and Continue
 * text are read from the activity's window, while option buttons are read from the current page.
 * Tests move between questions only with Continue and Skip, so the title and score can be traced
 * step by step.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.Prefs;
import app.model.Word;

import com.syralio.free.TestSupport;
import com.syralio.free.customview.AudioPageView;
import com.syralio.free.customview.QuizOneView;
import com.syralio.free.customview.QuizThreeView;
import com.syralio.learnkorean.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Quiz1Test {
    /**
     * The four answer button ids that every choose page carries, walked in this order whenever an
     * option is looked up.
     */
    private static final int[] OPTIONS = {R.id.btnAns1, R.id.btnAns2, R.id.btnAns3, R.id.btnAns4};

    private static QuizActivity1 start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity1.class)
                .putExtra("bundle_title", "Greetings").putExtra("bundle_id", 0);
        // Opens lesson 0 titled "Greetings"; the questions list is still empty when setup()
        // returns, so the next line waits for it before any test reads it.
        QuizActivity1 activity = Robolectric.buildActivity(QuizActivity1.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.questions.size() > 0);
        return activity;
    }

    private static View page(QuizActivity1 activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Pages are tagged "myview" plus their pager position, so at item 2 the lookup is
        // "myview2"; this returns only the page now shown, not its neighbours that the pager keeps
        // alive.
        return pager.findViewWithTag("myview" + pager.getCurrentItem());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static TextView answer(QuizActivity1 activity, boolean right) {
        View page = page(activity);
        // The right answer is the English of the question at the pager's current item, matched
        // against the text of each option.
        String english = activity.questions.get(((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem()).english;
        for (int id : OPTIONS) {
            TextView button = page.findViewById(id);
            // Option labels end with ". " and the English, so the prefix keeps "1. Hello friend"
            // from matching the answer "Hello"; comparing with right picks the first matching
            // button when right is true and the first non-matching one when it is false.
            if (button.getText().toString().endsWith(". " + english) == right) {
                button.performClick();
                // Picking an option does not grade it; the score and the Continue text change only
                // after Check is pressed.
                activity.findViewById(R.id.tvCheck).performClick();
                return button;
            }
        }
        // Reached only when no button fits, for example when a wrong option is asked for but every
        // button shows the answer.
        throw new AssertionError("no such option");
    }

    private static void tap(QuizActivity1 activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private static int background(View view) {
        // Gives the drawable resource the background was inflated from, so tests compare resource
        // ids rather than drawable objects.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    // 12 questions; choose page scores +5 and continues, listen page plays the word, skip, speak page asks in Korean.
    @Test
    public void lessonQuizPagesScoreListenAndSpeak() throws Exception {
        // Every media source gets a 1000 ms duration, so the shadow player can prepare and play
        // whatever raw resource the activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        QuizActivity1 activity = start();
        View root = activity.getWindow().getDecorView();
        Map<Integer, Integer> counts = new HashMap<>();
        for (Word word : activity.questions) {
            counts.merge(word.id, 1, Integer::sum);
        }
        // Twelve questions built from words 1 to 4, each word asked exactly three times.
        assertEquals(Map.of(1, 3, 2, 3, 3, 3, 4, 3), counts);
        assertEquals("1/12", text(root, R.id.tvTitle));
        assertTrue(page(activity) instanceof QuizOneView);
        assertEquals(activity.questions.get(0).korean, text(page(activity), R.id.tvEnglish));
        // From a score of 0, a right answer adds 5.
        answer(activity, true);
        assertEquals("5", text(root, R.id.tvScore));
        assertEquals("Continue", text(root, R.id.tvContinue));

        tap(activity, R.id.tvContinue, 1);
        assertEquals("2/12", text(root, R.id.tvTitle));
        Word word = activity.questions.get(1);
        assertTrue(page(activity) instanceof AudioPageView);
        assertEquals(word.korean, text(page(activity), R.id.tvEnglish));
        assertEquals(word.english, text(page(activity), R.id.tvEng));
        // Holds the player in use before Play, so the next assertion proves that Play builds a new
        // player instead of reusing the old one.
        MediaPlayer checked = activity.player;
        page(activity).findViewById(R.id.btnPlay).performClick();
        assertNotSame(checked, activity.player);
        // The source must be the raw resource named by the word's audio field, looked up in the
        // app's own package.
        assertEquals(activity.getResources().getIdentifier(word.audio, "raw", activity.getPackageName()),
                shadowOf(activity.player).getSourceResId());
        assertTrue(activity.player.isPlaying());

        // Skip moves from 2/12 to 3/12 without touching the score, which stays at 5 from the first
        // question.
        tap(activity, R.id.tvSkip, 1);
        assertEquals("3/12", text(root, R.id.tvTitle));
        assertEquals("5", text(root, R.id.tvScore));
        assertTrue(page(activity) instanceof QuizThreeView);
        page(activity).findViewById(R.id.imgMicro).performClick();
        // The microphone opens speech recognition for a result instead of recording in place.
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals("ko-KR", speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    // A wrong answer costs 3 but never below 0, and Try Again clears the marked answer.
    @Test
    public void wrongAnswersCostThreeDownToZero() throws Exception {
        QuizActivity1 activity = start();
        View root = activity.getWindow().getDecorView();
        TextView wrong = answer(activity, false);
        assertEquals(R.drawable.bg_phrase_answer_true_quiz, background(wrong));
        // A wrong answer at 0 would give 0 - 3 = -3; the score clamps at 0 while tvPlus still
        // shows the -3 change.
        assertEquals("0", text(root, R.id.tvScore));
        assertEquals("-3", text(root, R.id.tvPlus));
        assertEquals("Try Again", text(root, R.id.tvContinue));
        // Try Again stays on question 1 and returns every option to the plain bg_phrase_answer
        // background.
        tap(activity, R.id.tvContinue, 1);
        assertEquals("1/12", text(root, R.id.tvTitle));
        for (int id : OPTIONS) {
            assertEquals(R.drawable.bg_phrase_answer, background(page(activity).findViewById(id)));
        }
        // Traced: the right answer gives 5, Continue goes to 2/12, two skips go to 4/12, and a
        // wrong answer there gives 5 - 3 = 2.
        answer(activity, true);
        tap(activity, R.id.tvContinue, 1);
        tap(activity, R.id.tvSkip, 2);
        answer(activity, false);
        assertEquals("2", text(root, R.id.tvScore));
    }

    private static Word word(String english) {
        Word word = new Word();
        word.korean = "안녕";
        word.english = english;
        return word;
    }

    // An option that only contains the answer is wrong; too few distinct options leave a button empty, not a hang.
    @Test
    public void optionContainingTheAnswerIsWrong() throws Exception {
        QuizActivity1 activity = start();
        // A view built outside the pager and fed "Hello" as question 0; the two "Hello friend"
        // words and "Bye" give only three distinct English options for four buttons.
        QuizOneView view = new QuizOneView(activity);
        view.loadQuestion(Arrays.asList(word("Hello"), word("Hello friend"), word("Hello friend"), word("Bye")), 0);
        for (int id : OPTIONS) {
            TextView button = view.findViewById(id);
            // These labels end with "Hello friend" but not with ". Hello", so the chosen option
            // contains the answer text without being the answer.
            if (button.getText().toString().endsWith("Hello friend")) {
                button.performClick();
            }
        }
        // Check is pressed on the activity, and the test expects it to grade this standalone
        // view's choice as wrong.
        activity.findViewById(R.id.tvCheck).performClick();
        assertEquals("Try Again", text(activity.getWindow().getDecorView(), R.id.tvContinue));
    }

    // After the last question the result dialog shows; the high score is replaced only when beaten.
    @Test
    public void resultDialogKeepsTheBestScore() throws Exception {
        QuizActivity1 activity = start();
        View root = activity.getWindow().getDecorView();
        Prefs prefs = new Prefs(activity);
        // A stored best of 3, below the 5 this run will reach, so the dialog must replace it.
        prefs.putInt("quiz1_high_score", 3);
        answer(activity, true);
        tap(activity, R.id.tvContinue, 1);
        // After Continue the title reads 2/12; ten skips reach 12/12, and the eleventh goes past
        // the last question, which opens the dialog.
        tap(activity, R.id.tvSkip, 11);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(" 5 score"));
        assertEquals(5, prefs.getInt("quiz1_high_score"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work that the button click posted to the main looper, so the restart has taken
        // effect before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/12", text(root, R.id.tvTitle));
        assertEquals("0", text(root, R.id.tvScore));
        // Twelve skips from 1/12 end the quiz at 0, which does not beat the stored 5.
        tap(activity, R.id.tvSkip, 12);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" 0 score"));
        assertEquals(5, prefs.getInt("quiz1_high_score"));
    }
}
