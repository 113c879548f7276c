/*
 * Runs a practice quiz of one of four kinds, chosen by the "index" extra. onCreate binds the views
 * and reads the extras, which starts a fetch; its items arrive in onDataLoaded, are shuffled, and
 * feed a quiz view built for that kind. Every answer goes through recordAnswer, whether it comes
 * from a quiz view callback, the in-app SpeechHelper or the system recognizer. recordAnswer counts
 * mistakes or correct answers and shows the feedback panel. The continue button steps through the
 * shuffled items, wrapping to the start, until ten answers are correct; then the result and
 * today's count are saved and a dialog closes the activity. loadNextQuestion sets currentItem and
 * correctAnswer, and every grading path reads them.
 */
package com.syralio.free.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.syralio.free.customview.ChooseQuizView;
import com.syralio.free.customview.QuizView;
import com.syralio.free.customview.QuizView.QuizListener;
import com.syralio.free.customview.ReadingQuizView;
import com.syralio.free.customview.SpeakingQuizView;
import com.syralio.free.customview.WritingQuizView;
import com.syralio.learnkorean.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import base.BaseQuizActivity;

import model.QuizData;
import model.QuizItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import database.ProgressDbHelper;

import util.AppUtils;
import util.ResultListener;
import util.SpeechCallback;
import util.SpeechHelper;

public class PracticeDetail1 extends BaseQuizActivity implements ResultListener, QuizListener {
    /**
     * Upper bound checked before correctCount is increased in recordAnswer.
     */
    private final int maxQuestions = 10;
    /**
     * Correct answers so far; it drives the progress indicator, and once it reaches 10 the next
     * continue click ends the quiz.
     */
    private int correctCount = 0;
    private int quizType; // 1..4

    /**
     * Shuffled items for the session, read by currentIndex; with fewer than ten items some
     * questions repeat, because the index wraps.
     */
    private List<QuizItem> quizItems;
    /**
     * Expected answer for currentItem: the Korean text, or the English text for the reading quiz;
     * speech grading compares only its first line.
     */
    private String correctAnswer;

    private TextView titleText;
    private ProgressBar progressBar;
    private LinearProgressIndicator progressIndicator;

    private TextView englishText, pinyinText;
    private ImageView playButton;
    private TextView yourAnswerText;
    private SpeechHelper speechHelper = null;
    /**
     * Wrong answers in this session; shown in the completion dialog, and when it is zero
     * saveResult stores initialMistakes + 1 instead of -1.
     */
    private int mistakeCount = 0;
    private QuizItem currentItem;

    /**
     * Value of the "point" extra; saveResult stores it plus one.
     */
    private int point = 0;
    private int initialMistakes = 0;

    // question type
    private String questionType;

    private String userAnswer;
    /**
     * Chooses the speech path in toggleListening: true uses the in-app SpeechHelper, false
     * launches the system recognizer activity; the mic menu item flips it.
     */
    private boolean textTapped;
    // Launch speech recognition activity
    ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSpeechResult
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only printed, and the activity stays open with whatever
        // views were already bound.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.practice_detail1);
            initViews();
            // Must follow initViews, because the fetch started here delivers to onDataLoaded,
            // which uses the views bound there.
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The top recognition alternative is graded, as in the in-app recognizer path; a null or empty
     * list is ignored, so nothing is recorded.
     */
    private void handleSpeechResult(ArrayList<String> result) {
        if (result != null && result.size() > 0) {
            userAnswer = result.get(0).trim();
            // Only the text before the first newline of the expected answer is compared with the
            // spoken text.
            boolean flag = AppUtils.isAnswerCorrect(correctAnswer.split("\n")[0], userAnswer);

            yourAnswerText.setText(String.format(getString(R.string.label_your_answer), userAnswer));
            yourAnswerText.setVisibility(View.VISIBLE);
            recordAnswer(flag);
        }
    }

    @Override
    public void onDataLoaded(ArrayList<? extends QuizData> data, String... params) {
        if (data != null && data.size() > 0) {
            // A time-based seed gives a different question order on each load.
            long seed = System.nanoTime();
            Collections.shuffle(data, new Random(seed));
            if (quizItems == null)
                quizItems = new ArrayList<>();
            quizItems.addAll((Collection<? extends QuizItem>) data);
            // Runs before the view is built, because the views below take correctAnswer, which
            // loadNextQuestion sets.
            loadNextQuestion();
            QuizView quizView = null;
            // Kinds 1 and 3 get multiple-choice views built from the whole item list, kind 2 a
            // speaking view given no answer data, and any other value a rearranging view given the
            // expected answer.
            if (quizType == 1) {
                questionType = "listening";
                titleText.setText(getString(R.string.quiz_title_choose));
                quizView = new ChooseQuizView(this);
                ((ChooseQuizView) quizView).setQuestion(quizItems, correctAnswer);
            } else if (quizType == 2) {
                questionType = "speaking";
                titleText.setText(getString(R.string.quiz_title_speak));
                quizView = new SpeakingQuizView(this);
                ((SpeakingQuizView) quizView).initView();
            } else if (quizType == 3) {
                questionType = "reading";
                titleText.setText(getString(R.string.quiz_title_choose));
                quizView = new ReadingQuizView(this);
                ((ReadingQuizView) quizView).setQuestion(quizItems, correctAnswer);
            } else {
                questionType = "writing";
                titleText.setText(getString(R.string.quiz_title_rearrange));
                quizView = new WritingQuizView(this);
                ((WritingQuizView) quizView).setData(correctAnswer);
            }

            // Every kind shares this id, so onClick and the mic menu item can find the view again,
            // and the constraints in addQuizView refer to it.
            quizView.setId(R.id.listening);
            addQuizView(quizView);
        } else {
            // Null or empty data ends in a dialog whose button finishes the activity.
            showNoDataDialog();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A wrong answer only raises mistakeCount; a correct one raises correctCount and the progress
     * indicator; both paths then show the feedback with the expected answer.
     */
    private void recordAnswer(boolean flag) {
        if (!flag) {
            mistakeCount++;
        } else if (correctCount <= maxQuestions) {
            correctCount++;
            progressIndicator.setProgress(correctCount);
        }
        showFeedback(flag, correctAnswer);
    }

    /**
     * Handles the system recognizer launched by startSpeechRecognition; a result code other than
     * RESULT_OK, or missing data, records nothing.
     */
    private void onSpeechResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent resultData = result.getData();
            if (resultData != null) {
                ArrayList<String> spokenText = resultData.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                handleSpeechResult(spokenText);
            }
        }
    }

    /**
     * Runs when playback finishes; going back to frame 0 leaves the play button in its idle look.
     */
    private static void resetAnimation(AnimationDrawable animationDrawable, MediaPlayer mp) {
        animationDrawable.stop();
        // Reset to the first frame
        animationDrawable.selectDrawable(0);
    }

    /**
     * Height 0 with top and bottom constraints makes the quiz view fill the space between the
     * progress indicator and the ads container, with an 8-pixel margin on each side.
     */
    protected void addQuizView(QuizView quizView) {
        ConstraintLayout layout = findViewById(R.id.relativeLayout);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        quizView.setLayoutParams(lp);
        layout.addView(quizView);
        ConstraintSet cs = new ConstraintSet();
        // The set is cloned after addView, so the new view is in it when the constraints are
        // applied.
        cs.clone(layout);
        cs.connect(R.id.listening, ConstraintSet.BOTTOM, R.id.llAds, ConstraintSet.TOP, 8);
        cs.connect(R.id.listening, ConstraintSet.TOP, R.id.progressBar2, ConstraintSet.BOTTOM, 8);
        cs.applyTo(layout);
        // Raises the feedback views above the newly added quiz view, which would otherwise draw
        // over them.
        answerLayout.bringToFront();
        resultImage.bringToFront();
        correctAnswerText.bringToFront();
        continueButton.bringToFront();
        resultLabel.bringToFront();
    }

    private void onDoneClicked(DialogInterface dialog, int which) {
        finish();
    }

    private void onOkClicked(DialogInterface dialogInterface, int i) {
        finish();
    }

    public void initViews() {
        setupToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.tvChoose);
        englishText = (TextView) findViewById(R.id.tvEnglish);
        pinyinText = (TextView) findViewById(R.id.tvPinyin);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        // Play and continue clicks both go to this activity's onClick, which tells them apart by
        // view id.
        playButton.setOnClickListener(this);

        initAnswerPanel();
        continueButton.setOnClickListener(this);

        yourAnswerText = (TextView) findViewById(R.id.tvEnglishTest);

        showAnswerPanel(false);
        progressIndicator = findViewById(R.id.progressBar2);
    }

    public void playSound() {
        // Looks up a raw resource by the item's audio name; 0 means there is none, so neither the
        // animation nor playback starts.
        int id = getResources().getIdentifier(currentItem.audio, "raw", getPackageName());
        AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getBackground();
        if (id != 0) {
            animationDrawable.start();
            playRaw(id, mp -> {
                // Playback finished
                resetAnimation(animationDrawable, mp);
            });
        }
    }

    protected void showFeedback(boolean correct, String correctAnswer) {
        System.out.println("flag " + correct);
        correctAnswerText.setText(String.format(getString(R.string.label_correct_answer), correctAnswer));
        showAnswerResult(correct);
        continueButton.setText(getString(R.string.quiz_title_continue));
    }

    /**
     * Shows the item at currentIndex and clears userAnswer; the reading quiz (3) swaps directions,
     * showing the Korean text and expecting the English one.
     */
    public void loadNextQuestion() {
        currentItem = quizItems.get(currentIndex);
        userAnswer = null;
        correctAnswer = quizType != 3 ? currentItem.korean : currentItem.english;

        // English sentence
        englishText.setText(quizType == 3 ? currentItem.korean : currentItem.english);
        pinyinText.setText(currentItem.pinyin);
        // Only hides the pinyin line; nothing here makes it visible again.
        if (!preferences.isShowPinyin()) {
            pinyinText.setVisibility(View.GONE);
        }
    }

    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        int bundleId = -1;
        // Without extras, quizType stays 0 and no fetch is started here.
        if (extras != null) {
            bundleId = extras.getInt("bundle_id");
            quizType = extras.getInt("index");
            point = extras.getInt("point");
            initialMistakes = extras.getInt("mistake");
            categoryName = extras.getString("cateName");
            setToolbarTitle(categoryName);
            AppUtils.fetchData(this, 3, bundleId);
        }

        // The in-app recognizer is created only for the speaking quiz on devices where recognition
        // is available; otherwise speechHelper stays null.
        if (quizType == 2 && SpeechRecognizer.isRecognitionAvailable(this)) {
            // Initialize SpeechHelper
            speechHelper = new SpeechHelper(this, new SpeechCallback() {
                @Override
                public void onResults(ArrayList<String> results) {
                    if (results != null && results.size() > 0) {
                        // Unlike handleSpeechResult, this result is graded without trimming.
                        userAnswer = results.get(0);
                        boolean flag = AppUtils.isAnswerCorrect(correctAnswer.split("\n")[0], userAnswer);
                        yourAnswerText.setText(String.format(getString(R.string.label_your_answer), userAnswer));
                        yourAnswerText.setVisibility(View.VISIBLE);
                        recordAnswer(flag);
                    }
                }

                @Override
                public void onPartialResults(String partialResult) {
                    // Partial text is only stored; onResults alone records an answer.
                    userAnswer = partialResult;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvContinue) {
            showAnswerPanel(false);
            // Continue keeps serving questions until ten are correct; wrong answers never end the
            // quiz.
            if (correctCount < 10) {
                // The index wraps to 0 after the last item, e.g. with 4 items, index 3 becomes 0.
                currentIndex = currentIndex < quizItems.size() - 1 ? currentIndex + 1 : 0;
                loadNextQuestion();
                QuizView quizView = ((QuizView) findViewById(R.id.listening));
                // The speaking view gets no new data here, because speech grading reads
                // correctAnswer directly.
                if (quizType == 1) {
                    ((ChooseQuizView) quizView).setQuestion(quizItems, correctAnswer);
                    ((ChooseQuizView) quizView).setEnableClick(true);
                } else if (quizType == 2) {
                    // this is speaking quiz
                } else if (quizType == 3) {
                    ((ReadingQuizView) quizView).setQuestion(quizItems, correctAnswer);
                    ((ReadingQuizView) quizView).setEnableClick(true);
                } else {
                    ((WritingQuizView) quizView).setData(correctAnswer);
                    ((WritingQuizView) quizView).setEnableClick(true);
                }
            } else {
                // The last item's id is parsed as an integer; an id that is not numeric throws
                // NumberFormatException here.
                saveResult(Integer.parseInt(currentItem.id));
                saveDailyProgress();
                showCompletionDialog();
            }
        } else if (v.getId() == R.id.btnPlay) {
            playSound();
        }
    }

    protected void showCompletionDialog() {
        // create alert dialog that closes the quiz on click
        final int image = R.drawable.ic_launcher;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Congratulations!!!");
        builder.setIcon(AppUtils.getDrawable(this, image));
        // Singular only for exactly one mistake: 0 gives "0 mistakes!", 1 gives "1 mistake!".
        builder.setMessage("You have completed the quiz with " + mistakeCount + (mistakeCount != 1 ? " mistakes!" : " mistake!"));
        // Not cancelable, so Done is the only way out, and it finishes the activity.
        builder.setCancelable(false).setPositiveButton("Done", this::onDoneClicked);
        builder.create().show();
    }

    @Override
    public void onAnswerSelected(boolean correct) {
        recordAnswer(correct);
    }

    protected void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No data, please try another part!");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", this::onOkClicked);
        builder.create().show();
    }

    @Override
    public void onAnswerChecked(boolean correct) {
        recordAnswer(correct);
    }

    @Override
    public void toggleListening() {
        // When textTapped is true and there is no SpeechHelper, the call does nothing.
        if (textTapped) {
            if (speechHelper != null)
                speechHelper.startListening();
        } else {
            startSpeechRecognition();
        }
    }

    @Override
    public void stopListening() {
        if (speechHelper != null)
            speechHelper.stopListening();   // Stop listening
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quiz, menu);
        // The mic item is shown only for the speaking quiz.
        menu.findItem(R.id.action_mic).setVisible(quizType == 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action with ID action_mic was selected
        if (item.getItemId() == R.id.action_mic) {
            // Passes the state from before the flip, then flips textTapped so toggleListening
            // switches paths; the cast relies on the item being visible only for kind 2.
            SpeakingQuizView speakingQuizView = (SpeakingQuizView) findViewById(R.id.listening);
            speakingQuizView.setTextViewTap(textTapped);
            textTapped = !textTapped;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (!AppUtils.isOnline(this)) {
            // Offline recognition is requested only when the device is offline and on API 23 or
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            }
        }
        // Recognition is fixed to Korean, and the prompt quotes the first line of the Korean text.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, String.format(getString(R.string.speech_prompt), currentItem.korean.split("\n")[0]));
        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            // Devices with no recognizer activity get a toast instead of a crash.
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates and opens the database, writes one progress row, and closes it; the finally block
     * closes it again on both success and failure. The last argument is initialMistakes + 1 after
     * a session with no mistakes, else -1: a "mistake" extra of 2 stores 3 only when mistakeCount
     * is 0.
     */
    private void saveResult(int point) {
        ProgressDbHelper progressDbHelper = new ProgressDbHelper(this);
        try {
            progressDbHelper.createDatabase();
            progressDbHelper.openDatabase();
            progressDbHelper.saveProgress(questionType, this.point + 1, point, mistakeCount == 0 ? initialMistakes+1 : -1);
            progressDbHelper.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                progressDbHelper.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raises today's count by one, and stores the goal ids only when the new count equals the
     * daily goal exactly; with a goal of "5" this happens on the fifth completion only.
     */
    private void saveDailyProgress() {
        // Save daily progress
        String today = AppUtils.getToday();
        int count = preferences.getCount(today);
        preferences.setCount(today, ++count); // increase count by 1
        // Daily goal reached
        if (preferences.getCount(today) == Integer.parseInt(preferences.getDailyGoal())) {
            String lastId = AppUtils.getGoalIds(PracticeDetail1.this, false);
            preferences.setGoalIds(lastId);
        }
    }
}
