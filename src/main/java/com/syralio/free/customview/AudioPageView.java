/*
 * Shows one word on a listening page and plays its sound on request. Construction inflates the
 * layout, reads preferences and wires the play button, and setData then fills the three texts and
 * remembers the word. A tap starts the button's background frame animation. It then hands the word
 * and a completion callback to the hosting context, which must implement PagerCallback for
 * anything to play. That callback stops the animation and rewinds it to the first frame.
 */
package com.syralio.free.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.LessonPagerAdapter.PagerCallback;
import app.core.Prefs;
import app.model.Word;

import com.syralio.learnkorean.R;

/**
 * The listening page: the word (Korean, romanization by the setting, English) and a play button
 * whose frame animation runs while the host plays the word's sound.
 */
public class AudioPageView extends LinearLayout {

    private TextView koreanText;
    private TextView romanizationText;
    private TextView englishText;
    private ImageView playButton;

    private Word currentWord;
    private Prefs prefs;

    private PagerCallback listener;

    public AudioPageView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Only a host that implements PagerCallback receives play requests; with any other context
        // listener stays null, and a tap starts the animation without asking for playback.
        if (context instanceof PagerCallback) {
            listener = (PagerCallback) context;
        }

        inflate(getContext(), R.layout.quiz2, this);

        prefs = new Prefs(context);

        koreanText = findViewById(R.id.tvEnglish);
        romanizationText = findViewById(R.id.tvPinyin);
        englishText = findViewById(R.id.tvEng);
        playButton = findViewById(R.id.btnPlay);

        playButton.setOnClickListener(v -> {
            final AnimationDrawable frameAnimation = (AnimationDrawable) playButton.getBackground();
            frameAnimation.start();
            if (listener != null) {
                // currentWord is whatever setData stored last; before the first setData it is
                // null, and that null is what the host receives.
                listener.onPlayWord(currentWord, mp -> {
                    frameAnimation.stop();
                    // The first frame is selected after stopping so the button rests on its
                    // starting image rather than on the frame where playback ended.
                    frameAnimation.selectDrawable(0);
                });
            }
        });
    }

    public void setData(Word word) {
        currentWord = word;
        koreanText.setText(word.korean);
        romanizationText.setText(word.korean1);
        // The romanization line is shown unless the setting is off; at false it is set to GONE.
        if (!prefs.getRoman()) {
            romanizationText.setVisibility(GONE);
        }
        englishText.setText(word.english);
    }
}
