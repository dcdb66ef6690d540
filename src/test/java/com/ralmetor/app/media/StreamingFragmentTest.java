/*
 * Checks the player screen in three ways. The first plays a feed episode through the shared
 * MediaPlayerService, then checks time, progress, cover and pause, and that updates stop after
 * leaving the screen. The second runs the player with the service made unbindable. The third plays
 * a downloaded episode from its local file. A local feed server runs around each test.
 */
package com.ralmetor.app.media;

import android.app.Application;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.ralmetor.R;

import com.ralmetor.app.AppHost;
import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.model.PodcastItem;
import com.ralmetor.app.services.mediaplayer.MediaPlayerService;
import com.ralmetor.app.services.mediaplayer.PlayingSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenrara.syndication.RSSFeedReader;
import org.zenrara.syndication.model.RSSItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamingFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.feedServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheEpisodeAndShowsItsProgressAndPausesAndPlays() {
        MainActivity activity = AppHost.start().get();
        ListView episodes = ((PodcastSoundBoardFragment) AppHost.open(activity, 1)).getListView();
        AppHost.idleUntil(() -> episodes.getChildCount() == 2);
        episodes.performItemClick(episodes.getChildAt(0), 0, 0);
        // The service is read after the tap so it is the one bound for this playback.
        MediaPlayerService service = AppHost.service;
        AppHost.idleUntil(() -> service.getMediaPlayer().isPlaying());

        assertEquals(PlayingSource.SHOWS, service.getPlayingSource());
        // Streaming uses the enclosure URL from the feed, with its query string.
        assertEquals(server.url("/audio/ep1.mp3?origem=feed").toString(), service.getUrl());
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        assertEquals("Episódio 1", text(view, R.id.streaming_activity_row_title));
        // "01:02:05" is one hour, two minutes and five seconds, or 3725 seconds.
        assertEquals("01:02:05", text(view, R.id.streaming_activity_total_time_text_view));
        // Six seconds of looper time move the shown position to 00:00:06.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("00:00:06", text(view, R.id.streaming_activity_current_time_text_view));
        assertEquals(10, ((SeekBar) view.findViewById(R.id.streaming_activity_seekbar)).getProgress());

        ImageView cover = view.findViewById(R.id.streaming_activity_image_view_cover);
        // The cover loads asynchronously and only becomes visible once an image has arrived.
        AppHost.idleUntil(() -> cover.getVisibility() == View.VISIBLE);
        assertNotNull(cover.getDrawable());

        ImageView playPause = view.findViewById(R.id.streaming_activity_play_pause_audio_image_view);
        // Pausing stops the service and swaps the icon to play; the next tap resumes both.
        playPause.performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play_button_cell, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(service.isPlaying());
        assertTrue(service.getMediaPlayer().isPlaying());

        // On another screen, the player's progress polling ends.
        AppHost.open(activity, 2);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the player screen gone, no task on the main looper is due within the next second.
        assertTrue(shadowOf(activity.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
    }

    @Test
    public void beforeTheServiceIsBoundThePlayerOpensTakesASeekAndCloses() {
        Application application = RuntimeEnvironment.getApplication();
        // Making the service unbindable means the activity runs with no bound MediaPlayerService
        // at all.
        shadowOf(application).declareComponentUnbindable(new ComponentName(application, MediaPlayerService.class));
        // The activity is built with Robolectric directly, so the unbindable setting above takes
        // effect.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView episodes = ((PodcastSoundBoardFragment) AppHost.open(activity, 1)).getListView();
        AppHost.idleUntil(() -> episodes.getChildCount() == 2);
        episodes.performItemClick(episodes.getChildAt(0), 0, 0);
        AppHost.idle();

        SeekBar seekBar = activity.findViewById(R.id.streaming_activity_seekbar);
        // Setting progress and then firing onStopTrackingTouch acts like a finished drag seek,
        // which must not fail while no service is bound.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        AppHost.open(activity, 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LocalSoundBoardFragment);
    }

    @Test
    public void aDownloadedEpisodePlaysFromItsLocalFile() throws Exception {
        // Saves the feed's second item and writes sixteen bytes as ep2.mp3, so Downloads has both
        // a record and its file.
        RSSItem item = RSSFeedReader.read(new java.io.ByteArrayInputStream(
                AppHost.feed("https://feeds.example/").getBytes("UTF-8"))).getRSSItems().get(1);
        new PodcastItem(item).save(RuntimeEnvironment.getApplication());
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ep2.mp3").toPath(), new byte[16]);

        MainActivity activity = AppHost.start().get();
        ListView downloads = ((DownloadedFragment) AppHost.open(activity, 4)).getListView();
        AppHost.idleUntil(() -> downloads.getChildCount() == 1);
        assertEquals("Episódio 2", text(downloads.getChildAt(0), R.id.sound_board_row_title));
        downloads.performItemClick(downloads.getChildAt(0), 0, 0);
        AppHost.idleUntil(() -> AppHost.service.getMediaPlayer().isPlaying());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StreamingFragment);
        assertEquals(PlayingSource.LOCAL_FILE, AppHost.service.getPlayingSource());
        // For a local file, the service's URL is the bare file name rather than a path or link.
        assertEquals("ep2.mp3", AppHost.service.getUrl());
    }
}
