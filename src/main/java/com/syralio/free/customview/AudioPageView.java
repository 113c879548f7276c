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

    private TextView englishText;
    private TextView pinyinText;
    private TextView meaningText;
    private ImageView playButton;

    private Word currentPhrase;
    private Prefs preferenceHelper;

    private PagerCallback listener;

    public AudioPageView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        if (context instanceof PagerCallback) {
            listener = (PagerCallback) context;
        }

        inflate(getContext(), R.layout.quiz2, this);

        preferenceHelper = new Prefs(context);

        englishText = findViewById(R.id.tvEnglish);
        pinyinText = findViewById(R.id.tvPinyin);
        meaningText = findViewById(R.id.tvEng);
        playButton = findViewById(R.id.btnPlay);

        playButton.setOnClickListener(v -> {
            final AnimationDrawable frameAnimation = (AnimationDrawable) playButton.getBackground();
            frameAnimation.start();
            if (listener != null) {
                listener.onPlayLesson(currentPhrase, mp -> {
                    frameAnimation.stop();
                    frameAnimation.selectDrawable(0);
                });
            }
        });
    }

    public void setData(Word word) {
        currentPhrase = word;
        englishText.setText(word.korean);
        pinyinText.setText(word.korean1);
        if (!preferenceHelper.getRoman()) {
            pinyinText.setVisibility(GONE);
        }
        meaningText.setText(word.english);
    }
}
