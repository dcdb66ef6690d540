/*
 * Wraps MediaPlayer so each lifecycle call records a PlayerState after the platform call returns.
 * If that call throws, the recorded state stays as it was, except in stop, which swallows the
 * error. The query methods compare the recorded state, and isStarted also asks the native player.
 */
package com.ralmetor.app.services.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import org.zenrara.util.Log;

/**
 * Tracks state next to MediaPlayer, since MediaPlayer has no state getter. The service also sets
 * ERROR, and PREPARED once an asynchronous prepare ends, directly through setState.
 */
public class StatefulMediaPlayer extends MediaPlayer {

    /**
     * Both constructors set this before any query method can run.
     */
    private PlayerState state;

    public StatefulMediaPlayer() {
        this.setState(PlayerState.CREATED);
    }

    /**
     * Ends in CREATED only when the data source is accepted, and a failure leaves ERROR.
     */
    public StatefulMediaPlayer(String url) {
        this.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            this.setDataSource(url);
            this.setState(PlayerState.CREATED);
        } catch (Exception e) {
            Log.e("StatefulMediaPlayer", "setDataSourceFailed");
            this.setState(PlayerState.ERROR);
        }
    }


    public void reset() {
        super.reset();
        this.state = PlayerState.EMPTY;
    }

    @Override
    public void start() {
        super.start();
        this.setState(PlayerState.STARTED);
    }

    @Override
    public void pause() {
        super.pause();
        this.setState(PlayerState.PAUSED);
    }

    /**
     * MediaPlayer.stop throws IllegalStateException in states such as idle, and the catch lets
     * stop be called from any state. For example, after onError's reset the state is EMPTY, stop
     * throws, and STOPPED is still recorded.
     */
    @Override
    public void stop() {
        try {
            super.stop();
        } catch (Exception e) {}

        this.setState(PlayerState.STOPPED);
    }

    /**
     * A released player cannot be reused, so the service creates a new instance before playing
     * again.
     */
    public void release() {
        super.release();
        this.setState(PlayerState.EMPTY);
    }

    public void prepare() throws IOException, IllegalStateException {
        super.prepare();
        this.setState(PlayerState.PREPARED);
    }

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    public boolean isCreated () {
        return this.state.equals(PlayerState.CREATED);
    }

    public boolean isEmpty () {
        return this.state.equals(PlayerState.EMPTY);
    }

    public boolean isStopped () {
        return this.state.equals(PlayerState.STOPPED);
    }


    /**
     * The native check can throw IllegalStateException on a released player, and in that case it
     * counts as not playing.
     */
    public boolean isStarted () {
        boolean nativeIsPlaying;
        try {
            nativeIsPlaying = super.isPlaying();
        } catch (Exception e) { nativeIsPlaying = false; }

        return (this.state.equals(PlayerState.STARTED)
                || nativeIsPlaying
                );
    }

    public boolean isPaused () {
        return this.state.equals(PlayerState.PAUSED);
    }

    public boolean isPrepared () {
        return this.state.equals(PlayerState.PREPARED);
    }

    public enum PlayerState {
        EMPTY,
        CREATED,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        ERROR
    }
}
