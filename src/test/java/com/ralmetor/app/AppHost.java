package com.ralmetor.app;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.ralmetor.app.main.MainActivity;
import com.ralmetor.app.services.mediaplayer.MediaPlayerService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests: binds MediaPlayerService as the system would, gives every
 * media source a length (as a device's player would find), then starts MainActivity.
 */
public final class AppHost {

    public static MediaPlayerService service;

    public static ActivityController<MainActivity> start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application application = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MediaPlayerService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; background work (feeds, AsyncTasks) runs on
     * its own threads meanwhile.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
