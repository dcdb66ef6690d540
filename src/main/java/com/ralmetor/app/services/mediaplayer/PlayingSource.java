/*
 * Tags the kind of audio the service is playing, and null means none.
 */
package com.ralmetor.app.services.mediaplayer;

public enum PlayingSource {
    SHOWS,
    BUZZ_WORDS,
    ONLINE_RADIO,
    LOCAL_FILE,
}
