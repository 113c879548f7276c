/*
 * Runs a scored word quiz in a pager that moves only under code control. A background task loads
 * words for a category or for the favourites, adds each one three times, shuffles them and hands
 * the list to the adapter. Each page reports a pick, a speech request or a close through the pager
 * callbacks, which store the pending answer and enable Check. Check scores the answer and opens
 * the result panel. Continue or Skip then moves to the next page, and passing the last page opens
 * a dialog that saves a new high score and offers a restart or an exit.
 */
package com.syralio.free.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.LessonPagerAdapter;
import app.database.WordDao;
import app.model.Word;
import app.core.AppUtils;

import com.syralio.free.customview.CustomViewPager;
import com.syralio.free.customview.QuizOneView;
import com.syralio.learnkorean.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Acts as the pager callback so quiz pages can report answers here, and as the click listener for
 * Check, Continue, Skip and the result panel.
 */
public class QuizActivity1 extends BaseActivity implements View.OnClickListener, LessonPagerAdapter.PagerCallback {

    private TextView checkButton, skipButton, scoreText, plusText, titleText, correctText, continueButton, highScoreText, koreanTestText, englishTestText;
    private CustomViewPager pager;
    private LessonPagerAdapter adapter;
    private RelativeLayout checkLayout, checkParentLayout;
    /**
     * The pending answer from the current page, set by onAnswerSelected or onSpeakRequested and
     * read when Check is pressed. showResult rewrites answerCorrect, and that value then decides
     * what Continue does.
     */
    private String answerText;
    private boolean answerCorrect;
    /**
     * The running score: +5 for each correct check, -3 for each wrong one and -1 for each close,
     * clamped at zero. The Again button resets it.
     */
    private int score = 0;
    /**
     * The points change from the last check, shown in the floating label: 5 or -3.
     */
    private int plusPoints = 0;
    /**
     * The zero-based position of the question on screen. It is set to the new pager page on each
     * advance and drives the "n/total" title.
     */
    private int questionIndex = 0;
    /**
     * The category id from the launching intent. It is used for loading only when no favourites id
     * was passed.
     */
    private int bundleId;

    private Word currentQuestion;

    /**
     * One of these is picked at random as the heading after a correct answer.
     */
    private final String[] messages = {"Well Done!", "Nice Job!", "Excellent!", "Fantastic!", "Amazing!", "Awesome!", "Splendid!", "Unbelievable!", "Wonderful!"};
    /**
     * When this is non-null, favourite words are loaded instead of the category. Only whether it
     * is present matters, not its value.
     */
    private String favId;
    private LinearLayout viewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup failures are only printed, so an exception here leaves a partly built screen
        // rather than closing the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.quiz_activity);
            initViews();
            setupAndLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        initBase();
        initToolbar();
        viewLayout = (LinearLayout) findViewById(R.id.view);
        pager = (CustomViewPager) findViewById(R.id.pager);
        // Swiping is turned off, so the page changes only through setCurrentItem in the Continue,
        // Skip and Again handlers.
        pager.setPagingEnabled(false);
        // The list starts empty. The load task fills it later and passes it to the adapter with
        // setItems.
        questions = new ArrayList<>();
        adapter = new LessonPagerAdapter(this, questions);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(1);
        scoreText = (TextView) findViewById(R.id.tvScore);
        highScoreText = (TextView) findViewById(R.id.tvHigh);
        plusText = (TextView) findViewById(R.id.tvPlus);
        titleText = (TextView) findViewById(R.id.tvTitle);
        checkLayout = (RelativeLayout) findViewById(R.id.llCheck);
        checkParentLayout = (RelativeLayout) findViewById(R.id.llCheckParent);
        checkParentLayout.setOnClickListener(this);
        checkButton = (TextView) findViewById(R.id.tvCheck);
        // Check stays hidden until questions load, and stays disabled with its idle style until a
        // non-blank answer is picked.
        checkButton.setVisibility(View.GONE);
        checkButton.setBackgroundResource(R.drawable.bg_phrase_answer);
        checkButton.setEnabled(false);
        checkButton.setTextColor(AppUtils.getColor(this, R.color.quiz_text_color));
        skipButton = (TextView) findViewById(R.id.tvSkip);
        skipButton.setVisibility(View.GONE);
        continueButton = (TextView) findViewById(R.id.tvContinue);
        correctText = (TextView) findViewById(R.id.tvCorrect);
        koreanTestText = (TextView) findViewById(R.id.tvKoreanTest);
        englishTestText = (TextView) findViewById(R.id.tvEnglishTest);

        int width = AppUtils.getScreenWidth(this);
        // Use smaller text on large font scales or small screens
        if (getResources().getConfiguration().fontScale >= 1.1 || width <= 860) {
            // The setTextAppearance(int) overload exists only from API 23, so older versions use
            // the overload that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                koreanTestText.setTextAppearance(this, android.R.style.TextAppearance_Small);
                englishTestText.setTextAppearance(this, android.R.style.TextAppearance_Small);
            } else {
                koreanTestText.setTextAppearance(android.R.style.TextAppearance_Small);
                englishTestText.setTextAppearance(android.R.style.TextAppearance_Small);
            }
        }
        koreanTestText.setTextColor(Color.WHITE);
        englishTestText.setTextColor(Color.WHITE);
        // The panel height scales with screen width. For example, a width of 1080 gives 1080 / 3.2
        // = 337.5, which the cast truncates to 337 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width / 3.2));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        checkLayout.setLayoutParams(params);
    }

    public void setupAndLoad() {
        // Listeners are attached only after initViews has found every view. Loading starts last,
        // so the adapter callbacks never meet unset fields.
        checkButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which selects category 0 if no id was
            // passed.
            bundleId = bundle.getInt("bundle_id");
            favId = bundle.getString("bundle_fav_id");
            highScoreText.setText(String.valueOf(prefs.getInt(highScoreKey)));
        }

        new LoadQuestionsTask().execute();
    }

    @Override
    public void onPlayWord(Word word, MediaPlayer.OnCompletionListener completionListener) {
        // Looks up a raw resource by the word's audio name. getIdentifier returns 0 when no such
        // resource exists, and then nothing plays.
        int resId = getResources().getIdentifier(word.audio, "raw", getPackageName());
        if (resId != 0) playRawResource(resId, completionListener);
    }

    @Override
    public void onAnswerSelected(Word word, String text, boolean correct) {
        currentQuestion = word;
        answerCorrect = correct;
        answerText = text;
        if (!AppUtils.isBlank(text)) {
            checkButton.setEnabled(true);
            checkButton.setTextColor(AppUtils.getColor(this, R.color.white));
            checkButton.setBackgroundResource(R.drawable.bg_check_enable);
        }
    }

    @Override
    public void onSpeakRequested(Word word, boolean ignored) {
        // A microphone tap counts as a correct answer using the Korean text, then asks the user
        // to speak the word.
        currentQuestion = word;
        answerText = word.korean;
        answerCorrect = true;
        checkButton.setEnabled(true);
        checkButton.setTextColor(AppUtils.getColor(this, R.color.white));
        checkButton.setBackgroundResource(R.drawable.bg_check_enable);

        startSpeechRecognition();
    }

    @Override
    public void onClose() {
        // The score stops at zero, as for a wrong answer.
        if (score >= 1) {
            score -= 1;
        }
        scoreText.setText(score + "");
        plusText.setText("-1");
    }

    /**
     * Opens the platform speech recognizer in Korean, with the word in the prompt. Request code
     * 100 must match the check in onActivityResult. If no recognizer is installed, only a toast
     * appears, and the answer stored by onSpeakRequested remains correct.
     */
    private void startSpeechRecognition() {
        String text = currentQuestion.korean;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, String.format(getString(R.string.speech_prompt), text));
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first recognition result is shown. It does not change answerCorrect or the
        // score.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing results list or an empty one throws here and is only printed, so the
                // label stays hidden.
                try {
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    englishTestText.setText("Your answer : " + results.get(0));
                    englishTestText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Check returns early so the result panel stays open. Continue and Skip break out to the
        // shared reset below, which hides the panel and restores Check's idle look. Any other id
        // returns without changes.
        switch (view.getId()) {
            case R.id.tvCheck:
                showResult(answerText, answerCorrect);
                return;
            case R.id.tvContinue:
                if (answerCorrect) {
                    // Advances only after a correct check. For example, with 10 words there are 30
                    // questions, and on page 29 the index becomes 30, which equals the size, so
                    // the dialog opens instead of a new page.
                    questionIndex = offsetItemIndex(1);
                    if (questionIndex == questions.size()) {
                        showResultDialog(this);
                    } else {
                        // The pager still reports the old page here, so offsetItemIndex(1) equals
                        // questionIndex.
                        pager.setCurrentItem(offsetItemIndex(1), true);
                        titleText.setText((questionIndex + 1) + "/" + questions.size());
                    }
                } else {
                    // After a wrong answer the same page stays. Its view is found by the tag
                    // "myview" plus its position, and its buttons are reset so the user can try
                    // again.
                    View v = pager.findViewWithTag("myview" + pager.getCurrentItem());
                    if (v != null && v instanceof QuizOneView) {
                        ((QuizOneView) v).resetButtonStyles();
                    }
                }
                break;
            case R.id.tvSkip:
                // Skip advances without scoring and ignores any pending answer.
                questionIndex = offsetItemIndex(1);
                if (questionIndex == questions.size()) {
                    showResultDialog(this);
                } else {
                    pager.setCurrentItem(offsetItemIndex(1), true);
                    titleText.setText((questionIndex + 1) + "/" + questions.size());
                }
                break;
            default:
                return;
        }
        checkParentLayout.setVisibility(View.GONE);
        checkButton.setBackgroundResource(R.drawable.bg_phrase_answer);
        checkButton.setEnabled(false);
        checkButton.setTextColor(AppUtils.getColor(this, R.color.quiz_text_color));
        englishTestText.setVisibility(View.GONE);
    }

    /**
     * Returns the current pager position plus the offset, with no bound. Callers compare the
     * result against the question count before using it as a page.
     */
    private int offsetItemIndex(int offset) {
        return (pager.getCurrentItem() + offset);
    }

    /**
     * Shows the answer and the result panel, then applies the score. A correct answer also plays
     * the word's audio, with this activity as the completion listener.
     */
    private void showResult(String answer, boolean correct) {
        try {
            koreanTestText.setText(answer);
            checkParentLayout.setVisibility(View.VISIBLE);
            if (correct) {
                int resId = getResources().getIdentifier(currentQuestion.audio, "raw", getPackageName());
                if (resId != 0) playRawResource(resId, this);
                plusPoints = 5;
                score += 5;
                answerCorrect = true;
            } else {
                answerCorrect = false;
                plusPoints = -3;
                // Clamps at zero. For example, a wrong answer at 7 leaves 4, but at 2 it leaves 0
                // rather than -1.
                if (score >= 3) {
                    score -= 3;
                } else {
                    score = 0;
                }
            }
            updateButtons(answerCorrect);
            scoreText.setText(score + "");
            plusText.setText(plusPoints + "");

            // Slide the points label up towards the score
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -scoreText.getY() + scoreText.getHeight());
            animation.setDuration(500);
            animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    plusText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationStart(Animation anim) {
                    plusText.setVisibility(View.VISIBLE);
                }
            });
            plusText.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the panel colours, button style and texts between the correct and wrong looks. A
     * random message index is drawn on every call but shown only when the answer is correct.
     */
    private void updateButtons(boolean correct) {
        checkLayout.setBackgroundColor(AppUtils.getColor(this, correct ? R.color.green_check_layout : R.color.green_check_layout_false));
        continueButton.setTextColor(AppUtils.getColor(this, correct ? R.color.green_check_text : R.color.green_check_layout_false));
        continueButton.setBackgroundResource(correct ? R.drawable.bg_continue_true : R.drawable.bg_continue_false);
        correctText.setTextColor(AppUtils.getColor(this, correct ? R.color.you_are_corect : R.color.you_are_wrong));
        int i = new Random().nextInt(messages.length);
        correctText.setText(correct ? messages[i] : "You are wrong!");
        continueButton.setText(correct ? "Continue" : "Try Again");
    }

    private void showResultDialog(Context context) {
        // The high score is saved only when the final score is strictly higher. The dialog cannot
        // be cancelled, so the user must choose Again or Cancel.
        int highScore = prefs.getInt(highScoreKey);
        if (highScore < score) {
            prefs.putInt(highScoreKey, score);
            highScoreText.setText(score + "");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle("Congratulations!!!");
        builder.setIcon(AppUtils.getDrawable(this, R.drawable.ic_launcher));
        builder.setMessage("You have completed the quiz with " + score + " score! ");
        builder.setCancelable(false);
        builder.setPositiveButton("Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Again clears the counters and returns to page 0 with the same shuffled
                // questions. No reload is done.
                questionIndex = 0;
                score = 0;
                plusPoints = 0;
                scoreText.setText("0");
                plusText.setText("0");
                pager.setCurrentItem(0, true);
                titleText.setText(questionIndex + 1 + "/" + questions.size());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Loads words off the UI thread. onPreExecute and onPostExecute run on the UI thread, so they
     * may touch views.
     */
    private class LoadQuestionsTask extends AsyncTask<String, Void, List<Word>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Word> doInBackground(String... params) {
            WordDao dao = new WordDao(QuizActivity1.this);
            List<Word> items = new ArrayList<>();
            try {
                // The database is prepared and opened in the background and is closed in finally
                // even if the query throws. A failure leaves the empty list as the result.
                dao.createDatabase();
                dao.open();
                if (favId != null) {
                    items = dao.getFavoriteWords();
                } else {
                    items = dao.getWordsByCategory(bundleId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dao.close();
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<Word> items) {
            super.onPostExecute(items);
            // With no words, the quiz views stay hidden and only the loading view is removed.
            if (items != null && items.size() > 0) {
                // Each word is asked three times
                for (Word item : items) {
                    // The list grows threefold: 10 words give 30 entries. Seeding with nanoTime
                    // gives a different order on each load.
                    questions.add(item);
                    questions.add(item);
                    questions.add(item);
                }

                Collections.shuffle(questions, new Random(System.nanoTime()));

                adapter.setItems(questions);
                adapter.notifyDataSetChanged();
                viewLayout.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.VISIBLE);
                // The title starts at the first question, for example "1/30".
                titleText.setText((questionIndex + 1) + "/" + questions.size());
            }
            loadingView.setVisibility(View.GONE);
        }
    }
}
