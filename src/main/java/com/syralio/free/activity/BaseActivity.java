/*
 * Base for the app's screens: onCreate sets up the settings, a main-thread Handler and the
 * recordings folder, and reads the screen title from the launching intent. Subclasses call
 * setContentView first, which also finds the loading view, then initToolbar, initAds and
 * initBanner as their layout allows. One player field serves both bundled word sounds and
 * recording playback, and the playing flag tells the two apart; recording has its own recorder and
 * flag. Text to speech is created on first use and shut down in onDestroy.
 */
package com.syralio.free.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.LessonAdapter;
import app.core.Prefs;
import app.model.Word;

import com.syralio.learnkorean.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * What the screens share: title, settings, toolbar, loading view, ads area, word list with sound,
 * voice recording and playback, and spoken text.
 */
public class BaseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        MediaPlayer.OnCompletionListener {
    protected String title;
    protected Prefs prefs;
    protected Handler handler;
    protected View loadingView;
    protected LinearLayout adsLayout;
    protected ListView listView;
    protected LessonAdapter adapter;
    protected ArrayList<Word> words;
    protected ArrayList<Word> questions;
    /** QuizActivity1's high score, kept apart from QuizActivity's per-title ones. */
    protected String highScoreKey = "quiz1_high_score";

    protected MediaPlayer player;
    protected MediaRecorder recorder;
    /** Folder of the recordings, ending with a separator. */
    protected String audioDir;
    protected boolean recording;
    protected boolean playing;

    private TextToSpeech speech;
    private MediaPlayer.OnCompletionListener speechListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
    }

    protected void initBase() {
        prefs = new Prefs(this);
        handler = new Handler();
        File dir = getExternalFilesDir(null);
        // External app storage is preferred. When it is unavailable, getExternalFilesDir returns
        // null and internal storage is used instead. The trailing separator lets callers append a
        // file name directly.
        audioDir = (dir != null ? dir : getFilesDir()).getAbsolutePath() + File.separator;
        loadTitle();
    }

    protected void loadTitle() {
        Bundle bundle = getIntent().getExtras();
        // Without the extra, title stays null and initToolbar keeps the default action bar title.
        if (bundle != null && bundle.getString("bundle_title") != null) {
            title = bundle.getString("bundle_title");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // showLoading needs a layout with a progressBar view; otherwise loadingView is left null.
        setupProgress();
    }

    protected void setupProgress() {
        loadingView = findViewById(R.id.progressBar);
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The layout's toolbar becomes the action bar, with the title and Up, which closes the screen.
     */
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run after setContentView, since the toolbar is looked up in the inflated layout.
        // Once the toolbar is set, getSupportActionBar returns its bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initAds() {
        adsLayout = (LinearLayout) findViewById(R.id.llAds);
    }

    /**
     * The ads area shows only when the remote config's showBanner is "1". There is no ad network
     * here, so it stays empty.
     */
    protected void initBanner() {
        adsLayout.setVisibility("1".equals(prefs.getShowBanner()) ? View.VISIBLE : View.GONE);
    }

    /**
     * A word row tap: the row is marked and, with sound on, the word is played.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        // The adapter does not refresh itself when the selection changes, so the list is redrawn
        // here to move the highlight.
        adapter.notifyDataSetChanged();
        if (prefs.getVolumes()) {
            // The word's audio field is a raw resource name. getIdentifier returns 0 when no such
            // resource exists, and then nothing plays.
            int resId = getResources().getIdentifier(adapter.getItem(position).audio, "raw", getPackageName());
            if (resId != 0) {
                playRawResource(resId, this);
            }
        }
    }

    protected void playRawResource(int resId, MediaPlayer.OnCompletionListener listener) {
        // stopPlayer runs before releasePlayer, so a recording playback being replaced still
        // reports onPlaybackStopped.
        stopPlayer();
        releasePlayer();
        player = MediaPlayer.create(this, resId);
        // MediaPlayer.create returns null when the resource can't be prepared, and the word then
        // stays silent.
        if (player != null) {
            player.setOnCompletionListener(listener);
            player.start();
        }
    }

    /**
     * Stops whatever the player plays; a stopped recording playback is reported.
     */
    protected void stopPlayer() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        // Only playRecording sets playing, so word sounds never trigger onPlaybackStopped.
        if (playing) {
            playing = false;
            onPlaybackStopped();
        }
    }

    protected void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * An empty hook for subclasses that show a play control for recordings. It is called after a
     * recording's playback ends, is stopped, or fails to start.
     */
    protected void onPlaybackStopped() {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A finished word sound is only stopped here and stays unreleased until the next play.
        // Speech completion can also arrive here with a null argument, which does no harm because
        // stopPlayer reads the field.
        stopPlayer();
    }

    protected void startRecording(String name) {
        stopPlayer();
        try {
            recorder = new MediaRecorder();
            // The setters run in the order MediaRecorder requires: source, output format, encoder,
            // file, then prepare and start. A different order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioDir + name + ".3gp");
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopRecorder();
        }
    }

    protected void stopRecorder() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no audio was captured, e.g. when it is
                // called right after start. The recorder is still released afterwards, so the
                // microphone is freed.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    /**
     * Starts recording the word to audioDir + name + ".3gp" when recording is true, else stops.
     */
    protected void setRecordingState(boolean recording, String name) {
        if (recording) {
            startRecording(name);
        } else {
            stopRecorder();
        }
    }

    /**
     * Stops the recording's playback when playing is true, else plays audioDir + name + ".3gp".
     */
    protected void playRecording(boolean playing, String name) {
        if (playing) {
            stopPlayer();
            return;
        }
        // Only the player is released here, without stopPlayer, so a word sound that is still
        // playing is cut off without reporting onPlaybackStopped.
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(audioDir + name + ".3gp");
            player.setOnCompletionListener(this);
            player.prepare();
            player.start();
            this.playing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            onPlaybackStopped();
        }
    }

    /**
     * Speaks the Korean text with the device's text to speech and calls the listener once it has
     * been spoken. With queue true it is queued after what is being spoken.
     */
    protected void playAudio(final String text, MediaPlayer.OnCompletionListener listener, final boolean queue) {
        // Only the latest listener is kept. A call made while earlier text is still being spoken
        // redirects that text's completion to the new listener.
        speechListener = listener;
        if (speech == null) {
            // The engine starts asynchronously, so the first text is spoken from the init callback
            // once it reports SUCCESS. On failure nothing is spoken and the listener is never
            // called.
            speech = new TextToSpeech(this, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    speech.setLanguage(Locale.KOREAN);
                    speak(text, queue);
                }
            });
            speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Progress callbacks arrive off the main thread, so the listener is run on the
                    // UI thread. It receives null in place of a MediaPlayer.
                    runOnUiThread(() -> {
                        if (speechListener != null) {
                            speechListener.onCompletion(null);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    // Errors complete the same way as success, so a caller waiting for the
                    // listener is not left stuck.
                    onDone(utteranceId);
                }
            });
        } else {
            speak(text, queue);
        }
    }

    private void speak(String text, boolean queue) {
        // The text doubles as the utterance id; without an id the progress listener gets no
        // onDone. QUEUE_FLUSH drops anything still pending.
        speech.speak(text, queue ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, null, text);
    }

    protected void stopAudio() {
        if (speech != null) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown frees the engine, and clearing the field lets a later playAudio build a new
        // one.
        if (speech != null) {
            speech.shutdown();
            speech = null;
        }
    }
}
