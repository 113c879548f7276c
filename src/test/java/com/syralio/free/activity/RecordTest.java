/*
 * Runs RecordActivity under Robolectric for one word passed in the start intent and checks its
 * display, permission handling, recording and playback. open() runs before each test and builds a
 * fresh activity. grant() then answers the permission request as if the user accepted both. The
 * Record and Play buttons each toggle: a first tap starts and a second stops. The recorder and
 * player fields are read directly to see which state the screen is in.
 */
package com.syralio.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syralio.learnkorean.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * The two permissions the activity asks for, in the order that the grant results arrays
     * follow.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private RecordActivity activity;

    @Before
    public void open() {
        // A 1000 ms duration for any media source lets the shadow player prepare the saved
        // recording file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class);
        intent.putExtra("korean", "안녕하세요");
        intent.putExtra("korean1", "annyeonghaseyo");
        intent.putExtra("english", "Hello");
        // The audio name is the base of the recording's file name, which gives w001.3gp.
        intent.putExtra("audio", "w001");
        activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    private void grant() {
        shadowOf(activity).grantPermissions(PERMISSIONS);
        // The grant must be applied both to the shadow and through the callback with the same
        // request code 200 that the activity used; the callback is what lets the screen continue.
        activity.onRequestPermissionsResult(200, PERMISSIONS, new int[]{GRANTED, GRANTED});
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The word shows, permissions are asked, and Record starts then stops recording to audioDir + audio + ".3gp".
    @Test
    public void recordsWord() {
        assertEquals("안녕하세요", text(R.id.tvKorean));
        assertEquals("annyeonghaseyo", text(R.id.tvKorean1));
        assertEquals("Hello", text(R.id.tvEng));
        // The activity asks for permissions as soon as it starts, with request code 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.record).performClick();
        assertNotNull(activity.recorder);
        // The recording goes to audioDir followed by the audio name and ".3gp".
        assertEquals(activity.audioDir + "w001.3gp", shadowOf(activity.recorder).getOutputPath());
        activity.findViewById(R.id.record).performClick();
        // A second tap stops recording, releases the recorder to null and clears the recording
        // flag.
        assertNull(activity.recorder);
        assertFalse(activity.recording);
    }

    // Play plays the recording and a second tap stops it; without a recording it says so and records.
    @Test
    public void playsRecording() throws Exception {
        grant();
        activity.findViewById(R.id.play).performClick();
        // With no file at the recording path, Play shows this toast and starts recording instead.
        assertEquals("Please record your voice fisrt...", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.recorder);
        // While recording, the record button shows the pause icon and the play button keeps its
        // play icon.
        assertEquals(R.drawable.ic_pause_footer, icon(R.id.record));
        assertEquals(R.drawable.ic_play_footer, icon(R.id.play));
        activity.findViewById(R.id.record).performClick();
        assertNull(activity.recorder);

        // Creating the file at the recording path is enough for Play to treat the word as
        // recorded.
        assertTrue(new File(activity.audioDir + "w001.3gp").createNewFile());
        activity.findViewById(R.id.play).performClick();
        assertNotNull(activity.player);
        assertTrue(activity.player.isPlaying());
        // A second tap on Play stops playback, leaving the player in place but not playing.
        activity.findViewById(R.id.play).performClick();
        assertFalse(activity.player.isPlaying());
        assertFalse(activity.playing);
    }

    // A refused microphone or storage permission closes the screen.
    @Test
    public void refusedPermissionFinishes() {
        // Either denied entry in the results closes the screen, whichever of the two permissions
        // it is.
        activity.onRequestPermissionsResult(200, PERMISSIONS, new int[]{DENIED, GRANTED});
        assertTrue(activity.isFinishing());
        // Builds a new activity, since the first one is already finishing.
        open();
        activity.onRequestPermissionsResult(200, PERMISSIONS, new int[]{GRANTED, DENIED});
        assertTrue(activity.isFinishing());
    }
}
