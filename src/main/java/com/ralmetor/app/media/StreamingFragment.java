/*
 * Plays a single RSS item through the media player service owned by MainActivity and shows its
 * cover, title, times and seek position. newInstance stores the item in the arguments and onCreate
 * reads it back. Each onResume runs setupTrack, which starts or resumes playback, loads the cover,
 * resets the display and starts a 500 ms polling loop; it also registers for the activity's
 * service-connect broadcast, which refreshes the play/pause icon. onPause unregisters and stops
 * polling. The controls overlay and spinner stay visible and play/pause stays disabled until a
 * poll sees the player playing.
 */
package com.ralmetor.app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.privarel.admanager.AdManager;
import br.com.ralmetor.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.services.mediaplayer.MediaPlayerService;
import com.ralmetor.app.services.mediaplayer.StatefulMediaPlayer;

import org.zenrara.syndication.ImageFetcher;
import org.zenrara.syndication.model.RSSItem;
import org.zenrara.util.Log;

public class StreamingFragment extends Fragment {
    private static final String TAG = "PBA";
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment, where the poll then runs.
     */
    private Handler handler = new Handler();
    /**
     * Installed on the button only by enableControls(true).
     */
    View.OnClickListener playPauseOnClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            playPause(v);
        }
    };
    @BindView(R.id.streaming_activity_play_pause_audio_image_view)
    ImageView playPauseTrackImageView;
    @BindView(R.id.streaming_activity_total_time_text_view)
    TextView totalTime;
    @BindView(R.id.streaming_activity_current_time_text_view)
    TextView currentTime;
    @BindView(R.id.streaming_activity_seekbar)
    SeekBar seekBar;
    @BindView(R.id.streaming_activity_row_title)
    TextView title;
    @BindView(R.id.streaming_activity_image_view_cover)
    ImageView cover;
    /**
     * 0 means not yet known; playTrack sets it from the item, and the buffering listener fills it
     * from the player while it is 0.
     */
    private int mediaFileLengthInMilliseconds = 0;
    @BindView(R.id.streaming_activity_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.indeterminateProgressbar)
    ProgressBar indeterminateProgressbar;
    @BindView(R.id.streaming_activity_controls_overlay)
    LinearLayout controlsOverlay;
    /**
     * The buffered percent (0 to 100) goes straight into secondary progress, as the seek bar is
     * driven in percent throughout this class.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(final MediaPlayer mediaPlayer, final int percent) {
            Log.i(TAG, "buffering update " + percent + "%");
            if (mediaFileLengthInMilliseconds == 0) {
                mediaFileLengthInMilliseconds = getMainActivityMediaPlayer()
                        .getDuration();
            }
            seekBar.setSecondaryProgress(percent);
        }
    };
    MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(final MediaPlayer mp) {
            Log.i(TAG, "onSeekComplete");
        }
    };
    @BindView(R.id.containerAd)
    ViewGroup adContainer;
    /**
     * Set in onCreate from the arguments; setupTrack and playTrack read the track's title,
     * duration, image and URLs from it.
     */
    private RSSItem rssItem;
    // Refreshes the play/pause button on service connection events.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayer();
        }
    };

    private void hideView(View v, boolean isHidden) {
        v.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Null once the fragment is detached; playTrack checks for that.
     */
    private MainActivity getParent() {
        return ((MainActivity) getActivity());
    }

    /**
     * The "Poscast" key must match the one read in onCreate.
     */
    public static StreamingFragment newInstance(RSSItem rssItem) {
        StreamingFragment f = new StreamingFragment();
        Bundle args = new Bundle(1);
        args.putSerializable("Poscast", rssItem);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Needs arguments from newInstance; a fragment created without them fails here.
        rssItem = (RSSItem) getArguments().getSerializable("Poscast");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streaming, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupTrack in onResume sets this back to 0 before the user sees it.
        seekBar.setProgress(99);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing to seek until the service is bound.
                if (getMainActivityMediaPlayer() == null) {
                    return;
                }
                // Progress is a percent scaled to the duration, e.g. 25 with a 200000 ms track
                // gives 0.25 × 200000 = 50000 ms; the float division keeps 25/100 from becoming 0.
                int playPositionInMilliseconds = (int) (seekBar.getProgress() / 100.0F
                        * getMainActivityMediaPlayer().getDuration());
                getMainActivityMediaPlayer().seekTo(playPositionInMilliseconds);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        View adView = AdManager.Companion.getIt().provideAdView(requireContext(), "interna_1");
        adContainer.addView(adView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back resets the track display and restarts polling.
        setupTrack();

        // Same API 33 split as for other app-internal receivers: the not-exported flag exists only
        // from that release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().getApplicationContext().registerReceiver(mMessageReceiver,
                    new IntentFilter(MainActivity.EVENT_CONNECT_SERVICE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().getApplicationContext().registerReceiver(mMessageReceiver,
                    new IntentFilter(MainActivity.EVENT_CONNECT_SERVICE));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the views are gone; the listeners set in playTrack write to this fragment's
        // views. With no service bound, none were set.
        if (getParent().getMediaPlayerService() != null) {
            getParent().getMediaPlayerService().resetMediaPlayerCallbacks();
        }
    }

    public void setupTrack() {
        playTrack();
        fetchCover();

        // The total time shows the item's duration string as given.
        title.setText(rssItem.getTitle());
        totalTime.setText(rssItem.getDuration());
        seekBar.setProgress(0);
        currentTime.setText("00:00:00");

        getParent().getPlayer().stopMediaPlayer();

        // Spinner shows and cover hides until fetchCover's callback swaps them; controls stay
        // locked until the poll sees playback.
        hideView(progressBar, false);
        hideView(cover, true);
        enableControls(false);

        primarySeekBarProgressUpdater();
        playPauseTrackImageView.setImageResource(R.drawable.pause_button_cell);
    }

    private void fetchCover() {
        // On success the cover is shown even when the bitmap is null, keeping the layout's image;
        // on failure only the spinner hides and the cover stays hidden.
        ImageFetcher.fetchFromUrl(rssItem.getImage(), new ImageFetcher.ResultHandler() {
            @Override
            public void onSuccess(Bitmap result) {
                if (result != null) {
                    cover.setImageBitmap(result);
                }

                hideView(progressBar, true);
                hideView(cover, false);
            }

            @Override
            public void onFailure() {
                hideView(progressBar, true);
            }
        });
    }

    /**
     * enable=true hides the overlay and spinner and wires the button; false shows them and removes
     * the click listener so taps do nothing.
     */
    private void enableControls(boolean enable) {
        hideView(controlsOverlay, enable);
        hideView(indeterminateProgressbar, enable);
        playPauseTrackImageView.setEnabled(enable);
        playPauseTrackImageView.setOnClickListener(enable ? playPauseOnClickEvent : null);
    }

    /**
     * Pauses and shows the play icon when the service is playing; otherwise playTrack starts or
     * resumes, and the icon is left for updatePlayer or setupTrack.
     */
    public void playPause(View view) {
        MediaPlayerService service = getParent().getMediaPlayerService();
        if (service != null && service.isPlaying()) {
            getParent().getMediaPlayerService().pauseMediaPlayer();
            playPauseTrackImageView.setImageResource(R.drawable.play_button_cell);
        } else {
            playTrack();
        }
    }

    /**
     * Does nothing without an attached MainActivity and a bound service.
     */
    public void playTrack() {
        MainActivity parent = getParent();
        if (parent != null && parent.getMediaPlayerService() != null) {
            MediaPlayerService service = parent.getMediaPlayerService();
            String url = service.getUrl();
            // If the service already holds this item's local file or enclosure URL, its position
            // is kept; otherwise the seek bar is cleared and the activity loads the item.
            if (url == null || (!url.equals(rssItem.getTargetFilename()) && !url.equals(rssItem.getEnclosure()))) {
                seekBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
                parent.playSource(rssItem);
            }

            if (!service.isPlaying()) {
                parent.getMediaPlayerService().startMediaPlayer();
            }

            // These listeners write into this fragment's views; onDestroyView removes them.
            getMainActivityMediaPlayer().setOnBufferingUpdateListener(bufferingUpdateListener);
            getMainActivityMediaPlayer().setOnSeekCompleteListener(seekCompleteListener);
            mediaFileLengthInMilliseconds = rssItem.getLengthFromDuration();
            primarySeekBarProgressUpdater();
        }
    }

    /**
     * Null when no service is bound; callers check before use.
     */
    private StatefulMediaPlayer getMainActivityMediaPlayer() {
        MediaPlayerService mediaPlayerService = getParent().getMediaPlayerService();
        if (mediaPlayerService == null)
            return null;

        return mediaPlayerService.getMediaPlayer();
    }

    // Updates seek bar and elapsed time, then reschedules itself every 500 ms.
    private void primarySeekBarProgressUpdater() {
        // Each pass needs an activity and a bound, non-stopped player; otherwise it only logs and
        // reschedules.
        if (this.getParent() != null && getMainActivityMediaPlayer() != null && !getMainActivityMediaPlayer().isStopped()) {
            try {
                int duration = getMainActivityMediaPlayer().getDuration();
                int position = getMainActivityMediaPlayer().getCurrentPosition();
                // E.g. position 90500 ms of 181000 ms gives 50%; below, 90500/1000 % 60 = 30 s,
                // 90500/60000 % 60 = 1 min, 0 h, shown as "00:01:30".
                float progressPercentage = (float) position / (float) duration * 100;

                int seconds = position / 1000 % 60;
                int minutes = position / (1000 * 60) % 60;
                // Hours wrap at 24.
                int hours = position / (1000 * 60 * 60) % 24;

                String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                int finalProgressPercentage = (int) progressPercentage;
                // Controls unlock on the first poll that sees playback and are not locked again
                // here.
                if (getMainActivityMediaPlayer().isPlaying()) {
                    enableControls(true);
                }
                seekBar.setProgress(finalProgressPercentage);
                currentTime.setText(time);
                Log.i(TAG, "seekBarupdate " + finalProgressPercentage + "(perc " + progressPercentage + ")  duration " + duration + "  pos  " + position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "No parent or player stopped");
        }

        // Posted even when the guard failed; a direct call restarts the one chain, and onPause
        // stops it.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 500);
    }

    /**
     * Bounces back into primarySeekBarProgressUpdater; one instance so removeCallbacks can find
     * the pending post.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            primarySeekBarProgressUpdater();
        }
    };

    /**
     * With no bound service the play icon is shown.
     */
    public void updatePlayer() {
        MediaPlayerService playerService = getParent().getMediaPlayerService();
        if (playerService != null && playerService.isPlaying()) {
            playPauseTrackImageView.setImageResource(R.drawable.pause_button_cell);
        } else {
            playPauseTrackImageView.setImageResource(R.drawable.play_button_cell);
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; setupTrack there starts polling again.
        requireContext().getApplicationContext().unregisterReceiver(mMessageReceiver);
        // Ends the 500 ms loop so it does not run while paused.
        handler.removeCallbacks(updateRunnable);
        super.onPause();
    }
}
