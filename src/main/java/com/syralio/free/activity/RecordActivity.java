/*
 * Shows one phrase, given in the launch extras, and lets the user record their own voice and play
 * it back. The recording and playback helpers and flags come from the base activity. This class
 * flips the shared recording flag through setRecordingState, plays the .3gp file under audioDir
 * that is named after the audio extra, and resets the play icon when playback stops or completes.
 * On API 23 and above it asks for microphone and storage permission at start and closes the screen
 * if either is refused.
 */
package com.syralio.free.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syralio.learnkorean.R;

import java.io.File;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton, volumeButton, micButton, recordButton, playButton;
    /**
     * Texts read from the extras. audioName also names the recording file that is saved and played
     * back.
     */
    private String korean, korean1, english, audioName;

    /**
     * Requested together with code 200. The grant results at indexes 0 and 1 follow this order.
     */
    private String [] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private boolean recordPermissionGranted = false, storagePermissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Bundle bundle = getIntent().getExtras();
            // Without extras, no layout is set and the views are never initialised.
            if (bundle == null) return;
            setContentView(R.layout.record_dialog);
            korean = bundle.getString("korean");
            korean1 = bundle.getString("korean1");
            english = bundle.getString("english");
            audioName = bundle.getString("audio");
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        initToolbar();
        TextView koreanText = (TextView) findViewById(R.id.tvKorean);
        TextView romanizationText = (TextView) findViewById(R.id.tvKorean1);
        TextView englishText = (TextView) findViewById(R.id.tvEng);
        closeButton = (ImageView) findViewById(R.id.imgClose);
        closeButton.setOnClickListener(this);
        volumeButton = (ImageView) findViewById(R.id.imgVolume);
        volumeButton.setOnClickListener(this);
        volumeButton.setImageResource(prefs.getVolumes() ? R.drawable.ic_action_volume_up : R.drawable.ic_action_volume_off);
        micButton = (ImageView) findViewById(R.id.imgMicro);
        micButton.setOnClickListener(this);
        // The mic background must be an animation drawable, because both recording branches cast
        // it. It is set again after each stop so it shows its first frame.
        micButton.setBackgroundResource(R.drawable.record_loader);
        recordButton = (ImageView) findViewById(R.id.record);
        recordButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);

        koreanText.setText(korean);
        romanizationText.setText(korean1);
        englishText.setText(english);

        // Runtime permission requests exist only from API 23. On earlier versions no result
        // callback arrives, so the screen stays open.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(permissions,200);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgClose:
                finish();
                break;
            case R.id.imgVolume:
                if(prefs.getVolumes()) {
                    prefs.setVolumes(false);
                    volumeButton.setImageResource(R.drawable.ic_action_volume_off);
                }else {
                    prefs.setVolumes(true);
                    volumeButton.setImageResource(R.drawable.ic_action_volume_up);
                }
                break;
            case R.id.play:
                // Stop an ongoing recording before playing back
                if(recording){
                    // Follows the same stop steps as the Record branch, so the shared flag and the
                    // icons stay in step.
                    AnimationDrawable animation = (AnimationDrawable) micButton.getBackground();
                    animation.stop();
                    animation.selectDrawable(0);
                    recording = false;
                    setRecordingState(recording, audioName);
                    micButton.setBackgroundResource(R.drawable.record_loader);
                    recordButton.setImageResource(R.drawable.ic_voice);
                }
                playButton.setImageResource(R.drawable.ic_pause_footer);
                // audioDir is joined directly with the name and ".3gp". The shared playing flag is
                // passed on to the base playback helper.
                File file = new File(audioDir + audioName + ".3gp");
                if (file.exists()) {
                    playRecording(playing, audioName);
                } else {
                    Toast.makeText(this, "Please record your voice fisrt...", Toast.LENGTH_SHORT).show();
                    // When there is no recording yet, Play starts a recording instead, as Record does.
                    playButton.setImageResource(R.drawable.ic_play_footer);
                    onClick(recordButton);
                }
                break;
            case R.id.record:
                // Record toggles. The first press starts the mic animation and recording, and the
                // next press stops both and restores the idle icons.
                AnimationDrawable animation = (AnimationDrawable) micButton.getBackground();
                if(!recording){
                    animation.start();
                    recording = true;
                    setRecordingState(recording, audioName);
                    recordButton.setImageResource(R.drawable.ic_pause_footer);
                }else {
                    animation.stop();
                    animation.selectDrawable(0);
                    recording = false;
                    micButton.setBackgroundResource(R.drawable.record_loader);
                    setRecordingState(recording, audioName);
                    recordButton.setImageResource(R.drawable.ic_voice);
                }
                break;
        }
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        playButton.setImageResource(R.drawable.ic_play_footer);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        super.onCompletion(mediaPlayer);
        playButton.setImageResource(R.drawable.ic_play_footer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            try {
                // An interrupted request can deliver shorter or empty arrays. The catch then
                // leaves a flag false, so the screen closes below.
                recordPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                storagePermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
            }
        }
        // Both permissions are required for this screen
        if (!recordPermissionGranted) finish();
        if (!storagePermissionGranted) finish();
    }
}
