/*
 * Runs one practice quiz of the type passed as "index" (1 listening, 2 speaking, 3 reading,
 * otherwise writing). onCreate binds views, then readIntentExtras requests quiz items with
 * AppUtils.loadData type 3. onDataLoaded shuffles them into cards, shows the first card and
 * attaches the matching QuizView under the id R.id.listening. Answers arrive from the quiz view
 * callbacks or from speech recognition and all go through handleAnswer, which updates the counters
 * and shows feedback. The continue button then advances through cards, wrapping around, until
 * maxRounds correct answers are reached. At that point the result is saved to the database, the
 * daily count is updated and a completion dialog finishes the activity.
 */
package com.syralio.free.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.core.view.ViewCompat;

import com.syralio.free.customview.ChooseQuizView;
import com.syralio.free.customview.QuizView;
import com.syralio.free.customview.ReadingQuizView;
import com.syralio.free.customview.SpeakingQuizView;
import com.syralio.free.customview.WritingQuizView;
import com.syralio.learnkorean.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import base.BaseQuizActivity;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import model.BaseModel;
import model.QuizItem;

import util.AppUtils;
import util.ResultListener;
import util.SpeechCallback;
import util.SpeechHelper;

public class PracticeDetail extends BaseQuizActivity implements ResultListener, QuizView.QuizListener {

    private ProgressBar progressBar;
    private TextView chooseTitle, englishText, pinyinText, answerText;
    private ImageView playButton;
    private LinearProgressIndicator progressIndicator;
    /**
     * False means the system recognition dialog is used; true means the in-app SpeechHelper, which
     * exists only for speaking quizzes on devices with recognition. Toggled by the mic menu item.
     */
    private boolean micEnabled;
    /**
     * point and mistakeValue come from the launching intent; mistakeCount counts this session's
     * wrong answers and decides what saveResult stores.
     */
    private int mistakeCount, point, mistakeValue;

    private String sentence, userAnswer;

    /**
     * Read from the "index" extra; stays 0 when no extras arrive, which onDataLoaded treats as
     * writing.
     */
    private int quizType;
    private QuizItem currentCard;
    private List<QuizItem> cards;
    private String quizMode;
    /**
     * Number of correct answers required to finish; wrong answers don't count toward it.
     */
    private final int maxRounds = 10;
    private int correctCount = 0;
    private SpeechHelper recognizer = null;

    // ActivityResultLauncher for speech recognition
    ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onSpeechActivityResult(result));


    /**
     * Grades the top recognised alternative, as the in-app recognizer path does. It matches if the
     * sentence with spaces removed contains it, or if it matches the first line of the sentence.
     */
    private void onSpeechResult(ArrayList<String> matches) {
        // Nothing is graded when the list is null or empty. After trimming, an empty top result
        // counts as correct because every string contains "". Example: sentence "ab cd\nxy"
        // becomes "abcd\nxy", which contains "bcd".
        boolean flag = false;
        if (matches != null && matches.size() > 0) {
            userAnswer = matches.get(0).trim();
            flag = sentence.replace(" ", "").contains(userAnswer) || AppUtils.isAnswerMatch(sentence.split("\n")[0], userAnswer);
            String yourAnswer = this.getString(R.string.label_your_answer);
            answerText.setText(String.format(yourAnswer, userAnswer));
            answerText.setVisibility(View.VISIBLE);
            handleAnswer(flag);
        }
    }

    /**
     * The guard lets correctCount reach at most 11: at 10 one more correct answer raises it to 11,
     * after which it stops. Mistakes are counted without limit. Feedback is shown in both cases.
     */
    private void handleAnswer(boolean correct) {
        if (!correct) {
            mistakeCount++;
        } else if (correctCount <= maxRounds) {
            correctCount++;
            progressIndicator.setProgress(correctCount);
        }
        showResult(correct, sentence);
    }

    private void onSpeechActivityResult(ActivityResult result) {
        // Cancelled or failed recognitions are ignored, so the card stays unanswered.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                onSpeechResult(matches);
            }
        }
    }

    public void playAudio() {
        // getIdentifier returns 0 when no raw resource matches the card's audio name; then neither
        // the animation nor playback starts.
        int rawId = getResources().getIdentifier(currentCard.audio, "raw", getPackageName());
        // The button background must be an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable animation = (AnimationDrawable) playButton.getBackground();
        if (rawId != 0) {
            animation.start();
            playRawResource(rawId, mp -> stopAnimation(animation, mp));
        }
    }

    /**
     * Completion callback for playback: stops the animation and resets it to its first frame so
     * the button looks idle again.
     */
    private static void stopAnimation(AnimationDrawable animation, MediaPlayer mediaPlayer) {
        animation.stop();
        animation.selectDrawable(0);
    }

    /**
     * Shows the expected sentence whether or not the answer was right; setFeedbackVisible picks
     * the correct or wrong styling.
     */
    protected void showResult(boolean correct, String currentSentence) {
        System.out.println("flag " + correct);
        String correctAnswer = this.getString(R.string.label_correct_answer);
        correctAnswerText.setText(String.format(correctAnswer, currentSentence));
        setFeedbackVisible(correct);
        String continueText = this.getString(R.string.quiz_title_continue);
        continueButton.setText(continueText);
    }

    public void showCurrentCard() {
        // currentIndex is inherited state advanced by onClick; cards must already hold data.
        currentCard = cards.get(currentIndex);
        userAnswer = null;
        sentence = currentCard.sentence;
        String pinyin = currentCard.pinyin;

        String translate = currentCard.english;
        englishText.setText(translate);
        pinyinText.setText(pinyin);
        // Pinyin is only hidden here, never made visible again, so the setting applies for the
        // whole session.
        if (!preferences.isShowPinyin()) {
            pinyinText.setVisibility(View.GONE);
        }
    }


    protected void showCompletionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Congratulations!!!");
        builder.setIcon(AppUtils.getDrawable(this, R.drawable.ic_launcher));
        // The suffix is singular for 0 or 1, e.g. 0 gives "0 mistake!".
        builder.setMessage("You have completed the quiz with " + mistakeCount + (mistakeCount > 1 ? " mistakes!" : " mistake!"));
        // Not cancelable, so the Done button is the only way out, and it finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("Done", (dialog, which) -> onDoneClicked(dialog, which));
        builder.create().show();
    }

    protected void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No data, please try another part!");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", (dialog, which) -> onOkClicked(dialog, which));
        builder.create().show();
    }

    /**
     * Stores point + 1 as the new level. The mistake column becomes mistakeValue + 1 after a
     * flawless run, or -1 after any mistake. Example: point 2, mistake 3 and no errors store 3 and
     * 4; one error stores 3 and -1. Failures are only printed, so the completion dialog still
     * follows.
     */
    private void saveResult(int cardId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        try {
            // createDatabase runs before openDatabase so the database exists before it is opened.
            databaseHelper.createDatabase();
            databaseHelper.openDatabase();
            databaseHelper.updatePracticeResult(quizMode, point + 1, cardId, mistakeCount == 0 ? mistakeValue + 1 : -1);
            databaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                databaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Increments today's learned count. The completed date is recorded only on the exact step that
     * equals the target. Example: target "5": 4→5 records the date, 5→6 does not. A non-numeric
     * target makes parseInt throw.
     */
    private void updateLearnedCount() {
        String dayKey = AppUtils.getDayKey();
        preferences.setCount(dayKey, preferences.getCount(dayKey) + 1);
        // Daily target reached
        if (preferences.getCount(dayKey) == Integer.parseInt(preferences.getTarget())) {
            preferences.setCompletedDate(AppUtils.getDateString(this, false));
        }
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Local value; if there are no extras, loadData is never called and the screen keeps its
        // progress bar.
        int bundleId = -1;
        if (b != null) {
            bundleId = b.getInt("bundle_id");
            quizType = b.getInt("index");
            point = b.getInt("point");
            mistakeValue = b.getInt("mistake");
            categoryName = b.getString("cateName");
            setToolbarTitle(categoryName);
            // Called after setToolbarTitle and after bindViews (see onCreate) because the load
            // result writes into the bound views.
            AppUtils.loadData(this, 3, bundleId);
        }
        // The in-app recognizer exists only for speaking quizzes where the platform reports
        // recognition as available; elsewhere it stays null.
        if (quizType == 2 && SpeechRecognizer.isRecognitionAvailable(this)) {
            recognizer = new SpeechHelper(this, new SpeechCallback() {
                @Override
                public void onResults(ArrayList<String> result) {
                    if (result != null && result.size() > 0) {
                        // Only the first candidate is graded, as in the system dialog path.
                        userAnswer = result.get(0);
                        // Unlike the dialog path, the text isn't trimmed and only the first-line
                        // match is tried, with no containment check.
                        boolean flag = AppUtils.isAnswerMatch(sentence.split("\n")[0], userAnswer);
                        String yourAnswer = PracticeDetail.this.getString(R.string.label_your_answer);
                        answerText.setText(String.format(yourAnswer, userAnswer));
                        answerText.setVisibility(View.VISIBLE);
                        handleAnswer(flag);
                    }
                }

                @Override
                public void onPartialResult(String text) {
                    // Interim text is kept in userAnswer until onResults replaces it with the
                    // final candidate.
                    userAnswer = text;
                }
            });
        }
    }

    public void bindViews() {
        setupToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        chooseTitle = (TextView) findViewById(R.id.tvChoose);
        englishText = (TextView) findViewById(R.id.tvEnglish);
        pinyinText = (TextView) findViewById(R.id.tvPinyin);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);
        initQuizViews();
        answerText = (TextView) findViewById(R.id.tvEnglishTest);
        // Hidden until an answer produces feedback; onClick hides it again before moving on.
        setContinueVisible(false);
        // Set the listener for the continue button
        continueButton.setOnClickListener(this);
        progressIndicator = (LinearProgressIndicator) findViewById(R.id.progressBar2);

    }


    @Override
    public void onMicStopped() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    @Override
    public void onMicRequested() {
        // From API 23 the permission is always requested first, and recognition starts in
        // onRequestPermissionsResult. Older versions start right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            requestPermissions(permissions, 100);
        } else {
            if (micEnabled) {
                // With micEnabled on but no recognizer, a mic request does nothing.
                if (recognizer != null) {
                    recognizer.startListening();
                }
            } else {
                startSpeechRecognition();
            }
        }
    }

    /**
     * Both quiz view callbacks grade the same way; which one fires depends on the quiz view type.
     */
    @Override
    public void onAnswerSelected(boolean correct) {
        handleAnswer(correct);
    }

    @Override
    public void onAnswerChecked(boolean correct) {
        handleAnswer(correct);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvContinue) {
            setContinueVisible(false);
            // Checked only on continue, so the last feedback stays visible until it is tapped.
            if (correctCount >= maxRounds) {
                // Saves against the card on screen; parseInt throws if its id isn't numeric.
                saveResult(Integer.parseInt(currentCard.id));
                updateLearnedCount();
                showCompletionDialog();
            } else {
                // Wraps to the first card after the last one, so 10 correct answers can be reached
                // with fewer cards.
                currentIndex = currentIndex < cards.size() - 1 ? currentIndex + 1 : 0;
                showCurrentCard();
                // Relies on onDataLoaded having given the quiz view the id R.id.listening.
                QuizView view = (QuizView) findViewById(R.id.listening);
                if (quizType == 1) {
                    ChooseQuizView chooseQuizView = (ChooseQuizView) view;
                    chooseQuizView.setChoices(cards, sentence);
                    chooseQuizView.setEnableClick(true);
                } else if (quizType != 2) {
                    if (quizType == 3) {
                        ReadingQuizView readingQuizView = (ReadingQuizView) view;
                        readingQuizView.setData(sentence);
                        readingQuizView.setEnableClick(true);
                    } else {
                        WritingQuizView writingQuizView = (WritingQuizView) view;
                        writingQuizView.setData(sentence);
                        writingQuizView.setEnableClick(true);
                    }
                }
            }
        } else if (id == R.id.btnPlay) {
            playAudio();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only printed, leaving a partly built screen instead of a
        // crash.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.practice_detail);
            bindViews();
            readIntentExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The offline preference is only added when there is no connection and the API level
        // supports the extra.
        if (!AppUtils.isOnline(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
            }
        }

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        String prompt = this.getString(R.string.speech_prompt);
        // The prompt shows only the first line of the sentence, matching what is graded.
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, String.format(prompt, currentCard.sentence.split("\n")[0]));

        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    this.getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quiz, menu);
        MenuItem speak = menu.findItem(R.id.action_mic);
        // The mic item appears only in speaking quizzes, the only type whose view is a
        // SpeakingQuizView.
        speak.setVisible(quizType == 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_mic) {
            SpeakingQuizView speakingQuizView = (SpeakingQuizView) findViewById(R.id.listening);
            // Passes the old value before toggling, so the view receives the state being left.
            speakingQuizView.setTextViewTap(micEnabled);
            micEnabled = !micEnabled;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the request code from onMicRequested; on grant, micEnabled chooses between
        // the in-app recognizer and the system dialog.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (micEnabled) {
                    if (recognizer != null) {
                        recognizer.startListening();
                    }
                } else {
                    startSpeechRecognition();
                }
            } else {
                // An empty grant array, as when the request is interrupted, is treated like a
                // denial.
                setMicAllowed(false);
            }
        }
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        finish();
    }

    private void onDoneClicked(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onDataLoaded(ArrayList<? extends BaseModel> response, String... args) {
        if (response != null && response.size() > 0) {
            // Seeded from nanoTime so the card order differs between sessions.
            long seed = System.nanoTime();
            Collections.shuffle(response, new Random(seed));
            if (cards == null) {
                cards = new ArrayList<>();
            }
            // Unchecked cast: the type-3 loader is expected to return QuizItem objects. Items are
            // appended, so cards keeps any earlier entries.
            cards.addAll((Collection<? extends QuizItem>) response);
            showCurrentCard();
            QuizView quizView = null;
            // The quizMode string chosen here becomes the key saveResult writes under.
            if (quizType == 1) {
                quizMode = "listening";
                chooseTitle.setText(this.getString(R.string.quiz_title_choose));
                quizView = new ChooseQuizView(this);
                ((ChooseQuizView) quizView).setChoices(cards, sentence);
            } else if (quizType == 2) {
                quizMode = "speaking";
                chooseTitle.setText(this.getString(R.string.quiz_title_speak));
                quizView = new SpeakingQuizView(this);
                ((SpeakingQuizView) quizView).initView();
            } else if (quizType == 3) {
                quizMode = "reading";
                chooseTitle.setText(this.getString(R.string.quiz_title_choose));
                quizView = new ReadingQuizView(this);
                ((ReadingQuizView) quizView).setData(sentence);
            } else {
                quizMode = "writing";
                chooseTitle.setText(this.getString(R.string.quiz_title_rearrange));
                quizView = new WritingQuizView(this);
                ((WritingQuizView) quizView).setData(sentence);
            }
            // The id must be set before addQuizView, because its constraints and later lookups in
            // onClick and onOptionsItemSelected use R.id.listening.
            quizView.setId(R.id.listening);
            addQuizView(quizView);

        } else {
            // With no data, the dialog's Ok button finishes the activity.
            showNoDataDialog();
        }
        // Hidden on both paths so the spinner never stays after the load returns.
        progressBar.setVisibility(View.GONE);
    }

    protected void addQuizView(QuizView quizView) {
        // Find the parent ConstraintLayout
        ConstraintLayout parentLayout = findViewById(R.id.relativeLayout);

        // Create the LayoutParams for the new view: full width, height from the constraints
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,  // width
                0                                   // height (0 for constraints to work)
        );

        // Add the view to the layout
        quizView.setLayoutParams(params);
        // Must be added before cloning, otherwise the ConstraintSet would not include the new
        // view.
        parentLayout.addView(quizView);

        // Place the view between the progress indicator and the ads container

        ConstraintSet set = new ConstraintSet();
        set.clone(parentLayout); // Copy current constraints

        // With height 0 the view fills the space between progressBar2 (12 margin above) and llAds
        // (8 margin below).
        set.connect(R.id.listening, ConstraintSet.BOTTOM, R.id.llAds,
                ConstraintSet.TOP, 8);
        set.connect(R.id.listening, ConstraintSet.TOP, R.id.progressBar2,
                ConstraintSet.BOTTOM, 12);
        set.applyTo(parentLayout);
        ViewCompat.B0(quizView, -2.0F);
    }

}
