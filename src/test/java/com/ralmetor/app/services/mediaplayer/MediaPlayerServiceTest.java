/*
 * Tests MediaPlayerService as the activity drives it. Before each test the live radio is playing.
 * The tests then check the foreground notification's action title, the pause, play and stop
 * intents, audio-focus changes, a player error, replacing one stream with another, and loss of the
 * network. The service is read from AppHost.service after AppHost.idle has run the queued work.
 * Robolectric shadows expose the notification, the focus request, the player state and the network
 * to the assertions.
 */
package com.ralmetor.app.services.mediaplayer;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.common.Constants;
import com.ralmetor.app.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private MainActivity activity;
    private MediaPlayerService service;

    /** The app plays the live radio, as Home's control does. */
    @Before
    public void setUp() {
        activity = AppHost.start().get();
        activity.playOnlineRadio();
        // Idling lets the player prepare and start; only after that is the service read and
        // checked to be playing.
        AppHost.idle();
        service = AppHost.service;
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    private String notificationAction() {
        // Reads the first action of the last foreground notification: "Pausar" while playing,
        // "Tocar" while paused.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.actions[0].title.toString();
    }

    private void command(String action) {
        // Calls onStartCommand directly with flags 0 and start id 1, as the system would for an
        // intent with that action.
        service.onStartCommand(new Intent(action), 0, 1);
    }

    @Test
    public void theNotificationAndTheIntentsPlayPauseAndStop() {
        assertEquals("Pausar", notificationAction());

        command(Constants.ACTION.PAUSE_ACTION);
        assertFalse(service.isPlaying());
        assertEquals("Tocar", notificationAction());

        // PLAY_ACTION toggles: from paused it resumes, and a second one pauses again.
        command(Constants.ACTION.PLAY_ACTION);
        assertTrue(service.isPlaying());
        command(Constants.ACTION.PLAY_ACTION);
        assertFalse(service.isPlaying());

        command(Constants.ACTION.STOP_ACTION);
        assertNull(service.getPlayingSource());
        // Stop also clears the playing source and takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aTransientFocusLossPausesUntilFocusReturns() {
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest();
        // This is the listener the service gave with its focus request, so calling it directly
        // simulates the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = request.listener;

        // A transient loss pauses but keeps the source, so regaining focus resumes the same
        // player.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.getMediaPlayer().isPlaying());

        // A permanent loss stops outright: the playing source is cleared.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(service.getPlayingSource());

        // Playing again asks for the focus again.
        activity.playOnlineRadio();
        AppHost.idle();
        // A new request object shows the service asked for focus again rather than reusing the old
        // request.
        assertNotSame(request, shadowOf(audioManager).getLastAudioFocusRequest());
    }

    @Test
    public void aFailedStreamIsResetAndANewStreamReplacesThePlayingOne() {
        StatefulMediaPlayer failed = service.getMediaPlayer();
        // An I/O error through the shadow makes the service clear the source and reset the failed
        // player to IDLE.
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertNull(service.getPlayingSource());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(failed).getState());

        service.initializePlayerWithUrl("https://stream.example/radio", PlayingSource.ONLINE_RADIO, "Rádio ao vivo");
        StatefulMediaPlayer playing = service.getMediaPlayer();
        // The new player starts unprepared; idling lets its asynchronous prepare finish and
        // playback begin.
        assertFalse(playing.isPrepared());
        AppHost.idle();
        assertTrue(playing.isPlaying());
        service.initializePlayerWithUrl("https://stream.example/outra", PlayingSource.ONLINE_RADIO, "Rádio ao vivo");
        // Starting another URL releases the player that was playing, so it ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void aLostNetworkStopsPlayback() {
        ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the service stop playback.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertNull(service.getPlayingSource());
    }
}
