/*
 * Each method passes the tag and the message to the android.util.Log method of the same level.
 * String.valueOf first turns a null message into the text "null", so the platform call always gets
 * a string.
 */
package org.zenrara.util;

import br.com.ralmetor.BuildConfig;

/**
 * Wraps android.util.Log; messages are written only when the build turns USE_LOG on.
 */
public class Log {

    public static void d(String tag, String message) {
        if (BuildConfig.USE_LOG) android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (BuildConfig.USE_LOG) android.util.Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (BuildConfig.USE_LOG) android.util.Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (BuildConfig.USE_LOG) android.util.Log.e(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        if (BuildConfig.USE_LOG) android.util.Log.v(tag, String.valueOf(message));
    }
}
