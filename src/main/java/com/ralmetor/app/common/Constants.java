/*
 * Holds shared constants: intent action names for the media player service, the foreground
 * notification id, social network profile addresses and the display labels for those networks.
 */
package com.ralmetor.app.common;

public class Constants {

    public interface ACTION {
        /**
         * Each action is prefixed with the service's fully qualified class name, which keeps it
         * distinct from other apps' actions.
         */
        String PLAY_ACTION = "com.ralmetor.app.services.mediaplayer.MediaPlayerService.action.play";
        String PAUSE_ACTION = "com.ralmetor.app.services.mediaplayer.MediaPlayerService.action.pause";
        String STOP_ACTION = "com.ralmetor.app.services.mediaplayer.MediaPlayerService.action.stop";
        String STARTFOREGROUND_ACTION = "com.ralmetor.app.services.mediaplayer.MediaPlayerService.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.ralmetor.app.services.mediaplayer.MediaPlayerService.action.stopforeground";
    }

    public interface NOTIFICATION_ID {
        /**
         * Android rejects a foreground notification id of zero, so this must stay non-zero.
         */
        int FOREGROUND_SERVICE = 101;
    }

    //URLS
    public static final String FACEBOOK_URLSTRING = "https://www.facebook.com/exampleshow";
    public static final String TWITTER_URLSTRING = "http://twitter.com/exampleshow";
    public static final String INSTAGRAM_URLSTRING = "http://instagram.com/exampleshow";
    public static final String SOUNDCLOUD_URLSTRING = "https://soundcloud.com/exampleshow";
    public static final String YOUTUBE_URLSTRING = "https://www.youtube.com/user/exampleshow";

    //Identificadores das redes sociais
    public static final String FACEBOOK = "Facebook";
    public static final String TWITTER = "Twitter";
    public static final String INSTAGRAM = "Instagram";
    public static final String SOUNDCLOUD = "SoundCloud";
    public static final String YOUTUBE = "Youtube";
}
