/*
 * Tests of the RadioPlayer singleton. Before each test the player is taken, anchored to the test,
 * and given a listener that appends every reported radio state to states. After each test,
 * playback is switched off if on and the anchor is dropped before attemptRelease. One test drives
 * the audio focus listener the player registered with AudioManager, and the other feeds ExoPlayer
 * callbacks directly and checks the recorded state sequence.
 */
package ru.meldatro.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.meldatro.radio.model.radio.RadioPlayer;

public class RadioPlayerTest extends AppTestSupport {

    private RadioPlayer player;
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void takePlayer() {
        player = RadioPlayer.getInstance(app());
        player.addAnchor(this);
        player.addRadioStateListener(states::add);
    }

    @After
    public void releasePlayer() {
        // switchState toggles, so it runs only while playing; calling it otherwise would start the
        // stream.
        if (player.isSetToPlay()) {
            player.switchState();
        }
        player.removeAnchor(this);
        player.attemptRelease();
    }

    private static AudioManager.OnAudioFocusChangeListener focusListener() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from Robolectric's last recorded focus request, which is the one the
        // player made on its latest start.
        return shadowOf(audio).getLastAudioFocusRequest().listener;
    }

    @Test
    public void focusLossPausesGainResumesDuckingChangesNothing() throws Exception {
        player.switchState();
        waitFor(() -> states.contains(RadioPlayer.STATE_SET_TO_PLAY));
        // A duckable loss keeps playing, a transient loss pauses, and regaining focus resumes.
        // Resuming opens the stream again, giving two stream requests.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player.isSetToPlay());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isSetToPlay());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isSetToPlay());
        waitFor(() -> server.streamRequests().size() == 2);

        player.switchState();
        // After the user stops playback, a focus gain must not start it again.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isSetToPlay());
    }

    @Test
    public void playerStatesMapToRadioStatesOnlyWhenTheyChange() {
        // Expected mapping: duplicate BUFFERING is reported once, READY while playing gives
        // SET_TO_PLAY, READY while paused gives OFF, and ENDED gives OFF. The following IDLE adds
        // nothing, and an error gives ERROR.
        player.onPlayerStateChanged(true, ExoPlayer.STATE_BUFFERING);
        player.onPlayerStateChanged(true, ExoPlayer.STATE_BUFFERING);
        player.onPlayerStateChanged(true, ExoPlayer.STATE_READY);
        player.onPlayerStateChanged(false, ExoPlayer.STATE_READY);
        player.onPlayerStateChanged(true, ExoPlayer.STATE_READY);
        player.onPlayerStateChanged(true, ExoPlayer.STATE_ENDED);
        player.onPlayerStateChanged(true, ExoPlayer.STATE_IDLE);
        player.onPlayerError(null);
        assertEquals(Arrays.asList(RadioPlayer.STATE_BUFFERING, RadioPlayer.STATE_SET_TO_PLAY, RadioPlayer.STATE_OFF,
                RadioPlayer.STATE_SET_TO_PLAY, RadioPlayer.STATE_OFF, RadioPlayer.STATE_ERROR), states);
    }
}
