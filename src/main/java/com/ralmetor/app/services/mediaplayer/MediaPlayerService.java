/*
 * Runs audio playback as a bound and started service around one StatefulMediaPlayer at a time and
 * reports progress to a single registered client. A client binds, gets this instance through
 * MediaPlayerBinder, calls setClient and then initializePlayerWithUrl. The asynchronous prepare
 * ends in onPrepared, which starts playback, posts a foreground media notification and sends
 * EVENT_CONNECT_SERVICE within the app. Notification buttons come back as intents to
 * onStartCommand, while audio focus changes and loss of connectivity pause or stop playback.
 * playingSource is the shared activity flag: stop, error and reset clear it, and isPlaying reads
 * it.
 */
package com.ralmetor.app.services.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.ralmetor.R;

import com.ralmetor.app.common.Constants;
import com.ralmetor.app.main.MainActivity;

import java.io.FileDescriptor;

import org.zenrara.util.Log;

public class MediaPlayerService extends Service implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {


    /**
     * Callback target, null until setClient is called, and initializePlayerWithUrl, onError and
     * onPrepared dereference it.
     */
    private IMediaPlayerServiceClient client;
    /**
     * Replaced by a new instance on every initializePlayerWithUrl, so a reference taken from
     * getMediaPlayer goes stale after the next initialization.
     */
    private StatefulMediaPlayer mediaPlayer = new StatefulMediaPlayer();
    private final Binder binder = new MediaPlayerBinder();
    private String textTitleForeground;
    private String url;
    /**
     * True only while a transient focus loss has paused playback, so regaining focus resumes that
     * pause and never one the user made.
     */
    private Boolean pausedBySystem = false;
    /**
     * Null means nothing is active, and isPlaying returns false whenever it is null.
     */
    private PlayingSource playingSource;

    public void setClient(IMediaPlayerServiceClient client) {
        this.client = client;
    }

    public StatefulMediaPlayer getMediaPlayer() { return mediaPlayer; }
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:

                    // Resumes only the pause that LOSS_TRANSIENT set up, and startMediaPlayer also
                    // refreshes the notification and sends the broadcast.
                    if ((!MediaPlayerService.this.isPlaying()) && mediaPlayer.isPaused() && pausedBySystem) {
                        startMediaPlayer();
                        pausedBySystem = false;
                    }

                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    if (MediaPlayerService.this.isPlaying()) {
                        // A permanent loss stops and releases the player, so playback then needs a
                        // new initializePlayerWithUrl.
                        stopMediaPlayer();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (MediaPlayerService.this.isPlaying()) {
                        // Pauses the player directly rather than through pauseMediaPlayer, so the
                        // notification and broadcast are not updated here. Other focus values,
                        // such as a loss that permits ducking, match no case and change nothing.
                        mediaPlayer.pause();
                        pausedBySystem = true;
                    }
                    break;
            }

        }
    };

    public void onCreate() {
        super.onCreate();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested when the service is created, and again on each start.
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(networkStateReceiver , new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(networkStateReceiver , new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void onDestroy() {
        // Matches the registration made in onCreate, and the player is released and focus given up
        // before the service goes away.
        getApplicationContext().unregisterReceiver(networkStateReceiver);
        mediaPlayer.release();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
        super.onDestroy();
    }

    public PlayingSource getPlayingSource() {
        return playingSource;
    }

    public String getUrl() {
        return url;
    }

    /**
     * setClient must have been called first. Each call releases the player and makes a fresh one.
     * url changes only once the data source is accepted.
     */
    public void initializePlayerWithUrl (String url, PlayingSource playingSource, String textTitleForeground) {
        this.textTitleForeground = textTitleForeground;
        this.playingSource = playingSource;
        this.client.onInitializePlayerStart("Connecting...");
        // The previous player is released before it is replaced, which frees its native resources,
        // and the fresh one starts as CREATED.
        mediaPlayer.release();
        mediaPlayer = new StatefulMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(url);
            this.url = url;
        } catch (Exception e) {
            Log.e("MediaPlayerService", "error setting data source");
            mediaPlayer.setState(StatefulMediaPlayer.PlayerState.ERROR);
        }

        // The listeners were attached to the released instance, so the new one needs them again,
        // and its completion listener is cleared.
        resetMediaPlayerCallbacks();
        // Returns at once, and onPrepared or onError is called later to drive the next step.
        mediaPlayer.prepareAsync();
    }

    /**
     * Same sequence as the URL overload, but it reads from an open file descriptor, and url is
     * stored for getUrl only once the descriptor is accepted.
     */
    public void initializePlayerWithUrl (FileDescriptor fd, PlayingSource playingSource, String url, String textTitleForeground) {
        this.textTitleForeground = textTitleForeground;
        this.playingSource = playingSource;
        this.client.onInitializePlayerStart("Connecting...");
        mediaPlayer.release();
        mediaPlayer = new StatefulMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(fd);
            this.url = url;
        } catch (Exception e) {
            Log.e("MediaPlayerService", "error setting data source");
            mediaPlayer.setState(StatefulMediaPlayer.PlayerState.ERROR);
        }

        resetMediaPlayerCallbacks();
        mediaPlayer.prepareAsync();
    }

    public void resetMediaPlayerCallbacks () {
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(null);
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Clears the source and resets the player to EMPTY before telling the client. Returning true
     * marks the error as handled, so MediaPlayer does not also call the completion listener.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        playingSource = null;
        mediaPlayer.reset();
        client.onError();
        return true;
    }

    public void onPrepared(MediaPlayer player) {
        // prepareAsync does not pass through the overridden prepare, so PREPARED has to be
        // recorded here.
        mediaPlayer.setState(StatefulMediaPlayer.PlayerState.PREPARED);
        client.onInitializePlayerSuccess();
        // Playback begins as soon as preparation ends, so the client has no separate play step.
        startMediaPlayer();
    }

    public void onBufferingUpdate(MediaPlayer player, int percent) { }

    /**
     * Returning false reports the info event as not handled.
     */
    public boolean onInfo(MediaPlayer player, int what, int extra) { return false; }


    /**
     * Runs when the user removes the app's task, and stopping here plus stopSelf ends the started
     * playback together with the app.
     */
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        mediaPlayer.stop();
        stopSelf();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and START_STICKY asks the system to recreate
        // the service after it is killed.
        if (intent == null) return START_STICKY;

        final String action = intent.getAction();

        if (action == null) return START_STICKY;

        switch (action) {
            case Constants.ACTION.PLAY_ACTION:
                // PLAY_ACTION toggles, so the play button pauses a playing stream and resumes a
                // paused one.
                playPauseMediaPlayer();
                break;
            case Constants.ACTION.PAUSE_ACTION:
                pauseMediaPlayer();
                break;
            case Constants.ACTION.STOP_ACTION:
                stopMediaPlayer();
                break;
            default:
                break;
        }

        return START_STICKY;
    }

    /**
     * Rebuilt on each showNotification, and addActions reads playPendingIntent and
     * pausePendingIntent, so they must be assigned before it runs.
     */
    PendingIntent pendingIntent;
    PendingIntent playPendingIntent;
    PendingIntent pausePendingIntent;

    public void showNotification() {
        int actions;
        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent playIntent = new Intent(this, MediaPlayerService.class);
        playIntent.setAction(Constants.ACTION.PLAY_ACTION);

        Intent pauseIntent = new Intent(this, MediaPlayerService.class);
        pauseIntent.setAction(Constants.ACTION.PAUSE_ACTION);

        Intent stopIntent = new Intent(this, MediaPlayerService.class);
        stopIntent.setAction(Constants.ACTION.STOP_ACTION);

        // The service intents use request code 0 but differ by action, so they do not replace
        // each other.
        pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent before creating this one,
        // and FLAG_IMMUTABLE stops receivers from changing its intent.
        playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent cancelIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = "pb_media_channel";
        NotificationCompat.Builder notificationBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "pb_media_channel";

            // Low importance posts without sound, and the platform allows
            // createNotificationChannel to be called again with the same id on later calls.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(channel);
                notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            }
        } else {
            // Before API 26 there are no channels, and NotificationCompat ignores the id.
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        }

        // Rebuilt on every state change. Reusing the same id replaces the existing notification in
        // place.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        actions = addActions(notificationBuilder);
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        // Index 0 from addActions puts its single button in the compact view, and the cancel
        // button sends the stop intent.
        mediaStyle.setShowActionsInCompactView(actions)
                .setShowCancelButton(true)
                .setCancelButtonIntent(cancelIntent)
                .setMediaSession(null);

        Notification notification = notificationBuilder.setContentText(textTitleForeground)
                .setStyle(mediaStyle)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setLargeIcon(largeIcon)
                .build();

        // Keeps the service in the foreground while audio plays, and stopMediaPlayer reverses this
        // with stopForeground.
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
    }

    /**
     * Adds one play or pause button that matches the recorded state and returns its index, always
     * 0 because it is the only action. For example, after pauseMediaPlayer the state is PAUSED, so
     * the play icon and the PLAY_ACTION intent are used.
     */
    private int addActions(final NotificationCompat.Builder notificationBuilder) {
        PendingIntent action;
        int icon;
        String label;

        if (mediaPlayer.getState() == StatefulMediaPlayer.PlayerState.STARTED) {
            label = getString(R.string.label_pause);
            icon = R.drawable.uamp_ic_pause_white_24dp;
            action =  pausePendingIntent;
        } else {
            label = getString(R.string.label_play);
            icon = R.drawable.uamp_ic_play_arrow_white_24dp;
            action = playPendingIntent;
        }

        notificationBuilder.addAction(new NotificationCompat.Action(icon, label, action));

        return 0;
    }

    public void pauseMediaPlayer() {
        Log.d("MediaPlayerService", "pauseMediaPlayer() called");
        // The notification is rebuilt after the state change so its button flips to play, and
        // setPackage keeps the broadcast inside this app.
        mediaPlayer.pause();
        showNotification();

        Intent broadcastIntent = new Intent(MainActivity.EVENT_CONNECT_SERVICE);
        broadcastIntent.setPackage(this.getPackageName());
        getApplicationContext().sendBroadcast(broadcastIntent);
    }

    public void startMediaPlayer() {
        // Focus is requested again before starting because an earlier loss may have taken it, and
        // the broadcast below tells the app the state changed.
        Log.d("MediaPlayerService", "startMediaPlayer() called");
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.start();
        showNotification();

        Intent broadcastIntent = new Intent(MainActivity.EVENT_CONNECT_SERVICE);
        broadcastIntent.setPackage(this.getPackageName());
        getApplicationContext().sendBroadcast(broadcastIntent);
    }

    public void playPauseMediaPlayer() {
        // Uses the native isPlaying for the first test. When the player is neither playing nor
        // recorded as PAUSED, for example still preparing or stopped, nothing happens.
        if (mediaPlayer.isPlaying()) {
            pauseMediaPlayer();
        } else if (mediaPlayer.isPaused()) {
            startMediaPlayer();
        }
    }

    public void stopMediaPlayer() {
        playingSource = null;

        // Removes the foreground notification before stopping, and after release the instance is
        // EMPTY, so only initializePlayerWithUrl can play again.
        stopForeground(true);
        mediaPlayer.stop();
        mediaPlayer.release();

        Intent broadcastIntent = new Intent(MainActivity.EVENT_CONNECT_SERVICE);
        broadcastIntent.setPackage(this.getPackageName());
        getApplicationContext().sendBroadcast(broadcastIntent);
    }

    public boolean isPlaying() {
        // A service-level test that is true whenever a source is set and the recorded state is not
        // PAUSED. For example, right after initializePlayerWithUrl and before onPrepared, the
        // source is set and the state is CREATED, so this returns true.
        if (playingSource == null) return false;

        return (!mediaPlayer.isPaused());
    }

    public void resetMediaPlayer() {
        playingSource = null;
        // Unlike stopMediaPlayer, this keeps the player instance and the notification, and reset
        // moves the player to EMPTY.
        mediaPlayer.reset();
    }

    /**
     * Return codes of getConnectivityStatus, separate from the ConnectivityManager constants.
     */
    static int TYPE_WIFI = 1;
    static int TYPE_MOBILE = 2;
    static int TYPE_NOT_CONNECTED = 0;
    public int getConnectivityStatus(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Any active network type other than Wi-Fi or mobile also returns TYPE_NOT_CONNECTED.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;

        }
        return TYPE_NOT_CONNECTED;
        }



    private BroadcastReceiver networkStateReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = MediaPlayerService.this.getConnectivityStatus(MediaPlayerService.this.getApplicationContext());
            // Only a lost connection triggers any action, and regaining a connection does not
            // restart playback.
            if(status == MediaPlayerService.TYPE_NOT_CONNECTED) {
                Log.d("ServiceMediaPlayer onReceive", "Connection is fail");
                if (MediaPlayerService.this.isPlaying()) {
                    MediaPlayerService.this.stopMediaPlayer();
                }
            }
        }
    };

    public class MediaPlayerBinder extends Binder {
        /**
         * Gives a client in the same process direct access to this service instance.
         */
        public MediaPlayerService getService() {
            Log.d("MediaPlayerBinder", "MediaPlayerBinder");
            return MediaPlayerService.this;
        }
    }

    /**
     * Implemented by the bound client, which gets a status message when initialization begins, a
     * success call after preparation, and an error call after onError has reset the player.
     */
    public interface IMediaPlayerServiceClient {
        void onInitializePlayerStart(String message);
        void onInitializePlayerSuccess();
        void onError();
    }
}
