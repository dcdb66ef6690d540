/*
 * Owns a single MediaPlayer and records what it is playing. It can play a bundled raw resource, a
 * file in the app's internal storage, or a remote stream URL. Each play method first calls
 * stopMediaPlayer, then records the new source name and type, then builds and starts a fresh
 * player. stopMediaPlayer sends the PLAYER_STOPED broadcast with the outgoing source name,
 * releases the player and clears the name and type. Callers such as list rows compare
 * getPlayingFileName with their own identifier to tell whether their item is playing.
 */
package com.ralmetor.app.media.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.ralmetor.app.model.PodcastItem;
import com.ralmetor.app.services.appconfig.AppConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.zenrara.syndication.model.RSSItem;
import org.zenrara.util.FileHelper;
import org.zenrara.util.Log;

public class PlayerHandler {


    /**
     * Action of the broadcast sent by every stopMediaPlayer call. It is limited to this app's
     * package, and PLAYING_SOURCE holds the name of the source that was playing.
     */
    public static final String PLAYER_STOPED = "PLAYER_STOPED";
    public static final String PLAYING_SOURCE = "PLAYING_SOURCE";
    public static final String WILL_START_PLAYING = "WILL_START_PLAYING";
    /**
     * The field is static, so every PlayerHandler shares one context, and the latest constructor
     * call replaces it for all of them.
     */
    private static Context mContext;
    public PlayerHandler(Context context) {
        this.mContext = context;
    }
    public interface PlayerHandlerEvent {
        void didStopped();
    }



    /**
     * Null when nothing is loaded. Each play method replaces it only after stopMediaPlayer has
     * released the old instance.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Both values are in milliseconds, read from MediaPlayer only when playMediaPlayer starts
     * playback.
     */
    private double currentPosition = 0;
    private double finalTime = 0;
    private Handler myHandler = new Handler();
    /**
     * -1 when idle or for remote streams, PodcastItem.PODCAST_TYPE_LOCAL_FILES for bundled
     * resources, otherwise the type passed to playFileWithName.
     */
    private int playingFileType = -1;
    /**
     * Empty when idle. Otherwise it holds the resource id as a decimal string, the internal file
     * name, or the stream URL, depending on which play method set it.
     */
    private String playingFileName = "";
    private ArrayList<RSSItem> podcasts;
    /**
     * Set true after prepareAsync for remote sources and false in their onPrepared callback. File
     * playback does not touch it.
     */
    private boolean isPreparing;

    public boolean isPreparing() {
        return isPreparing;
    }

    /**
     * At the natural end of a track, the player is released and the stop broadcast is sent, just
     * as for a manual stop.
     */
    private MediaPlayer.OnCompletionListener mediaPlayerCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.w("PBA", "onCompletion ");
            stopMediaPlayer();
        }
    };


    /**
     * For resId 0 no player is created. Only the stop and the name and type assignments take
     * effect.
     */
    public void playFileWithId(final int resId) {

        // Must run before playingFileName is overwritten, so the stop broadcast carries the
        // previous source name.
        stopMediaPlayer();
        playingFileType = PodcastItem.PODCAST_TYPE_LOCAL_FILES;
        playingFileName = Integer.toString(resId);

        if (resId != 0) {
            try {
                // MediaPlayer.create prepares synchronously and returns null on failure. A null
                // then throws at the next line, and the catch below logs it and stops.
                mMediaPlayer = MediaPlayer.create(mContext, resId);
                mMediaPlayer.setOnCompletionListener(mediaPlayerCompletion);
                playMediaPlayer();
            } catch (Exception e) {
                e.printStackTrace();
                stopMediaPlayer();
            }
        }
    }

    public void playFileWithName(final String filename, int type) {

        stopMediaPlayer();
        this.playingFileType = type;
        this.playingFileName = filename;
        // Files are looked up by name under the internal storage path that FileHelper reports.
        String fileName = new FileHelper(mContext).getInternalPath() + "/" + filename;
        final File episode = new File(fileName);

        // Grants read permission on the file to everyone, not only to the owner.
        episode.setReadable(true, false);

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(mediaPlayerCompletion);

            // The descriptor may be closed once setDataSource has returned, or has thrown.
            try (FileInputStream inputStream = new FileInputStream(episode)) {
                mMediaPlayer.setDataSource(inputStream.getFD());
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is turned off so the completion listener fires once at the end and
                    // releases the player.
                    mMediaPlayer.setLooping(false);
                    playMediaPlayer();
                }
            });
            // Playback starts in onPrepared. A failure before this point is logged, then stops
            // the player, which clears the name and type set above.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopMediaPlayer();
        }
    }

    /**
     * Requires a prepared, non-null mMediaPlayer. The play methods call it only after synchronous
     * creation or from onPrepared.
     */
    public void playMediaPlayer() {
        mMediaPlayer.start();
        finalTime = mMediaPlayer.getDuration();
        currentPosition = mMediaPlayer.getCurrentPosition();
    }

    public void playLiveRadio() throws IOException {
        // The stream URL comes from the global app configuration.
        playRemoteSource(AppConfigManager.config.urlStreaming);
    }

    /**
     * setDataSource may throw IOException to the caller. In that case mMediaPlayer has already
     * been replaced with the unprepared instance, and isPreparing is left unchanged.
     */
    public void playRemoteSource(String playingFileName) throws IOException {
        stopMediaPlayer();

        this.playingFileType = -1;
        this.playingFileName = playingFileName;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDataSource(this.playingFileName);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("PBA", "Starting straming");
                isPreparing = false;
                playMediaPlayer();
            }
        });

        // Preparation runs in the background, and playback starts from onPrepared. Until then
        // isPreparing reads true.
        mMediaPlayer.prepareAsync();
        isPreparing = true;
    }

    public void stopMediaPlayer() {

        // The broadcast is sent before playingFileName is cleared, so listeners learn which source
        // stopped. It is sent even when no player exists.
        Intent intent = new Intent(PLAYER_STOPED);
        intent.putExtra(PLAYING_SOURCE,playingFileName);
        intent.setPackage(mContext.getPackageName());
        mContext.getApplicationContext().sendBroadcast(intent);
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playingFileName = "";
        playingFileType = -1;
    }

    public boolean isMediaPlayerPlaying() {
        try {
            // isPlaying can throw on a player in an invalid state. Such errors are reported as not
            // playing.
            return (mMediaPlayer != null && mMediaPlayer.isPlaying());
        } catch (Exception e) {
            return false;
        }
    }

    public String getPlayingFileName() {
        return playingFileName;
    }

    public ArrayList<RSSItem> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(ArrayList<RSSItem> podcasts) {
        this.podcasts = podcasts;
    }

    /**
     * Gets mMediaPlayer
     *
     * @return value of mMediaPlayer
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

}
