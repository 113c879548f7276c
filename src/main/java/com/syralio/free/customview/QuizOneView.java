/*
 * Shows one multiple-choice question. loadQuestion puts a word's korean and korean1 text on
 * screen, then fills up to four lettered buttons in random order with the word's english answer
 * plus distinct english distractors drawn at random from the list. Tapping a button highlights it
 * and reports the word, the tapped label and whether it matched to the PagerCallback. That
 * callback is set only when the hosting Context implements it. The play button starts its frame
 * animation and asks the callback to play the word; the animation rewinds to its first frame when
 * playback completes.
 */
package com.syralio.free.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.LessonPagerAdapter.PagerCallback;
import app.core.AppUtils;
import app.core.Prefs;
import app.model.Word;

import com.syralio.learnkorean.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuizOneView extends LinearLayout implements View.OnClickListener{

    private TextView koreanText;
    private TextView romanizationText;

    private TextView answerButton1, answerButton2, answerButton3, answerButton4;

    private ImageView playButton;

    /**
     * Both lists are created on first use and cleared for each question. usedIndices bounds the
     * draw loop, and options is emptied as the buttons are filled.
     */
    private ArrayList<Integer> usedIndices;
    private ArrayList<String> options;
    private String answer;

    private Word currentWord;
    private Prefs prefs;

    private PagerCallback listener;


    public QuizOneView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Without a PagerCallback context, taps still change button styles and start the animation,
     * but nothing is reported and no playback is requested.
     */
    private void initViews(Context context) {

        if (context instanceof PagerCallback) {
            listener = (PagerCallback) context;
        }

        inflate(getContext(), R.layout.quiz1, this);

        koreanText =  findViewById(R.id.tvEnglish);
        romanizationText =  findViewById(R.id.tvPinyin);

        answerButton1 =  findViewById(R.id.btnAns1);
        answerButton2 =  findViewById(R.id.btnAns2);
        answerButton3 =  findViewById(R.id.btnAns3);
        answerButton4 =  findViewById(R.id.btnAns4);
        playButton =  findViewById(R.id.btnPlay);

        playButton.setOnClickListener(this);
        answerButton1.setOnClickListener(this);
        answerButton2.setOnClickListener(this);
        answerButton3.setOnClickListener(this);
        answerButton4.setOnClickListener(this);

        // Prefs supplies the getRoman flag that loadQuestion reads for every question.
        if (prefs == null) {
            prefs =  new Prefs(getContext());
        }
    }

    /**
     * All four buttons are reset first so only the tapped one keeps the highlight background and
     * white text. For example, the label "B. water" gives substring(3) "water", which matches an
     * answer of "water".
     */
    private void showAnswer(boolean isCorrect, TextView textView) {

        resetButtonStyles();

        textView.setBackgroundResource(R.drawable.bg_phrase_answer_true_quiz);
        textView.setTextColor(AppUtils.getColor(getContext(), R.color.white));
        String result = textView.getText().toString().trim();
        if (listener != null) {
            // Labels carry a letter prefix such as "A. ", so the check compares the text after it
            // with the answer; a button left empty holds no option.
            listener.onAnswerSelected(currentWord, result, result.length() > 3 && result.substring(3).trim().equals(answer.trim()));
        }
    }

    /**
     * The filling loop in loadQuestion looks for the first empty label, so the labels must be
     * emptied before any option is placed.
     */
    private void clearAnswers() {
        answerButton1.setText("");
        answerButton2.setText("");
        answerButton3.setText("");
        answerButton4.setText("");

        resetButtonStyles();


    }


    /**
     * Restores the unselected background and quiz text color on all four buttons; showAnswer calls
     * it, and so can code outside this view.
     */
    public void resetButtonStyles() {
        answerButton1.setBackgroundResource(R.drawable.bg_phrase_answer);
        answerButton2.setBackgroundResource(R.drawable.bg_phrase_answer);
        answerButton3.setBackgroundResource(R.drawable.bg_phrase_answer);
        answerButton4.setBackgroundResource(R.drawable.bg_phrase_answer);

        answerButton1.setTextColor(AppUtils.getColor(getContext(), R.color.quiz_text_color));
        answerButton2.setTextColor(AppUtils.getColor(getContext(), R.color.quiz_text_color));
        answerButton3.setTextColor(AppUtils.getColor(getContext(), R.color.quiz_text_color));
        answerButton4.setTextColor(AppUtils.getColor(getContext(), R.color.quiz_text_color));
    }


    /**
     * Needs index inside words. With fewer than three other distinct english texts, fewer options
     * are shown.
     */
    public void loadQuestion(List<Word> words, int index) {
        clearAnswers();

        if (usedIndices == null) {
            usedIndices = new ArrayList<>();
        } else {
            usedIndices.clear();
        }

        if (options == null) {
            options = new ArrayList<>();
        } else {
            options.clear();
        }


        currentWord = words.get(index);

        koreanText.setText(currentWord.korean);
        romanizationText.setText(currentWord.korean1);
        // Visibility is re-evaluated on every question, so a change to the getRoman preference
        // shows up on the next load.
        romanizationText.setVisibility(prefs.getRoman() ? VISIBLE : GONE);

        answer = currentWord.english;
        // The answer goes in first; a distractor whose english text is already an option is skipped.
        options.add(answer);


        // randomly pick 3 more options
        Random random = new Random();
        // The loop stops at four options or once every index has been drawn. For example, with 3
        // words including the answer, at most 2 distractors fit, giving 3 options and leaving
        // button D empty.
        while (options.size() < 4 && usedIndices.size() < words.size()) {
            // A draw that repeats a used index is simply retried, so the loop advances only when a
            // new index appears.
            int randomIndex = random.nextInt(words.size());
            if (usedIndices.contains(randomIndex)) {
                continue;
            }

            // The index is recorded before the equality check, so a word matching the answer,
            // including the answer's own entry, is drawn at most once.
            usedIndices.add(randomIndex);

            String option = words.get(randomIndex).english;
            if (option.equals(answer) || options.contains(option)) {
                continue;
            }

            options.add(option);
        }

        // randomly pick button for the answer and other options
        while (options.size() > 0) {
            // Each pass writes a random remaining option into the first empty button, so the
            // buttons fill in order A to D while the options are shuffled. Removing the placed
            // option shrinks the list until the loop ends.
            int position = random.nextInt(options.size());

            if (AppUtils.isEmpty(answerButton1.getText().toString())) {
                answerButton1.setText("A. " + options.get(position));
            } else if (AppUtils.isEmpty(answerButton2.getText().toString())) {
                answerButton2.setText("B. " + options.get(position));
            } else if (AppUtils.isEmpty(answerButton3.getText().toString())) {
                answerButton3.setText("C. " + options.get(position));
            } else if (AppUtils.isEmpty(answerButton4.getText().toString())) {
                answerButton4.setText("D. " + options.get(position));
            }
            options.remove(position);
        }
    }
    @Override
    public void onClick(final View v) {
        // Each answer button routes to showAnswer with its own TextView, which supplies the label
        // that gets compared.
        switch (v.getId()) {
            case R.id.btnAns1:
                showAnswer(false, answerButton1);
                break;
            case R.id.btnAns2:
                showAnswer(false, answerButton2);
                break;

            case R.id.btnAns3:
                showAnswer(false, answerButton3);
                break;

            case R.id.btnAns4:
                showAnswer(false, answerButton4);
                break;

            case R.id.btnPlay:
                // The cast requires the play button's background to be an AnimationDrawable.
                // Stopping the animation and rewinding it to frame 0 happen only in the completion
                // callback passed to onPlayWord.
                final AnimationDrawable frameAnimation = (AnimationDrawable) playButton.getBackground();
                frameAnimation.start();
                if (listener != null) {
                    listener.onPlayWord(currentWord, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            frameAnimation.stop();
                            frameAnimation.selectDrawable(0);
                        }
                    });
                }

                break;
        }
    }
}
