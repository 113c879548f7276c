/*
 * Shows one speaking exercise. setData puts a word's korean and korean1 text on screen and wires
 * the microphone image to call onSpeakRequested with that word and false. The play button starts
 * its frame animation and asks the callback to play the current word, rewinding the animation when
 * playback completes. The PagerCallback is set only when the hosting Context implements it.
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
import app.core.Prefs;
import app.model.Word;

import com.syralio.learnkorean.R;

public class QuizThreeView extends LinearLayout {

    private TextView koreanText;
    private TextView romanizationText;

    private ImageView microphoneImage;
    private ImageView playButton;

    private Word currentWord;
    private Prefs prefs;

    private PagerCallback listener;


    public QuizThreeView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        if (context instanceof PagerCallback) {
            listener = (PagerCallback) context;
        }

        inflate(getContext(), R.layout.quiz3, this);

        if (prefs == null) {
            prefs =  new Prefs(context);
        }

        koreanText =  findViewById(R.id.tvEnglish);
        romanizationText =  findViewById(R.id.tvPinyin);

        microphoneImage =  findViewById(R.id.imgMicro);
        playButton =  findViewById(R.id.btnPlay);

        // currentWord is read when the button is tapped, so a tap before setData passes null to
        // onPlayWord.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
            }
        });
    }
    public void setData(final Word word) {
        currentWord = word;
        koreanText.setText(word.korean);
        romanizationText.setText(word.korean1);
        // The line is only ever hidden here, never shown, so it keeps its inflated visibility
        // unless the preference is off.
        if (!prefs.getRoman()) {
            romanizationText.setVisibility(GONE);
        }
        // Each call replaces the microphone listener, which captures the word parameter instead of
        // the field, so a tap reports the word from the latest setData.
        microphoneImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpeakRequested(word, false);
                }
            }
        });
    }
}
